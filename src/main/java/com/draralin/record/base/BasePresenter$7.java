package com.draralin.record.base;

import com.draralin.record.base.model.BaseViewList;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse returns null on every path, so onResponse ends in onListNetworkError.
 */
class BasePresenter$7 extends Callback {
    BaseViewList view;
    int requestId;
        @Override
        public void onResponse(Object response, int id) {
            if (response == null) {
                view.onListNetworkError(requestId);
            }else{
                if (response instanceof ArrayList){

                }
            }
        }

        /**
         * Failures skip the base onError and go straight to the view as a list network error.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
                view.onListNetworkError(requestId);
        }

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            if (response == null) {
                return null;
            }
            response.isSuccessful();

            return null;
        }


}
