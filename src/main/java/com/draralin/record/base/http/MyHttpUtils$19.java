package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Forwards the model, possibly null, to onDataLoaded under requestCode. Errors go to
 * onNetworkError.
 */
class MyHttpUtils$19 extends JsonCallBack {

    int requestCode;
    BaseView view;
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
