package com.draralin.record.base;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;

import okhttp3.Call;

class BasePresenter$14 extends JsonListCallBack {
    int requestId;
    BaseViewList view;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onListNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseListModel response, int id) {
            // Any non-null list counts as loaded; result codes are not checked here.
            if (response != null ) {
                view.onListLoaded(requestId, response);
            } else {
                view.onListError(requestId);
            }

            // The base handler runs after the view callback.
            super.onResponse(response, id);
        }


}
