/*
 * Receives the outcome of an asynchronous HTTP request as an error code and message, or as data
 * chunks.
 */
package com.quavador.http.client;

public interface HttpCallback {
    void onError(int code, String msg);

    void onData(byte[] data, int size);
}
