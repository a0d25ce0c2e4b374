// Stand-in for okhttputils 2.6.2 (com.zhy:okhttputils, not served): a form-encoded POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder {
    private String url;
    private Object tag;
    private int id;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder id(int id) {
        this.id = id;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        // Entries are added to those already set, so a second call merges them; okhttputils'
        // builder instead replaces its map with the one passed.
        this.params.putAll(params);
        return this;
    }

    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return new RequestCall(new OkHttpRequest(url, tag, id, form.build()));
    }
}
