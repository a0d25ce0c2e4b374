package com.quavador.dui.oauth.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The login page's WebView: JavaScript and DOM storage on, as the page's "auth" bridge needs.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
