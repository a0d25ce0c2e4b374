/*
 * Singleton bus node that turns speech-synthesis messages into calls on one Callback. onMessage
 * parses the begin, end, PCM and error topics and hands them to the notify methods, which drop the
 * event when no callback is set. PCM frames from the local PcmServer arrive through pcmListener
 * and take the same path. On joining, the node keeps its bus client and subscribes the topics
 * array, which happens only if a callback is already set. onExit unsubscribes and unregisters
 * pcmListener, and release stops the node and clears the singleton.
 */
package com.quavador.dui.dds.agent.tts;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.libbase.server.pcmserver.PcmCallback;
import com.quavador.libbase.server.pcmserver.PcmServer;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;
import java.util.ArrayList;

/**
 * 自定义TTS语音数据回调
 */
public class TTSEngine {

    /**
     * Every notify method checks this for null, so events that arrive while it is unset are lost.
     */
    private Callback callback;
    /**
     * Used by subscribe when joining and by onExit to unsubscribe.
     */
    private String[] topics;
    private BusClient busClient;

    private static TTSEngine instance;

    /**
     * An empty value makes getAddress fall back to DDS.defaultAddress.
     */
    private String nodeName ="";
    private Gson cache = new Gson();

    private BaseNode node = new BaseNode() {
        @Override
        public String getName() {
            return "TTSEngine";
        }

        @Override
        public String getAddress() {
            if (!TextUtils.isEmpty(nodeName)) {
                return nodeName;
            }
            return DDS.defaultAddress;
        }

        @Override
        public void onMessage(String topic, byte[]... message) {
            if ("sys.tts.begin".equals(topic)) {
                // Example: {"ttsId":"12"} gives onBegin("12"); a missing or null ttsId gives "0";
                // malformed JSON prints a stack trace and drops the event.
                String data = new String(message[0]);
                try {
                    JSONObject json = new JSONObject(data);
                    if (!json.isNull("ttsId")) {
                        notifyTtsBegin(json.getString("ttsId"));
                    } else {
                        notifyTtsBegin("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("local_tts.pcm".equals(topic) || "local_tts.speak.pcm".equals(topic)) {//合成的pcm
                notifyPcm(message[0]);
            }else if ("sys.tts.error".equals(topic)) {//tts返回错误时回调
                String data = new String(message[0]);
                // The error payload is passed on as text without parsing.
                notifyError(data);
            }else if("sys.player.end".equals(topic)){
                String data = new String(message[0]);
                try {
                    JSONObject json = new JSONObject(data);
                    // Both fields are needed; otherwise end is still reported as ("0", 0).
                    // Example: {"ttsId":"7","status":1} gives onEnd("7", 1).
                    if (!json.isNull("ttsId") && !json.isNull("status")) {
                        notifyTtsEnd(json.getString("ttsId"), json.getInt("status"));
                    } else {
                        notifyTtsEnd("0", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if ("sys.tts.end".equals(topic)) { //播放完成的Id status
                String data = new String(message[0]);
                try {
                    JSONObject json = new JSONObject(data);
                    // Unlike sys.player.end, a payload missing either field reports nothing.
                    if (!json.isNull("ttsId") && !json.isNull("status")) {
                        notifyTtsEnd(json.getString("ttsId"), json.getInt("status"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public BusClient.RPCResult onCall(String topic, byte[]... message) throws Exception {
            // No RPC is handled; every call gets null.
            return null;
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // busClient is kept because subscribe() needs it; subscription can happen only after joining.
            TTSEngine.this.busClient = busClient;
            TTSEngine.this.subscribe();
        }

        @Override
        public void onExit() {
            // Unsubscribes only when both are set, but always unregisters from PcmServer.
            if(topics !=null && busClient!=null){
                busClient.unsubscribe(topics);
            }
            PcmServer.getInstance().unregister(pcmListener,"local_tts.speak.pcm","local_tts.pcm");
        }
    };

    private TTSEngine() {
        // Starting the node leads to onJoin, where subscription happens.
        node.start();
    }

    /**
     * Feeds frames from the local PcmServer into the same notifyPcm path as the bus PCM topics.
     */
    PcmCallback pcmListener = new PcmCallback() {
        @Override
        public void onPcm(String topic, byte[] pcm, String json) {
            AILog.verbose("TTSEngine","local_pcm_server topic = "+topic+", pcm.length = "+pcm.length+", json = "+json);
            notifyPcm(pcm);
        }
    };

    private void subscribe() {
        // Without both it only logs what is missing; nothing here retries the subscription later.
        if (busClient != null && callback != null) {
            busClient.subscribe(topics);
        } else {
            if (busClient == null) {
                AILog.error("TTSEngine","subscribe error -> bc is null");
            }
            if (callback == null) {
                AILog.error("TTSEngine","subscribe error -> Listener is null");
            }
        }
    }

    /**
     * tts播放开始
     *
     * @param data 当前语音Id
     */
    private void notifyTtsBegin(String data) {
        if (callback != null) {
            callback.onBegin(data);
        }
    }

    /**
     * tts播放完成
     */
    private void notifyTtsEnd(String data, int status) {
        if (callback != null) {
            callback.onEnd(data, status);
        }
    }

    /**
     * 合成的语音数据
     */
    private void notifyPcm(byte[] pcm) {
        if (callback != null) {
            callback.onPcm(pcm);
        }
    }

    /**
     * tts异常
     */
    private void notifyError(String data) {
        if (callback != null) {
            callback.error(data);
        }
    }

    /**
     * Acts on the static instance, not necessarily this object, and clears it so the next
     * getInstance() makes a new engine.
     */
    public void release() {
        if (instance != null) {
            if(instance.node!=null){
                instance.node.stop();
            }
            instance = null;
        }
    }

    /**
     * Synchronized, so concurrent first calls create and start only one engine.
     */
    public static synchronized TTSEngine getInstance() {
        if (instance == null) {
            instance = new TTSEngine();
        }
        return instance;
    }

    public interface Callback {
        void onBegin(String ttsId);
        void onEnd(String ttsId, int status);
        void onPcm(byte[] pcm);
        void error(String data);
    }

    /**
     * Lets a user implement begin, end and error only; the inner adapter forwards Callback calls
     * to its owner.
     */
    public abstract static class CallbackOptimize {

        public CallbackOptimize() {
        }

        private InnerCallback innerCallback = new InnerCallback(this);

        /**
         * tts开始合成
         */
        public abstract void onBegin(String ttsId);

        /**
         * tts合成结束
         */
        public abstract void onEnd(String ttsId, int status);

        public abstract void onError(String data);

        private class InnerCallback implements TTSEngine.Callback {
            CallbackOptimize owner;

            public InnerCallback(CallbackOptimize owner) {
                this.owner = owner;
            }

            @Override
            public void onBegin(String ttsId) {
                owner.onBegin(ttsId);
            }

            @Override
            public void onEnd(String ttsId, int status) {
                owner.onEnd(ttsId, status);
            }

            @Override
            public void onPcm(byte[] pcm) {
            }

            @Override
            public void error(String data) {
                owner.onError(data);
            }
        }

    }

    /**
     * Gson needs a concrete TypeToken subclass to keep the generic ArrayList<CustomAudioBean> type
     * at runtime.
     */
    static class CustomAudioListTypeToken extends TypeToken<ArrayList<CustomAudioBean>> {
        CustomAudioListTypeToken() {
        }
    }
}
