/*
 * Shows a web page whose address and toolbar title come from the intent extras "url" and "title";
 * with no title the toolbar is blank.
 */
package com.draralin.record.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralin.record.R;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;

/**
 * Shows a web page: intent extras "url" and "title".
 */
public class Ac_WebView extends BaseActivity {
    WebView webView;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_web_view;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        initToolbar(new ToolBarOptions(title == null ? "" : title));
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
