/*
 * Adapts an OkHttp Response to HttpResponse2, tolerating a null response.
 */
package com.quavador.http.client2;

import java.io.IOException;

import okhttp3.Response;

public class OkHttpResponse implements HttpResponse2 {
    private Response response;

    public OkHttpResponse(Response response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        // 0 when there is no response.
        return response != null ? response.code() : 0;
    }

    @Override
    public String getBody() {
        try {
            // string() consumes the body, so only the first call gets the text; null means no body
            // or a failed read.
            return response != null && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
