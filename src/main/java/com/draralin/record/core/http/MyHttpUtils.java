package com.draralin.record.core.http;

import android.content.Context;

import com.draralin.record.core.BaseView;
import com.draralin.record.core.BaseViewList;
import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.callback.JsonListCallBack;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Static form POSTs through OkHttpUtils for the core views; results come on the main thread,
 * tagged with the caller's requestCode.
 */
public class MyHttpUtils {
    public static String TAG = "MyHttpUtils";

    /**
     * The parsed model, whatever its result code, goes to onSuccess (nothing when the body is
     * empty); a transport failure goes to onNetworkError.
     */
    public static void requestModel(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseView view, final int requestCode) {
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(context).build().execute(new JsonCallBack(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                view.onNetworkError(requestCode);
            }

            @Override
            public void onResponse(BaseModel model, int id) {
                if (model != null) {
                    view.onSuccess(model, requestCode);
                }
            }
        });
    }

    public static void a(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseView view, final int requestCode) {
        requestModel(context, type, url, params, view, requestCode);
    }

    /**
     * A list with result code 1 goes to onListSuccess, any other answer to onListError and a
     * transport failure to onNetworkError.
     */
    public static void requestModelList(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseViewList listView, final int requestCode) {
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        OkHttpUtils.post().url(url).params(params).tag(context).build().execute(new JsonListCallBack(type) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                listView.onNetworkError(requestCode);
            }

            @Override
            public void onResponse(BaseListModel model, int id) {
                if (model != null) {
                    listView.onListSuccess(requestCode, model);
                } else {
                    listView.onListError(requestCode);
                }
            }
        });
    }
}
