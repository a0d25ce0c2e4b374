package com.draralin.record.core;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Base presenter that sends requests through OkHttpUtils and routes parsed results to a BaseView
 * by requestCode.
 */
public abstract class BasePresenter {
    protected String className = this.getClass().getSimpleName();

    public BasePresenter(BaseView view) {
        this.view = view;
    }

    protected BaseView view;

    /**
     * Results go to callback, which may differ from the view given to the constructor.
     */
    protected void postRequest(final Type type, String url, HashMap<String, String> params, final BaseView callback,
                               final int requestCode) {
        // params must be non-null, since toString is called on it here.
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(view)
                .build()
                .execute(new JsonCallBack(type) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        LogUtils.logError("BasePresenter", "onError", e);
                        callback.onNetworkError(requestCode);
                    }

                    @Override
                    public void onResponse(BaseModel response, int id) {
                        // A null response reaches no view callback. Result code 1 means success,
                        // and any other code goes to onError with the server message.
                        if (response != null) {
                            if (response.getResultCode() == 1) {
                                callback.onSuccess(response, requestCode);
                            } else {
                                callback.onError(response.getResultCode(), response.getResultMessage(), requestCode);
                            }
                        }
                        // The base callback runs after the view has been notified, including for a
                        // null response.
                        super.onResponse(response, id);
                    }
                });
    }
}
