/*
 * Runs a local bus node named "local_daemon" that starts the bus server and passes bus messages on
 * to a BootManager. The constructor starts a thread that calls startBusServer until it returns
 * "0", retrying every 20 seconds. The thread then starts the node and blocks on initSignal until
 * onJoin has subscribed to the topics and stored the client. After that it calls prepareBoot.
 * onMessage dispatches each topic to a handler that rejects empty payloads, parses JSON where
 * needed, and forwards recognised events to BootManager.handleEvent under names such as node.join,
 * update.finish and auth.finish.
 */
package com.quavador.bootloader;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.state.PrefixNames;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class DaemonService {
    private final static String LOG_TAG = PrefixNames.daemonName("node");
    /**
     * Null until onJoin copies the node's client here; the handlers and prepareBoot all use this
     * field.
     */
    private BusClient busClient;
    private BootManager bootstrap = new BootManager();
    /**
     * Starts with zero permits, so the boot thread's acquire blocks until onJoin releases one.
     */
    Semaphore initSignal = new Semaphore(0);

    /**
     * 本地守护节点
     */
    BaseNode daemonNode = new BaseNode() {
        @Override
        public void onJoin() {
            // 订阅消息
            busClient.subscribe("bus.event", "action.event", "local_push.event", "local_update.finish", "local_auth.finish", "agent.event");
            // Copies the client into the outer field before the permit is released, so the boot
            // thread sees it set when acquire returns.
            DaemonService.this.busClient = busClient;
            initSignal.release();
        }

        @Override
        public void onExit() {
            // 取消订阅
            busClient.unsubscribe("bus.event", "action.event", "local_push.event", "local_update.finish", "local_auth.finish", "agent.event");
        }

        @Override
        public BusClient.RPCResult onCall(String methodName, byte[]... args) throws Exception {
            // This node serves no RPC methods; every call gets null.
            return null;
        }

        @Override
        public void onMessage(String properties, byte[]... args) throws Exception {
            // A missing argument becomes an empty string, so the handlers' isEmpty checks reject
            // it instead of an index error being thrown. bus.event and action.event use both
            // arguments; the other topics use only the first.
            String text = args.length > 0 ? new String(args[0]) : "";
            String text1 = args.length > 1 ? new String(args[1]) : "";

            // A topic with no matching case is ignored.
            switch (properties) {
                case "bus.event":
                    handleBusEvent(text, text1);
                    break;

                case "agent.event":
                    handleAgentEvent(text);
                    break;

                case "local_update.finish":
                    handleUpdateEvent(text);
                    break;

                case "action.event":
                    handleActionEvent(text, text1);
                    break;

                case "local_auth.finish":
                    handleAuthEvent(text);
                    break;

                case "local_push.event":
                    handlePushEvent(text);
                    break;

            }
        }

        @Override
        public String getName() {
            return "local_daemon";
        }
    };


    public DaemonService() {
        startDaemonNode();
    }


    private void handlePushEvent(String data) {
        AILog.debug(LOG_TAG, "handlePushEvent data = " + data);

        if (TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handlePushEvent error . invalid bus event");
            return;
        }

        try {
            JSONObject obj = new JSONObject(data);
            // getString throws JSONException when "event" is absent; the catch below only prints
            // it, so such a payload is dropped.
            String event = obj.getString("event");

            // Only resource.updated leads to an action, a republish as sys.resource.updated; ads
            // and alert are only logged, and any other event is ignored.
            if (TextUtils.equals(event, "resource.updated")) {
                busClient.publish("sys.resource.updated");
            } else if (TextUtils.equals(event, "ads")) {
                AILog.info(LOG_TAG, "handle ads");

            } else if (TextUtils.equals(event, "alert")) {
                AILog.info(LOG_TAG, "handle alert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleBusEvent(String event, String data) {
        AILog.debug(LOG_TAG, "handleBusEvent event = " + event + ", data = " + data);

        // Both the event name and its data are required; either one empty drops the message.
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handleBusEvent error . invalid bus event");
            return;
        }

        // join and exit are renamed node.join and node.exit and forwarded with data as the
        // payload; nnr is only logged, and other names are ignored.
        if (TextUtils.equals(event, "join")) {
            bootstrap.handleEvent(busClient, "node.join", data);
        } else if (TextUtils.equals(event, "exit")) {
            bootstrap.handleEvent(busClient, "node.exit", data);
        } else if (TextUtils.equals(event, "nnr")) {
            AILog.error(LOG_TAG, data + " no response, exit.");
        }
    }

    /**
     * 处理升级完成的事件
     */
    private void handleUpdateEvent(String data) {
        AILog.debug(LOG_TAG, "handleUpdateEvent data = " + data);

        if (TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handleUpdateEvent error . invalid bus event");
            return;
        }

        // The payload is forwarded as raw text, without parsing.
        bootstrap.handleEvent(busClient, "update.finish", data);

    }

    private void handleActionEvent(String event, String data) {
        AILog.debug(LOG_TAG, "handleActionEvent event = " + event + ", data = " + data);
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handleActionEvent error . invalid bus event");
            return;
        }

        // Action events are only logged and never forwarded.
        AILog.info(LOG_TAG, "handle " + event);
    }

    private void startDaemonNode() {
        // Runs off the constructor's thread, so the retry sleeps and the wait on initSignal do not
        // block whoever creates this service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 尝试启动busserver，失败则20秒后重试
                    for (; ; ) {
                        String status = bootstrap.startBusServer();
                        // Only the exact string "0" counts as started. Any other value, null
                        // included, is logged as the failure reason, and the thread then sleeps 20
                        // * 1000 = 20000 ms before trying again, with no limit on retries.
                        if (TextUtils.equals(status, "0")) {
                            break;
                        } else {
                            AILog.error(LOG_TAG, "bootloader start failed due to : " + status);
                            AILog.error(LOG_TAG, "20 seconds later will retry ...");
                            SystemClock.sleep(20 * 1000);
                        }
                    }

                    AILog.debug(LOG_TAG, "init DaemonNode...");
                    daemonNode.start();
                    // Waits for onJoin; without this, prepareBoot could run while busClient is
                    // still null.
                    initSignal.acquire();
                    AILog.debug(LOG_TAG, "init DaemonNode success...");
                    bootstrap.prepareBoot(busClient);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * 处理认证完成事件
     */
    private void handleAuthEvent(String data) {
        AILog.debug(LOG_TAG, "handleAuthEvent data = " + data);

        if (TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handleAuthEvent error . invalid bus event");
            return;
        }

        bootstrap.handleEvent(busClient, "auth.finish", data);
    }

    /**
     * 处理agent事件，目前只支持 update.start
     */
    private void handleAgentEvent(String data) {
        AILog.debug(LOG_TAG, "handleAgentEvent data = " + data);

        if (TextUtils.isEmpty(data)) {
            AILog.error(LOG_TAG, "handleAgentEvent error . invalid bus event");
            return;
        }
        try {
            JSONObject jo = new JSONObject(data);
            String event = jo.getString("event");
            // Only update.start is forwarded, and it is forwarded with the whole original JSON
            // text as the payload.
            switch (event) {
                case "update.start":
                    bootstrap.handleEvent(busClient, "update.start", data);
                    break;
                default:
                    AILog.info(LOG_TAG, "Not Support agent event -> " + data);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void release() {
        if (daemonNode != null) {
            daemonNode.stop();
        }

        if (bootstrap != null) {
            bootstrap.reset();
        }

        // NodeManager's module map is static, so this releases every module registered in the
        // process, not only those started by this service.
        NodeManager.releaseAll();
    }
}
