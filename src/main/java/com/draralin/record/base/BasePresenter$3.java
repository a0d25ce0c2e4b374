package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$3 extends JsonCallBack {
    BaseView view;
    int requestId;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {
            // A null response reaches no view method; the base handler still runs below.
            if (response != null) {
                // Code 1 means success; the server's code and message are passed on otherwise.
                if (response.getResultCode() == 1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                }
            }
            super.onResponse(response, id);
        }


}
