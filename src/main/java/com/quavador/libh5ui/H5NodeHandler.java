/*
 * Bridges the message bus and a local WebSocket client page: bus events on a fixed topic list are
 * wrapped as JSON and broadcast to the connected client, and client messages are routed back onto
 * the bus or turned into subscribe and unsubscribe calls. The bus node and the server callbacks
 * share the busClient and webSocketServer fields. Joining the bus subscribes the topics and starts
 * the server, and exiting unsubscribes them and shuts the server down. A server error triggers a
 * shutdown, a 100 ms pause and a fresh server, up to 20 times.
 */
package com.quavador.libh5ui;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.state.PrefixNames;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5NodeHandler {
    private static final String TAG = PrefixNames.h5UiName("node");

    /**
     * Null until onJoin starts a server and again after onExit releases it; sendToServer and the
     * retry path check for null before using it.
     */
    private LocalWebSocketServer webSocketServer;
    /**
     * Null until onJoin; the router and publish helper check it, so client messages that arrive
     * before then are dropped.
     */
    private BusClient busClient;
    private H5MessageRouter messageRouter = new H5MessageRouter();

    /**
     * Counts error-driven restarts; it is only ever incremented, so at most 20 restarts happen
     * over this handler's life.
     */
    private int retryCount = 0;


    /**
     * Bus topics subscribed on join and unsubscribed on exit; every message on them is forwarded
     * to the web client.
     */
    private String[] eventTopics = {
            "context.input.text",
            "context.output.text",
            "context.widget.content",
            "context.widget.custom",
            "context.widget.image",
            "context.widget.list",
            "context.widget.text",
            "context.widget.media",
            "context.widget.web",
            "sys.dialog.start",
            "sys.dialog.end",
            "sys.dialog.continue",
            "avatar.silence",
            "avatar.listening",
            "avatar.speaking",
            "avatar.standby",
            "avatar.understanding",
            "speak.end"};

    private BaseNode node = new BaseNode() {

        // Serves no RPC; every call gets a null result.
        @Override
        public BusClient.RPCResult onCall(String url, byte[]... data) throws Exception {

            return null;
        }

        // Only the first payload is used, decoded with the platform charset; with no payload an
        // empty string is forwarded.
        @Override
        public void onMessage(String topic, byte[]... data) throws Exception {
            String userStr = "";
            if (data != null && data.length > 0) {
                userStr = new String(data[0]);
            }
            AILog.debug(TAG, "onMessage topic = " + topic + ",data = " + userStr);

            sendToServer(topic, userStr);
        }

        // Unsubscribes only the fixed topics; topics the client added through a subscribe message
        // stay subscribed.
        @Override
        public void onExit() {
            busClient.unsubscribe(eventTopics);
            releaseServer();
        }

        // Stores the bus client before subscribing and starting the server, because both the
        // forwarding and routing paths read that field.
        @Override
        public void onJoin() {
            super.onJoin();
            H5NodeHandler.this.busClient = getBusClient();
            //订阅事件
            busClient.subscribe(eventTopics);

            restartServer();
        }

        @Override
        public String getName() {
            return "local_h5";
        }
    };


    /**
     * Only starts the bus node; the bus client and server are set up when the node joins.
     */
    public H5NodeHandler() {
        node.start();
    }

    /**
     * Receives server callbacks; only state -1 is acted on, and the other states are just logged.
     */
    private LocalWebSocketServer.ServerListener serverListener = new LocalWebSocketServer.ServerListener() {
        @Override
        public void onState(int state, String msg) {
            /**
             0 client connected
             1 client disconnected
             2 server start
             -1 error and need restart
             */
            AILog.debug(TAG, "state = " + state);


            // Example: on the first error retryCount is 0, so the old server is stopped, a new one
            // is started after 100 ms and the count becomes 1; after 20 errors further ones are
            // only logged.
            if (state == -1 && retryCount < 20) {
                if (webSocketServer != null) {
                    webSocketServer.shutdown();
                }
                //sleep for 100ms
                SystemClock.sleep(100);
                startServer();

                retryCount++;
            }
        }

        @Override
        public void onMessage(String topic, String data) {
            AILog.debug(TAG, "topic = " + topic + ",data = " + data);

            // data is the client's "data" field as a string, so a JSON object arrives serialized
            // and the handlers below parse it again.
            messageRouter.routeTopic(topic, data);

        }
    };

    /**
     * Maps client event names to bus actions; names not listed are ignored.
     */
    private class H5MessageRouter {
        private void routeTopic(String topic, String data) {
            switch (topic) {
                // These events pass straight through to the bus under the same topic with the
                // payload unchanged.
                case "ui.avatar.click":
                case "list.page.switch":
                case "list.item.select":
                case "content.card.button.click":
                case "recommendation.item.select":
                case "speak":
                    publishToBus(topic, data);
                    break;
                // Expects {"ttsid": ...}; only that id is published under "shutup", or an empty
                // string if the key is absent. Invalid JSON is logged and dropped.
                case "shutup":
                    try {
                        JSONObject obj = new JSONObject(data);
                        String ttsId = obj.optString("ttsid");
                        publishToBus(topic, ttsId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Republishes under a topic chosen by the client: {"topic":"a.b","data":{"x":1}}
                // publishes {"x":1} as text on a.b; a missing data value becomes an empty string
                // and a missing topic an empty topic name.
                case "publish":
                    try {
                        JSONObject obj = new JSONObject(data);
                        String topicName = obj.optString("topic");
                        Object userData = obj.opt("data");
                        String publishData = "";
                        if (userData != null) {
                            publishData = userData.toString();
                        }

                        publishToBus(topicName, publishData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Topics come from parseTopics, which yields null for a payload that is not an
                // array.
                case "subscribe":
                    try {
                        String[] topics = parseTopics(data);

                        if (busClient != null) {
                            busClient.subscribe(topics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "unsubscribe":
                    try {
                        String[] topics = parseTopics(data);
                        if (busClient != null) {
                            busClient.unsubscribe(topics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * Accepts only a JSON array of objects such as [{"topic":"a"},{"topic":"b"}], giving
         * {"a","b"}; items that are not objects leave null slots, an object without topic gives an
         * empty string, and any other input or a parse failure gives null.
         */
        private String[] parseTopics(String data) {
            String[] topics = null;
            if (!TextUtils.isEmpty(data) && data.startsWith("[")) {
                try {
                    JSONArray obj = new JSONArray(data);
                    topics = new String[obj.length()];
                    for (int i = 0; i < topics.length; i++) {
                        JSONObject topicObj = obj.optJSONObject(i);
                        if (topicObj != null) {
                            topics[i] = topicObj.optString("topic");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    topics = null;
                }
            }

            return topics;
        }

        private void publishToBus(String topic, String data) {
            if (busClient != null) {
                busClient.publishArgs(topic, data);
            }
        }
    }

    /**
     * Drops the event when no server exists or no client is connected. Example: topic
     * "avatar.speaking" with data {"id":1} sends {"event":"avatar.speaking","data":{"id":1}}; data
     * not starting with "{" is sent as a JSON string, and text starting with "{" that fails to
     * parse sends nothing.
     */
    private void sendToServer(String topic, String data) {
        if (webSocketServer != null && webSocketServer.isConnected()) {

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("event", topic);

                if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                    postObj.put("data", new JSONObject(data));
                } else {
                    postObj.put("data", data);
                }

                String requestStr = postObj.toString();
                AILog.debug(TAG, "requestStr = " + requestStr);
                webSocketServer.broadcast(requestStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception is logged, and the field is then left as it was.
     */
    private synchronized void releaseServer() {
        try {
            webSocketServer.shutdown();
            webSocketServer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new server each time; address reuse lets it bind the loopback port just released
     * by the previous instance.
     */
    private void startServer() {
        webSocketServer = new LocalWebSocketServer(serverListener);
        webSocketServer.setReuseAddr(true);
        webSocketServer.start();
    }


    private void restartServer() {
        startServer();
    }


}
