package com.draralin.record.base.http;

import java.lang.reflect.Type;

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

    MyHttpUtils$15(Type type, BaseView view, int requestCode) {
        super(type);
        this.view = view;
        this.requestCode = requestCode;
    }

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
