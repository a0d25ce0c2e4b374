package com.draralin.record.base;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.utils.LogUtils;

import okhttp3.Call;

class BasePresenter$4 extends JsonCallBack {
    BaseView view;
    int requestId;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            // The exception is logged before the view call, so it is kept even if the view throws.
            LogUtils.logException("BasePresenter", "onError",e);
            view.onNetworkError(requestId);
        }

        @Override
        public void onResponse(BaseModel response, int id) {
            if (response != null) {
                // Only code 1 is success; any other code reaches onError with the server message.
                if (response.getResultCode() == 1) {
                    view.onDataLoaded(response, requestId);
                } else {
                    view.onError(response.getResultCode(), response.getResultMessage(), requestId);
                }
            }
            super.onResponse(response, id);
        }


}
