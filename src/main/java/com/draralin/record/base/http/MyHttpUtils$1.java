package com.draralin.record.base.http;

import java.lang.reflect.Type;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Both fields must be set before the request completes. A null model is still passed to
 * onDataLoaded.
 */
class MyHttpUtils$1 extends JsonCallBack {
    BaseView view;
    int requestCode;

    MyHttpUtils$1(Type type, BaseView view, int requestCode) {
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
    }
}
