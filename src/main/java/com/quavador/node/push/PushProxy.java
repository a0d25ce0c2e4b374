/*
 * Keeps a websocket connection to a push server and relays what arrives onto a message bus. start
 * stores the bus client and opens the first connection; buildPushUrl assembles the address from
 * configuration values, the device name and whatever access token is stored at that moment.
 * Incoming text is published on local_push.event, and connection state changes on
 * local_push.state. A disconnected state schedules a new connection attempt 20 seconds later.
 */
package com.quavador.node.push;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.websocket.SocketCallback;
import com.quavador.websocket.WebsocketClient;
import com.quavador.dui.BusClient;
import com.quavador.libbase.config.PathConfig;
import com.quavador.node.error.AuthProxy;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 推送的代理管理类
 */
public class PushProxy {
    /**
     * One client instance is reused for the first connection and every reconnect.
     */
    private WebsocketClient pushClient = new WebsocketClient();

    private String serverUrl;
    private BusClient busClient;
    private String accessToken;
    private ScheduledExecutorService scheduler;


    private SocketCallback listener = new SocketCallback() {

        @Override
        public void onMessage(String message) {
            // Messages without the substring "event" are dropped without being logged.
            if (message.contains("event")) {
                AILog.debug("PushProxy", "onEvent = " + message);
                busClient.publishArgs("local_push.event", message);
            }
        }

        @Override
        public void onState(int state) {
            // Only states 1 and 2 are handled; any other value is ignored.
            if (state == 1) {
                AILog.debug("PushProxy", "connect success...");
                busClient.publishArgs("local_push.state", "{\"state\": \"connected\"}");
            } else if (state == 2) {
                AILog.debug("PushProxy", "connect fatal...");
                busClient.publishArgs("local_push.state", "{\"state\": \"disconnected\"}");
                // 20000 ms gives a 20 second pause before the next attempt.
                scheduleReconnect(20000);
            }
        }

        @Override
        public void onError(String error) {
        }
    };


    public PushProxy() {
        // A null or empty PUSH_SERVER value falls back to the built-in default address.
        serverUrl = PathConfig.getInstance().get("PUSH_SERVER");
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "wss://push.example/push/v1";
        }
    }

    private void connect() {
        AILog.debug("PushProxy", "createConnection ...");
        String url = buildPushUrl();
        // A null URL means a required setting is missing; no retry is scheduled in that case.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        pushClient.connect(url, listener);
    }

    private void scheduleReconnect(int delay) {
        // Created on the first reconnect and reused afterwards; its single thread runs attempts
        // one at a time.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                connect();
            }
        };
        scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    private String buildPushUrl() {
        String productId = PathConfig.getInstance().get("PRODUCT_ID");
        if (TextUtils.isEmpty(productId)) {
            AILog.error("PushProxy", "establish connection fatal, productId is null");
            return null;
        }
        String aliasKey = PathConfig.getInstance().get("ALIAS_KEY");
        if (TextUtils.isEmpty(aliasKey)) {
            AILog.error("PushProxy", "establish connection fatal, aliasKey is null");
            return null;
        }
        String deviceName = AuthProxy.getInstance().getDeviceName();
        // For example, device name d1, product p and alias k give
        // ...?deviceName=d1&deviceId=d1&productId=p&aliasKey=k, then the token is appended.
        String url = serverUrl
                + "?deviceName=" + deviceName
                + "&deviceId=" + deviceName
                + "&productId=" + productId
                + "&aliasKey=" + aliasKey;
        // the access token is kept out of the log
        AILog.debug("PushProxy", "pushUrl = " + url + "&accessToken=***");
        return url + "&accessToken=" + accessToken;
    }

    public void start(BusClient busClient) {
        // Stored before connecting because the callback publishes through it.
        this.busClient = busClient;
        connect();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
