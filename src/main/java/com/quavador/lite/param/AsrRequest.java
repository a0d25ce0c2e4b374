/*
 * Builds the JSON body of a speech-recognition request. getJson adds the audio parameters when
 * audio is enabled, a context string with product, user and device identifiers, and the record id;
 * toString renders that JSON. The constructor sets the tag to the class's canonical name.
 */
package com.quavador.lite.param;

import com.quavador.util.JsonUtil;

import org.json.JSONObject;

public class AsrRequest extends BaseRequest implements Cloneable {
    public static final String CLASS_NAME = AsrRequest.class.getCanonicalName();
    private boolean attached = false;
    private int timeout = 60;
    private int idleTimeout = 5000;
    private boolean enableAudio = true;
    private long startTime = 0;
    private int maxDuration = 600;
    private boolean finished = false;
    private String userId = "";
    private String deviceName = "";
    private String productId = "";
    private String serverUrl = "ws://asr.example/service/v2";
    private String env = "prod";
    private String serviceType = "asr";
    private String event = "recorder.stream.start";
    private String recordId = "";
    private String extraInfo = "";
    private String logPath = "";
    private int bufferTimeout = 5000;
    private int waitTimeout = 5000;
    private AudioParams audioParams = new AudioParams();


    public AsrRequest() {
        setTag(CLASS_NAME);
    }


    @Override
    public JSONObject getJson() {
        JSONObject context = new JSONObject();
        if (enableAudio) {
            JsonUtil.putJson(context, "audio", audioParams.getJson());
        }
        JSONObject req = new JSONObject();
        JsonUtil.putJson(req, "productId", productId);
        JsonUtil.putJson(req, "userId", userId);
        JsonUtil.putJson(req, "deviceName", deviceName);
        JsonUtil.putJson(req, "sdkName", "");
        // The "context" value is the identifiers object turned into a string, not a nested object.
        // With the defaults it holds productId, userId, deviceName and sdkName as empty strings.
        JsonUtil.putJson(context, "context", req.toString());

        JSONObject requestJson = new JSONObject();
        if (enableAudio) {
            JsonUtil.putJson(requestJson, "audio", audioParams.getJson());
        }
        // "request" receives the same identifiers string as "context".
        JsonUtil.putJson(context, "request", req.toString());
        JsonUtil.putJson(context, "recordId", recordId);
        return context;
    }

    public String getLogPath() {
        return logPath;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares its audioParams object with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return getJson().toString();
    }

}
