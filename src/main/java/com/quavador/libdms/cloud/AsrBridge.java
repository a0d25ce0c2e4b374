/*
 * Keeps one websocket connection to the cloud ASR service and turns each text reply into a
 * RecordInfo for a single RecordListener. The owner calls init to create the client, createConnect
 * to open it, beginAsr to send a request body, sendAudio to stream chunks, and cancelAsr or close
 * to end. A WorkState moves between wait, busy and idle along these calls and decides whether
 * audio is forwarded and whether the bridge counts as ready. Topics registered through putTopic
 * are kept per record id and label replies that carry neither eof nor dm.
 */
package com.quavador.libdms.cloud;

import android.text.TextUtils;

import com.quavador.RecordInfo;
import com.quavador.Result;
import com.quavador.ailog.AILog;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.state.WorkState;
import com.quavador.lite.record.RecordListener;
import com.quavador.websocket.SocketCallback;
import com.quavador.websocket.WebsocketClient;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用来和云端asr服务连接维护
 */
public class AsrBridge {
    private static String TAG = PrefixNames.dmsName("bridge");

    /**
     * Null until init runs; isReady reports false until then.
     */
    private WebsocketClient bridge;
    private WorkState state;
    private RecordListener callback;
    /**
     * Maps record id to topic; Hashtable rejects null keys and values, so both arguments of
     * putTopic must be non-null.
     */
    private Map<String, String> topicMap;

    SocketCallback listener = new SocketCallback() {
        @Override
        public void onMessage(String result) {
            if (callback != null) {
                AILog.debug(TAG, "ASR.result: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    RecordInfo recordInfo = RecordInfo.create(0, "", result);
                    // A reply without eof reads as -1, so it falls into the record-id branch
                    // unless it carries dm.
                    int eof = jsonObject.optInt("eof", -1);
                    // Dialog replies keep their own topic, or get dm.output when it is missing or
                    // empty.
                    if (jsonObject.has("dm")) {
                        String dmTopic = jsonObject.optString("topic");
                        if (TextUtils.isEmpty(dmTopic)) {
                            recordInfo.setTopic("dm.output");
                        } else {
                            recordInfo.setTopic(dmTopic);
                        }
                    } else {
                        if (eof == 0) {
                            recordInfo.setTopic("asr.speech.text");
                        } else if (eof == 1) {
                            recordInfo.setTopic("asr.speech.text");
                            callback.onRecordStart(recordInfo);
                            recordInfo.setTopic("asr.speech.result");
                        } else {
                            // For topic foo registered under record id r1, a reply with recordId
                            // r1 goes out as foo.result; without a match the topic stays as
                            // RecordInfo.create set it.
                            String recordId = jsonObject.optString("recordId");
                            String topic = topicMap.get(recordId);
                            if (!TextUtils.isEmpty(topic)) {
                                recordInfo.setTopic(topic + ".result");
                            }
                        }
                    }
                    callback.onRecordStart(recordInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String msg) {
            AILog.debug(TAG, "onError : " + msg);
            Result error;
            // Messages containing dns map to one result code, and every other socket error maps to
            // another.
            if (msg.contains("dns")) {
                error = new Result(70912, "没有网络或者dns解析失败", msg);
            } else {
                error = new Result(70911, "网络错误", msg);
            }
            callback.onError(error);
        }

        @Override
        public void onState(int state) {

        }
    };

    public AsrBridge(RecordListener callback) {
        this.state = new WorkState();
        this.topicMap = new Hashtable<>();
        this.callback = callback;
    }

    public void init() {
        bridge = new WebsocketClient();
        callback.onInit(0);
    }

    public void createConnect(String url) {
        // 查询参数中带有鉴权信息，不写入日志
        int queryStart = url == null ? -1 : url.indexOf('?');
        AILog.debug(TAG, "createConnect url = " + (queryStart < 0 ? url : url.substring(0, queryStart)));
        bridge.connect(url, listener);
        // Wait, not busy, so audio is dropped until beginAsr has sent a request.
        state.setWait();
    }

    public void sendAudio(byte[] bytes) {
        // Chunks are forwarded only between beginAsr and the next cancelAsr or close; at other
        // times they are logged and discarded.
        if (!state.isBusy()) {
            AILog.error(TAG, "bridge is not busy, drop");
            return;
        }
        if (bridge != null) {
            AILog.debug(TAG, "bridge sendBinary = " + bytes.length);
            bridge.sendBytes(bytes);
        }
    }

    public void close() {
        if (bridge != null) {
            AILog.debug(TAG, "closeBridge...");
            bridge.close();
        }
        state.setIdle();
    }

    public void beginAsr(String reqBody) {
        AILog.debug(TAG, "ASR.begin body = " + reqBody);
        bridge.sendText(reqBody);
        // Busy is the state that lets sendAudio forward chunks.
        state.setBusy();
    }


    public void cancelAsr(String reqBody) {
        if (bridge != null) {
            bridge.sendText(reqBody);
            AILog.debug(TAG, "ASR.cancel...");
        }
        // Returns to wait even without a client, so later audio is dropped while isReady stays
        // true for an existing client.
        state.setWait();
    }

    static String getTag() {
        return TAG;
    }

    public void putTopic(String topic, String recordId) {
        this.topicMap.put(recordId, topic);
    }

    public boolean isReady() {
        // True when a client exists and the state is not idle; close makes it false until the next
        // createConnect.
        return bridge != null && !state.isIdle();
    }

}
