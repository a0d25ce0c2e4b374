/*
 * Wraps the voiceprint engine: it loads resource files chosen by mic type, starts training or test
 * sessions from an intent, feeds audio and turns engine callbacks into bus messages. Results and
 * errors reach the engine listener, which hands them to the inner sender to publish state, result
 * or error JSON on sys.vprint topics. queryMode is synchronous: it sends a query and waits on a
 * semaphore that the Query result or the error callback releases.
 */
package com.quavador.libvprint;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.RecordInfo;
import com.quavador.Result;
import com.quavador.dui.BusClient;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.export.bean.VprintIntent;
import com.quavador.lite.callback.ResultCallback;
import com.quavador.lite.callback.VprintEngine;
import com.quavador.lite.config.VprintConfig;
import com.quavador.lite.param.WakeupTrainRequest;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VprintProxy {

    private final String TAG = PrefixNames.vprintName("proxy");

    private VprintResultSender resultSender = new VprintResultSender();
    private VprintEngine engine;

    private BusClient busClient;

    /**
     * Mic type from the node; it selects the resource file and, when nonzero, lets start set
     * channels from wake-up info.
     */
    private int vprintType = 0;
    /**
     * Holds the last Query result until queryMode reads and clears it.
     */
    private String queryResult = "";

    /**
     * Non-null only while queryMode waits; callbacks copy it to a local first, so clearing it
     * concurrently cannot leave them with a null reference between the check and the release.
     */
    protected volatile Semaphore queryLock;

    public VprintProxy(BusClient client, int vprintType) {

        busClient = client;
        this.vprintType = vprintType;
        initEngine();
    }

    /**
     * GENDER_BIN and VPRINT_BIN in path config override the bundled files; the mode file is always
     * the bundled one.
     */
    private void initEngine() {
        AILog.debug(TAG, "init...");

        engine = new VprintEngine(engineListener);

        VprintConfig config = new VprintConfig();

        String vprintGenderBin = PathConfig.getInstance().get("GENDER_BIN");
        if (TextUtils.isEmpty(vprintGenderBin)) {
            vprintGenderBin = PathConfig.getInstance().getResPath("vprint/asrpp_gender.bin");
        }

        String vprintModeBin = PathConfig.getInstance().getResPath("vprint/vprint_mode.bin");


        String vprintBin = PathConfig.getInstance().get("VPRINT_BIN");
        if (TextUtils.isEmpty(vprintBin)) {
            // pick the vprint resource by mic type
            switch (vprintType) {
                // Example: mic type 6 loads vprint/vprint_4.bin and type 8 loads
                // vprint/vprint_6.bin; types not listed, such as 4, leave vprintBin null.
                case 0:
                case 1:
                    vprintBin = PathConfig.getInstance().getResPath("vprint/vprint_1.bin");
                    break;
                case 2:
                case 6:
                    vprintBin = PathConfig.getInstance().getResPath("vprint/vprint_4.bin");
                    break;
                case 3:
                case 8:
                    vprintBin = PathConfig.getInstance().getResPath("vprint/vprint_6.bin");
                    break;
                case 5:
                case 7:
                    vprintBin = PathConfig.getInstance().getResPath("vprint/vprint_2.bin");
                    break;
            }
        }

        config.setGenderResBin(vprintGenderBin);
        config.setModeResBin(vprintModeBin);
        config.setVprintResBin(vprintBin);

        String info = config.toJson().toString();
        AILog.debug(TAG, "init config = " + info);
        engine.init(config);
    }


    /**
     * Engine callbacks; results go to the sender, and both the result and the error path can end a
     * waiting queryMode.
     */
    ResultCallback engineListener = new ResultCallback() {

        @Override
        public void onResult(RecordInfo recordInfo) {
            if (recordInfo != null && recordInfo.getResultJson() != null) {
                resultSender.handleEngineResult(recordInfo.getResultJson().toString());
            }
        }

        // An error for the Query option releases a waiting queryMode early, so it returns an empty
        // string; the error is published either way.
        @Override
        public void onError(Result result) {
            if (result != null) {
                String params = (String) result.getParams().get("option");
                Semaphore lock = queryLock;
                if (TextUtils.equals(params, "Query") && lock != null) {
                    lock.release();
                }
                resultSender.sendError(result.getErrId(), params, result.getError());
            }
        }

        // Only logs the init outcome.
        @Override
        public void onInit(int type) {
            if (type == -1) {
                AILog.debug(TAG, "init error");
            } else if (type == 0) {
                AILog.debug(TAG, "init success");
            }
        }

    };

    /**
     * Synchronous bus request to the wake-up node; returns its reply as text, or an empty string
     * with no client, no reply or no data.
     */
    private String getWakeupInfo() {
        String json = "";
        if (busClient != null) {
            BusClient.RPCResult result = busClient.request("/local_wakeup/getVprintInfo");
            if (result != null) {
                if (result.data != null) {
                    json = new String(result.data);
                }
            }
        }

        return json;
    }


    /**
     * Example: wake-up info {"aecChan":1,"bfChan":2} with a nonzero mic type sets bf channel 2 and
     * aec channel 1; if either key is missing, getInt throws, neither channel is set and the
     * session starts anyway.
     */
    public void start(VprintIntent intent) {
        WakeupTrainRequest params = new WakeupTrainRequest();
        String wakeupInfo = getWakeupInfo();
        if (!TextUtils.isEmpty(wakeupInfo) && vprintType != 0) {//set bf and aec chan
            try {
                JSONObject json = new JSONObject(wakeupInfo);
                int chan = json.getInt("aecChan");
                int bfChan = json.getInt("bfChan");
                params.setBfChannel(bfChan);
                params.setAecChannel(chan);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null intent leaves all request fields unset.
        if (intent != null) {
            params.setOp(intent.getAction().getValue());
            params.setWord(intent.getVprintWord());
            params.setThresh(intent.getSensitivityLevel());
            params.setName(intent.getUserId());
            params.setAudioNum(intent.getTrainCount());
            params.setSnr(intent.getSnrThresh());
        }
        AILog.debug(TAG, "start params = " + params.getJson().toString());
        engine.start(params);
    }


    public void setWakeupResult(String json) {
        AILog.debug(TAG, "setWakeupResult = " + json);
        engine.setWakeupResult(json);
    }

    /**
     * data must be non-null, since its length is logged before feeding.
     */
    public void feed(byte[] data) {
        AILog.verbose(TAG, "feed" + data.length);
        engine.feed(data);
    }


    public void release() {
        AILog.debug(TAG, "release begin...");
        engine.release();
        AILog.debug(TAG, "release suceess...");
    }

    /**
     * Sends the query env string and waits up to three seconds for handleEngineResult or onError
     * to release the semaphore. The wait result is not checked, so on timeout or interrupt it
     * returns whatever queryResult holds, normally empty. queryResult is then cleared and the lock
     * dropped, so later callbacks for this query are ignored.
     */
    public String queryMode() {
        queryLock = new Semaphore(0);
        String envQuery = "{\"env\":\"op=query;\"}";
        engine.set(envQuery);
        try {
            queryLock.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String result = queryResult;
        queryResult = "";
        queryLock = null;
        return result;
    }

    public void stop() {
        engine.stop();
    }


    /**
     * Turns engine output into bus messages on sys.vprint.state, sys.vprint.result and
     * sys.vprint.error.
     */
    private class VprintResultSender {

        /**
         * Publishes {"option","code","errMsg"}; if building the JSON fails, an empty string is
         * published.
         */
        private void sendError(int errId, String option, String error) {
            JSONObject json = new JSONObject();
            String result = "";
            try {
                json.put("option", option);
                json.put("code", errId);
                json.put("errMsg", error);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AILog.debug(TAG, "sendVprintError = " + result);
            if (busClient != null) {
                busClient.publishArgs("sys.vprint.error", result);
            }
        }

        private void sendResult(String result) {
            AILog.debug(TAG, "sendVprintResult = " + result);
            if (busClient != null) {
                busClient.publishArgs("sys.vprint.result", result);
            }
        }

        private void sendState(String option, String state) {
            JSONObject json = new JSONObject();
            String result = "";
            try {
                json.put("option", option);
                json.put("state", state);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AILog.debug(TAG, "sendVprintState = " + result);

            if (busClient != null) {
                busClient.publishArgs("sys.vprint.state", result);
            }
        }

        /**
         * Start options report success at once. For Register, Update, Append, UnRegister and
         * UnRegisterALL, state 8 means continue, 0 means finish and anything else fails; a missing
         * state reads as 0. Example: {"option":"Register","state":8} publishes
         * {"option":"Register","state":"continue"}.
         */
        private void handleEngineResult(String result) {
            try {
                AILog.debug(TAG, "result = " + result);
                JSONObject rejson = new JSONObject(result);
                String option = rejson.optString("option");
                if (TextUtils.equals(option, "RegisterStart") || TextUtils.equals(option, "TestStart") ||
                        TextUtils.equals(option, "UpdateStart") || TextUtils.equals(option, "AppendStart")) {
                    sendState(option, "success");
                } else {
                    int code = rejson.optInt("state");
                    if (TextUtils.equals(option, "Register") || TextUtils.equals(option, "Update") ||
                            TextUtils.equals(option, "Append") || TextUtils.equals(option, "UnRegisterALL") ||
                            TextUtils.equals(option, "UnRegister")) {
                        if (code == 8) {//next
                            sendState(option, "continue");
                        } else if (code == 0) {//finish
                            if (TextUtils.equals(option, "Register") || TextUtils.equals(option, "Update") ||
                                    TextUtils.equals(option, "Append")) {
                                if (busClient != null) {
                                    busClient.publish("command://vprint.stop");
                                }
                            }
                            sendState(option, "success");
                        } else {

                            sendState(option, "failed");
                        }
                    } else {
                        // Test results are forwarded whole; Query results are stored for queryMode
                        // only while it waits, and other options are dropped.
                        if (TextUtils.equals(option, "Test")) {
                            sendResult(result);
                        }
                        if (TextUtils.equals(option, "Query")) {
                            Semaphore lock = queryLock;
                            if (lock != null) {
                                queryResult = result;
                                lock.release();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
