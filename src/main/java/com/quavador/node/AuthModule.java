/*
 * Registers a bus node named "local_auth" that answers RPC calls and two subscribed topics. It
 * hands the work to the AuthProxy singleton, a PushProxy and an UpdateProxy. When the node joins,
 * onJoin stores its BusClient in the shared busClient field and passes it to all three
 * collaborators. updateToken and registerListeners read that field, so both depend on onJoin
 * having run first.
 */
package com.quavador.node;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.node.error.AuthProxy;
import com.quavador.node.push.PushProxy;
import com.quavador.update.UpdateProxy;

public class AuthModule {

    private BusClient busClient;

    private PushProxy tokenStore = new PushProxy();
    private UpdateProxy updater = new UpdateProxy();

    /**
     * Field initializers run before this body, so node already holds the anonymous BaseNode when
     * start() is called, even though it is declared further down.
     */
    public AuthModule() {
        node.start();
    }

    private BaseNode node = new BaseNode() {

        @Override
        public BusClient.RPCResult onCall(String url, byte[]... request) {
            AILog.debug("AuthNode", "url = " + url);
            // Only the first payload is read, decoded with the platform default charset; with no
            // payload req stays empty.
            String req = "";
            if (request.length > 0) {
                req = new String(request[0]);
            }
            // Any url not matched below, and the token update itself, reply with an empty string.
            String ret = "";
            switch (url) {
                case "/local_auth/device/info":
                    ret = AuthProxy.getInstance().getDeviceInfo();
                    break;
                case "/local_auth/device/name":
                    ret = AuthProxy.getInstance().getDeviceName();
                    break;
                case "/local_auth/check_profile_valid":
                    boolean ready = AuthProxy.getInstance().isReady();
                    ret = "" + ready;
                    break;
                case "/local_auth/update_access_token":
                    updateToken(req);
                    break;
            }

            return new BusClient.RPCResult(ret);
        }

        @Override
        public void onMessage(String topic, byte[]... message) throws Exception {
            AILog.debug("AuthNode", "topic = " + topic);
            switch (topic) {
                case "local_auth.start":
                    AuthProxy.getInstance().stopAuth();
                    break;

                case "local_update.start":
                    updater.start();
                    break;
            }
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // The field must be set before subscribing and before registerListeners, which passes
            // it on to AuthProxy, PushProxy and UpdateProxy.
            AuthModule.this.busClient = getBusClient();
            busClient.subscribe("local_auth.start", "local_update.start");
            registerListeners();
        }

        @Override
        public String getName() {
            return "local_auth";
        }
    };

    private void registerListeners() {
        AuthProxy.getInstance().start(busClient);
        tokenStore.start(busClient);
        updater.setBusClient(busClient);
    }

    private void updateToken(String token) {
        AILog.info("AuthNode", "updateToken");
        busClient.requestArgs("/local_keys/auth/access_token", "set", token, "true");
        tokenStore.setAccessToken(token);
    }
}
