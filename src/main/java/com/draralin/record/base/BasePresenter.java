package com.draralin.record.base;

import com.draralin.record.base.model.BaseView;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Sends form POSTs through OkHttpUtils; the callbacks below report results to a view by requestId.
 */
public abstract class BasePresenter {

    /** Result code 1 goes to onDataLoaded, any other code to onError with the server message. */
    protected void postRequest(Type type, String url, HashMap<String, String> params, BaseView view, int requestId) {
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(this).build()
                .execute(new BasePresenter$2(type, view, requestId));
    }

    /** A usable list goes to onListLoaded, anything else to onListError. */
    protected void postListRequest(Type type, String url, HashMap<String, String> params, BaseViewList view, int requestId) {
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(this).build()
                .execute(new BasePresenter$6(type, view, requestId));
    }

    /** A detail request, parsed by JsonDynamicDetailCallBack. */
    protected void postDetailRequest(Type type, String url, HashMap<String, String> params, BaseView view, int requestId) {
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(this).build()
                .execute(new BasePresenter$5(type, view, requestId));
    }

    /** A list request without a model: only failures reach the view. */
    protected void postRawListRequest(String url, HashMap<String, String> params, BaseViewList view, int requestId) {
        LogUtils.log("Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(this).build()
                .execute(new BasePresenter$7(view, requestId));
    }
}
