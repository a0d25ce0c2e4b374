/*
 * Reads one recogniser event from its JSON parameters into fields with defaults, so callers test
 * its type and error without handling JSON themselves.
 */
package com.draralin.record.baidu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result event of the Baidu recogniser, read from its JSON parameters.
 */
public class RecogResult {
    /**
     * Empty, never null, when the event carries no recognition list.
     */
    private String[] results = new String[0];
    private String resultType = "";
    private String description = "";
    private int error = 0;
    private int subError = 0;

    /**
     * Unreadable JSON throws nothing out: the result gets error -1 and the parser's message as its
     * description, other fields keeping their defaults. Missing keys fall back to 0 or empty text,
     * so {"result_type":"final_result"} gives no error and no results.
     */
    public static RecogResult parseJson(String json) {
        RecogResult result = new RecogResult();
        try {
            JSONObject object = new JSONObject(json);
            result.error = object.optInt("error", 0);
            result.subError = object.optInt("sub_error", 0);
            result.description = object.optString("desc", "");
            result.resultType = object.optString("result_type", "");
            JSONArray array = object.optJSONArray("results_recognition");
            if (array != null) {
                result.results = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    result.results[i] = array.optString(i);
                }
            }
        } catch (JSONException e) {
            result.error = -1;
            result.description = e.getMessage();
        }
        return result;
    }

    public String[] getResults() {
        return results;
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isRevisedResult() {
        return "revised_result".equals(resultType);
    }

    public boolean isTextResult() {
        return "nlu_result".equals(resultType);
    }

    /**
     * Any non-zero code counts, including the -1 set for unreadable JSON.
     */
    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDescription() {
        return description;
    }
}
