package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Parses through JsonDynamicDetailCallBack. view and requestCode must be set before the response
 * arrives.
 */
class MyHttpUtils$15 extends JsonDynamicDetailCallBack {

    BaseView view;
    int requestCode;
    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        this.view.onNetworkError(this.requestCode);

    }

    @Override
    public void onResponse(BaseModel baseModel, int id) {
        this.view.onDataLoaded(baseModel, this.requestCode);
        super.onResponse(baseModel, id);
    }
}
