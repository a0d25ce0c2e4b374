/*
 * Runs a voiceprint bus node that drives a VprintProxy engine wrapper. Nothing starts unless
 * VPRINT_ENABLE is set; on join the node subscribes to the start and stop commands, and the inner
 * initializer picks a mic type and creates the proxy. A start command subscribes the PCM and
 * wake-up result topics for training and test actions, so audio and results reach the proxy only
 * while such a session runs; stop and exit unsubscribe them. The getMode RPC returns the result of
 * the proxy's mode query.
 */
package com.quavador.libvprint;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.JsonManager;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.config.ProductConfig;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libbase.export.bean.VprintIntent;

/**
 * 声纹模块，调用声纹引擎
 *
 */
public class VprintNode {
    private final String TAG = PrefixNames.vprintName("node");
    /**
     * Null until onJoin runs the initializer; each public entry point checks it through
     * checkProxy.
     */
    private VprintProxy proxy;

    private VprintInitializer initializer = new VprintInitializer();

    BaseNode node = new BaseNode() {

        // Only /local_vprint/getMode is served; any other url gets an empty-string result.
        @Override
        public BusClient.RPCResult onCall(String url, byte[]... data) throws Exception {
            AILog.debug(TAG, "onCall url = " + url);
            String result = "";
            switch (url) {
                case "/local_vprint/getMode":
                    result = getVprintMode();
                    break;
            }

            return new BusClient.RPCResult(result);
        }

        // Each handled topic uses only the first payload.
        @Override
        public void onMessage(String topic, byte[]... data) throws Exception {
            AILog.verbose(TAG, "onMessage topic = " + topic);
            switch (topic) {
                case "local_vprint.pcm":
                    feedAudio(data[0]);
                    break;
                case "local_wakeup.vprint_result":
                    setWakeupResult(data[0]);
                    break;
                case "command://vprint.start_intent":
                    startVprintIntent(data[0]);
                    break;
                case "command://vprint.stop":
                    stopVprint();
                    break;
            }
        }

        // Unsubscribes the commands and the session topics before releasing the engine, so no more
        // audio is fed to it.
        @Override
        public void onExit() {
            super.onExit();

            busClient.unsubscribe("command://vprint.start_intent", "command://vprint.stop");

            initializer.stopWakeup();

            proxy.release();
        }

        // Commands are subscribed before the proxy exists; any command arriving in between fails
        // checkProxy and is only logged.
        @Override
        public void onJoin() {
            super.onJoin();
            busClient.subscribe("command://vprint.start_intent", "command://vprint.stop");

            startInitializer();
        }

        @Override
        public String getName() {
            return "local_vprint";
        }
    };


    /**
     * With VPRINT_ENABLE false the node is never started, so no topics or RPCs are handled.
     */
    public VprintNode() {
        if (isEnabled()) {
            node.start();
        }
    }


    /**
     * Returns whether proxy exists, logging the caller-supplied name when it does not.
     */
    private boolean checkProxy(String message) {
        boolean isNotNull = proxy != null;
        if (!isNotNull) {
            AILog.error(TAG, "mVprintProxy is null when call " + message);
        }
        return isNotNull;
    }

    /**
     * Any running session is stopped first, which also unsubscribes the session topics. The
     * payload is JSON mapped to VprintIntent; only REGISTER, APPEND, UPDATE and TEST resubscribe
     * audio and wake-up results, while other actions start the engine without them. A payload that
     * does not map gives a null intent, which the proxy still starts with no intent fields set.
     */
    public void startVprintIntent(byte[] data) {
        if (!checkProxy("startVprintIntent")) {
            return;
        }
        //调用start之前，先现停止
        stopVprint();

        String str = bytesToString(data);
        if (!TextUtils.isEmpty(str)) {
            AILog.debug(TAG, "startVprintIntent : str  = " + str);
            //json --> intent
            VprintIntent intent = (VprintIntent) JsonManager.getInstance().get(str, VprintIntent.class);
            if (intent != null) {
                if (intent.getAction() == VprintIntent.Action.REGISTER
                        || intent.getAction() == VprintIntent.Action.APPEND
                        || intent.getAction() == VprintIntent.Action.UPDATE
                        || intent.getAction() == VprintIntent.Action.TEST) {

                    initializer.startWakeup();
                }
            }

            proxy.start(intent);
        }
    }

    /**
     * Reads VPRINT_ENABLE from path config on each call.
     */
    public boolean isEnabled() {
        boolean enable = PathConfig.getInstance().isTrue("VPRINT_ENABLE");
        AILog.debug(TAG, "VprintNode, enable = " + enable);
        return enable;
    }

    public void stopVprint() {
        if (!checkProxy("stopVprint")) {
            return;
        }

        initializer.stopWakeup();
        proxy.stop();
    }

    /**
     * Called for each local_vprint.pcm message, which arrives only while a training or test
     * session has that topic subscribed.
     */
    public void feedAudio(byte[] data) {
        if (!checkProxy("feed")) {
            return;
        }

        proxy.feed(data);
    }

    /**
     * Blocks for up to three seconds inside the proxy's query; returns an empty string when there
     * is no proxy.
     */
    public String getVprintMode() {
        if (!checkProxy("getVprintMode")) {
            return "";
        }


        return proxy.queryMode();
    }

    /**
     * Empty or missing payloads are ignored.
     */
    public void setWakeupResult(byte[] data) {
        if (!checkProxy("setWakeupResult")) {
            return;
        }

        String str = bytesToString(data);
        if (!TextUtils.isEmpty(str)) {
            proxy.setWakeupResult(str);
        }
    }

    /**
     * Decodes with the platform default charset; null input gives null.
     */
    private String bytesToString(byte[] data) {
        String str = null;
        if (data != null) {
            str = new String(data);
        }

        return str;
    }

    private void startInitializer() {
        initializer.init();
    }


    /**
     * Works out the mic type used to choose engine resources, then creates the proxy; it also
     * subscribes and unsubscribes the session topics.
     */
    private class VprintInitializer {
        /**
         * Starts as near and only changes when a pickup mode is enabled in the global config.
         */
        private String pickupMode = "near";

        private String inputTopic;

        /**
         * Mic type passed to VprintProxy; 0 when nothing is configured.
         */
        private int hwType = 0;

        private GlobalConfig.PickupBean pickup;

        private GlobalConfig.PickupBean.FarNearBean farNearConfig;

        private void initInput() {
            inputTopic = "local_vprint.pcm";

            AILog.debug(TAG, "initInput : inputPcmTopic = " + inputTopic);
        }

        /**
         * Far-field wins when both are enabled; when neither is, pickupMode keeps its previous
         * value, near on first use. farNearConfig becomes the far or near bean to match, or null
         * without a pickup config.
         */
        private void initPickup() {
            GlobalConfig mGlobalConfig = ProductConfig.getInstance().getGlobalConfig();
            if (mGlobalConfig != null) {
                pickup = mGlobalConfig.getPickup();
            } else {
                pickup = null;
            }
            boolean isFarEnable = pickup != null && pickup.getFar() != null && pickup.getFar().isEnabled();
            boolean isNearEnable = pickup != null && pickup.getNear() != null && pickup.getNear().isEnabled();
            //唤醒优先级为远场
            if (isFarEnable && isNearEnable) {
                pickupMode = "far";
            } else if (isFarEnable) {
                pickupMode = "far";
            } else if (isNearEnable) {
                pickupMode = "near";
            }
            if (pickupMode.equals("far")) {
                //so use far bean;
                farNearConfig = pickup != null ? pickup.getFar() : null;
            } else {
                //so use near bean。
                farNearConfig = pickup != null ? pickup.getNear() : null;
            }
            AILog.debug(TAG, "initPickup : mPickup = " + pickupMode);
        }

        /**
         * MIC_TYPE from path config takes precedence and must be a decimal integer for parseInt.
         * Only without it is the pickup config consulted: the chosen bean's module value, or 0
         * when the bean or module is absent.
         */
        private void initHw() {
            //priority use hw in config
            String cfgHw = PathConfig.getInstance().get("MIC_TYPE");
            AILog.debug(TAG, "initHw : config.hw = " + cfgHw);

            if (!TextUtils.isEmpty(cfgHw)) {//first， use cfgHw if enable
                hwType = Integer.parseInt(cfgHw);
            } else {//if cfgHw is null,so use farNear or near bean 's (micType)hw type
                initPickup();
                if (farNearConfig != null) {
                    GlobalConfig.PickupBean.FarNearBean.ModuleBeanX module = farNearConfig.getModule();
                    hwType = module != null ? module.getValue() : 0;
                } else {
                    hwType = 0;
                }
            }
            AILog.debug(TAG, "initHw : mHw = " + hwType);
        }

        /**
         * hwType must be set before createProxy, which hands it to VprintProxy.
         */
        void init() {
            AILog.debug(TAG, "InnerInit.init start...");
            //初始化hw
            initHw();
            //初始化input
            initInput();

            createProxy();

            AILog.debug(TAG, "InnerInit.init end...");
        }

        /**
         * Relies on init having set inputTopic.
         */
        private void startWakeup() {
            node.getBusClient().subscribe(inputTopic, "local_wakeup.vprint_result");
        }

        private void stopWakeup() {
            node.getBusClient().unsubscribe(inputTopic, "local_wakeup.vprint_result");
        }


        /**
         * Replaces any previous proxy; the engine is initialized inside the VprintProxy
         * constructor.
         */
        private void createProxy() {
            proxy = new VprintProxy(node.getBusClient(), hwType);
        }
    }
}
