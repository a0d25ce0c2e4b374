/*
 * Shows the authorization web page in a full-screen WebView inside a dialog. A progress dialog
 * covers each page load until the page finishes. The static callback classes are enqueued
 * elsewhere with this dialog set in their field. Login results store the user id, JWT and remember
 * token and then load the authorization page. The authorize result is read from a 302 Location
 * header and passed to AuthorizationListener before the dialog closes. Errors appear as a toast
 * inside the page through a javascript: URL, and all view work is posted to handler because OkHttp
 * calls back on worker threads.
 */
package com.quavador.dui.oauth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavador.dui.oauth.webview.BaseWebView;

import org.json.JSONObject;

import android.text.TextUtils;
import com.quavador.dui.oauth.utils.CommonUtil;
import com.quavador.dui.oauth.utils.OauthPreferenceUtil;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import org.json.JSONException;

/**
 * Description: login view
 */

public class QuavaDorOauthDialog extends Dialog  {

    /**
     * Created from the application context in initWebView and destroyed in dismiss.
     */
    BaseWebView webView;
    private FrameLayout rootLayout;
    /**
     * -1 is MATCH_PARENT, so the layout fills the parent in both directions.
     */
    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1,-1);

    /**
     * Called without a null check on page errors and on successful authorization, so it must be
     * set before the dialog is shown.
     */
    AuthorizationListener authListener;
    /**
     * Its getUrl value is the prefix a redirect Location must start with before its query is
     * parsed.
     */
    AuthorizeRequest authorizeRequest;
    private RelativeLayout webContainer;
    String userId;
    /**
     * Every callback posts its view work here, so it must be assigned before any request is
     * enqueued.
     */
    Handler handler;
    ProgressDialog progressDialog;
    private String authUrl;

    /**
     * Needs rootLayout and progressDialog to exist first: loading authUrl starts onPageStarted,
     * which shows the progress dialog. The view stays invisible until onPageFinished, and page
     * scripts can reach JsToAndroid under the name auth.
     */
    private void initWebView() {
        webContainer = new RelativeLayout(getContext());
        webView = new BaseWebView(getContext().getApplicationContext());
        webView.setWebViewClient(new MyWebViewClient());
        webView.addJavascriptInterface(new JsToAndroid(),"auth");
        webView.loadUrl(authUrl);
        webView.setLayoutParams(FULL_LAYOUT_PARAMS);
        webView.setVisibility(View.INVISIBLE);
        webContainer.addView(webView);
        rootLayout.addView(webContainer, FULL_LAYOUT_PARAMS);
    }

    @Override
    public void dismiss() {
        // Once the dialog is closed, the WebView is detached from its container and then
        // destroyed, so it cannot be shown again.
        super.dismiss();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        webContainer.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("QuavaDorOauthDialog","123" + Thread.currentThread());
        // Created before initWebView because the first page load already calls show on it.
        progressDialog = new ProgressDialog(getContext(),
                ProgressDialog.THEME_HOLO_DARK);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("页面加载中...");

        // Android requires window features to be requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootLayout = new FrameLayout(getContext());

        initWebView();
        addContentView(rootLayout, FULL_LAYOUT_PARAMS);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every navigation itself, including redirects.
            return false;
        }
        /**
         * 页面加载完成
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the page finishes, the progress dialog goes away, the background turns
            // transparent and the WebView is revealed.
            progressDialog.dismiss();
            rootLayout.setBackgroundColor(0x00000000);
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * 页面开始加载
         *
         * @param view
         * @param url
         * @param favicon
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("QuavaDorOauthDialog", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("QuavaDorOauthDialog", "onReceivedError: " + description);
            // This signature is reported for main-page load failures. The description goes to the
            // listener and the dialog closes.
            authListener.onError(description);
            dismiss();
        }
    }

    class JsToAndroid {

    }

    /**
     * Posted to handler because it is called from OkHttp threads. It closes any progress dialog,
     * then runs toast in the page with the message. For example, the message x becomes
     * javascript:toast("x").
     */
    final void showError(String errorMsg){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // the message is quoted as a JS string literal so it cannot break out of the call
                String url = "javascript:toast(%error)";
                url = url.replace("%error",JSONObject.quote(errorMsg));
                webView.loadUrl(url);
            }
        });
    }

    protected QuavaDorOauthDialog(Context context) {
        super(context);
    }

    /**
     * Meant to be posted to handler before a login request. It switches the progress text to the
     * logging-in message and shows the dialog only if it is hidden.
     */
    static class ShowLoggingInProgressTask implements Runnable {
        QuavaDorOauthDialog dialog;

        @Override
        public void run() {
            dialog.progressDialog.setMessage("登录中...");
            if (!dialog.progressDialog.isShowing()) {
                dialog.progressDialog.show();
            }
        }
    }

    /**
     * The creator sets dialog. A 200 body with code "0" holds data with userId, TOKEN.value and
     * Rmem-auth.value; every other outcome ends in showError.
     */
    static class LoginResponseCallback implements Callback {
        QuavaDorOauthDialog dialog;

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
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
            String result = response.body().string();
            Log.d("QuavaDorOauthDialog", "body length : " + result.length());
            if (code == 200) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A body without code defaults to "-1", which takes the failure branch and
                    // shows message, or an empty text.
                    String resCode = json.optString("code", "-1");

                    String msg = json.optString("message", "");
                    if (resCode.equals("0")) {
                        // optString also returns a nested object as its JSON text, so data parses
                        // whether it arrives as an object or as a JSON string. A missing data
                        // gives an empty string, which throws JSONException and shows the
                        // parse-error toast.
                        String data = json.optString("data", "");
                        JSONObject obj = new JSONObject(data);
                        dialog.userId = obj.optString("userId");
                        OauthPreferenceUtil.saveUserId(OAuthSdk.getContext(), dialog.userId);
                        JSONObject tokenObj = obj.optJSONObject("TOKEN");
                        String token = tokenObj.optString("value");
                        Log.d("QuavaDorOauthDialog", "jwt token saved");
                        OauthPreferenceUtil.saveJwtToken(OAuthSdk.getContext(), token);
                        JSONObject remObj = obj.optJSONObject("Rmem-auth");
                        String remem = remObj.optString("value");
                        Log.d("QuavaDorOauthDialog", "remem value saved");
                        OauthPreferenceUtil.saveRememberToken(OAuthSdk.getContext(), remem);

                        // WebView calls must happen on the UI thread, so loading the authorization
                        // page is posted to handler rather than run on this OkHttp thread.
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
                // Any status other than 200 gets the same network-error toast, without the status
                // code.
                dialog.showError("网络错误，请重试");
            }
        }
    }

    /**
     * Same as ShowLoggingInProgressTask, but with the authorizing message.
     */
    static class ShowAuthorizingProgressTask implements Runnable {
        QuavaDorOauthDialog dialog;

        @Override
        public void run() {
            dialog.progressDialog.setMessage("授权中...");
            if (!dialog.progressDialog.isShowing()) {
                dialog.progressDialog.show();
            }
        }
    }

    /**
     * Relies on the shared client not following redirects, so the 302 carrying the result reaches
     * this callback. The creator sets openId and dialog, and openId is copied into the result.
     */
    static class AuthorizeResponseCallback implements Callback {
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
            // Only a 302 is handled; any other status, 200 included, shows the network-error
            // toast.
            if (code == 302) {
                String location = headers.get("Location");
                Log.d("QuavaDorOauthDialog", "location : " + location);

                // A Location that does not start with the request URL is ignored, with no toast
                // and no listener call.
                if (location.startsWith(dialog.authorizeRequest.getUrl())) {
                    // Removing the prefix and "?" leaves only the query string, which
                    // parseUrlParams turns into a Bundle read for error, code and state.
                    String replaceUrl = location.replace(dialog.authorizeRequest.getUrl() + "?", "");
                    Bundle bundle = CommonUtil.parseUrlParams(replaceUrl);
                    if (bundle != null && !bundle.isEmpty()) {
                        if (bundle.containsKey("error")) {
                            String error = bundle.getString("error");
                            Log.e("QuavaDorOauthDialog", "error:" + error);
                            String description = null;
                            if (bundle.containsKey("error_description")) {
                                description = bundle.getString("error_description");
                                Log.e("QuavaDorOauthDialog", "error_description:" + description);
                            }

                            // The anonymous Runnable below can capture only effectively final
                            // locals, and description is reassigned above, so this copy is needed.
                            String error_description = description;
                            dialog.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("QuavaDorOauthDialog", "thread : " + Thread.currentThread());
                                    if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
                                        dialog.progressDialog.dismiss();
                                    }
                                    // Shows error_description when present and not empty;
                                    // otherwise it falls back to the bare error value.
                                    if (!TextUtils.isEmpty(error_description) && dialog.webView != null) {
                                        dialog.webView.loadUrl("javascript:toast(" + JSONObject.quote(error_description) + ")");
                                    } else if (dialog.webView != null) {
                                        dialog.webView.loadUrl("javascript:toast(" + JSONObject.quote(error) + ")");
                                    }
                                }
                            });
                            // Returning here keeps an error redirect from also reporting success.
                            return;
                        }

                        String authorizationCode = bundle.getString("code");
                        String state = bundle.getString("state");
                        AuthorizationResult result = new AuthorizationResult();
                        result.setAuthCode(authorizationCode);
                        result.setState(state);
                        result.setOpenId(openId);
                        // onSuccess runs on the OkHttp thread, before the dismissal is posted.
                        dialog.authListener.onSuccess(result);
                        dialog.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.progressDialog != null) {
                                    dialog.progressDialog.dismiss();
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // A null or empty Bundle only logs: no listener call and no dismissal.
                        Log.d("QuavaDorOauthDialog", "empty value");
                    }
                }
            } else {
                dialog.showError("网络错误，请重试");
            }
        }
    }
}
