package com.quavador.dui.oauth;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses access_token, refresh_token and expires_in from a 200 body and stores them through
 * saveToken.
 */
class AuthorizationManager$2 implements Callback {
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
        // Read before the status check so that the error branch can pass the body on.
        String body = response.body().string();
        Log.d("AuthorizationManager", "body length : " + body.length());
        if (response.isSuccessful()) {
            // Other statuses in this branch reach neither listener method.
            if (code == 200) {
                try {
                    JSONObject object = new JSONObject(body);
                    String accessToken = object.optString("access_token");
                    String refreshToken = object.optString("refresh_token");
                    // Given in seconds, and 0 when absent.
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
                        // Code 3 marks a body that is not valid JSON.
                        this.listener.onError(3, e.getMessage());
                    }
                }
            }
        } else if (this.listener != null) {
            // The HTTP status and the raw body go to the listener.
            this.listener.onError(code, body);
        }
    }
}
