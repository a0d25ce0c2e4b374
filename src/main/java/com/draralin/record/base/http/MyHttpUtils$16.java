package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * A null model means the server result was not usable, and it goes to onListError. Transport
 * failures go to onNetworkError.
 */
class MyHttpUtils$16 extends JsonListCallBack {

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
