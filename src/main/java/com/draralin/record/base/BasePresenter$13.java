package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$13 extends JsonCallBack {
    BaseView view;

    int requestId;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {

            // A null body, or code -1 with no readable message, is shown as a network error. A
            // non-blank message goes to onError under the HTTP id.
            if (response == null || response.getResultCode() == -1) {
                if (null != response && null != response.getResultMessage() && !"".equals(response.getResultMessage().trim())) {
                    view.onError(id, response.getResultMessage(), requestId);
                } else {
                    view.onNetworkError(requestId);
                }
            } else {
                if (response.getResultCode() != -1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(id, response.getResultMessage(), requestId);
                }
            }

            // The view is notified before the base handler sees the response.
            super.onResponse(response, id);
        }


}
