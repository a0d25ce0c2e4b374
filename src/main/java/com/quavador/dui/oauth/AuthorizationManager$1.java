package com.quavador.dui.oauth;

import android.util.Log;

import com.quavador.dui.oauth.utils.OauthPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a jwt refresh. On code 0 it replaces the in-memory accessToken with data.TOKEN.value and
 * persists it as the jwt token.
 */
class AuthorizationManager$1 implements Callback {
    RefreshJwtTokenListener listener;
    AuthorizationManager manager;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("AuthorizationManager", e.getMessage());
        // Cancellation is only logged. Network failures report code 1.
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
            // Other statuses in this branch call neither listener method, and the body is never
            // read.
            if (code == 200) {
                String body = response.body().string();
                Log.d("AuthorizationManager", "body length : " + body.length());
                try {
                    JSONObject json = new JSONObject(body);
                    String resCode = json.optString("code");
                    String msg = json.optString("message");
                    // A missing code gives an empty string and takes the error branch.
                    if (resCode.equals("0")) {
                        JSONObject dataObj = json.optJSONObject("data");
                        // data and TOKEN must be present, since optJSONObject returns null
                        // otherwise.
                        JSONObject tokenObj = dataObj.optJSONObject("TOKEN");
                        this.manager.accessToken = tokenObj.optString("value");
                        Log.d("AuthorizationManager", "new token saved");
                        OauthPreferenceUtil.saveJwtToken(OAuthSdk.getContext(), this.manager.accessToken);
                        if (this.listener != null) {
                            this.listener.onSuccess();
                        }
                    } else {
                        if (this.listener != null) {
                            // parseInt throws NumberFormatException for a non-numeric code,
                            // including an empty one.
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
            // Status and message are joined with no separator. For example, 401 and Unauthorized
            // give 401Unauthorized.
            this.listener.onError(1, response.code() + response.message());
        }
        response.close();
    }
}
