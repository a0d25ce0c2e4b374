/*
 * Central OkHttp setup: a JSON media type, form headers, a shared builder for plain clients and a
 * factory for progress-reporting clients.
 */
package com.quavador.net.okhttp;

import com.quavador.net.core.model.NoOpCookieJar;
import com.quavador.net.progress.ProgressInterceptor;
import com.quavador.net.progress.ProgressListener;

import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpClients2 {
    public static final MediaType jsonType = MediaType.get("application/json; charset=utf-8");

    /**
     * Used by getClient; the 50-second ping interval applies to WebSocket connections, and
     * createClient does not set one.
     */
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(50, TimeUnit.SECONDS)
            .cookieJar(new NoOpCookieJar());

    /**
     * Builds a separate client with the same timeouts and cookie jar plus a ProgressInterceptor
     * reporting to listener.
     */
    public static OkHttpClient createClient(ProgressListener listener) {

        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new NoOpCookieJar())
                .addInterceptor(new ProgressInterceptor(listener))
                .build();
    }

    /**
     * HTTP 头
     */
    public static Headers.Builder formHeaders() {
        Headers.Builder builder = new Headers.Builder();
        builder.add("Content-Type", "application/x-www-form-urlencoded");

        return builder;
    }

    public static OkHttpClient getClient(){
        // Builds a new OkHttpClient on each call from the static builder.
        return builder.build();
    }
}
