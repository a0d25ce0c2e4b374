package com.quavador.http2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: its URL, method, headers and body (null for a request without one).
 */
public class Request2 {

    final HttpUrl url;
    final String method;
    final RequestBody2 body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Request2(HttpUrl url, String method, RequestBody2 body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }
}
