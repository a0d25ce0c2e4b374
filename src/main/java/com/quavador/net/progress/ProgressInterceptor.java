/*
 * Interceptor that forwards the request unchanged and swaps the response body for a
 * ProgressResponseBody reporting to the listener.
 */
package com.quavador.net.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);


        // Progress is reported only as the caller reads the body, on the reading thread, not
        // during proceed.
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), listener))
                .build();
    }

}
