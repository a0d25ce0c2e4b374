/*
 * Holds string key-value settings for the kernel, filled with defaults, and checks them before
 * use. Callers chain set calls, then call validate. It rejects any missing required key, a
 * CACHE_PATH without CACHE_SIZE, and a PRODUCT_KEY without PRODUCT_SECRET, then URL-encodes
 * USER_ID in place. So a@b becomes a%40b, and a second validate call would make it a%2540b.
 */
package com.quavador.dui.dds;

import com.quavador.ailog.AILog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DDSConfig
{
    /**
     * Public and mutable: keys put here directly skip set but are still checked by validate.
     */
    public Map<String, String> values = new HashMap<String, String>();

    /**
     * set overwrites, so callers can replace any of these defaults afterwards.
     */
    public DDSConfig()
    {
        String ddsProtocolVersion = "1";
        this.set("DDS_PROTOCOL_VERSION_CODE", ddsProtocolVersion);
        this.set("DDS_SDK_VERSION", "1.2.1.1");
        this.set("DNS_SERVER", "127.0.0.1:5353");
        this.set("AUTH_TYPE", "profile");
        this.set("USE_LDM_GRAM", "true");
        this.set("ENABLE_STREAM_URL", "true");
        this.set("SUPPORT_INCREMENT_WAKEUP", "false");
    }

    public void validate() throws IllegalArgumentException
    {
        // Checked for presence only; a key mapped to null still passes.
        String[] required_keys = new String[]{
                "DATA_HOME", "PRODUCT_ID", "USER_ID",
                "DDS_PROTOCOL_VERSION_CODE", "ALIAS_KEY", "AUTH_TYPE", "API_KEY"
        };
        AILog.info("DDSConfig", "checkConfigs");
        int count = required_keys.length;

        String key;
        for(int i = 0; i < count; ++i) {
            key = required_keys[i];
            if(!this.values.containsKey(key)) {
                // only the keys are logged, the values may hold secrets
                AILog.info("DDSConfig", this.values.keySet().toString());
                throw new IllegalArgumentException("DDS config is invalid, lost needed param:" + key);
            }
        }

        // Only the first failing pair check throws, and CACHE_PATH is checked before PRODUCT_KEY.
        if(this.values.containsKey("CACHE_PATH") && !this.values.containsKey("CACHE_SIZE")) {
            AILog.info("DDSConfig", this.values.keySet().toString());
            throw new IllegalArgumentException("DDS config is invalid, lost CACHE_SIZE");
        } else if(this.values.containsKey("PRODUCT_KEY") && !this.values.containsKey("PRODUCT_SECRET")) {
            AILog.info("DDSConfig", this.values.keySet().toString());
            throw new IllegalArgumentException("DDS config is invalid, lost PRODUCT_SECRET");
        } else {
            if(this.values.containsKey("USER_ID")) {
                String userId = this.values.get("USER_ID");
                AILog.info("DDSConfig", "USER_ID : " + userId);
                // Uses the platform default charset, and spaces become plus signs, so "a b"
                // becomes "a+b".
                String encodedUserId = URLEncoder.encode(userId);
                this.values.put("USER_ID", encodedUserId);
                AILog.info("DDSConfig", "encode USER_ID : " + encodedUserId);
            }

        }
    }

    @Override
    public String toString() {
        // Entries appear in HashMap iteration order, not in the order they were set.
        StringBuilder sb = new StringBuilder("{\n");
        Iterator<Map.Entry<String, String>> iterator = this.values.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("='").append(entry.getValue()).append("';\n");
        }

        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns this so calls can chain; setting a key again replaces its earlier value.
     */
    public DDSConfig set(String key, String value) {
        this.values.put(key, value);
        return this;
    }

    /**
     * Returns null for an absent key as well as for a key mapped to null.
     */
    public String get(String key) {
        return this.values.get(key);
    }
}
