/*
 * Holds a status code and the body's bytes, already read in full; string decodes them as UTF-8 on
 * each call.
 */
package com.quavador.http2;

import java.nio.charset.StandardCharsets;

/**
 * A response: status code and body.
 */
public class Response2 {

    private final int code;
    private final byte[] body;

    Response2(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String string() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
