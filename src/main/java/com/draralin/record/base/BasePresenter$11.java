package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$11 extends JsonCallBack {
    BaseView view;
    int requestId;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {

            // Code -1 or no body: a non-blank server message goes to onError with the HTTP id as
            // the code. Otherwise it counts as a network error.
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

            // The base handler runs only after the view has been told.
            super.onResponse(response, id);
        }


}
