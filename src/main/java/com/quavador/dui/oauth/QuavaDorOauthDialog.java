package com.quavador.dui.oauth;

import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * Description: login view
 */

public class QuavaDorOauthDialog extends Dialog  {

    BaseWebView webView;
    private FrameLayout rootLayout;
    /**
     * -1 is MATCH_PARENT, so views fill the parent in both directions.
     */
    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1,-1);

    AuthorizationListener authListener;
    AuthorizeRequest authorizeRequest;
    private RelativeLayout webContainer;
    String userId;
    Handler handler;
    ProgressDialog progressDialog;
    private String authUrl;

    /**
     * Needs rootLayout to exist already. The page starts loading before the WebView is attached to
     * the dialog.
     */
    private void initWebView() {
        webContainer = new RelativeLayout(getContext());
        // Built on the application context rather than on the dialog's own context.
        webView = new BaseWebView(getContext().getApplicationContext());
        webView.setWebViewClient(new MyWebViewClient());
        // Page scripts reach JsToAndroid under the global name auth.
        webView.addJavascriptInterface(new JsToAndroid(),"auth");
        webView.loadUrl(authUrl);
        webView.setLayoutParams(FULL_LAYOUT_PARAMS);
        // Kept invisible until onPageFinished, so a half-loaded page is never shown.
        webView.setVisibility(View.INVISIBLE);
        webContainer.addView(webView);
        rootLayout.addView(webContainer, FULL_LAYOUT_PARAMS);
    }

    @Override
    public void dismiss() {
        // Hides the dialog, then tears down the WebView. This is also reached from onReceivedError
        // and after a successful authorization. webContainer is null before onCreate.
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
        progressDialog = new ProgressDialog(getContext(),
                ProgressDialog.THEME_HOLO_DARK);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("页面加载中...");

        // A window feature must be requested before content is added, so this comes before
        // addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootLayout = new FrameLayout(getContext());

        initWebView();
        addContentView(rootLayout, FULL_LAYOUT_PARAMS);
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning false lets the WebView load every URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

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
            // Shown on every page start and dismissed again in onPageFinished.
            progressDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("QuavaDorOauthDialog", "onReceivedError: " + description);
            // Any load error goes to authListener and closes the dialog, so authListener must be
            // set before the page loads.
            authListener.onError(description);
            dismiss();
        }
    }

    /**
     * Object exposed to page JavaScript as auth.
     */
    class JsToAndroid {

    }

    /**
     * Posts to handler, so it can be called from okhttp callback threads. handler must be non-null
     * by then.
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

    protected QuavaDorOauthDialog() {
        super(null);
    }
}
