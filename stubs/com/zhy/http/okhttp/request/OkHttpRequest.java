// Stand-in for okhttputils 2.6.2 (com.zhy:okhttputils, not served): a request of url, tag, id and body.
package com.zhy.http.okhttp.request;

import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequest {
    private final String url;
    private final Object tag;
    private final int id;
    private final RequestBody body;

    public OkHttpRequest(String url, Object tag, int id, RequestBody body) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.url = url;
        this.tag = tag;
        this.id = id;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    /**
     * This stub always builds a POST, while okhttputils' OkHttpRequest is abstract and each
     * subclass picks the method and adds headers.
     */
    public Request generateRequest() {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }
}
