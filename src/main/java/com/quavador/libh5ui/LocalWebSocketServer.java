package com.quavador.libh5ui;

import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebSocketServer extends WebSocketServer {
    private static String TAG = "WebsocketServer";
    public WebSocket clientConnection = null;
    private ServerListener listener;

    /**
     * Create a local server, listen on the port 50002
     */
    public LocalWebSocketServer(ServerListener listener) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50002));
        this.listener = listener;
    }

    /**
     * Triggered when any connection is closed
     *
     * @param conn   indicate the client
     * @param code   error code
     * @param reason reason why closed
     * @param remote if closed remotely
     */
    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (null != listener) {
            listener.onState(1, null);
        }
        clientConnection = null;
    }

    /**
     * Trigger if any transmission exception occurs
     *
     * @param conn indicate the client
     * @param ex   exception info
     */
    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.d(TAG, "Server client onError:" + ex);
        if (null != listener) {
            listener.onState(-1, ex.toString());
        }
        clientConnection = null;
    }

    /**
     * Triggered when any client send messages
     *
     * @param conn    indicate the client
     * @param message message content
     */
    @Override
    public void onMessage(WebSocket conn, String message) {
        Log.d(TAG, "Server onMessage msg:" + message);

        if (listener != null && !TextUtils.isEmpty(message)) {
            try {
                JSONObject json = new JSONObject(message);
                String event = json.optString("event");
                String data = json.optString("data");
                listener.onMessage(event, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered when client connect to server successfully
     *
     * @param conn      indicate the client
     * @param handshake handshake message
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clientConnection = conn;
        if (null != listener) {
            listener.onState(0, null);
        }
    }

    /**
     * Triggered when server started successfully
     */
    @Override
    public void onStart() {
        Log.d(TAG, "Server client onStart");
        if (null != listener) {
            listener.onState(2, null);
        }
    }

    /**
     * Stops the server if a client is connected
     */
    public void shutdown() {
        if (isConnected()) {
            try {
                stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clientConnection = null;
    }

    public boolean isConnected() {
        return clientConnection != null ? true : false;
    }

    public interface ServerListener {
        /**
         * 0 client connected
         * 1 client disconnected
         * 2 server start
         * -1 error and need restart
         */
        public void onState(int state, String msg);

        /**
         * On receive the data sent by client
         */
        public void onMessage(String event, String data);

    }
}
