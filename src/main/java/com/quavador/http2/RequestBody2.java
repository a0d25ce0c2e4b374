package com.quavador.http2;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Body of a request: sets its headers on the connection, then writes itself.
 */
public interface RequestBody2 {
    void writeTo(OutputStream os);

    void writeHeaders(HttpURLConnection connection);
}
