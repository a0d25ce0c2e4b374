package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$12 extends JsonCallBack {
    BaseView view;
    int requestId;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {

            // With code -1 or a null body, a blank or missing message is treated as a network
            // error. Otherwise the message goes to onError with the HTTP id as code.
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

            // The base handler runs after the view callback.
            super.onResponse(response, id);
        }
}
