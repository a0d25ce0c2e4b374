/*
 * Holds the settings of one device authorization as public, mutable fields that only the nested
 * Builder fills. Each Builder owns a single AuthConfig, and every setter writes straight into it.
 * build() hands back that same object, so a setter called after build() still changes the config
 * already returned. Any field that is never set keeps the Java default: null, 0 or false. The one
 * exception is extras, which starts as an empty map.
 */
package com.quavador.auth.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one device authorization, made by its Builder.
 */
public class AuthConfig {

    public String authServer;
    public String productId;
    public String productKey;
    public String productSecret;
    public String apiKey;
    public String deviceId;
    /**
     * Starts empty, so it is never null unless setExtras is given null. setExtras stores the
     * caller's own map, so later changes the caller makes to that map show up here.
     */
    public Map<String, Object> extras = new HashMap<>();
    public int timeout;
    public String profilePath;
    public String customSha256;
    public boolean needReplaceProfile;
    public String offlineProfileName;

    /**
     * The constructor is private, so instances come only from Builder.
     */
    private AuthConfig() {
    }

    @Override
    public String toString() {
        // productSecret, apiKey and customSha256 are left out of this string, so printing a config
        // does not show them.
        return "AuthConfig{authServer='" + authServer + "', productId='" + productId
                + "', productKey='" + productKey + "', deviceId='" + deviceId
                + "', extras=" + extras + ", timeout=" + timeout + ", profilePath='" + profilePath
                + "', needReplaceProfile=" + needReplaceProfile + ", offlineProfileName='" + offlineProfileName + "'}";
    }

    public static class Builder {
        /**
         * Created once per Builder, so one Builder always yields one and the same config.
         */
        private final AuthConfig config = new AuthConfig();

        public Builder setAuthServer(String authServer) {
            config.authServer = authServer;
            return this;
        }

        public Builder setProductId(String productId) {
            config.productId = productId;
            return this;
        }

        public Builder setProductKey(String productKey) {
            config.productKey = productKey;
            return this;
        }

        public Builder setProductSecret(String productSecret) {
            config.productSecret = productSecret;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            config.apiKey = apiKey;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setExtras(Map<String, Object> extras) {
            config.extras = extras;
            return this;
        }

        public Builder setTimeout(int timeout) {
            config.timeout = timeout;
            return this;
        }

        public Builder setProfilePath(String profilePath) {
            config.profilePath = profilePath;
            return this;
        }

        public Builder setCustomSha256(String customSha256) {
            config.customSha256 = customSha256;
            return this;
        }

        public Builder setNeedReplaceProfile(boolean needReplaceProfile) {
            config.needReplaceProfile = needReplaceProfile;
            return this;
        }

        public Builder setOfflineProfileName(String offlineProfileName) {
            config.offlineProfileName = offlineProfileName;
            return this;
        }

        public AuthConfig build() {
            // Returns the shared instance, not a copy: calling build() twice gives the same
            // object, and setters used in between change both results.
            return config;
        }
    }
}
