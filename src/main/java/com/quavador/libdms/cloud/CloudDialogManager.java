/*
 * Runs cloud dialog sessions over an AsrBridge websocket. start turns a JSON parameter string into
 * a request for one of several request types, opening the connection first when the bridge is not
 * ready, and feedAudio streams PCM (Ogg-encoded by default) until an empty array ends the
 * utterance. Replies with status 0 come back through asrCallback and are republished on the
 * BusClient under their topic. A WorkState tracks the manager itself: busy during a request, wait
 * while a delayed close is pending, idle once closed. start cancels a pending close so an open
 * connection is reused, while changing mode or audio format closes it so the next start reconnects
 * with the new settings.
 */
package com.quavador.libdms.cloud;

import android.text.TextUtils;

import com.quavador.OggEncoder;
import com.quavador.RecordInfo;
import com.quavador.Result;
import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.lite.record.RecordListener;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.state.DuplexModes;
import com.quavador.libbase.state.PcmDumpManager;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.state.WorkState;
import com.quavador.node.error.AuthProxy;
import com.quavador.util.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端对话相关逻辑，使用asr服务能力
 */
public class CloudDialogManager extends PcmDumpManager {

    private final String tag = PrefixNames.dmsName("cdm");


    private BusClient busClient;
    private RecorderSettings settings;
    /**
     * Busy from start until stopWithDelay, wait while a delayed close is pending, idle after it
     * runs or after pause; feedAudio forwards audio only while busy.
     */
    private WorkState busyState;

    /**
     * True while a speech stream is open on the bridge; set by a speech start and cleared by the
     * end marker, pause, stopWithDelay or the timer task.
     */
    private boolean asrActive = false;
    private AsrBridge asrBridge;

    //录音数据的编码工具
    private OggEncoder oggEncoder;

    /**
     * One timer thread serves every delayed close; stopTask holds the single pending one so it can
     * be cancelled.
     */
    private Timer timer;
    private TimerTask stopTask;

    private ExtraParams extras;


    /**
     * busClient must be assigned before initComponents, because settings.reset fetches phrase
     * hints through it; asrCallback is a field initializer, so it is already set when
     * initComponents hands it to AsrBridge.
     */
    public CloudDialogManager(BusClient busClient) {
        this.settings = new RecorderSettings();
        this.busyState = new WorkState();
        this.timer = new Timer();
        this.busClient = busClient;
        this.extras = new ExtraParams();
        initComponents();
        enableDebug();
    }

    private class ExtraParams {
        Map<String, Object> values = new HashMap<>();
    }

    /**
     * Per-manager recorder and request settings; mode and recordEnabled are read on every start
     * and every feed.
     */
    private class RecorderSettings {
        final String defaultAudioType = "ogg";
        String audioType = defaultAudioType;

        String phraseHints;
        String primaryModel;
        String fallbackModel;

        String mode;
        boolean recordEnabled = false;

        /**
         * Runs at construction: loads phrase hints, then applies the default format, which for ogg
         * creates the encoder.
         */
        private void reset() {
            //从数据层获取热词数据
            fetchPhraseHints();
            configureAudio(null);
        }

        /**
         * Only an external recorder can switch the format, and only to sbc or opus; any other
         * input keeps the current format, so after sbc a later null call stays on sbc. The encoder
         * is rebuilt for ogg and released and cleared for any other format, which makes feedAudio
         * send raw bytes.
         */
        private void configureAudio(String audioType) {
            String recorderMode = PathConfig.getInstance().get("RECORDER_MODE");
            if (!TextUtils.isEmpty(recorderMode) && TextUtils.equals(recorderMode, "external")) {
                if (!TextUtils.isEmpty(audioType) && TextUtils.equals(audioType, "SBC")) {
                    this.audioType = "sbc";
                }
                if (!TextUtils.isEmpty(audioType) && TextUtils.equals(audioType, "OPUS")) {
                    this.audioType = "opus";
                }
            }
            if (TextUtils.equals(this.audioType, "ogg")) {
                if (oggEncoder != null) {
                    oggEncoder.release();
                }
                oggEncoder = new OggEncoder(5);
            } else {
                if (oggEncoder != null) {
                    oggEncoder.release();
                    oggEncoder = null;
                }
            }
            AILog.info(tag, "audioType = " + this.audioType);
        }

        /**
         * The primary model wins when non-empty; otherwise the fallback is returned, which may be
         * null.
         */
        private String getAsrModel() {
            if (!TextUtils.isEmpty(primaryModel)) {
                return primaryModel;
            }
            return fallbackModel;
        }

        private void fetchPhraseHints() {
            phraseHints = busClient.requestArgs("/local_keys/dms/phrasehints", "get").getText();
        }

        private boolean isOggAudio() {
            return TextUtils.equals(audioType, "ogg");
        }

    }

    private void initComponents() {
        AILog.debug(tag, "cdm init...");

        settings.reset();

        //构建asr链接
        asrBridge = new AsrBridge(asrCallback);
        asrBridge.init();
    }

    private void cancelStopTask() {
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }
    }

    /**
     * Returns the body to send over the socket, or null when the type is unknown, required data is
     * missing or any JSON step throws, since the exception is caught here.
     */
    private String buildStartRequest(String jsonStr) {
        AILog.debug(tag, "start params = " + jsonStr);
        try {
            JSONObject params = new JSONObject(jsonStr);
            String requestType = params.optString("requestType");
            String recordId = params.optString("recordId");
            String sessionId = params.optString("sessionId");

            String topic = null;
            String reqBody = null;

            // 默认不上报录音服务的数据
            boolean asrOnly = params.optBoolean("asrOnly", false);
            // recordEnabled follows asrOnly for every request type, and feedAudio clears it again
            // after the end marker.
            setRecordData(asrOnly);

            if (TextUtils.equals(requestType, "speech")) { // 语音请求

                topic = "recorder.stream.start";

                String wakeupWord = params.optString("wakeupWord");
                String aiType = params.optString("aiType");
                boolean fullDuplexNear = params.optBoolean("fullDuplexNear", false);

                boolean enableCloudVad = PathConfig.getInstance().isTrue("ENABLE_CLOUD_VAD");
                // Full duplex always turns cloud VAD on, whatever ENABLE_CLOUD_VAD says.
                if (DuplexModes.isFullDuplex(settings.mode)) {
                    enableCloudVad = true;
                }

                String phraseHints = settings.phraseHints;

                // Missing hints are sent as an empty JSON array.
                if (TextUtils.isEmpty(phraseHints)) {
                    phraseHints = "[]";
                }
                AILog.debug(tag, "phraseHints is " + phraseHints);

                String asrModel = settings.getAsrModel();
                AILog.debug(tag, "asrModel = " + asrModel);

                String asrDropWords = PathConfig.getInstance().get("ASR_DROP_WORDS");
                // Drop words are appended to the wake-up word as one comma list: wake-up word hi
                // with drop words um,uh gives hi,um,uh; with no wake-up word the drop words are
                // used alone.
                if (!TextUtils.isEmpty(asrDropWords)) {
                    if (!TextUtils.isEmpty(wakeupWord)) {
                        wakeupWord += ("," + asrDropWords);
                    } else {
                        wakeupWord = asrDropWords;
                    }
                }
                AILog.debug(tag, "wakeupWord = " + wakeupWord);

                AsrRequestBuilder builder = AsrRequestBuilder.create()
                        .setAiType(aiType)
                        .setRecordId(recordId)
                        .setFullDuplexNear(fullDuplexNear)
                        .setAsrModel(asrModel)
                        .setSessionId(sessionId)
                        .setPhraseHints(phraseHints)
                        .setWakeupWord(wakeupWord)
                        .setAudioType(settings.audioType)
                        .setCloudVad(enableCloudVad)
                        .setResponseTemplate(topic);

                reqBody = builder.build();

                // A stream left open by an earlier speech request is cancelled before the new one
                // begins.
                if (asrActive) {
                    cancelRecorderStream();
                }

                // 录音开始重置编码器
                if (oggEncoder != null) {
                    oggEncoder.reset();
                }

                asrActive = true;
            } else if (TextUtils.equals(requestType, "text")) { // 语义请求

                String text = params.optString("data");
                // Text requests need non-empty data, which is sent as refText.
                if (TextUtils.isEmpty(text)) {
                    AILog.error(tag, "nlu.input.text cloud request refText need.");
                    return null;
                }
                topic = "nlu.input.text";

                JSONObject reqJson = new JSONObject();
                reqJson.put("recordId", recordId);
                reqJson.put("sessionId", sessionId);
                reqJson.put("refText", text);
                reqJson.put("topic", topic);

                reqBody = reqJson.toString();

            } else if (TextUtils.equals(requestType, "data")) { // 数据请求

                String data = params.optString("data");
                if (TextUtils.isEmpty(data)) {
                    AILog.error(tag, "dm.input.data cloud request data need.");
                    return null;
                }

                topic = "dm.input.data";
                // The data string must itself be a JSON object; anything else throws, and the
                // method returns null.
                JSONObject reqJson = new JSONObject(data);
                reqJson.put("recordId", recordId);
                reqJson.put("sessionId", sessionId);
                reqJson.put("topic", topic);
                reqBody = reqJson.toString();

            } else if (TextUtils.equals(requestType, "intent")) { // 意图执行请求

                JSONObject data = params.optJSONObject("data");
                String skill = null;
                String skillId = null;
                String task = null;
                String intent = null;
                String slots = null;

                if (data != null) {
                    skillId = data.optString("skillId");
                    skill = data.optString("skill");
                    task = data.optString("task");
                    intent = data.optString("intent");
                    slots = data.optString("slots");
                }

                // Intent requests need task, intent and at least one of skill or skillId.
                if (TextUtils.isEmpty(task) || TextUtils.isEmpty(intent) ||
                        (TextUtils.isEmpty(skill) && TextUtils.isEmpty(skillId))) {
                    AILog.error(tag, "dm.input.intent cloud request eventId need.");
                    return null;
                }

                topic = "dm.input.intent";

                JSONObject reqJson = new JSONObject();
                reqJson.put("recordId", recordId);
                reqJson.put("sessionId", sessionId);

                if (!TextUtils.isEmpty(skillId)) {
                    reqJson.put("skillId", skillId);
                }
                if (!TextUtils.isEmpty(skill)) {
                    reqJson.put("skill", skill);
                }

                reqJson.put("task", task);
                reqJson.put("intent", intent);
                // slots must be a JSON object string; when it is absent optString yields an empty
                // string, the JSONObject constructor throws and the method returns null.
                reqJson.put("slots", new JSONObject(slots));
                reqJson.put("topic", topic);

                reqBody = reqJson.toString();

            } else if (TextUtils.equals(requestType, "error")) { // 错误状态通知

                if (!params.has("error")) {
                    AILog.error(tag, "dm.input.error cloud request error need.");
                    return null;
                }
                topic = "dm.input.error";
                JSONObject reqJson = new JSONObject();
                reqJson.put("recordId", recordId);
                reqJson.put("sessionId", sessionId);
                // getJSONObject throws when error is not an object, which also ends in null.
                reqJson.put("error", params.getJSONObject("error"));
                reqJson.put("topic", topic);

                reqBody = reqJson.toString();

            } else if (TextUtils.equals(requestType, "sync")) { // 上下文同步

                if (!params.has("data")) {
                    AILog.error(tag, "dm.context.sync cloud request data need.");
                    return null;
                }

                JSONObject syncContext = params.getJSONObject("data");
                if (syncContext == null) {
                    AILog.error(tag, "dm.input.data cloud request data invalid");
                    return null;
                }

                // Rewriting requestId makes sure the key exists, as an empty string when the
                // caller left it out.
                String requestId = syncContext.optString("requestId");
                syncContext.put("requestId", requestId);
                syncContext.put("recordId", recordId);
                syncContext.put("sessionId", sessionId);
                syncContext.put("topic", "dm.context.sync");

                reqBody = syncContext.toString();

            } else if (TextUtils.equals(requestType, "cinfo")) { // 客户上报的信息请求

                if (!params.has("data")) {
                    AILog.error(tag, "dm.context.cinfo cloud request data need.");
                    return null;
                }

                JSONObject cinfo = params.getJSONObject("data");
                String recordId1 = cinfo.optString("recordId");
                String cinfoTopic = params.optString("topic");

                // Registers the caller's topic for the record id inside data, so later replies
                // carrying that record id are published as the topic plus .result; sync and cinfo
                // leave topic null and are not echoed on the bus.
                asrBridge.putTopic(cinfoTopic, recordId1);
                cinfo.put("topic", cinfoTopic);
                reqBody = cinfo.toString();
            }

            // Each request type that set a topic is also published on the bus with its body.
            if (!TextUtils.isEmpty(topic)) {
                busClient.publishArgs(topic, reqBody);
            }


            AILog.debug(tag, "startReq = " + reqBody);

            return reqBody;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns address/alias?serviceType=websocket&productId=..&deviceName=.. followed by signature
     * or token parameters and the optional userId, productVersion and communicationType, or null
     * when no device name is known.
     */
    private String buildUrl(String requestType) {
        String addr = PathConfig.getInstance().get("CBRIDGE_ADDR");
        // Missing config falls back to a built-in address, and the alias to prod.
        if (TextUtils.isEmpty(addr)) {
            addr = "wss://cloud-bridge.example/api/v2";
        }

        String productId = PathConfig.getInstance().get("PRODUCT_ID");

        String cbridgeAlias = PathConfig.getInstance().get("ALIAS_KEY");
        if (TextUtils.isEmpty(cbridgeAlias)) {
            cbridgeAlias = "prod";
        }

        String deviceName = AuthProxy.getInstance().getDeviceName();

        if (TextUtils.isEmpty(deviceName)) {
            // A missing device name is reported on the bus as cdm.error for every type except
            // cinfo; the caller gets null in every case.
            if (!TextUtils.equals(requestType, "cinfo")) {
                busClient.publishArgs("cdm.error", "071319");
            }
            AILog.error(tag, "deviceName is nil, return with requestType = " + requestType);
            return null;
        }

        String authType = busClient.requestArgs("/local_keys/auth_type", "get").getText();
        AILog.debug(tag, "_get_wbaddr auth_type = " + authType);
        // The auth type stored on the bus wins over the configured AUTH_TYPE.
        if (TextUtils.isEmpty(authType)) {
            authType = PathConfig.getInstance().get("AUTH_TYPE");
        }

        StringBuilder wbAddr = new StringBuilder();
        wbAddr.append(addr).append("/")
                .append(cbridgeAlias)
                .append("?serviceType=websocket")
                .append("&").append("productId=")
                .append(productId)
                .append("&").append("deviceName=")
                .append(deviceName);

        // Profile auth signs deviceName, nonce, productId and timestamp concatenated in that order
        // with the device secret; a fresh nonce and millisecond timestamp make each URL's
        // signature different.
        if (TextUtils.equals(authType, "profile")) {

            String secretKey = AuthProxy.getInstance().getDeviceSecret();
            String timestamp = "" + System.currentTimeMillis();
            String nonce = "" + UUID.randomUUID();
            String sign = RequestUtils.sign(deviceName + nonce + productId + timestamp, secretKey);

            wbAddr.append("&").append("nonce=")
                    .append(nonce).append("&")
                    .append("sig=")
                    .append(sign).append("&")
                    .append("timestamp=")
                    .append(timestamp);

        } else {
            // Any other auth type sends the access token stored on the bus.
            String accessToken = busClient.requestArgs("/local_keys/auth/access_token", "get").getText();
            wbAddr.append("&").append("accessToken=").append(accessToken);
        }
        String aisoUserId = busClient.requestArgs("/local_keys/quavador_user_id", "get").getText();
        if (TextUtils.isEmpty(aisoUserId)) {
            aisoUserId = PathConfig.getInstance().get("QUAVADOR_USER_ID");
        }

        if (!TextUtils.isEmpty(aisoUserId)) {
            wbAddr.append("&").append("userId=").append(aisoUserId);
        }
        String productVersion = PathConfig.getInstance().get("PRODUCT_VERSION");
        if (!TextUtils.isEmpty(productVersion)) {
            wbAddr.append("&").append("productVersion=").append(productVersion);
        }

        // Full duplex is part of the URL, so a mode change needs a new connection, which setMode
        // forces by closing the bridge.
        if (DuplexModes.isFullDuplex(settings.mode)) {
            wbAddr.append("&").append("communicationType=fullDuplex");
        }

        String url = wbAddr.toString();
        // 地址中带有鉴权参数，日志中只记录服务地址
        AILog.debug(tag, "url = " + addr + "/" + cbridgeAlias);
        return url;
    }

    /**
     * 停止编码任务并取消当前录音流
     */
    public void pause() {
        AILog.debug(tag, "onPause...");
        // Unlike stopWithDelay, pause goes straight to idle and leaves the connection open, so the
        // next start finds the bridge ready and reuses it.
        busyState.setIdle();
        if (oggEncoder != null) {
            oggEncoder.pause();
        }
        cancelRecorderStream();
        asrActive = false;
    }

    /**
     * 执行一个带延迟的asr关闭任务
     *
     * @param wait 延迟的时间，单位秒
     */
    public void stopWithDelay(int wait) {
        AILog.debug(tag, "onStop wait = " + wait);
        // An idle manager has nothing to stop; a caller that wants a close scheduled from idle
        // must first set wait, as asrCallback does.
        if (busyState.isIdle()) {
            AILog.error(tag, "state is idle, return...");
            return;
        }
        // Only the latest delayed close survives; an earlier one is cancelled.
        cancelStopTask();
        busyState.setWait();
        if (asrActive) {
            cancelRecorderStream();
            asrActive = false;
        }

        // Runs on the timer thread: goes idle and closes the socket, so the next start reconnects.
        stopTask = new TimerTask() {
            @Override
            public void run() {
                AILog.debug(tag, "onStop idle...");
                busyState.setIdle();
                asrActive = false;
                asrBridge.close();
            }
        };
        // wait is in seconds: 60 gives a 60000 ms delay, and 0 runs as soon as the timer thread is
        // free; Timer.schedule throws IllegalArgumentException for a negative value.
        timer.schedule(stopTask, 1000 * wait);
    }

    /**
     * 开始一次云端请求，连接不存在时先建立连接
     *
     * @param params 请求参数
     */
    public void start(String params) {
        // Marking busy and cancelling a pending close first keeps a still-open connection from
        // being closed under the new request.
        busyState.setBusy();
        cancelStopTask();
        //asr的链接不存在，则创建连接
        if (!asrBridge.isReady()) {
            try {
                JSONObject reqJson = new JSONObject(params);
                String requestType = reqJson.optString("requestType");
                // The request type only decides whether a missing device name is published as an
                // error.
                String wbAddr = buildUrl(requestType);
                // Without a URL no connection is opened and no request is sent.
                if (TextUtils.isEmpty(wbAddr)) {
                    AILog.error(tag, "wbAddr is null, return...");
                    return;
                }
                asrBridge.createConnect(wbAddr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AILog.debug(tag, "bridge is ready");
        // The body is still built when connecting threw.
        String reqBody = buildStartRequest(params);

        if (!TextUtils.isEmpty(reqBody)) {
            // beginAsr also puts the bridge into busy, which lets feedAudio's chunks through, for
            // non-speech types as well.
            asrBridge.beginAsr(reqBody);
        }

        // start pcm dump
        pcmDumper.resetFileNames();

    }

    /**
     * 送入录音数据，空数组表示录音结束
     *
     * @param bytes 原始的pcm数据
     */
    public void feedAudio(byte[] bytes) {
        // Audio needs a busy manager and a ready bridge; null is dropped, while an empty array is
        // the end marker.
        if (!busyState.isBusy() || !asrBridge.isReady() || bytes == null) {
            AILog.error(tag, "invalid bridge, skip feed");
            return;
        }
        boolean isEnd = bytes.length == 0;
        // 0: 原始录音数据，1: 发送到云端的音频数据
        pcmDumper.feed(bytes, 0);
        // When enabled, every raw chunk, the empty end marker included, is also published on the
        // bus.
        if (settings.recordEnabled) {
            byte[][] rawData = {bytes};
            busClient.publishBytes("recorder.stream.data", rawData);
        }

        AILog.debug(tag, "pcm.length = " + bytes.length);
        // The encoder may buffer input, so a non-empty chunk can yield no output; at the end,
        // flush drains what it holds and only non-empty pieces are sent.
        if (settings.isOggAudio() && oggEncoder != null) {
            if (isEnd) {
                List<byte[]> endByteList = (List<byte[]>) oggEncoder.flush();
                AILog.debug(tag, "endByteList = " + endByteList.size());
                for (byte[] byteArray : endByteList) {
                    if (byteArray.length > 0) {
                        pcmDumper.feed(byteArray, 1);
                        asrBridge.sendAudio(byteArray);
                    }
                }
            } else {
                byte[] oggBytes = oggEncoder.encode(bytes);
                AILog.debug(tag, "ogg_opus.length = " + oggBytes.length);
                if (oggBytes.length > 0) {
                    pcmDumper.feed(oggBytes, 1);
                    asrBridge.sendAudio(oggBytes);
                }
            }
        } else {
            // Other formats are sent raw; the empty marker is left to the shared end step below.
            if (!isEnd) {
                pcmDumper.feed(bytes, 1);
                asrBridge.sendAudio(bytes);
            }
        }

        // Every end path sends one empty array to the bridge as the end-of-audio marker, clears
        // asrActive and turns raw recorder publishing off.
        if (isEnd) {
            AILog.debug(tag, "ASR.END...");
            asrActive = false;
            asrBridge.sendAudio(new byte[0]);
            setRecordData(false);
        }
    }

    public void cancelRecorderStream() {
        // Does nothing without a ready bridge; otherwise sends the cancel topic over the socket,
        // which moves the bridge to wait so later audio is dropped, and publishes the same topic
        // on the bus.
        if (asrBridge.isReady()) {
            JSONObject topic = new JSONObject();
            try {
                topic.put("topic", "recorder.stream.cancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            asrBridge.cancelAsr(topic.toString());
            busClient.publish("recorder.stream.cancel");
        }
    }

    /**
     * 设置对话模式
     *
     * @param mode 对话模式
     */
    public void setMode(String mode) {
        // The mode feeds cloud VAD and the URL's communicationType; stopping and closing at once
        // makes the next start reconnect.
        settings.mode = mode;
        stopWithDelay(0);
        closeAsr();
    }

    public void closeAsr() {
        // Closes at once and makes the bridge not ready, leaving busyState and any pending
        // stopTask as they are.
        asrBridge.close();
    }

    /**
     * 设置音频格式
     *
     * @param audioType 音频格式类型
     */
    public void setAudioType(String audioType) {
        // The new format reaches the next speech request through audioType, and the connection is
        // closed so the next start builds a fresh one.
        settings.configureAudio(audioType);
        stopWithDelay(0);
        closeAsr();
    }

    RecordListener asrCallback = new RecordListener() {
        @Override
        public void onRecordStart(RecordInfo recordInfo) {
            AILog.debug(tag, "topic = " + recordInfo.getTopic() + ", onResults = " + recordInfo.toString());
            // Only status 0 replies are published, under the topic AsrBridge chose.
            if (recordInfo.getStatus() == 0) {
                busClient.publishArgs(recordInfo.getTopic(), recordInfo.toString());
                // A settings reply while idle keeps the connection for 60 seconds; setting wait
                // first is needed because stopWithDelay returns at once when idle.
                if (TextUtils.equals(recordInfo.getTopic(), "system.settings.result") ||
                        TextUtils.equals(recordInfo.getTopic(), "skill.settings.result")) {
                    if (busyState.isIdle()) {
                        busyState.setWait();
                        stopWithDelay(60);
                    }
                }
            }

        }

        @Override
        public void onError(Result error) {
            AILog.debug(tag, "onError = " + error.toString());
            // Busy is read before stopWithDelay(0) changes it to wait, so the error is published
            // only when a request was in progress; the close is scheduled either way unless
            // already idle.
            boolean isBusy = busyState.isBusy();
            stopWithDelay(0);
            if (isBusy) {
                busClient.publishArgs("cdm.error", error.getCode() + "", error.getMessage());
            }
        }

        @Override
        public void onInit(int status) {
            AILog.debug(tag, "onInit = " + status);
        }
    };

    /**
     * Passes the ASR_DEBUG flag, the asr/debug cache path and the asr label to setPcmConfig; the
     * constructor calls it once.
     */
    public void enableDebug() {
        setPcmConfig(PathConfig.getInstance().isTrue("ASR_DEBUG"),
                        PathConfig.getInstance().getCachePath("asr/debug"),
                        "asr");
    }

    /**
     * Used by the next speech request in preference to the fallback when non-empty.
     */
    public void setPrimaryModel(String primaryModel) {
        settings.primaryModel = primaryModel;
    }

    public void setFallbackModel(String fallbackModel) {
        settings.fallbackModel = fallbackModel;
    }

    /**
     * Replaces the hints fetched at construction for later speech requests.
     */
    public void setPhraseHints(String phraseHints) {
        settings.phraseHints = phraseHints;
    }

    /**
     * Decides whether feedAudio republishes raw chunks; buildStartRequest and the end of each
     * utterance overwrite it.
     */
    public void setRecordData(boolean bool) {
        settings.recordEnabled = bool;
    }
}
