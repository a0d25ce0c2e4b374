/*
 * Manages one OkHttp WebSocket at a time, opened through HttpClients2.getClient, and relays text
 * messages, errors and status codes to a SocketCallback. connect opens a socket only when none is
 * held and arms a three-second timer that onOpen cancels. releaseSocket and close clear the held
 * socket so a later connect can open a new one. Listener events arrive on OkHttp threads, while
 * the public methods synchronize on this instance.
 */
package com.quavador.websocket;

import android.util.Log;

import com.quavador.ailog.AILog;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.quavador.net.okhttp.HttpClients2;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebsocketClient {

    private SocketCallback callback;
    private WebSocket webSocket;
    private ScheduledExecutorService scheduler;
    /**
     * 0 connecting, 1 open, 2 closed, failed or timed out, 3 closed through close().
     */
    private int status = 0;
    /**
     * Set by close() so the following onClosed or onFailure skips onError; both reset it.
     */
    private boolean closedByClient = false;

    private class SocketListener extends WebSocketListener {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.i("WebsocketClient", "Closed: " + code + " " + reason);
            status = 2;
            if (callback != null) {
                callback.onState(status);
                if (!closedByClient){
                    callback.onError("Closed: " + code + " " + reason);
                }
            }
            closedByClient = false;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.i("WebsocketClient", "Closing: " + code + " " + reason);
            // Answers the peer's close with normal code 1000, then drops the socket so connect can
            // open another.
            webSocket.close(1000, null);
            releaseSocket(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            AILog.info("WebsocketClient", "onFailure msg = " + t.getMessage());
            status = 2;
            if (callback != null) {
                callback.onState(status);
            }
            // Released before onError so a callback that reconnects from onError finds no socket
            // and connect starts a new one.
            releaseSocket(webSocket);
            Log.i("WebsocketClient", "onFailure BEFORE...");
            if (callback != null && !closedByClient) {
                callback.onError(t.getMessage());
            }
            closedByClient = false;
            Log.i("WebsocketClient", "onFailure END...");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.i("WebsocketClient", "Receiving: " + text);
            if (callback != null) {
                callback.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.i("WebsocketClient", "onOpen");
            // Stops the pending three-second timeout so it cannot report an error after the socket
            // opened.
            if (scheduler != null) {
                scheduler.shutdownNow();
            }
            status = 1;
            if (callback != null) {
                callback.onState(status);
            }
        }
    }
    private synchronized void releaseSocket(WebSocket webSocket) {
        Log.d("WebsocketClient", "releaseWebSocket");
        // Only the held socket is cleared, so late events from a replaced socket leave the newer
        // one alone.
        if (webSocket == this.webSocket) {
            this.webSocket.cancel();
            this.webSocket = null;
        }
    }
    public synchronized void close() {
        if (webSocket != null) {
            Log.d("WebsocketClient", "closeWebSocket");
            closedByClient = true;
            // cancel drops the connection at once rather than sending a close frame.
            webSocket.cancel();
            webSocket = null;
            status = 3;
            if (callback != null) {
                callback.onState(status);
            }
        }
    }

    public synchronized void sendText(String text) {
        if (webSocket != null) {
            Log.d("WebsocketClient", "sendText " + text);
            webSocket.send(text);
        }
    }

    /**
     * Always replaces the callback; if a socket is already held, nothing else happens, so a second
     * call only redirects events.
     */
    public synchronized void connect(String url, SocketCallback callback) {
        this.callback = callback;
        if (webSocket == null) {
            status = 0;
            Request request = new Request.Builder().url(url).build();
            SocketListener listener = new SocketListener();
            Log.d("WebsocketClient", "new websocket");
            final WebSocket pending = HttpClients2.getClient().newWebSocket(request, listener);
            webSocket = pending;
            // A new one-thread scheduler per connect; the field keeps the latest for onOpen to
            // stop.
            final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
            scheduler = timer;
            // Reports a timeout if the socket has not opened within 3 seconds
            Runnable beeper = new TimerTask() {
                @Override
                public void run() {
                    timer.shutdown();
                    // Status 2 is still reported when the socket is gone, as after close() within
                    // three seconds; only the error is skipped.
                    status = 2;
                    if (WebsocketClient.this.callback != null) {
                        WebsocketClient.this.callback.onState(status);
                    }
                    if (webSocket == null ) {
                        return;
                    }
                    if (WebsocketClient.this.callback != null) {
                        Log.d("WebsocketClient", "websocket connect timeout");
                        WebsocketClient.this.callback.onError("network error, connect asr server timeout");
                    }
                }
            };
            scheduler.schedule(beeper, 3000, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void sendBytes(byte[] data) {
        // Unlike sendText, a missing socket is logged as an error; the data is dropped either way.
        if (webSocket != null) {
            webSocket.send(ByteString.of(data));
        } else {
            Log.e("WebsocketClient", "mWebSocket IS NULL");
        }
    }
}
