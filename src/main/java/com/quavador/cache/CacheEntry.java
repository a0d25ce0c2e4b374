/*
 * Holds a cache entry's key, source, name and enabled flag as a serializable value; getPath reads
 * the source as a plain path, or as JSON whose "path" field is used when the source begins with a
 * brace.
 */
package com.quavador.cache;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheEntry implements Serializable {
    String key;
    String source;
    String name;
    boolean enabled;

    public CacheEntry(String key, String source, String name) {
        this.key = key;
        this.source = source;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the source, or its "path" field when the source is a JSON object.
     */
    public String getPath() {
        String path = source;
        // Example: a source of {"path":"a/b"} yields "a/b", while a plain "a/b" is returned
        // unchanged; a JSON object with no path field gives an empty string from optString.
        if (!TextUtils.isEmpty(path) && source.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(source);
                path = object.optString("path");
            } catch (JSONException e) {
                // On malformed JSON, path still holds the raw source, so the whole string is
                // returned.
                e.printStackTrace();
            }
        }
        return path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
