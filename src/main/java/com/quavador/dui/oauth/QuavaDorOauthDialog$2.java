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
 * Handles the login response. On code 0 it stores the userId, jwt token and remember token, then
 * loads the auth page.
 */
class QuavaDorOauthDialog$2 implements Callback {
    QuavaDorOauthDialog dialog;

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // A cancelled call is only logged, and the user sees no error.
        if (call.isCanceled()) {
            Log.d("QuavaDorOauthDialog", "user cancelled");
        } else {
            dialog.showError("网络错误，请重试");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("QuavaDorOauthDialog", "onResponse " + response);
        response.headers();
        int code = response.code();
        Log.d("QuavaDorOauthDialog", "response.code()==" + code);
        // string() consumes the body, so it is read only once, here.
        String result = response.body().string();
        Log.d("QuavaDorOauthDialog", "body length : " + result.length());
        if (code == 200) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing code defaults to -1 and takes the error path with message, which is
                // empty when absent.
                String resCode = json.optString("code", "-1");

                String msg = json.optString("message", "");
                if (resCode.equals("0")) {
                    // optString returns the text of data whether it arrived as a string or as an
                    // object, and that text is parsed again.
                    String data = json.optString("data", "");
                    JSONObject obj = new JSONObject(data);
                    dialog.userId = obj.optString("userId");
                    OauthPreferenceUtil.saveUserId(OAuthSdk.getContext(), dialog.userId);
                    // The response must hold TOKEN and Rmem-auth objects. optJSONObject returns
                    // null when one is absent.
                    JSONObject tokenObj = obj.optJSONObject("TOKEN");
                    String token = tokenObj.optString("value");
                    Log.d("QuavaDorOauthDialog", "jwt token saved");
                    OauthPreferenceUtil.saveJwtToken(OAuthSdk.getContext(), token);
                    JSONObject remObj = obj.optJSONObject("Rmem-auth");
                    String remem = remObj.optString("value");
                    Log.d("QuavaDorOauthDialog", "remem value saved");
                    OauthPreferenceUtil.saveRememberToken(OAuthSdk.getContext(), remem);

                    // WebView calls go through handler because this callback runs on an okhttp
                    // thread.
                    dialog.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.webView.loadUrl(OAuthConstants.AUTH_URL);
                        }
                    });
                } else {
                    dialog.showError(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog.showError("json解析出错");
            }
        } else {
            // Every non-200 status shows the same network error.
            dialog.showError("网络错误，请重试");
        }
    }
}
