/*
 * Holds a key and value pair, and toString renders it as a JSON object string with "key" and
 * "value" fields.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextIntent {
    private String key;
    private Object value;

    @Override
    public String toString() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("key", key);
            // JSONObject.put with a null value removes the key, so a null value is left out of the
            // output.
            jObj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }
}
