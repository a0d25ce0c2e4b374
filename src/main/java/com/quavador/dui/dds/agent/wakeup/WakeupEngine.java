/*
 * Singleton bus node that passes voip and echo-cancelled PCM frames to their listeners and answers
 * one RPC for a custom greeting. The USE_LOCAL_PCM_SERVER config flag decides the frame source:
 * frames come from the local PcmServer through pcmListener and dispatchPcm, or from bus messages
 * through onMessage. On joining, the node keeps its bus client and subscribes only the topics
 * whose listener is set. release stops the node and clears the singleton.
 */
package com.quavador.dui.dds.agent.wakeup;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.wakeup.cb.BfListener;
import com.quavador.dui.dds.agent.wakeup.cb.VoipListener;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWordRpcHandler;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.server.pcmserver.PcmCallback;
import com.quavador.libbase.server.pcmserver.PcmServer;

import org.json.JSONObject;

/**
 * 唤醒相关数据分发，处理DDS消息和RPC调用
 */

public class WakeupEngine {
    private BusClient busClient;
    private BfListener bfListener;     //local_aec.pcm 数据监听
    private VoipListener voipListener; //local_voip.pcm 数据监听
    /**
     * Answers the /WakeupEngine/getCustomGreeting RPC in onCall.
     */
    private WakeupWordRpcHandler greetingManager = new WakeupWordRpcHandler();

    private static WakeupEngine instance;
    /**
     * An empty value makes getAddress fall back to DDS.defaultAddress.
     */
    private String nodeName = "";

    private WakeupEngine() {
        // Field initializers run before the constructor body, so node is already built here
        // although it is declared below.
        node.start();
    }

    private BaseNode node = new BaseNode() {
        @Override
        public String getName() {
            return "WakeupEngine";
        }

        @Override
        public String getAddress() {
            return TextUtils.isEmpty(nodeName)?DDS.defaultAddress:nodeName;
        }

        @Override
        public void onMessage(String namespace, byte[]... message) throws Exception {
            switch (namespace) {
                case "local_voip.pcm":
                    if (voipListener != null) {
                        voipListener.onVoipData(message[0]);
                    }
                    break;
                // This case falls through into default, which only breaks, so it behaves as if it
                // had its own break.
                case "local_aec.pcm":
                    if (bfListener != null) {
                        bfListener.onBfData(message[0]);
                    }
                default:
                    break;
            }
            // Every topic, handled or not, is also passed to BaseNode's own handler after local
            // dispatch.
            super.onMessage(namespace, message);
        }

        @Override
        public BusClient.RPCResult onCall(String name, byte[]... message) throws Exception {
            // Needs the exact name and at least one part; malformed JSON throws out of onCall, and
            // any other name gets null.
            if (name.equals("/WakeupEngine/getCustomGreeting") && message.length > 0) {
                JSONObject json = new JSONObject(new String(message[0]));
                return greetingManager.handleRpc(json);
            }
            return null;
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // The bus client is kept before subscribe, which needs it.
            WakeupEngine.this.busClient = busClient;
            WakeupEngine.this.subscribe();
        }
    };

    PcmCallback pcmListener = new PcmCallback() {
        @Override
        public void onPcm(String topic, byte[] pcm, String json) {
            AILog.verbose("WakeupEngine", "local_pcm_server topic = "+topic+", pcm.length = "+pcm.length);
            dispatchPcm(topic, pcm);
        }
    };

    //订阅消息
    private synchronized void subscribe() {
        // Each topic is subscribed only when its listener exists, so a listener set after joining
        // gets no frames until subscribe runs again.
        if (busClient != null && voipListener != null) {
            subscribeTopic("local_voip.pcm");
        }

        if(busClient != null && bfListener != null) {
            subscribeTopic("local_aec.pcm");
        }
    }

    private void subscribeTopic(String topic){
        // Both branches first undo any earlier subscription to the topic, then add it, so running
        // subscribe again starts from a fresh subscription.
        if(PathConfig.getInstance().isTrue("USE_LOCAL_PCM_SERVER")){
            PcmServer.getInstance().unregister(pcmListener,topic);
            PcmServer.getInstance().register("pcm_wakeup_engine",pcmListener,topic);
        }else{
            busClient.unsubscribe(topic);
            busClient.subscribe(topic);
        }
    }

    /**
     * Mirrors onMessage for PcmServer frames, including the harmless fall-through into default.
     */
    private void dispatchPcm(String topic,byte[] pcm){
        switch (topic) {
            case "local_voip.pcm":
                if (voipListener != null) {
                    voipListener.onVoipData(pcm);
                }
                break;
            case "local_aec.pcm":
                if (bfListener != null) {
                    bfListener.onBfData(pcm);
                }
            default:
                break;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Acts on the static instance and clears it, so the next getInstance() makes a new engine.
        if (instance != null) {
            if (instance.node != null) {
                instance.node.stop();
            }
            instance = null;
        }
    }

    /**
     * 获取单例
     */
    public static synchronized WakeupEngine getInstance() {
        // The first call creates the engine, and its constructor starts the node.
        if (instance == null) {
            instance = new WakeupEngine();
        }
        return instance;
    }
}
