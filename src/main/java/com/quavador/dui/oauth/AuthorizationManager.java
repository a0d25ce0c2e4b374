/*
 * Holds the OAuth access and refresh tokens as a lazily created singleton and mirrors them into
 * preference storage. Token-endpoint responses, from refreshToken's own callback or from
 * TokenResponseCallback, are parsed into a TokenResult and passed to saveToken, which updates the
 * fields and the stored values together. The getters fall back to loadFromPreferences while a
 * field is still null. JwtTokenRefreshCallback instead writes a new JWT straight into accessToken
 * and into its own preference. Every listener method runs on an OkHttp callback thread, not the
 * main thread.
 */
package com.quavador.dui.oauth;

import android.content.Context;
import android.util.Log;

import com.quavador.dui.oauth.utils.OauthPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager {

    private  Context context;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile AuthorizationManager instance;
    private String refreshToken;
    /**
     * Package-visible because JwtTokenRefreshCallback assigns it directly, outside the
     * synchronized methods.
     */
    String accessToken;
    /**
     * Absolute time in milliseconds since the epoch; it stays 0 until saveToken or
     * loadFromPreferences sets it.
     */
    private long tokenExpiry = 0;    

    public static final String[] SCOPES = {
            "all"
    };

    private AuthorizationManager(Context context) {
        this.context = context;
    }

    /**
     * The context is read from OAuthSdk once, on the first call, and is never replaced, so
     * OAuthSdk.init has to run before anything calls this.
     */
    public static AuthorizationManager getInstance() {
        if (instance == null) {
            synchronized (AuthorizationManager.class) {
                if (instance == null) {
                    instance = new AuthorizationManager(OAuthSdk.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * A null result is ignored. expires_in arrives in seconds and is stored in milliseconds, so
     * 7200 becomes 7200000. tokenExpiry is instead the creation time plus the fixed 2592000000 ms,
     * and that same fixed value is stored as the refresh expiry.
     */
    final synchronized void saveToken(TokenResult result) {
        if(result == null){
            return;
        }
        accessToken = result.getAccessToken();
        refreshToken = result.getRefreshToken();
        long created = System.currentTimeMillis();
        long expiresIn = result.getExpiresIn()*1000L;
        tokenExpiry = created + 2592000000l;
        // The creation time and the refresh expiry are stored separately, so loadFromPreferences
        // can rebuild tokenExpiry by adding them back together.
        OauthPreferenceUtil.saveAccessToken(context, accessToken);
        OauthPreferenceUtil.saveAccessTokenCreated(context, created);
        OauthPreferenceUtil.saveAccessTokenExpires(context, expiresIn);
        OauthPreferenceUtil.saveRefreshToken(context, result.getRefreshToken());
        OauthPreferenceUtil.saveRefreshTokenExpires(context,2592000000l);
    }

    /**
     * 获取accessToken
     * @return accessToken
     */
    public synchronized String getAccessToken() {
        // A null field triggers a full reload, which also overwrites refreshToken and tokenExpiry
        // with the stored values.
        if (accessToken == null) {
            loadFromPreferences();
        }
        return accessToken;
    }

    /**
     * 获取refreshToken，在accessToken过期的时候，用此token换取accessToken
     * @return refreshToken
     */
    public synchronized String getRefreshToken() {
        if (refreshToken == null) {
            loadFromPreferences();
        }
        return refreshToken;
    }

     /**
      * Filled only by loadFromPreferences, from the remember token that LoginResponseCallback
      * stores after a login.
      */
     private String rememberValue;


    /**
     * Rebuilds tokenExpiry as stored refresh expiry plus stored creation time, which matches
     * saveToken's now + 2592000000 when both were saved by the same call.
     */
    protected synchronized void loadFromPreferences() {
        accessToken = OauthPreferenceUtil.getAccessToken(context);
        refreshToken = OauthPreferenceUtil.getRefreshToken(context);
        OauthPreferenceUtil.getAccessTokenExpires(context);
        long accessTokenCreated = OauthPreferenceUtil.getAccessTokenCreated(context);
        tokenExpiry = OauthPreferenceUtil.getRefreshTokenExpires(context) + accessTokenCreated;
        rememberValue = OauthPreferenceUtil.getRememberToken(context);
    }

    /**
     * 根据refresh_token刷新accessToken
     * @param refreshToken refresh_token
     * @param listener 回调
     */
    public void refreshToken(final String refreshToken, final TokenListener listener){
        // Sends a refresh_token grant as a form POST to REFRESH_URL on the shared client and
        // returns at once. The outcome reaches the listener asynchronously, and a null listener is
        // allowed.
        Log.d("AuthorizationManager", "refreshToken");
        FormBody formBody = new FormBody.Builder().add("grant_type", "refresh_token").
                add("refresh_token", refreshToken).build();
        String url = OAuthConstants.REFRESH_URL;
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpClient client = OAuthSdk.getHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("AuthorizationManager", e.getMessage());
                // A cancelled call only logs. Any other I/O failure is reported with code 1.
                if(call.isCanceled()){
                    Log.d("AuthorizationManager","user cancelled");
                }else {
                    if(listener != null){
                        listener.onError(1,e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("AuthorizationManager", "onResponse " + response);
                response.headers();
                int code = response.code();
                Log.d("AuthorizationManager", "response.code()==" + code);
                // string() reads and closes the body, so it can be read only once; it is read
                // here, before the status check, so the error branch can pass it on.
                String body = response.body().string();
                Log.d("AuthorizationManager", "body length : " + body.length());
                // isSuccessful accepts any 2xx status, but only 200 is parsed. A 204, for example,
                // reaches neither listener method.
                if (response.isSuccessful()) {
                    if (code == 200) {
                        try {
                            JSONObject object = new JSONObject(body);
                            // Missing keys do not throw: optString gives an empty string and
                            // optLong gives 0.
                            String accessToken = object.optString("access_token");
                            String refreshToken = object.optString("refresh_token");
                            long expiresIn = object.optLong("expires_in");
                            TokenResult result = new TokenResult();
                            result.setAccessToken(accessToken);
                            result.setExpiresIn(expiresIn);
                            result.setRefreshToken(refreshToken);
                            // The token is saved before the listener is notified, so a listener
                            // that calls getAccessToken already sees the new value.
                            saveToken(result);
                            if(listener != null){
                                listener.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener != null){
                                // Code 3 marks a 200 response whose body is not valid JSON.
                                listener.onError(3,e.getMessage());
                            }
                        }
                    }
                } else {
                    if(listener != null){
                        // For a non-2xx status the listener gets the HTTP status code and the raw
                        // body text.
                        listener.onError(code,body);
                    }
                }
            }
        });
    }

    /**
     * Whoever creates this must set listener and manager before enqueueing it. The body is
     * expected to carry code "0" and data.TOKEN.value.
     */
    static class JwtTokenRefreshCallback implements Callback {
        RefreshJwtTokenListener listener;
        AuthorizationManager manager;

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("AuthorizationManager", e.getMessage());
            if (call.isCanceled()) {
                Log.d("AuthorizationManager", "user cancelled");
            } else {
                if (this.listener != null) {
                    this.listener.onError(1, e.getMessage());
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.e("AuthorizationManager", "onResponse " + response);
            Log.e("AuthorizationManager", "headers " + response.headers().toString());
            if (response.isSuccessful()) {
                int code = response.code();
                Log.d("AuthorizationManager", "response.code()==" + code);
                if (code == 200) {
                    String body = response.body().string();
                    Log.d("AuthorizationManager", "body length : " + body.length());
                    try {
                        JSONObject json = new JSONObject(body);
                        // A missing code gives an empty string, which fails the "0" check.
                        // Integer.parseInt("") then throws NumberFormatException, which the catch
                        // below reports as code 3.
                        String resCode = json.optString("code");
                        String msg = json.optString("message");
                        if (resCode.equals("0")) {
                            JSONObject dataObj = json.optJSONObject("data");
                            JSONObject tokenObj = dataObj.optJSONObject("TOKEN");
                            // The JWT replaces the in-memory access token but is stored under the
                            // JWT preference, while loadFromPreferences reads the access-token
                            // preference.
                            this.manager.accessToken = tokenObj.optString("value");
                            Log.d("AuthorizationManager", "new token saved");
                            OauthPreferenceUtil.saveJwtToken(OAuthSdk.getContext(), this.manager.accessToken);
                            if (this.listener != null) {
                                this.listener.onSuccess();
                            }
                        } else {
                            if (this.listener != null) {
                                this.listener.onError(Integer.parseInt(resCode), msg);
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        if (this.listener != null) {
                            // Code 3 marks a body that is not valid JSON or has a non-numeric code.
                            this.listener.onError(3, e.getMessage());
                        }
                    }
                }
            } else if (this.listener != null) {
                // An int is added to a String here, so status 401 with message Unauthorized is
                // reported as "401Unauthorized" under code 1.
                this.listener.onError(1, response.code() + response.message());
            }
            // The body was already consumed on the 200 path; close releases the response on the
            // other paths as well.
            response.close();
        }
    }

    /**
     * Parses token responses like refreshToken's inner callback but can be reused by other
     * callers. The creator sets manager, whose saveToken stores the result.
     */
    static class TokenResponseCallback implements Callback {
        TokenListener listener;
        AuthorizationManager manager;

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("AuthorizationManager", e.getMessage());
            if (call.isCanceled()) {
                Log.d("AuthorizationManager", "user cancelled");
            } else {
                if (this.listener != null) {
                    this.listener.onError(1, e.getMessage());
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.d("AuthorizationManager", "onResponse " + response);
            response.headers();
            int code = response.code();
            Log.d("AuthorizationManager", "response.code()==" + code);
            String body = response.body().string();
            Log.d("AuthorizationManager", "body length : " + body.length());
            // Any 2xx status other than 200 falls through without a listener call. Non-2xx
            // statuses pass the status code and body text to onError.
            if (response.isSuccessful()) {
                if (code == 200) {
                    try {
                        JSONObject object = new JSONObject(body);
                        String accessToken = object.optString("access_token");
                        String refreshToken = object.optString("refresh_token");
                        long expiresIn = object.optLong("expires_in");
                        TokenResult result = new TokenResult();
                        result.setAccessToken(accessToken);
                        result.setExpiresIn(expiresIn);
                        result.setRefreshToken(refreshToken);
                        this.manager.saveToken(result);
                        if (this.listener != null) {
                            this.listener.onSuccess(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (this.listener != null) {
                            this.listener.onError(3, e.getMessage());
                        }
                    }
                }
            } else if (this.listener != null) {
                this.listener.onError(code, body);
            }
        }
    }
}
