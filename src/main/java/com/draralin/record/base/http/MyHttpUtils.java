/*
 * Sends POST requests on two HTTP stacks and hands the results to BaseView or BaseViewList
 * callbacks, tagged with a caller-chosen requestCode. The Volley methods queue StringRequest or
 * JsonObjectRequest objects on one lazily created RequestQueue guarded by lock, and they parse in
 * their listeners through parseModel or parseListModel. The OkHttpUtils methods parse inside
 * JsonCallBack subclasses and report through the nested callback classes. parseModel and
 * parseListModel read dates as epoch milliseconds and turn any failure into null, so Volley
 * listeners pass views null models rather than exceptions. parseListModel also returns null unless
 * the result code is 1 and data is present.
 */
package com.draralin.record.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.base.model.BaseViewList;
import com.draralin.record.utils.LogUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;

import com.draralin.record.base.callback.JsonCallBack;
import com.draralin.record.base.callback.JsonDynamicDetailCallBack;
import com.draralin.record.base.callback.JsonListCallBack;
import okhttp3.Call;

public class MyHttpUtils {
    public static String TAG = "MyHttpUtils";
    /**
     * Public static monitor for getRequestQueue; any other code that synchronizes on it contends
     * with queue creation.
     */
    public static Object lock = new Object();
    private static RequestQueue sRequestQueue;

    /**
     * Creates the queue on the first call and returns the same instance afterwards; holding lock
     * means two threads racing on first use build only one queue.
     */
    private static RequestQueue getRequestQueue(Context context) {
        synchronized (lock) {
            if (sRequestQueue == null) {
                // Built from the application context rather than the passed context, so the static
                // queue does not keep the caller's possibly short-lived context alive.
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            return sRequestQueue;
        }
    }


    /**
     * 请求Json数据
     */
    public static void requestString(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseView view, final int requestCode) {
        // params must be non-null, because its toString runs before any request is built.
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        // All calls share one request queue, started on first use.
        RequestQueue mRequestQueue = getRequestQueue(context);
        //新建StringRequest元素
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.log(TAG, s);
                // parseModel returns null on any failure, and that null still goes to
                // onDataLoaded, not to onNetworkError.
                BaseModel BaseModel = parseModel(s, type);
                view.onDataLoaded(BaseModel, requestCode);
                //请求成功
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败
                view.onNetworkError(requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body when the request is sent.
                return params;
            }
        };
        // The first attempt times out at 2500 ms and one retry follows; Volley adds timeout times
        // multiplier for the retry, so it waits 2500 + 2500 * 1.0 = 5000 ms.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        mRequestQueue.add(mStringRequest);
    }

    /**
     * 请求Json数据
     */
    public static void requestList(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseViewList listView, final int requestCode) {
        // No retry policy is set here, and the request goes to the shared request queue.
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        //新建StringRequest元素
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.log(TAG, s);
                // A null from parseListModel, meaning an unparsable body or a result code other
                // than 1, still goes to onListLoaded rather than onNetworkError.
                BaseListModel model = parseListModel(s, type);
                listView.onListLoaded(requestCode, model);
                //请求成功
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败
                listView.onNetworkError(requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // With no setRetryPolicy call, Volley's default retry policy applies to this request.
        getRequestQueue(context).add(mStringRequest);
    }

    /**
     * 请求Json数据
     */
    public static void requestJson(final Context context, final Type type, final String url, final HashMap<String, Object> params, final BaseView view, final int requestCode) {
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        RequestQueue mRequestQueue = getRequestQueue(context);
        // The body is the params map as one JSON object, unlike requestString and requestList,
        // which send form fields through getParams.
        JSONObject js = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, js, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.log(TAG, response.toString());
                try {
                    BaseModel model = parseModel(response.toString(), type);
                    view.onDataLoaded(model, requestCode);
                } catch (Exception e) {
                    // parseModel catches its own exceptions, so an exception reaching here comes
                    // from onDataLoaded itself and is reported to the same view as a network
                    // error.
                    view.onNetworkError(requestCode);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                view.onNetworkError(requestCode);
            }
        }) {
        };
        mRequestQueue.add(jsonObjectRequest);


    }

    /**
     * Form POST through OkHttpUtils; the parsed model (null when unparsable) goes to onDataLoaded,
     * a transport failure to onNetworkError.
     */
    public static void a(final Context context, final Type type, final String url, final HashMap<String, String> params, final BaseView view, final int requestCode) {
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        // Params go as form fields; parsing and delivery happen in FormPostCallback, so a parse
        // exception reaches onNetworkError instead of producing a null model.
        OkHttpUtils.post().url(url).params(params).tag(context).build()
                .execute(new FormPostCallback(type, view, requestCode));
    }

    /**
     * JSON POST of the params map through OkHttpUtils, reported as by a().
     */
    public static void request(final Context context, final Type type, final String url, final HashMap<String, Object> params, final BaseView view, final int requestCode) {
        LogUtils.log(TAG, "Request: " + url + "  " + params.toString());
        // Sends the same kind of map as requestJson, serialized to a string with a UTF-8 JSON
        // media type, but over OkHttp with JsonPostCallback handling the result.
        OkHttpUtils.postString().url(url).content(new JSONObject(params).toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8")).tag(context).build()
                .execute(new JsonPostCallback(type, view, requestCode));
    }

    /**
     * Builds a Gson with the epoch-millisecond Date adapter on every call and parses json into
     * type; malformed JSON, a non-numeric date or a mismatched type is logged and turned into
     * null.
     */
    public static BaseModel parseModel(String json, Type type) {
        BaseModel baseModel;
        try {
            BaseModel baseModel1 = null;
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            baseModel1 = gson.fromJson(json, type);
            // Gson yields null for an empty string, and that null is returned as well.
            if (baseModel1 != null) {
                baseModel = baseModel1;
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "parseNetworkResponse", e);
            return null;
        }
        return baseModel;
    }

    /**
     * 解析json序列数据
     */
    public static BaseListModel parseListModel(String json, Type type) {
        // This logs every body through the com.just.agentweb LogUtils.e, while parseModel logs
        // only on error.
        BaseListModel listModel = null;
        try {
            com.just.agentweb.utils.LogUtils.e(TAG, json);
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonb.create();
            listModel = gson.fromJson(json, type);
            // Example: result code 1 with non-null data returns the model; result code 1 with null
            // data, or result code 0, returns null. An empty body parses to null, getResultCode
            // throws, and the catch also returns null.
            if (listModel.getResultCode() == 1) {
                if (listModel.getData() == null) {
                    return null;
                }
                return listModel;
            } else if (!TextUtils.isEmpty(listModel.getResultMessage())) {
            }
            // The empty branch above leaves a non-empty result message unused; every code other
            // than 1 ends here with null.
            return null;
        } catch (Exception e) {
            LogUtils.logError(TAG, "parseNetworkResponseList", e);
            return null;
        }
    }

    /**
     * Forwards JsonCallBack's result to a BaseView: any returned model, null included, goes to
     * onDataLoaded, and anything reported through onError goes to onNetworkError after the trace
     * is printed.
     */
    static class FormPostCallback extends JsonCallBack {
        BaseView view;
        int requestCode;

        FormPostCallback(Type type, BaseView view, int requestCode) {
            super(type);
            this.view = view;
            this.requestCode = requestCode;
        }



        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        /**
         * super.onResponse is not called, which skips nothing, since JsonCallBack's version is
         * empty.
         */
        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
        }
    }

    /**
     * Same delivery as FormPostCallback; request() uses it for JSON-body posts.
     */
    static class JsonPostCallback extends JsonCallBack {

        BaseView view;
        int requestCode;

        JsonPostCallback(Type type, BaseView view, int requestCode) {
            super(type);
            this.view = view;
            this.requestCode = requestCode;
        }


        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            // Runs after the view has been notified; JsonCallBack's onResponse is empty.
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Like JsonPostCallback, but also logs the exception under the tag BasePresenter. It has no
     * constructor taking view or requestCode, so both fields must be assigned before the call
     * completes.
     */
    static class ErrorLoggingCallback extends JsonCallBack {

        BaseView view;
        int requestCode;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            // Logged after super has already printed the stack trace, so each error appears twice.
            LogUtils.logError("BasePresenter", "onError", e);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Routes a JsonDynamicDetailCallBack result, which is logged by that class, to a BaseView in
     * the same way as the JsonCallBack subclasses.
     */
    static class DetailCallback extends JsonDynamicDetailCallBack {

        BaseView view;
        int requestCode;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);

        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Maps a JsonListCallBack result to a BaseViewList. A model, present only for result code 1
     * with data, goes to onListLoaded. Null, for any other code, a 403 or missing data, goes to
     * onListError after a log line. Anything reported through onError goes to onNetworkError.
     */
    static class ListCallback extends JsonListCallBack {

       int requestCode;
       BaseViewList listView;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.listView.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseListModel model, int id) {
            // Example: a 403 whose body has result code 0 yields null from parseNetworkResponse
            // and lands in onListError.
            if (model != null) {
                this.listView.onListLoaded(this.requestCode, model);
            } else {
                LogUtils.log(MyHttpUtils.TAG, "onRequestError");
                this.listView.onListError(this.requestCode);
            }
        }
    }

    /**
     * Same routing as ListCallback: model to onListLoaded, null to a log line and onListError.
     */
    static class ResultCodeListCallback extends JsonListCallBack {

        BaseViewList listView;
        int requestCode;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.listView.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseListModel model, int id) {
            if (model != null) {
                this.listView.onListLoaded(this.requestCode, model);
            } else {
                LogUtils.log(MyHttpUtils.TAG, "onRequestError");
                this.listView.onListError(this.requestCode);
            }
        }
    }

    /**
     * Same routing as ListCallback; only the order of the field declarations differs.
     */
    static class ParsedListCallback extends JsonListCallBack {

        int requestCode;
        BaseViewList listView;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.listView.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseListModel model, int id) {
            if (model != null) {
                this.listView.onListLoaded(this.requestCode, model);
            } else {
                LogUtils.log(MyHttpUtils.TAG, "onRequestError");
                this.listView.onListError(this.requestCode);
            }
        }
    }

    /**
     * Forwards to a BaseView like JsonPostCallback; fields are set directly, since only the
     * implicit constructor exists.
     */
    static class ForwardingCallback extends JsonCallBack {

        int requestCode;
        BaseView view;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Same forwarding as ForwardingCallback: the model, null included, goes to onDataLoaded, and
     * failures go to onNetworkError.
     */
    static class ViewCallback extends JsonCallBack {

        int requestCode;
        BaseView view;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Passes a null model to onDataLoaded as it is; the view must handle null itself.
     */
    static class NullModelCallback extends JsonCallBack {

        BaseView view;
        int requestCode;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * Same routing as ListCallback, but it writes no log line when the model is null.
     */
    static class SilentListCallback extends JsonListCallBack {
        BaseViewList listView;
        int requestCode;

        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.listView.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseListModel model, int id) {
            if (model != null) {
                this.listView.onListLoaded(this.requestCode, model);
            } else {
                this.listView.onListError(this.requestCode);
            }
            // Called after the view is notified; JsonListCallBack's onResponse is empty.
            super.onResponse(model, id);
        }
    }

    /**
     * Forwards to a BaseView as ForwardingCallback does; requestCode and view must be assigned
     * before the response arrives.
     */
    static class RequestCodeCallback extends JsonCallBack {
        int requestCode;
        BaseView view;


        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }

    /**
     * The same forwarding again: an empty body parses to null in JsonCallBack, and that null
     * reaches onDataLoaded.
     */
    static class EmptyBodyCallback extends JsonCallBack {

        int requestCode;
        BaseView view;
        @Override
        public void onError(Call call, Exception e, int id) {
            super.onError(call, e, id);
            this.view.onNetworkError(this.requestCode);
        }

        @Override
        public void onResponse(BaseModel baseModel, int id) {
            this.view.onDataLoaded(baseModel, this.requestCode);
            super.onResponse(baseModel, id);
        }
    }
}
