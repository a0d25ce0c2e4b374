package com.draralin.record.base;

import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

/**
 * Reports a list request to a BaseViewList, tagged with requestId.
 */
class BasePresenter$6 extends JsonListCallBack {
    BaseViewList view;
    int requestId;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onListNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseListModel response, int id) {
            // A null parsed list is logged and reported as a list error, not a network error.
            if (response != null) {
                view.onListLoaded(requestId, response);
            } else {
                LogUtils.log("onRequestError");
                view.onListError(requestId);
            }
        }


}
