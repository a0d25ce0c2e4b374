/*
 * HttpCallback whose two methods do nothing, so every error and data chunk is discarded.
 */
package com.quavador.http.client;

public class NoopHttpCallback implements HttpCallback {
    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onData(byte[] data, int size) {

    }
}
