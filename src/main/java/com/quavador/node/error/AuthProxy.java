/*
 * Runs device authorization through an AuthClient and reports the outcome on the bus. start stores
 * the BusClient and fills ProfileConfig from PathConfig; startAuth then builds an AuthConfig and
 * calls authenticate. The callback publishes a "local_auth.finish" message whose state is success
 * or failed. The session read after authenticate backs the device name, secret, profile key and
 * profile id getters, which return an empty string while no session is held. One lazily created
 * instance is shared through getInstance.
 */
package com.quavador.node.error;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.ailog.AILog;
import com.quavador.auth.Auth;
import com.quavador.auth.AuthClient;
import com.quavador.auth.AuthSession;
import com.quavador.auth.config.AuthConfig;
import com.quavador.dui.BusClient;
import com.quavador.libbase.LibInitializer;
import com.quavador.libbase.config.PathConfig;
import com.quavador.util.AuthCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProxy {

    private AuthClient liteAuthProxy;

    private BusClient busClient;

    private ProfileConfig config;

    public AuthSession profile;

    private static volatile AuthProxy instance;


    /**
     * Double-checked locking on the volatile field: the unlocked check skips the monitor once the
     * instance exists, and the check inside the lock keeps two racing threads from both
     * constructing it. An Auth is constructed just before the first AuthProxy.
     */
    public static AuthProxy getInstance() {
        if (instance == null) {
            synchronized (AuthProxy.class) {
                if (instance == null) {
                    new Auth();
                    instance = new AuthProxy();

                }
            }
        }
        return instance;
    }

    private AuthProxy() {
        config = new ProfileConfig();
    }

    /**
     * Publishes sticky, unlike onAuthSuccess. For a network connect error the payload is
     * {"state":"failed","errId":"070601","error":"Network abnormal, can not connect to auth
     * server"}. busClient must already be set by start.
     */
    private void onAuthFail(String errId, String errMessage) {
        AILog.error("AuthProxy", "auth fail. errId = " + errId + ", errMsg = " + errMessage);
        JSONObject jo = new JSONObject();
        try {
            jo.put("state", "failed");
            jo.put("errId", errId);
            jo.put("error", errMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        busClient.publishSticky("local_auth.finish", jo.toString());
    }

    private void onAuthSuccess() {
        AILog.info("AuthProxy", "auth success...");
        busClient.publishArgs("local_auth.finish", "{\"state\": \"success\"}");
    }

    private void startAuth() {

        // Any earlier client is released and dropped first, so each call leaves a single live
        // client.
        if (null != liteAuthProxy) {
            liteAuthProxy.release();
            liteAuthProxy = null;
        }

        liteAuthProxy = new AuthClient();

        Map<String, Object> extra = new HashMap<>();
        extra.put("deviceName", config.deviceName);

        // sdkName and sdkVersion go into the extras only when DEVICE_INFO supplied a non-empty
        // sdkVersion; deviceName is always put, possibly empty or null.
        if (!TextUtils.isEmpty(config.sdkVersion)) {
            extra.put("sdkName", config.sdkName);
            extra.put("sdkVersion", config.sdkVersion);
        }


        AuthConfig authConfig = new AuthConfig.Builder()
                .setAuthServer(config.authServer)
                .setProductId(config.productId)
                .setProductKey(config.productKey)
                .setProductSecret(config.productSecret)
                .setApiKey(config.apiKey)
                .setDeviceId(config.deviceId)
                .setExtras(extra)
                .setTimeout(5 * 1000)
                .setProfilePath(config.profilePath)
                .setCustomSha256(config.customSha256)
                .setNeedReplaceProfile(config.needReplaceProfile)
                .setOfflineProfileName(config.offlineProfileName)
                .build();
        Log.e("AuthProxy", "config "+authConfig.toString());

        liteAuthProxy.authenticate(LibInitializer.getAppContext(), authConfig, new AuthCallback());
        // The session is read as soon as authenticate returns; the getters below treat a null
        // session as empty values.
        profile = liteAuthProxy.getSession();
    }

    /**
     * Order matters: busClient must be stored before auth starts because the callbacks publish
     * through it, and prepare must fill config before startAuth reads it.
     */
    public void start(BusClient bt) {
        this.busClient = bt;
        this.config.prepare();
        startAuth();
    }

    /**
     * Like resumeAuth, this does nothing until startAuth has created a client.
     */
    public void stopAuth() {
        if (liteAuthProxy != null) {
            liteAuthProxy.start();
        }
    }

    public void resumeAuth() {
        if (liteAuthProxy != null) {
            liteAuthProxy.cancel();
        }
    }

    /**
     * Reports false rather than throwing when auth has not been started.
     */
    public boolean isReady() {
        if (liteAuthProxy == null) {
            AILog.warn("AuthProxy", "mLiteAuthProxy is null");
            return false;
        }
        return liteAuthProxy.isReady();
    }

    public String getDeviceName() {
        if (profile == null) {
            AILog.warn("AuthProxy", "AIProfile is null");
            return "";
        }
        return profile.getDeviceName();
    }

    /** The device id the authorization was started with, from DEVICE_INFO. */
    public String getDeviceId() {
        return config.deviceId;
    }

    public String getDeviceSecret() {
        if (profile == null) {
            AILog.warn("AuthProxy", "AIProfile is null");
            return "";
        }
        return profile.getDeviceSecret();
    }

    /**
     * Builds, for example, {"deviceName":"dev1","deviceSecret":"s"}; with no session both values
     * are empty strings. Only the name is logged.
     */
    public String getDeviceInfo() {
        String deviceName = getDeviceName();
        String deviceSecret = getDeviceSecret();

        JSONObject jo = new JSONObject();
        try {
            jo.put("deviceName", deviceName);
            jo.put("deviceSecret", deviceSecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s = jo.toString();
        AILog.debug("AuthProxy", "getDeviceInfo, deviceName = " + deviceName);

        return s;
    }

    public String getProfileKey() {
        if (profile == null) {
            AILog.warn("AuthProxy", "AIProfile is null");
            return "";
        }
        return profile.getProfileKey();
    }

    public String getProfileId() {
        if (profile == null) {
            AILog.warn("AuthProxy", "AIProfile is null");
            return "";
        }
        return profile.getProfileId();
    }

    private class AuthCallback implements com.quavador.auth.AuthCallback {

        @Override
        public void onAuthError(AuthCore.AuthError err) {
            // The mapped enum supplies the code without its ERR_ prefix, plus its message.
            ErrorMapper.AuthErrorCode errCode = ErrorMapper.toAuthError(err);
            onAuthFail(errCode.shortCode(), errCode.getMessage());
        }

        @Override
        public void onAuthSuccess() {
            AuthProxy.this.onAuthSuccess();
        }
    }

    /**
     * Values read from PathConfig by prepare. String fields other than sdkName stay null until
     * then, and deviceId, deviceName and sdkVersion come from the DEVICE_INFO JSON.
     */
    private class ProfileConfig {
        String authServer;
        String licenceId;
        String apiKey;
        String productKey;
        String productSecret;
        String productId;
        String deviceId;
        String deviceName;
        String sdkVersion;
        String profilePath;
        String customSha256;
        boolean needReplaceProfile = true;
        String offlineProfileName;

        String sdkName = "dds_android";

        private void prepare() {
            AILog.debug("AuthProxy", "prepar start...");

            authServer = PathConfig.getInstance().get("AUTH_SERVER");
            // An empty or missing AUTH_SERVER falls back to a built-in server address.
            if (TextUtils.isEmpty(authServer)) {
                authServer = "https://auth.example";
            }
            productId = PathConfig.getInstance().get("PRODUCT_ID");

            apiKey =  PathConfig.getInstance().getOrDefault("API_KEY", "unknown");

            productKey = PathConfig.getInstance().get("PRODUCT_KEY");
            productSecret = PathConfig.getInstance().get("PRODUCT_SECRET");
            licenceId = PathConfig.getInstance().get("PRODUCT_LICENSE_ID");

            profilePath = PathConfig.getInstance().get("PROFILE_PATH");
            // Without PROFILE_PATH, the profile is kept under the PathConfig data path.
            if (TextUtils.isEmpty(profilePath)) {
                profilePath = PathConfig.getInstance().getDataPath();
            }
            customSha256 = PathConfig.getInstance().get("CUSTOM_SHA256");//开发者配置的sha256值，用于与授权时apikey的sha256值比对
            String s = PathConfig.getInstance().get("NEED_REPLACE_PROFILE");//是否支持替换offlineProfile
            // Only the exact string "false" turns replacement off; any other value, including
            // "FALSE", leaves the default true.
            if (!TextUtils.isEmpty(s) && TextUtils.equals(s, "false")) {
                needReplaceProfile = false;
            }
            offlineProfileName = PathConfig.getInstance().get("OFFLINE_PROFILE_NAME");//外部指定offlineProfile名称

            loadDeviceInfo();

            Log.d("AuthProxy", "prepar result -> " + toString());
        }

        private void loadDeviceInfo() {
            String deviceInfo = PathConfig.getInstance().get("DEVICE_INFO");
            try {
                JSONObject jo = new JSONObject(deviceInfo);
                // optString yields "" for an absent key, so a missing sdkVersion later drops
                // sdkName and sdkVersion from the extras. Malformed JSON is caught and leaves the
                // three fields as they were.
                deviceId = jo.optString("deviceId");
                deviceName = jo.optString("deviceName");
                sdkVersion = jo.optString("sdkVersion");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            // productSecret is shown only when it is empty or null and is masked as ******
            // otherwise; customSha256, needReplaceProfile and offlineProfileName are left out.
            return "InnerPrepare{" +
                    "authServer='" + authServer + '\'' +
                    ", licenceId='" + licenceId + '\'' +
                    ", apiKey='" + apiKey + '\'' +
                    ", productKey='" + productKey + '\'' +
                    ", productSecret='" + (TextUtils.isEmpty(productSecret) ? productSecret : "******") + '\'' +
                    ", productId='" + productId + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", sdkVersion='" + sdkVersion + '\'' +
                    ", profilePath='" + profilePath + '\'' +
                    ", sdkName='" + sdkName + '\'' +
                    '}';
        }
    }

}
