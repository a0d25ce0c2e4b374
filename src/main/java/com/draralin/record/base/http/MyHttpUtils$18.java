package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * Parse-level failures end in onListError and transport failures in onNetworkError. Both fields
 * must be set before completion.
 */
class MyHttpUtils$18 extends JsonListCallBack {

    int requestCode;
    BaseViewList listView;

    @Override
    public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        this.listView.onNetworkError(this.requestCode);
    }

    @Override
    public void onResponse(BaseListModel model, int id) {
        if (model != null) {
            this.listView.onListLoaded(this.requestCode, model);
        } else {
            LogUtils.log(MyHttpUtils.TAG, "onRequestError");
            this.listView.onListError(this.requestCode);
        }
    }
}
