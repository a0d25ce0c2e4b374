package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * On error this prints the trace and logs it under the BasePresenter tag. It then tells the view
 * under requestCode.
 */
class MyHttpUtils$14 extends JsonCallBack {

    BaseView view;
    int requestCode;

    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        LogUtils.logError("BasePresenter", "onError", e);
        this.view.onNetworkError(this.requestCode);
    }

    @Override
    public void onResponse(BaseModel baseModel, int id) {
        this.view.onDataLoaded(baseModel, this.requestCode);
        super.onResponse(baseModel, id);
    }
}
