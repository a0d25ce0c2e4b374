// Stand-in for okhttputils 2.6.2 (com.zhy:okhttputils, not served): a POST of a text body (JSON).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private String url;
    private Object tag;
    private int id;
    /**
     * Content defaults to an empty string, so build() without content() posts an empty body here,
     * where okhttputils rejects a null content with an IllegalArgumentException.
     */
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder id(int id) {
        this.id = id;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new OkHttpRequest(url, tag, id, RequestBody.create(mediaType, content)));
    }
}
