package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

class BasePresenter$2 extends JsonCallBack {
    BaseView view;
    int requestId;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {
            // A null response notifies the view of nothing; only the base handler runs.
            if (response != null) {
                // Only code 1 is success; on failure the server's code and message pass through.
                if (response.getResultCode() == 1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                }
            }
            super.onResponse(response, id);
        }


}
