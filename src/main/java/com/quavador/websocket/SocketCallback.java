/*
 * onState gets WebsocketClient status: 0 connecting, 1 open, 2 closed or failed, 3 client close.
 */
package com.quavador.websocket;

public interface SocketCallback {
    void onMessage(String msg);
    void onError(String err);
    void onState(int state);
}
