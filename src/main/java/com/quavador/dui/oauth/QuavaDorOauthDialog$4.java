package com.quavador.dui.oauth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.dui.oauth.utils.CommonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Handles the authorize call. It expects a 302 whose Location points back to the request URL and
 * carries either code and state or an error.
 */
class QuavaDorOauthDialog$4 implements Callback {
    String openId;
    QuavaDorOauthDialog dialog;

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        Log.e("QuavaDorOauthDialog", e.getMessage());
        if (call.isCanceled()) {
            Log.d("QuavaDorOauthDialog", "user cancelled");
        } else {
            dialog.showError("网络错误，请重试");
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("QuavaDorOauthDialog", "onResponse " + response);
        Headers headers = response.headers();
        int code = response.code();
        Log.d("QuavaDorOauthDialog", "response.code()==" + code);
        String body = response.body().string();
        Log.d("QuavaDorOauthDialog", "body : " + body);
        // Only a redirect counts. Any other status, including 200, shows the network error.
        if (code == 302) {
            // Location must be present. A redirect to any URL other than the request URL is
            // ignored without feedback.
            String location = headers.get("Location");
            Log.d("QuavaDorOauthDialog", "location : " + location);

            if (location.startsWith(dialog.authorizeRequest.getUrl())) {
                // Strips the URL and its question mark, leaving the query. For example,
                // url?code=ab&state=x gives code=ab&state=x.
                String replaceUrl = location.replace(dialog.authorizeRequest.getUrl() + "?", "");
                Bundle bundle = CommonUtil.parseUrlParams(replaceUrl);
                if (bundle != null && !bundle.isEmpty()) {
                    // An error parameter takes precedence over code. The page toasts
                    // error_description if present, otherwise the error itself.
                    if (bundle.containsKey("error")) {
                        String error = bundle.getString("error");
                        Log.e("QuavaDorOauthDialog", "error:" + error);
                        String description = null;
                        if (bundle.containsKey("error_description")) {
                            description = bundle.getString("error_description");
                            Log.e("QuavaDorOauthDialog", "error_description:" + description);
                        }

                        // Copied into a local that is never reassigned, so the posted Runnable can
                        // capture it.
                        String error_description = description;
                        dialog.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("QuavaDorOauthDialog", "thread : " + Thread.currentThread());
                                if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
                                    dialog.progressDialog.dismiss();
                                }
                                if (!TextUtils.isEmpty(error_description) && dialog.webView != null) {
                                    dialog.webView.loadUrl("javascript:toast(" + JSONObject.quote(error_description) + ")");
                                } else if (dialog.webView != null) {
                                    dialog.webView.loadUrl("javascript:toast(" + JSONObject.quote(error) + ")");
                                }
                            }
                        });
                        return;
                    }

                    String authorizationCode = bundle.getString("code");
                    String state = bundle.getString("state");
                    AuthorizationResult result = new AuthorizationResult();
                    result.setAuthCode(authorizationCode);
                    result.setState(state);
                    // openId comes from this callback's field, not from the redirect.
                    result.setOpenId(openId);
                    // onSuccess runs on the okhttp thread, before the dialog closes on the
                    // handler's thread.
                    dialog.authListener.onSuccess(result);
                    dialog.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.progressDialog != null) {
                                dialog.progressDialog.dismiss();
                            }
                            // dismiss also destroys the WebView.
                            dialog.dismiss();
                        }
                    });
                } else {
                    // A redirect without parameters leaves the dialog open with no feedback.
                    Log.d("QuavaDorOauthDialog", "empty value");
                }
            }
        } else {
            dialog.showError("网络错误，请重试");
        }
    }
}
