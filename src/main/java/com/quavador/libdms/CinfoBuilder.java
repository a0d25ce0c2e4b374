/*
 * Turns a key/value setting into a "cinfo" request for the cloud dialog manager, for either system
 * or per-skill settings. Each handle method first merges the setting into a JSON object kept under
 * a local key on the bus. It then fills a string template with the record id, option, optional
 * skill id and the setting object. Last, it publishes a success result for the record id and
 * returns the request string, which is null when the setting has no key or is not valid JSON.
 */
package com.quavador.libdms;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.libbase.state.PrefixNames;

import org.json.JSONException;
import org.json.JSONObject;

public class CinfoBuilder {

    private static final String TAG = PrefixNames.dmsName("Cinfo");
    private BusClient busClient;

    public CinfoBuilder(BusClient busClient) {
        this.busClient = busClient;
    }

    /**
     * Adds one setting to a stored JSON object; the new context must look like
     * {"key":...,"value":...}. For example, old {"a":"1"} and new {"key":"b","value":"2"} give
     * {"a":"1","b":"2"}. An existing key is overwritten, a missing value becomes "", and an empty
     * new context or empty key returns the old object unchanged. Returns null only when either
     * string is not valid JSON.
     */
    private String mergeContext(String localContext, String newContext) {
        AILog.debug(TAG, "addContextInKeys oldContext = " + localContext + ", newContext = " + newContext);

        // An empty or missing stored value starts a fresh object, so the first setting still gets
        // saved.
        if (TextUtils.isEmpty(localContext)) {
            localContext = "{}";
        }
        try {
            JSONObject oldJson = new JSONObject(localContext);
            if (!TextUtils.isEmpty(newContext)) {
                JSONObject newJson = new JSONObject(newContext);
                String key = newJson.optString("key");
                String value = newJson.optString("value");
                if (!TextUtils.isEmpty(key)) {
                    oldJson.put(key, value);
                }
            }
            return oldJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read, merge, write back under /local_keys/system_settings; the stored value is left alone
     * when the merge returns null.
     */
    private void addProductContextInKeys(String newContext) {
        String uploadKey = "/local_keys/system_settings";
        String oldContext = busClient.requestArgs(uploadKey, "get").getText();
        String result = mergeContext(oldContext, newContext);
        AILog.debug(TAG, "addProductContextInKeys result = " + result);
        if (result != null) {
            busClient.requestArgs(uploadKey, "set", result, "true");
        }
    }

    /**
     * Returns null when the context is not valid JSON (an empty string included) or has no key, so
     * DmsManager's startDialog then drops the request.
     */
    private String buildProductContextRequest(String newContext, String reqId, String option){
        try {
            JSONObject newJson = new JSONObject(newContext);
            String key = newJson.optString("key");
            if (TextUtils.isEmpty(key)) {
                AILog.error(TAG, "buildProductContextRequest invalid newContext");
                return null;
            }
            return RequestTemplates.buildProductRequest(reqId, option, newJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same checks as the product variant, plus the skill id is written into the request.
     */
    private String buildSkillContextRequest(String newContext, String recordId, String skillId, String option) {
        try {
            JSONObject newJson = new JSONObject(newContext);
            String key = newJson.optString("key");
            if (TextUtils.isEmpty(key)) {
                AILog.error(TAG, "buildSkillContextRequest invalid newContext");
                return null;
            }
            return RequestTemplates.buildSkillRequest(recordId, skillId, option, newJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Publishes {"result":true,"reqId":recordId} on sys.upload.result; callers run this even when
     * the request came back null.
     */
    private void sendUploadResult(String recordId){
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("result", true);
            resultJson.put("reqId", recordId);
            busClient.publishArgs("sys.upload.result", resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each skill keeps its own stored object at /local_keys/<skillId>, merged the same way as
     * system settings.
     */
    private void addSkillContextInKeys(String newContext, String skillId) {
        String uploadKey = "/local_keys/" + skillId;
        String oldContext = busClient.requestArgs(uploadKey, "get").getText();
        String result = mergeContext(oldContext, newContext);
        AILog.debug(TAG, "addSkillContextInKeys result = " + result);
        if (result != null) {
            busClient.requestArgs(uploadKey, "set", result, "true");
        }

    }

    /**
     * Order is store, build, report; the stored merge happens even when building the request
     * fails.
     */
    public String handleSystemSettings(String newContext, String recordId, String option) {
        addProductContextInKeys(newContext);
        String req = buildProductContextRequest(newContext, recordId, option);
        sendUploadResult(recordId);
        return req;
    }

    public String handleSkillSettings(String newContext, String recordId, String skillId, String option) {
        addSkillContextInKeys(newContext, skillId);
        String req = buildSkillContextRequest(newContext, recordId, skillId, option);
        sendUploadResult(recordId);
        return req;
    }

    /**
     * String templates in which each placeholder is replaced literally and in sequence; SETTING
     * sits inside brackets, so "settings" becomes an array holding the one setting object.
     */
    private static class RequestTemplates {
        static String productTemplate = "{\n" +
                "\t\"requestType\": \"cinfo\",\n" +
                "\t\"data\": {\n" +
                "\t\t\"recordId\": \"REQID\",\n" +
                "\t\t\"settings\": [SETTING],\n" +
                "\t\t\"option\": \"OPTION\"\n" +
                "\t},\n" +
                "\t\"topic\": \"system.settings\"\n" +
                "}";
        static String skillTemplate = "{\n" +
                "\t\"requestType\": \"cinfo\",\n" +
                "\t\"data\": {\n" +
                "\t\t\"recordId\": \"REQID\",\n" +
                "\t\t\"option\": \"OPTION\",\n" +
                "\t\t\"settings\": [SETTING],\n" +
                "\t\t\"skillId\": \"SKILLID\"\n" +
                "\t},\n" +
                "\t\"topic\": \"skill.settings\"\n" +
                "}";

        /**
         * Values are inserted as they are, with no JSON escaping, so the result is valid JSON only
         * when the ids and option hold no quotes or backslashes.
         */
        static String buildSkillRequest(String recordId, String skillId, String option, JSONObject newSetting) {
            return skillTemplate.replace("REQID", recordId)
                    .replace("OPTION", option)
                    .replace("SKILLID", skillId)
                    .replace("SETTING", newSetting.toString());
        }

        static String buildProductRequest(String recordId, String option, JSONObject newSetting) {
            return productTemplate.replace("REQID", recordId)
                    .replace("OPTION", option)
                    .replace("SETTING", newSetting.toString());
        }
    }
}
