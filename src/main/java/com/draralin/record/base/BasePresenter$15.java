package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$15 extends JsonCallBack {
    int requestId;
    BaseView view;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {

            // Code -1 with a non-blank message goes to onError, using the HTTP id as code. A null
            // body or a blank message is reported as a network error.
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

            // The view is notified before the base handler runs.
            super.onResponse(response, id);
        }


}
