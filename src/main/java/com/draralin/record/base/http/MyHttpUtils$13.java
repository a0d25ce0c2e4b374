package com.draralin.record.base.http;

import java.lang.reflect.Type;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Forwards results under requestCode. The super call after onDataLoaded adds nothing, since the
 * base onResponse is empty.
 */
class MyHttpUtils$13 extends JsonCallBack {

    BaseView view;
    int requestCode;

    MyHttpUtils$13(Type type, BaseView view, int requestCode) {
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
