package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * A null model comes from a result code other than 1, missing data, a 403 or a failed read. It is
 * reported through onListError.
 */
class MyHttpUtils$17 extends JsonListCallBack {

    BaseViewList listView;
    int requestCode;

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
