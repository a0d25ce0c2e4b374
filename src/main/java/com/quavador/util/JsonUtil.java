/*
 * Puts one key into a JSONObject, printing and swallowing any JSONException so callers need no try
 * block.
 */
package com.quavador.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static void putJson(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
