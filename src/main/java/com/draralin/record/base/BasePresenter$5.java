package com.draralin.record.base;

import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;

import okhttp3.Call;

/**
 * Dispatches like the JSON callbacks, but parsing comes from JsonDynamicDetailCallBack.
 */
class BasePresenter$5 extends JsonDynamicDetailCallBack {
    int requestId;
    BaseView view;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {

            // A null response reaches no view method; the base handler still runs.
            if (response != null) {
                if (response.getResultCode() == 1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                }
            }
            super.onResponse(response, id);
        }


}
