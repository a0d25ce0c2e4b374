package com.draralin.record.base.http;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;

import okhttp3.Call;

/**
 * Unlike the other list callbacks, a null model is reported without logging. The super call
 * afterwards has no effect.
 */
class MyHttpUtils$22 extends JsonListCallBack {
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
            this.listView.onListError(this.requestCode);
        }
        super.onResponse(model, id);
    }
}
