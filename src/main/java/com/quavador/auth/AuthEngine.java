/*
 * Authorizes a device on a background thread and reports the result to an AuthCallback. The worker
 * reuses the profile file under config.profilePath, or downloads it from the auth server. It then
 * checks the profile against the api key with Auth.CheckApikey and reads the device identity into
 * an AuthSession. ready, cancelled, session and worker are volatile because the worker writes them
 * while other threads read them. A cancel, or a newer authenticate call, silences an older
 * worker's callback.
 */
package com.quavador.auth;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.auth.config.AuthConfig;
import com.quavador.util.AuthCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device authorization: the device's profile is fetched from the auth server once, kept under
 * the profile path, and checked against the api key by the native Auth library on every start.
 * Results go to the AuthCallback from a worker thread.
 */
public class AuthEngine {

    private static final String TAG = "AuthEngine";

    /**
     * Becomes true only when the latest worker succeeds. A later failure or release sets it back
     * to false.
     */
    private volatile boolean ready = false;
    private volatile boolean cancelled = false;
    /**
     * Filled by readSession when the profile parses. It is null before that and after release.
     */
    private volatile AuthSession session;
    private volatile Thread worker;

    /**
     * This only clears the cancel flag. authenticate clears it too, so calling start first is not
     * required.
     */
    public void start() {
        cancelled = false;
    }

    /**
     * The flag only suppresses the callback. doAuthenticate never reads it, so a running download
     * or file read may still finish.
     */
    public void cancel() {
        cancelled = true;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public void release() {
        cancel();
        ready = false;
        session = null;
    }

    public boolean isReady() {
        return ready;
    }

    public AuthSession getSession() {
        return session;
    }

    /**
     * Each call starts a new worker and replaces the worker field. The callback runs on that
     * worker thread, not on the caller's thread.
     */
    public void authenticate(final Context context, final AuthConfig config, final AuthCallback callback) {
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                AuthCore.AuthError error = doAuthenticate(config);
                // Drops the result if cancel ran in the meantime or a later authenticate replaced
                // this worker, so only the newest run reports.
                if (cancelled || worker != Thread.currentThread()) {
                    return;
                }
                if (error == null) {
                    ready = true;
                    callback.onAuthSuccess();
                } else {
                    ready = false;
                    callback.onAuthError(error);
                }
            }
        }, "auth-engine");
        worker.start();
    }

    private File profileFile(AuthConfig config) {
        // offlineProfileName wins when it is set. Otherwise productId "123" gives the file
        // "123.profile" in profilePath.
        String name = !TextUtils.isEmpty(config.offlineProfileName) ? config.offlineProfileName
                : config.productId + ".profile";
        return new File(config.profilePath, name);
    }

    /**
     * Returns null on success. Otherwise it returns the first error hit, in this order: empty
     * product id, download failure, key check failure, then profile read errors.
     */
    private AuthCore.AuthError doAuthenticate(AuthConfig config) {
        if (TextUtils.isEmpty(config.productId)) {
            return AuthCore.AuthError.ERR_PRODUCT_ID_INVALID;
        }
        File profile = profileFile(config);
        // Downloads when there is no profile file, or when needReplaceProfile is set and the
        // stored profile fails the key check. A stored profile that passes is kept even with
        // needReplaceProfile.
        if (!profile.isFile() || (config.needReplaceProfile && !isValid(profile, config))) {
            AuthCore.AuthError error = fetchProfile(config, profile);
            if (error != null) {
                return error;
            }
        }
        // This check runs again after a download, so a freshly fetched profile that the key
        // rejects also ends in ERR_API_KEY_INVALID.
        if (!isValid(profile, config)) {
            return AuthCore.AuthError.ERR_API_KEY_INVALID;
        }
        return readSession(profile, config);
    }

    private boolean isValid(File profile, AuthConfig config) {
        if (!profile.isFile()) {
            return false;
        }
        try {
            return Auth.CheckApikey(profile.getAbsolutePath(), config.apiKey);
        } catch (LinkageError e) {
            AILog.error(TAG, "libca is not loaded: " + e);
            return false;
        }
    }

    /**
     * Posts the credentials, the device id and any extras as JSON, then saves the response body
     * unchanged as the profile. Returns null once the file is written.
     */
    private AuthCore.AuthError fetchProfile(AuthConfig config, File profile) {
        JSONObject body = new JSONObject();
        HttpURLConnection connection = null;
        try {
            body.put("productId", config.productId);
            body.put("productKey", config.productKey);
            body.put("productSecret", config.productSecret);
            body.put("apiKey", config.apiKey);
            body.put("deviceId", config.deviceId);
            if (config.extras != null) {
                // Extras are put last, so an extra that uses a key like apiKey replaces that
                // credential field.
                for (Map.Entry<String, Object> entry : config.extras.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
            connection = (HttpURLConnection) new URL(config.authServer + "/auth/device/register").openConnection();
            // The same timeout, in milliseconds, bounds both the connect and each read.
            connection.setConnectTimeout(config.timeout);
            connection.setReadTimeout(config.timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // 401 and 403 mean the server rejected the credentials. Any other status that is not
            // 200 counts as a general fetch failure.
            if (code == 401 || code == 403) {
                return AuthCore.AuthError.ERR_PRODUCT_KEY_INVALID;
            }
            if (code != 200) {
                return AuthCore.AuthError.ERR_PROFILE_GET;
            }
            byte[] data = readAll(connection.getInputStream());
            File dir = profile.getParentFile();
            // Missing parent folders are created. If that fails, it counts as a save error rather
            // than a network error.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return AuthCore.AuthError.ERR_PROFILE_SAVE;
            }
            // Both failing to open the file and failing to write it give ERR_PROFILE_SAVE, because
            // this catch also covers the resource's creation.
            try (FileOutputStream out = new FileOutputStream(profile)) {
                out.write(data);
            } catch (IOException e) {
                return AuthCore.AuthError.ERR_PROFILE_SAVE;
            }
            return null;
        } catch (SocketTimeoutException e) {
            return AuthCore.AuthError.ERR_NET_TIMEOUT;
        } catch (IOException | JSONException e) {
            AILog.error(TAG, "fetch profile failed: " + e.getMessage());
            return AuthCore.AuthError.ERR_NET_CONNECT;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private AuthCore.AuthError readSession(File profile, AuthConfig config) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8));
            // A profile without productId passes, because the default is the configured id. Only a
            // different id fails.
            if (!TextUtils.equals(json.optString("productId", config.productId), config.productId)) {
                return AuthCore.AuthError.ERR_PROFILE_NO_MACTH_PRODUCT_ID;
            }
            long expire = json.optLong("expireTime", 0);
            // expireTime is in epoch seconds, and 0 or a missing value means no expiry. For
            // example, expireTime 1000 fails once the clock is past second 1000.
            if (expire > 0 && expire < System.currentTimeMillis() / 1000) {
                return AuthCore.AuthError.ERR_PROFILE_EXPIRED;
            }
            // optString turns any absent field into empty text, so the session never holds null
            // for these four values.
            session = new AuthSession(json.optString("deviceName"), json.optString("deviceSecret"),
                    json.optString("profileKey"), json.optString("profileId"));
            return null;
        } catch (IOException | JSONException e) {
            return AuthCore.AuthError.ERR_PROFILE_READ;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The try closes the stream it is given, so the caller hands the stream over and must not
        // reuse it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
