/*
 * Looks up named settings, mostly base directories, in a string map handed over by init, and
 * builds file paths from them. The home-directory getters each try an upper-case key, then a
 * lower-case one, then a sub-directory of DATA_HOME. joinPath appends path parts with the platform
 * separator. loadKeysFile can fill missing CUSTOM_HOME and DUICORE_HOME values from a keys.json
 * file under DATA_HOME. Reads tolerate a missing map, but put, the writes in loadKeysFile and
 * toString need init to have run first.
 */
package com.quavador.libbase.config;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.libbase.file.FileIOUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路径管理，类似与C语言的getenv
 * 例如CUSTOM_HOME等
 */
public class PathConfig {
    private static volatile PathConfig instance;
    private volatile static Map<String, String> configMap;

    public static PathConfig getInstance() {
        if (instance == null) {
            synchronized (PathConfig.class) {
                if (instance == null) {
                    instance = new PathConfig();
                }
            }
        }
        return instance;
    }

    private String joinPath(String base, String... paths) {
        // An empty base yields an empty string whatever parts follow, so with no DATA_HOME,
        // getDataPath("keys.json") returns "". Otherwise base /data with parts duicore and res
        // gives /data/duicore/res.
        if (TextUtils.isEmpty(base)) {
            base = "";
        } else if (paths != null) {
            for (String path : paths) {
                base = base + File.separator + path;
            }
        }
        return base;
    }

    public String getDataPath(String... paths) {
        String base = get("DATA_HOME");
        return joinPath(base, paths);
    }

    public void init(Map<String, String> map) {
        // Keeps the caller's map object itself, so later put calls and loadKeysFile write into
        // that same map.
        configMap = map;
        AILog.debug("PlayerConfig", "init = " + configMap.toString());
    }

    public boolean isTrue(String key) {
        if (configMap != null) {
            // Only the exact lowercase string true counts; a missing key or TRUE gives false.
            return TextUtils.equals(configMap.get(key), "true");
        }
        return false;
    }

    public String get(String key) {
        if (configMap != null) {
            return configMap.get(key);
        }
        // Before init this returns an empty string; after init, a missing key returns null.
        return "";
    }

    public String getOrDefault(String key, String defaultValue) {
        String value = null;
        if (configMap != null) {
            value = configMap.get(key);
        }
        // Falls back to defaultValue for a missing key and for an empty value alike.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public String getDuicorePath(String... paths) {
        String base = get("DUICORE_HOME");
        if (TextUtils.isEmpty(base)) base = get("duicore_home");
        if (TextUtils.isEmpty(base)) {
            base = getDataPath("duicore");
        }
        AILog.debug("PlayerConfig", "getDuicorePath = " + base);
        return joinPath(base, paths);
    }

    public void loadKeysFile() {
        String keysPath = getDataPath("keys.json");
        String keysJsonStr = FileIOUtils.readFile(keysPath);
        if (!TextUtils.isEmpty(keysJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(keysJsonStr);
                String custom_home = jsonObject.optString("custom_home");
                String duicore_home = jsonObject.optString("duicore_home");
                // Values already in the map win, and keys.json only fills the gaps. optString
                // stores an empty string when the file lacks the key.
                if (TextUtils.isEmpty(get("CUSTOM_HOME")))
                    configMap.put("CUSTOM_HOME", custom_home);
                if (TextUtils.isEmpty(get("DUICORE_HOME")))
                    configMap.put("DUICORE_HOME", duicore_home);
                AILog.debug("PlayerConfig", "CUSTOM_HOME = " + custom_home);
                AILog.debug("PlayerConfig", "DUICORE_HOME = " + duicore_home);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCustomPath(String... paths) {
        String base = get("CUSTOM_HOME");
        if (TextUtils.isEmpty(base)) base = get("custom_home");
        if (TextUtils.isEmpty(base)) {
            base = getDataPath("custom");
        }
        AILog.debug("PlayerConfig", "getCustomPath = " + base);
        return joinPath(base, paths);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        for (Map.Entry<String, String> entry : configMap.entrySet()) {
            builder.append(entry.getKey())
                    .append("='")
                    .append(entry.getValue())
                    .append("';\n");
        }
        builder.append("};");
        return builder.toString();
    }

    public void put(String key, String value) {
        configMap.put(key, value);
    }

    public String getCachePath(String path) {
        return get("CACHE_PATH") + File.separator + path;
    }

    public String getResPath(String path) {
        return getDuicorePath("res", path);
    }
}
