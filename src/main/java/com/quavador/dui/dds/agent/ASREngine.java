/*
 * Runs a speech-recognition session over the message bus. A singleton's anonymous BaseNode
 * receives recognizer, recorder, VAD and dialog-error events and turns each into a call on the
 * stored Callback. Text, audio, volume and VAD begin/end leave the callback in place. A final
 * result or any error clears it, so later events reach nobody. A 10-second timer is armed when the
 * recorder stream sends an empty chunk. It raises "072103" unless a text, a result, a VAD timeout
 * or a dialog error cancels it first. cancel() needs the kernel started; it drops the callback and
 * publishes "cancel" on "asr.ctrl".
 */
package com.quavador.dui.dds.agent;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;

import org.json.JSONObject;

public class ASREngine{

    private static ASREngine instance;
    /**
     * The event names onMessage handles, sent to the bus as one batch by both subscribeEvents and
     * unsubscribeEvents.
     */
    private String[] subscribedEvents = new String[] {
            "asr.speech.text",
            "asr.speech.result",
            "recorder.stream.data",
            "local_recorder.volume",
            "local_vad.timeout",
            "sys.dialog.error",
            "sys.vad.begin",
            "sys.vad.end"
    };

    /**
     * Both subscribeEvents and unsubscribeEvents act only while this is true, and
     * unsubscribeEvents resets it to false, so a second unsubscribe does nothing.
     */
    private boolean subscribed = false;
    /**
     * Id returned by busClient.schedule for the pending timeout. 0 means no timer is pending,
     * which is why every path that cancels the timer also resets it to 0.
     */
    private long timeoutTaskId = 0;
    private String agentId = "";
    private Callback callback;
    /**
     * This engine's presence on the bus; its address follows agentId, falling back to the shared
     * default address while agentId is empty.
     */
    private BaseNode node = new BaseNode() {

        @Override
        public String getName() {
            return "ASREngine";
        }

        @Override
        public String getAddress() {
            if (!TextUtils.isEmpty(agentId)) return agentId;
            return DDS.defaultAddress;
        }

        @Override
        public void onMessage(String event, byte[]... params) throws Exception {
            // Every handled event reads its payload from params[0]; events not in this chain are
            // ignored.
            if ("asr.speech.text".equals(event)) {
                // Any partial text shows the recognizer answered, so the request timeout is
                // dropped before the text is forwarded.
                if (timeoutTaskId != 0) {
                    busClient.cancelTimer(timeoutTaskId);
                    timeoutTaskId = 0;
                }
                // Decoded with the platform default charset.
                String data = new String(params[0]);
                notifyText(data);
            } else if ("asr.speech.result".equals(event)) {
                if (timeoutTaskId != 0) {
                    busClient.cancelTimer(timeoutTaskId);
                    timeoutTaskId = 0;
                }
                String data = new String(params[0]);
                // The result payload must be a JSON object; malformed text throws JSONException
                // out of onMessage.
                JSONObject json = new JSONObject(data);
                String text = json.optString("text");
                // optString gives "" for a missing key, so a missing or empty "text" both become
                // error 072102, while a non-empty one passes the whole raw JSON string, not just
                // the text, to onResult.
                if (TextUtils.isEmpty(text)) {
                    notifyError("072102");//未识别到结果
                } else {
                    notifyResult(data);
                }
            } else if ("local_recorder.volume".equals(event)) {
                String volume = new String(params[0]);
                // The payload is a decimal string, e.g. "0.35" becomes 0.35f; a non-numeric
                // payload throws NumberFormatException.
                notifyVolume(Float.valueOf(volume));
            } else if ("sys.vad.begin".equals(event)) {
                notifyVadBegin();// vad开始
            } else if ("sys.vad.end".equals(event)) {
                notifyVadEnd();// vad结束
            } else if ("recorder.stream.data".equals(event)) {
                // An empty chunk arms the request timeout instead of being forwarded; non-empty
                // chunks go to onAudio unchanged.
                if (params[0].length == 0) {
                    // 10 * 1000 = 10000 ms. If it fires, notifyError reports 072103 and then
                    // cancels the session through cancel().
                    timeoutTaskId = busClient.schedule(new Runnable() {
                        @Override
                        public void run() {
                            notifyError("072103");//asr请求超时
                        }
                    }, 10 * 1000);//超时时间
                } else {
                    notifyAudio(params[0]);
                }
            } else if ("local_vad.timeout".equals(event)) {
                if (timeoutTaskId != 0) {
                    busClient.cancelTimer(timeoutTaskId);
                    timeoutTaskId = 0;
                }
                notifyError("072101"); //超时未检测到人声
            } else if ("sys.dialog.error".equals(event)) {
                String data = new String(params[0]);
                // The error payload is only logged; the callback receives just the fixed code
                // 072104.
                AILog.error("ASREngine", data);
                if (timeoutTaskId != 0) {
                    busClient.cancelTimer(timeoutTaskId);
                    timeoutTaskId = 0;
                }
                notifyError("072104");
            }
        }

        @Override
        public BusClient.RPCResult onCall(String api, byte[]... params) throws Exception {
            return null;
        }

        @Override
        public void onJoin() {
            // Subscription happens before the base join handling runs.
            subscribeEvents();
            super.onJoin();
        }
    };

    /**
     * Starting the node here joins the bus as soon as the singleton is built.
     */
    protected ASREngine() {
        node.start();
    }

    /**
     * Stops the current instance's node and clears the static reference, so the next getInstance
     * makes a new engine.
     */
    protected void release() {
        if (instance != null) {
            if (instance.node != null) {
                instance.node.stop();
            }
            instance = null;
        }
    }

    /**
     * Synchronized so that two threads calling first at once still share one engine.
     */
    public static synchronized ASREngine getInstance() {
        if (instance == null) {
            instance = new ASREngine();
        }
        return instance;
    }

    /**
     * Does nothing when the node has no bus client yet.
     */
    private void subscribeEvents() {
        if(node != null && node.getBusClient() != null && subscribed){
            node.getBusClient().subscribe(subscribedEvents);
        }
    }
    private void unsubscribeEvents() {
        if(node != null && node.getBusClient() != null &&  subscribed){
            node.getBusClient().unsubscribe(subscribedEvents);
            subscribed = false;
        }
    }

    /**
     * The callback is cleared before unsubscribing, so a result ends the session without
     * publishing a cancel, unlike notifyError.
     */
    private void notifyResult(String result) {
        if (callback != null) {
            callback.onResult(result);
            callback = null;
            unsubscribeEvents();
        }
    }

    private void notifyAudio(byte[] audio) {
        if (callback != null) {
            callback.onAudio(audio);
        }
    }

    /**
     * Runs only while a callback is set, so a second error after the first is silent and publishes
     * no further cancel. When cancel throws because the kernel is not started, the trace is
     * printed and nothing is published, but the callback is already gone.
     */
    private void notifyError(String error) {
        if (callback != null) {
            callback.error(error);
            callback = null;
            try {
                cancel();
            } catch (DDSNotInitCompleteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyText(String text) {
        if (callback != null) {
            callback.onText(text);
        }
    }

    private void notifyVolume(float volume) {
        if (callback != null) {
            callback.onVolume(volume);
        }
    }

    private void checkInitialized() throws DDSNotInitCompleteException {
        // 2 表示内核已启动
        if(DDS.getInstance().getKernelState() != 2){
            throw new DDSNotInitCompleteException();
        }
    }

    private void notifyVadBegin(){
        if(callback != null){
            callback.onVadBegin();
        }
    }

    private void notifyVadEnd(){
        if(callback != null){
            callback.onVadEnd();
        }
    }

    /**
     * Because notifyResult and notifyError both clear the stored callback, onResult or error is
     * the last call a given callback receives.
     */
    public interface Callback {
        /**
         * 用户说话开始事件。
         */
        void onVadBegin();

        /**
         * 用户说话结束事件
         */
        void onVadEnd();

        /**
         * 音频数据回调
         */
        void onAudio(byte[] data);

        /**
         * 音量大小回调
         *
         * @param volume 音量
         */
        void onVolume(float volume);

        /**
         * 识别结果事件
         *
         * <pre>
         * 	识别结果字符串
         * </pre>
         */
        void onResult(String event);

        /**
         * 识别到的文字回调事件
         *
         * @param data 识别到的文字
         */
        void onText(String data);

        /**
         * 错误事件
         *
         * <pre>
         * 	 编码	说明
         *   072101	未检测到人声
         *   072102	asr.speech.result没有text 有识别语义失败
         *   072103	asr请求超时
         *   072104  sys.dialog.error
         * </pre>
         */
        void error(String error);
    }

    /**
     * 重置asr对话状态。
     *
     * @throws DDSNotInitCompleteException 内核未启动时
     */
    public void cancel() throws DDSNotInitCompleteException {
        // Checked first: when the kernel is not started it throws before the callback is cleared
        // or anything is published.
        checkInitialized();
        callback = null;
        unsubscribeEvents();
        // The cancel goes through the Agent's bus client taken from DDS, not through this engine's
        // own node.
        BusClient busClient = DDS.getInstance().getAgent().getBusClient();
        if (busClient != null) {
            busClient.publishArgs("asr.ctrl", "cancel");
        } else {
            AILog.error("ASREngine", "cancel failed due to null busclient");
        }
    }



    public enum AsrppType{
        GENDER,
        AGE,
        EMOTION
    }
}
