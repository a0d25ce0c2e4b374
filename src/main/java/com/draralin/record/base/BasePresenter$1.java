package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Reports one JSON request to a BaseView, tagged with requestId rather than the HTTP id.
 */
class BasePresenter$1 extends JsonCallBack {
    BaseView view;

    int requestId;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {
            // Only code 1 is success; any other code goes to onError with the server message.
            if (response.getResultCode() == 1) {
                view.onDataLoaded(response, requestId);
            } else {
                view.onError(response.getResultCode(), response.getResultMessage(), requestId);
            }
        }
    }
