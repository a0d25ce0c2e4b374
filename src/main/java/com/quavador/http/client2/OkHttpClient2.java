/*
 * Sends JSON posts and plain gets through one shared OkHttp client and hands each answer or
 * failure to a Callback2, with this client as its source. One instance is built lazily and shared.
 * post and get only build the request. enqueue runs it on OkHttp's threads, wraps the response in
 * OkHttpResponse and closes it after the callback returns.
 */
package com.quavador.http.client2;

import com.quavador.net.okhttp.HttpClients2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpClient2 on OkHttp: JSON posts and gets, answered on OkHttp's threads. cancelAll cancels
 * every call still queued or running.
 */
public class OkHttpClient2 implements HttpClient2 {

    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * the double-checked lock below relies on.
     */
    private static volatile OkHttpClient2 instance;
    private final OkHttpClient client = HttpClients2.getClient();

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each building one.
     */
    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (OkHttpClient2.class) {
                if (instance == null) {
                    instance = new OkHttpClient2();
                }
            }
        }
        return instance;
    }

    @Override
    public void post(String url, String body, Callback2 callback) {
        // The body is sent with the media type HttpClients2.jsonType.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(HttpClients2.jsonType, body)).build(), callback);
    }

    @Override
    public void get(String url, Callback2 callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    @Override
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private void enqueue(Request request, final Callback2 callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(OkHttpClient2.this, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback has to read the body before it returns, because the finally block
                // closes the response even when the callback throws.
                try {
                    callback.onResponse(OkHttpClient2.this, new OkHttpResponse(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
