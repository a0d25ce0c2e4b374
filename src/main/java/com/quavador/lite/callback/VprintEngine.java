package com.quavador.lite.callback;

import android.text.TextUtils;

import com.quavador.Result;
import com.quavador.ailog.AILog;
import com.quavador.lite.config.VprintConfig;
import com.quavador.lite.param.WakeupTrainRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * The voiceprint engine. Its recognizer is native and is not part of this tree, so no voiceprint
 * is ever taken: init reports -1 when a model file is missing and every operation ends with an
 * error result naming its option, as the engine reports a failed operation.
 */
public class VprintEngine {

    private static final String TAG = "VprintEngine";
    static final int ERR_ENGINE = 70101;

    private final ResultCallback callback;
    private String option = "";

    public VprintEngine(ResultCallback callback) {
        this.callback = callback;
    }

    public void init(VprintConfig config) {
        JSONObject json = config.toJson();
        boolean ok = exists(json.optString("modeResBin")) && exists(json.optString("vprintResBin"));
        callback.onInit(ok ? 0 : -1);
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public void start(WakeupTrainRequest request) {
        option = optionOf(request.getOp());
        fail("vprint engine is not available");
    }

    /**
     * @param env JSON {"env":"op=...;"}, e.g. the mode query
     */
    public void set(String env) {
        String op = "";
        try {
            String text = new JSONObject(env).optString("env");
            int start = text.indexOf("op=");
            if (start >= 0) {
                int end = text.indexOf(';', start);
                op = text.substring(start + 3, end < 0 ? text.length() : end);
            }
        } catch (Exception e) {
            AILog.error(TAG, "bad env: " + env);
        }
        option = optionOf(op);
        fail("vprint engine is not available");
    }

    public void setWakeupResult(String json) {
    }

    public void feed(byte[] data) {
    }

    public void stop() {
        option = "";
    }

    public void release() {
        option = "";
    }

    private void fail(String message) {
        Result result = new Result(ERR_ENGINE, message, message);
        result.getParams().put("option", option);
        callback.onError(result);
    }

    /**
     * "register" gives "Register", "unregister" "UnRegister", "query" "Query".
     */
    private static String optionOf(String op) {
        if (TextUtils.isEmpty(op)) {
            return "";
        }
        if (op.equals("unregister")) {
            return "UnRegister";
        }
        return Character.toUpperCase(op.charAt(0)) + op.substring(1);
    }
}
