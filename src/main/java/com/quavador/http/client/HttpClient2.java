/*
 * Lazily created singleton over OkHttp clients supplied by HttpClients2, with the HttpClients2
 * form headers on every request. executeSync sends a JSON POST on the caller's thread and turns
 * the response into an HttpResult. getAsync appends params as a query string and passes the whole
 * body to its callback in one piece through BytesCallback. postAsync uses a client built around a
 * progress listener and streams the body through StreamCallback in chunks, ending with an empty
 * chunk. Transport failures in the async paths reach the callback as code 404.
 */
package com.quavador.http.client;

import android.text.TextUtils;

import com.quavador.net.okhttp.HttpClients2;
import com.quavador.net.progress.ProgressListener;
import com.quavador.libbase.JsonManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http客户端
 */
public class HttpClient2 {
    /**
     * volatile makes double-checked locking work, so no thread can see a partly constructed
     * instance.
     */
    private static volatile HttpClient2 INSTANCE;


    public static HttpClient2 getInstance() {
        if (INSTANCE == null) {
            synchronized (HttpClient2.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new HttpClient2();
                }
            }
        }
        return INSTANCE;
    }

    private HttpClient2() {

    }

    private String toJson(Object data) {
        return JsonManager.getInstance().toJson(data);
    }

    private OkHttpClient buildClient(ProgressListener listener) {
        return HttpClients2.createClient(listener);
    }

    private Headers.Builder getHeaders() {
        return HttpClients2.formHeaders();
    }

    private OkHttpClient getClient() {
        return HttpClients2.getClient();
    }

    /**
     * 解析响应结果
     */
    private HttpResult parseResponse(Response response) {
        HttpResult res = new HttpResult();
        try {
            // A null response becomes code 404 with success left false.
            if (response == null) {
                res.setCode(404);
            } else if (response.isSuccessful()) {
                // The body is read before setSuccess, so an IOException here returns a result with
                // success false and code 0.
                String result_str = response.body().string();
                res.setSuccess(true);
                res.setCode(response.code());
                res.setResult(result_str);
            } else {
                ResponseBody err_body = response.body();
                res.setCode(response.code());
                if (err_body != null) {
                    res.setErrorMsg(err_body.string());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;

    }


    /**
     * 组装Get请求
     */
    private Request buildGetRequest(String url, Map<String, Object> params) {
        String absUrl = appendQuery(url, params);
        return new Request.Builder().url(absUrl).tag(absUrl).headers(getHeaders().build()).build();
    }

    /**
     * 将请求参数拼接到URL地址后面
     */
    private String appendQuery(String url, Map<String, Object> params) {
        // Entries are joined as key=value pairs with '&', using each value's string form
        // unchanged. For example "/p" with {a=1, b=2} becomes "/p?a=1&b=2", and "/p?x=1" with
        // {a=1} becomes "/p?x=1&a=1". Pair order follows the map's iteration order.
        String absUrl = url;
        if (params != null) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(entry.getKey() + "=" + entry.getValue());
                sb.append("&");
            }
            String params_query = sb.toString();
            // Drops the last '&'. An empty map yields an empty string, which leaves the URL
            // unchanged.
            if (params_query.endsWith("&")) {
                params_query = params_query.substring(0, params_query.length() - 1);
            }
            if (!TextUtils.isEmpty(params_query)) {
                if (absUrl.contains("?")) {
                    absUrl = absUrl + "&" + params_query;
                } else {
                    absUrl = absUrl + "?" + params_query;
                }
            }
        }
        return absUrl;
    }



    /**
     * 组装带JSON请求体的请求
     */
    private Request buildPostRequest(String url, String json, Map<String, Object> params) {
        // Priority: the explicit json string, then params serialized to JSON, then "{}" when both
        // are empty.
        String req_json = json;
        if (TextUtils.isEmpty(req_json)) {
            req_json = toJson(params);
        }
        if (TextUtils.isEmpty(req_json)) {
            req_json = "{}";
        }

        RequestBody body = RequestBody.create(HttpClients2.jsonType, req_json);

        return new Request.Builder().url(url).tag(url).post(body).headers(getHeaders().build()).build();
    }

    /**
     * 同步请求
     */
    public HttpResult executeSync(String url, String json, Map<String, Object> params) {
        // Only IOException from execute is caught and turned into null, so callers must handle
        // both null and an HttpResult whose success is false.
        try {
            Request request = buildPostRequest(url, json, params);
            Call call = getClient().newCall(request);
            Response response = call.execute();
            HttpResult res = parseResponse(response);
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 异步请求，以流的方式在回调中分段送回接收的数据
     */
    public void postAsync(String url, Map<String, Object> params, HttpCallback callback, ProgressListener listener) {
        Request request = new Request.Builder().tag(url).url(url).headers(getHeaders().build()).build();
        // A new client is built for each call so it can carry this call's progress listener.
        Call call = buildClient(listener).newCall(request);
        call.enqueue(new StreamCallback(callback));
    }

    /**
     * 一次性下载完毕之后，再通过回调送回下载结果
     */
    public void getAsync(String url, Map<String, Object> params, HttpCallback callback) {
        Request request = buildGetRequest(url, params);
        getClient().newCall(request).enqueue(new BytesCallback(callback));
    }


    /**
     * 流式下载
     */
    private class StreamCallback implements Callback {
        private HttpCallback callback;

        public StreamCallback(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            int code = response.code();
            // Only status 200 streams data; every other code, other 2xx included, goes to onError
            // with the status message.
            if (code == 200) {
                InputStream is = null;
                // The buffer holds 10 KB (10240 bytes) and is reused, so each read is copied into
                // an array of exactly that length. A read of 3000 bytes delivers a 3000-byte array
                // with size 3000.
                byte[] buf = new byte[1024 * 10];
                int len = 0;

                try {
                    is = response.body().byteStream();
                    while ((len = is.read(buf)) != -1) {
                        byte[] rawData = new byte[len];
                        System.arraycopy(buf, 0, rawData, 0, len);
                        callback.onData(rawData, len);
                    }

                    // 以空数据通知结束
                    callback.onData(new byte[0], 0);

                } catch (IOException e) {
                    // A read failure is reported as 404 whatever the real status. If it happens
                    // after some chunks, onError follows that partial data and no end marker is
                    // sent.
                    callback.onError(404, e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                }
            } else {
                callback.onError(code, response.message());
                // The body is not read on this path, so the response is closed here.
                response.close();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            callback.onError(404, e.toString());
        }
    }


    /**
     * 组装成Byte可传递出去
     */
    private class BytesCallback implements Callback {
        private HttpCallback callback;

        public BytesCallback(HttpCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int code = response.code();
            // The whole body is read into memory before the code is checked. A 200 with an empty
            // body delivers a zero-length array, and any other code reports "empty result!"
            // whatever the body holds.
            byte[] bytes = response.body().bytes();
            if (bytes != null && code == 200) {
                callback.onData(bytes, bytes.length);
            } else {
                callback.onError(code, "empty result!");
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Every transport failure is reported with code 404 and the exception text.
            callback.onError(404, e.toString());
        }
    }
}
