/*
 * Bridges a message bus to an upload pipeline: an inner BaseNode named local_upload subscribes to
 * upload and dialog topics when it joins, and turns each message into an UploadBean for
 * UploadManager. Vocabulary topics instead become requests sent through VocabUploader, and their
 * outcome is published back on sys.upload.result. Both uploaders are built in init during onJoin
 * from the token and user id read over the bus, so handlers that use them depend on onJoin having
 * run first. Dialog start and end messages cancel and re-arm three bus timers that flush upload
 * categories 1, 2 and 3. onExit unsubscribes, drops both uploaders and stops UploadService.
 */
package com.quavador.ddsupload;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.bean.UploadBean;
import com.quavador.bean.UploadResult;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.LibInitializer;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.operator.PhoneOperator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点数据上传类
 */
public class UploadNode {
    /**
     * Created in init and set to null in release; it receives every UploadBean and the token and
     * user id updates.
     */
    private UploadManager uploadSession;
    private Context context;
    /**
     * Handles every vocabulary request made by handleVocab, and gets the same token and user id
     * updates as uploadSession.
     */
    private VocabUploader authStore;
    /**
     * Ids returned by busClient.schedule; each one is cancelled on dialog start, before being
     * re-armed on dialog end, and in release.
     */
    private long preWakeupTimer, wakeupTimer, monitorTimer;
    /**
     * Assigned in onJoin; until then getConfigValue returns its default value without asking the
     * bus.
     */
    private BusClient busClient;

    /**
     * Subscribed in onJoin and unsubscribed in onExit; each entry matches a case in onMessage.
     */
    private String[] topics = {
            "upload.wakeup", // 唤醒过程上传
            "upload.asr", // asr结果上传
            "upload.nlu", // nlu结果上传
            "upload.dm", // dm结果上传
            "upload.hardware.info", // 上传硬件一些信息
            "upload.event", // 上传一些事件
            "local_keys.auth.access_token", // 用户授权拿到token通知
            "change.auth.type", // 切换授权类型，通知更新
            "sys.dialog.error", // 会话异常通知
            "sys.dialog.start", // 会话开始通知
            "sys.dialog.end", // 会话结束通知
            "upload.tts.cost",  // TTS耗时上传
            "upload.tts.exception", // TTS异常上传
            "upload.dm.cost"};  // dm cost耗时相关
    /**
     * Kept apart from topics, though subscribed and unsubscribed at the same points; each of these
     * topics reports its outcome on sys.upload.result.
     */
    private String[] vocabTopics = {"upload.vocab", "upload.vocabs", "upload.contacts"}; // 上传词表
    private BaseNode node = new BaseNode() {

        @Override
        public BusClient.RPCResult onCall(String router, byte[]... values) throws Exception {
            String crashResult = "";
            switch (router) {
                case "/local_upload/crash":
                    crashResult = uploadCrash(values);
                    break;
            }
            return new BusClient.RPCResult(crashResult);
        }

        @Override
        public void onMessage(String key, byte[]... values) throws Exception {
            // Handlers declare JSONException, so malformed JSON in a message is thrown on to
            // BaseNode instead of being handled here.
            switch (key) {
                case "upload.wakeup":
                    uploadWakeup(values);
                    break;
                case "upload.asr":
                    uploadAsr(values);
                    break;
                case "upload.nlu":
                    uploadNlu(values);
                    break;
                case "upload.dm":
                    uploadDm(values);
                    break;
                case "upload.hardware.info":
                    uploadHardwareInfo(values);
                    break;
                case "sys.dialog.error":
                    // 会话异常
                    uploadDialogError(values);
                    break;
                // Clears the upload cache and cancels the pending flush timers when a dialog
                // begins.
                case "sys.dialog.start":
                    cancelTimers();
                    break;
                // Re-arms the three flush timers once the dialog ends.
                case "sys.dialog.end":
                    scheduleDelayReports();
                    break;
                case "upload.event":
                    uploadEvent(values);
                    break;
                case "local_keys.auth.access_token":
                    // The first frame is the raw token text; both uploaders get it so that uploads
                    // and vocabulary requests stay in step.
                    String token = new String(values[0]);
                    uploadSession.setToken(token);
                    authStore.setToken(token);
                    break;
                case "change.auth.type":
                    syncAuth();
                    break;
                case "upload.tts.cost":
                    uploadTtsRecord(values, "_cost");
                    break;
                case "upload.tts.exception":
                    uploadTtsRecord(values, "_exception");
                    break;
                case "upload.dm.cost":
                    uploadDmCost(values);
                    break;
                case "upload.vocab":
                    // An optional second frame carries the request id as text; with none, or an
                    // empty one, reqId comes from the JSON body through optInt, which yields 0
                    // when the key is missing.
                    String reqIdStr = null;
                    Object reqId = null;
                    String content = new String(values[0]);
                    if (values.length > 1) {
                        reqIdStr = new String(values[1]);
                        reqId = reqIdStr;
                    }

                    JSONObject contentJson = new JSONObject(content);
                    UploadResult vocabResult = handleVocab(contentJson);
                    JSONObject vobVocabReturn = new JSONObject();
                    // A null result, for example a POST with no vocabs array, is reported as
                    // false.
                    vobVocabReturn.put("result", vocabResult != null && vocabResult.isSuccess());
                    vobVocabReturn.put("reqId", TextUtils.isEmpty(reqIdStr) ? contentJson.optInt("reqId") : reqId);
                    // Putting null into an org.json object removes the key, so errId and errMsg
                    // are left out when there is no result.
                    vobVocabReturn.put("errId", vocabResult != null ? vocabResult.getErrId() : null);
                    vobVocabReturn.put("errMsg", vocabResult != null ? vocabResult.getErrMsg() : null);
                    busClient.publishArgs("sys.upload.result", vobVocabReturn.toString());
                    break;
                case "upload.contacts":
                    uploadContacts(values);
                    break;
                case "upload.vocabs":
                    // The payload is one JSON object holding a vocabs array of entries plus an
                    // integer reqId.
                    JSONObject array = new JSONObject(new String(values[0]));
                    UploadResult result = handleVocabs(array.optJSONArray("vocabs"));
                    JSONObject vobVocabsReturn = new JSONObject();
                    vobVocabsReturn.put("result", result != null && result.isSuccess());
                    vobVocabsReturn.put("reqId", array.optInt("reqId"));
                    vobVocabsReturn.put("errId", result != null ? result.getErrId() : null);
                    vobVocabsReturn.put("errMsg", result != null ? result.getErrMsg() : null);
                    busClient.publishArgs("sys.upload.result", vobVocabsReturn.toString());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onExit() {
            // Unsubscribes before release, so no message handler runs after the uploaders have
            // been set to null.
            super.onExit();
            busClient.unsubscribe(topics);
            busClient.unsubscribe(vocabTopics);
            release();
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // busClient must be set before init, because init reads the token and user id through
            // getConfigValue, which needs the bus.
            UploadNode.this.busClient = getBusClient();
            busClient.subscribe(topics);
            busClient.subscribe(vocabTopics);
            init();
        }

        @Override
        public String getName() {
            return "local_upload";
        }
    };

    /**
     * Starting the node leads to onJoin, and only onJoin creates the uploaders.
     */
    public UploadNode() {
        context = LibInitializer.getAppContext();
        node.start();
    }

    /**
     * Needs two frames, data then input; if either is empty the message is dropped silently, and
     * with a single frame an error is logged.
     */
    private void uploadNlu(byte[][] values) throws JSONException {
        if (values.length > 1) {
            String data = new String(values[0]);
            String input = new String(values[1]);

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(input)) {
                return;
            }

            UploadBean.Builder builder = new UploadBean.Builder();
            UploadBean bean = builder
                    .type("local_nlu")
                    .data(data)
                    .input(input)
                    .sessionInfo(buildSessionInfo())
                    .build();

            uploadSession.upload(bean);
        } else {
            AILog.error("UploadNode", "invalid array");
        }
    }

    /**
     * Called once from init; a JSONException from building the bean is printed, not thrown.
     */
    private void uploadSoftwareInfo() {
        AILog.debug("UploadNode", "upload software info");

        try {
            UploadBean.Builder builder = new UploadBean.Builder();
            UploadBean bean = builder.type("local_software")
                    .audio(null)
                    .data(buildSoftwareInfo())
                    .input(null)
                    .sessionInfo(buildSessionInfo())
                    .build();

            uploadSession.upload(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same frame rules as uploadNlu; only the bean type local_dm differs.
     */
    private void uploadDm(byte[][] values) throws JSONException {
        if (values.length > 1) {
            String data = new String(values[0]);
            String input = new String(values[1]);

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(input)) {
                return;
            }

            UploadBean bean = new UploadBean.Builder()
                    .type("local_dm")
                    .data(data)
                    .input(input)
                    .sessionInfo(buildSessionInfo())
                    .build();

            uploadSession.upload(bean);
        } else {
            AILog.error("UploadNode", "invalid array");
        }
    }

    /**
     * The SDK version comes from PathConfig, or the fallback string when it is not set; a
     * JSONException is only printed, and the object built so far is still returned.
     */
    private String buildSoftwareInfo() {
        JSONObject object = new JSONObject();
        String sdkVersion = PathConfig.getInstance().getOrDefault("DDS_SDK_VERSION", "unknow");
        try {
            object.put("sdkVersion", sdkVersion);
            object.put("duicoreVersion", "1.2.1.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Takes a single frame, and its content is stored as the bean's input, not as its data.
     */
    private void uploadHardwareInfo(byte[][] values) throws JSONException {
        if (values.length > 0) {
            String data = new String(values[0]);

            if (TextUtils.isEmpty(data)) {
                return;
            }

            UploadBean bean = new UploadBean.Builder()
                    .type("local_hardware_info")
                    .input(data)
                    .sessionInfo(buildSessionInfo())
                    .build();

            uploadSession.upload(bean);
        } else {
            AILog.error("UploadNode", "invalid array");
        }
    }

    /**
     * Makes two synchronous bus requests on every call; the session id fills both sessionId and
     * contextId, and is empty when the bus is not yet set.
     */
    private String buildSessionInfo() {
        JSONObject jsonObject = new JSONObject();
        String sessionId = getConfigValue("/local_keys/upload/session_id", "");
        String productVersion = getConfigValue("/local_keys/upload/productVersion", "unknow");

        try {
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("contextId", sessionId);
            jsonObject.put("productVersion", productVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Same two-frame rules as uploadNlu, with the bean type local_event.
     */
    private void uploadEvent(byte[][] values) throws JSONException {
        if (values.length > 1) {
            String data = new String(values[0]);
            String input = new String(values[1]);

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(input)) {
                return;
            }

            UploadBean bean = new UploadBean.Builder()
                    .type("local_event")
                    .data(data)
                    .input(input)
                    .sessionInfo(buildSessionInfo())
                    .build();

            uploadSession.upload(bean);
        } else {
            AILog.error("UploadNode", "invalid array");
        }
    }

    /**
     * Expects three frames: message name, JSON data and input. The type gets a _cost suffix, so
     * name dm gives type dm_cost, and the configured request type is added to the data object.
     */
    private void uploadDmCost(byte[][] values) throws JSONException {
        String messageName = new String(values[0]);
        String data = new String(values[1]);
        String input = new String(values[2]);
        String dmReqType = getConfigValue("/local_keys/upload/cdmrequestType", "");
        AILog.debug("UploadNode", "dmReqType is " + dmReqType);

        JSONObject object = new JSONObject(data);
        object.put("requestType", dmReqType);

        UploadBean bean = new UploadBean.Builder()
                .type(messageName + "_cost")
                .data(object.toString())
                .input(input)
                .sessionInfo(buildSessionInfo())
                .build();

        uploadSession.upload(bean);
    }


    /**
     * The input frame is optional. Fields from input are merged into the payload only when the
     * request type is speech.
     */
    private void uploadDialogError(byte[][] values) throws JSONException {
        String data = new String(values[0]);
        String input = null;
        if (values.length > 1) {
            input = new String(values[1]);
        }

        AILog.debug("UploadNode", "data and input is " + data + "\t" + input);

        JSONObject chatLog = new JSONObject(data);
        String cdmReqType = getConfigValue("/local_keys/upload/cdmrequestType", "");
        AILog.debug("UploadNode", "cdmReqType is " + cdmReqType);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("requestType", cdmReqType);

        if (!TextUtils.isEmpty(input)) {
            switch (cdmReqType) {
                case "speech":
                    // Gson turns JSON numbers in a plain Map into Double, so an input value 3 is
                    // copied as 3.0.
                    Map<String, Object> map = new com.google.gson.Gson().fromJson(input, new com.google.gson.reflect.TypeToken<Map<String,
                            Object>>() {}.getType());
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }

                    break;
            }
        }

        // optInt gives 0 when errId is missing; only the two listed ids cause an upload, and all
        // other errors are parsed and then dropped.
        switch (chatLog.optInt("errId")) {
            case 29379:
            case 29378:
                UploadBean bean = new UploadBean.Builder()
                        .type("cloud_dm_exception")
                        .data(jsonObject.toString())
                        .input(chatLog.toString())
                        .sessionInfo(buildSessionInfo())
                        .build();
                uploadSession.upload(bean);
                break;
        }
    }


    /**
     * Turns a JSON array of contacts into the grammar arrays and uploads the names as the sys.联系人
     * vocabulary. Empty input returns null, which the caller reports as failure.
     */
    private UploadResult handleContacts(String data) throws JSONException {
        UploadResult result = null;
        if (TextUtils.isEmpty(data)) {
            AILog.info("UploadNode", "invalid contacts, ignore");
            return result;
        }

        JSONArray contactsJsonArray = new JSONArray(data);
        JSONObject contactsJson = new JSONObject();

        // Each name is expanded into several prefix entries, so names can hold more entries than
        // operators, types, flags and nums, which get one entry per contact.
        JSONArray nameContactsArray = new JSONArray();
        JSONArray operaContactsArray = new JSONArray();
        JSONArray typeContactsArray = new JSONArray();
        JSONArray flagContactsArray = new JSONArray();
        JSONArray numberContactsArray = new JSONArray();

        for (int i = 0; i < contactsJsonArray.length(); i++) {
            JSONObject contacts = contactsJsonArray.getJSONObject(i);
            String contactName = contacts.optString("name");
            String phoneNum = contacts.optString("phone");
            String type = contacts.optString("type");
            String flag = contacts.optString("flag");

            // An entry missing a name or phone is skipped; the following contacts are still
            // processed.
            if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(phoneNum)) {
                AILog.warn("UploadNode", "empty name or phone, ignore.");
                continue;
            }

            String removeSpaceContactName = PhoneOperator.getInstance().removePunctuation
                    (contactName);
            List<String> subContactName = PhoneOperator.getInstance().splitPrefixes(removeSpaceContactName);
            // Removes +86 anywhere in the string before trimming, so "+86 13800000000" becomes
            // "13800000000".
            String phoneNumberStr = phoneNum.replace("+86", "").trim();// 去掉+86
            String operator = PhoneOperator.getInstance().getOperator(phoneNumberStr);

            // 名字
            for (String str : subContactName) {
                nameContactsArray.put(str);
            }

            // 运营商
            operaContactsArray.put(operator);

            // type
            typeContactsArray.put(type);

            // flag
            flagContactsArray.put(flag);

            // 电话
            numberContactsArray.put(phoneNumberStr);
        }

        contactsJson.put("names", nameContactsArray);
        contactsJson.put("operators", operaContactsArray);
        contactsJson.put("types", typeContactsArray);
        contactsJson.put("flags", flagContactsArray);
        contactsJson.put("nums", numberContactsArray);

        AILog.debug("UploadNode", "gram string -> " + contactsJson.toString());
        // Published as sticky, so components that subscribe later still receive the latest
        // grammar.
        busClient.publishSticky("local_update.gram", contactsJson.toString());

        JSONObject uploadJson = new JSONObject();
        uploadJson.put("type", "vocab");
        uploadJson.put("vocabName", "sys.联系人");
        uploadJson.put("vocabs", nameContactsArray);
        uploadJson.put("method", "POST");
        // Because the vocab name is sys.联系人, handleVocab runs its own prefix splitting again over
        // these names.
        result = handleVocab(uploadJson);

        return result;
    }

    /**
     * Runs each entry's action in order and stops at the first failed result. The last result is
     * returned. An empty array returns null, and unknown actions leave the previous result in
     * place.
     */
    private UploadResult handleVocabs(JSONArray contentJsonArray) throws JSONException {
        UploadResult result = null;
        for (int i = 0; i < contentJsonArray.length(); i++) {
            JSONObject contentJson = contentJsonArray.getJSONObject(i);
            JSONObject vocabJson = new JSONObject();
            vocabJson.put("vocabName", contentJson.optString("name"));
            String action = contentJson.optString("action");
            switch (action) {
                // DELETE without vocabs comes first, then the same object is reused for a POST
                // with the contents; only the POST result is kept.
                case "ACTION_CLEAR_AND_INSERT":
                    vocabJson.put("method", "DELETE");
                    result = handleVocab(vocabJson);

                    vocabJson.put("method", "POST");
                    vocabJson.put("vocabs", contentJson.optJSONArray("contents"));
                    result = handleVocab(vocabJson);
                    break;
                case "ACTION_REMOVE":
                    vocabJson.put("method", "DELETE");
                    vocabJson.put("vocabs", contentJson.optJSONArray("contents"));
                    result = handleVocab(vocabJson);
                    break;
                case "ACTION_CLEAR_ALL":
                    vocabJson.put("method", "DELETE");
                    result = handleVocab(vocabJson);
                    break;
                case "ACTION_INSERT":
                    vocabJson.put("method", "POST");
                    vocabJson.put("vocabs", contentJson.optJSONArray("contents"));
                    result = handleVocab(vocabJson);
                    break;
                default:
                    break;
            }

            if (result != null && !result.isSuccess()) {
                AILog.info("UploadNode", "upload vocab failed " + contentJson.toString());
                break;
            }
        }
        return result;
    }

    /**
     * A POST without a vocabs array returns null without calling the uploader. A DELETE without
     * vocabs is passed on with no word list.
     */
    private UploadResult handleVocab(JSONObject data) throws JSONException {
        UploadResult result = null;
        AILog.debug("UploadNode", "handleVocab " + data.toString());
        JSONArray vocabArray = data.optJSONArray("vocabs");
        String method = data.optString("method");  // POST 或者DELETE

        if (vocabArray == null && TextUtils.equals(method, "POST")) {
            return result;
        }
        String vocabName = data.optString("vocabName");
        boolean needSegment = data.optBoolean("needSegment");
        boolean insertPinyinCases = needSegment;

        // Contacts always get prefix splitting, whatever needSegment says; other vocabularies
        // follow needSegment.
        if (TextUtils.equals("sys.联系人", vocabName)) {
            insertPinyinCases = true;
        } else {
            insertPinyinCases = needSegment;
        }

        if (insertPinyinCases && vocabArray != null) {
            // 需要把名字进行分成单个单个的。
            JSONArray secVocabArray = new JSONArray();
            for (int i = 0; i < vocabArray.length(); i++) {
                String vocab = vocabArray.getString(i);
                String removeSpaceContactName = PhoneOperator.getInstance().removePunctuation
                        (vocab);
                List<String> subContactName = PhoneOperator.getInstance().splitPrefixes(removeSpaceContactName);
                for (String str : subContactName) {
                    secVocabArray.put(str);
                }
            }
            vocabArray = secVocabArray;
        }

        // An entry "car:auto,van" becomes {"auto":"car"}, {"van":"car"} and "car"; "car:" gives
        // just "car", because split drops the trailing empty string, and any text after a second
        // colon is ignored.
        if (vocabArray != null && vocabArray.length() > 0) {
            // 形如"原词:同义词1,同义词2"的词条，拆成{同义词: 原词}，并保留原词
            JSONArray secVocabArray = new JSONArray();
            for (int i = 0; i < vocabArray.length(); i++) {
                String vocabString = vocabArray.optString(i);
                if (vocabString.contains(":")) {
                    String[] strs = vocabString.split(":");
                    String origin = strs[0];
                    String[] synWords = strs.length > 1 ? strs[1].split(",") : new String[0];
                    for (String word : synWords) {
                        JSONObject object = new JSONObject();
                        object.put(word, origin);
                        secVocabArray.put(object);
                    }

                    // 原词本身也作为一个普通的词
                    secVocabArray.put(origin);
                } else {
                    secVocabArray.put(vocabString);
                }
            }
            // Rewrites vocabs in the caller's object, so the caller sees the processed list
            // afterwards.
            data.put("vocabs", secVocabArray);
        }

        result = authStore.uploadVocab(data);

        return result;
    }

    /**
     * Sends a synchronous "get" request for the key; an empty reply falls back to the default, and
     * values of access_token keys are masked in the log.
     */
    private String getConfigValue(String key, Object defValue) {
        if (busClient == null) return defValue.toString();
        BusClient.RPCResult result = busClient.requestArgs(key, "get");
        String value = result.getText();
        AILog.info("UploadNode", key + " get value is " + (key.contains("access_token") ? "***" : value));
        return TextUtils.isEmpty(value) ? defValue.toString() : value;
    }

    /**
     * Clears the cache before dropping the manager, stops UploadService and cancels all three
     * flush timers.
     */
    private void release() {
        if (uploadSession != null) {
            uploadSession.clearCache();
            uploadSession = null;
        }

        if (authStore != null) {
            authStore = null;
        }

        UploadService.getInstance(context).stop();
        busClient.cancelTimer(monitorTimer);
        busClient.cancelTimer(wakeupTimer);
        busClient.cancelTimer(preWakeupTimer);
    }

    /**
     * Expects two frames, contacts JSON and reqId; reqId is echoed back as text, unlike the
     * integer taken from JSON for upload.vocabs.
     */
    private void uploadContacts(byte[][] values) throws JSONException {
        String data = new String(values[0]);

        String reqId = new String(values[1]);

        UploadResult result = handleContacts(data);

        JSONObject vobVocabReturn = new JSONObject();
        vobVocabReturn.put("result", result != null && result.isSuccess());
        vobVocabReturn.put("reqId", reqId);
        vobVocabReturn.put("errId", result != null ? result.getErrId() : null);
        vobVocabReturn.put("errMsg", result != null ? result.getErrMsg() : null);

        busClient.publishArgs("sys.upload.result", vobVocabReturn.toString());

        // Removes the sticky contacts message so that it is not delivered again.
        busClient.removeSticky("upload.contacts");
    }

    /**
     * The first frame becomes the bean type, followed by the data and input frames.
     */
    private void uploadTtsRecord(byte[][] values, String chrea) throws JSONException {
        String topic = new String(values[0]);
        String data = new String(values[1]);
        String input = new String(values[2]);

        UploadBean bean = new UploadBean.Builder()
                .type(topic)
                .data(data)
                .input(input)
                .sessionInfo(buildSessionInfo())
                .build();

        uploadSession.upload(bean);
    }

    /**
     * Answers "succ" once the bean has been handed to uploadSession, without waiting for the
     * upload to finish.
     */
    private String uploadCrash(byte[][] values) throws JSONException {

        String topic = new String(values[0]);
        String data = new String(values[1]);
        String input = new String(values[2]);

        UploadBean bean = new UploadBean.Builder()
                .type(topic)
                .data(data)
                .input(input)
                .sessionInfo(buildSessionInfo())
                .build();

        uploadSession.upload(bean);

        return "succ";
    }

    /**
     * Re-reads the token and user id, falling back to PathConfig values, and pushes both to each
     * uploader.
     */
    private void syncAuth() {
        String accessToken = getConfigValue("/local_keys/auth/access_token", PathConfig.getInstance().getOrDefault
                ("ACCESS_TOKEN", ""));
        String usrId = getConfigValue("/local_keys/quavador_user_id", PathConfig.getInstance().getOrDefault("QUAVADOR_USER_ID", ""));

        uploadSession.setToken(accessToken);
        uploadSession.setUserId(usrId);
        authStore.setToken(accessToken);
        authStore.setUserId(usrId);
    }

    private void cancelTimers() {
        uploadSession.clearCache();

        busClient.cancelTimer(monitorTimer);
        busClient.cancelTimer(wakeupTimer);
        busClient.cancelTimer(preWakeupTimer);
    }

    /**
     * With one frame only data is sent; with more, input and audio come from frames 1 and 2.
     */
    private void uploadWakeup(byte[][] values) throws JSONException {
        String data = new String(values[0]);
        String input = null;
        byte[] audio = null;
        if (values.length > 1) {
            input = new String(values[1]);
            audio = values[2];
        }

        UploadBean bean = new UploadBean.Builder()
                .type("local_wakeup")
                .data(data)
                .input(input)
                .audio(audio)
                .sessionInfo(buildSessionInfo())
                .build();

        uploadSession.upload(bean);
    }

    /**
     * Per the log labels, category 3 is the monitor data, 2 the pre-wakeup audio and 1 the wakeup
     * audio. Old timers are cancelled first, so ending several dialogs leaves only one pending
     * flush per category.
     */
    private void scheduleDelayReports() {
        AILog.debug("UploadNode", "monitor delay :" + uploadSession.getWaitTime(3));
        AILog.debug("UploadNode", "preWkp audio delay :" + uploadSession.getWaitTime(2));
        AILog.debug("UploadNode", "wkp audio delay :" + uploadSession.getWaitTime(1));
        busClient.cancelTimer(monitorTimer);
        busClient.cancelTimer(wakeupTimer);
        busClient.cancelTimer(preWakeupTimer);

        monitorTimer = busClient.schedule(new Runnable() {
            @Override
            public void run() {
                uploadSession.startUpload(3);
            }
        }, uploadSession.getWaitTime(3));
        wakeupTimer = busClient.schedule(new Runnable() {
            @Override
            public void run() {
                uploadSession.startUpload(1);
            }
        }, uploadSession.getWaitTime(1));
        preWakeupTimer = busClient.schedule(new Runnable() {
            @Override
            public void run() {
                uploadSession.startUpload(2);
            }
        }, uploadSession.getWaitTime(2));
    }

    /**
     * Needs three frames; empty data or input, or null audio, drops the message silently.
     */
    private void uploadAsr(byte[][] values) throws JSONException {
        if (values.length > 2) {
            String data = new String(values[0]);
            String input = new String(values[1]);
            byte[] audio = values[2];

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(input) || audio == null) {
                return;
            }

            UploadBean bean = new UploadBean.Builder()
                    .type("local_asr")
                    .data(data)
                    .input(input)
                    .audio(audio)
                    .sessionInfo(buildSessionInfo())
                    .build();
            uploadSession.upload(bean);
        } else {
            AILog.error("UploadNode", "invalid array");
        }
    }

    /**
     * The same config map seeds both uploaders. Software info is queued at once, before
     * UploadService is started.
     */
    private void init() {
        Map<String, Object> configMap = new HashMap<>();
        String accessToken = getConfigValue("/local_keys/auth/access_token", PathConfig.getInstance().getOrDefault
                ("ACCESS_TOKEN", ""));
        String usrId = getConfigValue("/local_keys/quavador_user_id", PathConfig.getInstance().getOrDefault("QUAVADOR_USER_ID", ""));

        configMap.put("token", accessToken);
        configMap.put("userId", usrId);
        AILog.debug("UploadNode", "config map keys -> " + configMap.keySet());
        uploadSession = new UploadManager(context, configMap);
        authStore = new VocabUploader(configMap);
        uploadSoftwareInfo();
        UploadService.getInstance(context).start();
    }

}
