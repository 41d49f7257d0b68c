/*
 * Displays an ad's web page in a title-less window: onCreate installs a plain WebViewClient, turns
 * JavaScript on and loads the URL the launching intent passed in.
 */
package com.soldanix.itracktouge.advertising;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldanix.itracktouge_car.R;

/**
 * Shows the web page of an ad. It expects the intent extra "url"; back closes it.
 */
public class AdvertisingWebActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advertising_web);

        mWebView = (WebView) findViewById(R.id.webview);
        // Links on the page open inside this WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The extras are read without a check, so the caller must always pass a bundle that holds
        // "url".
        String url = getIntent().getExtras().getString("url");
        mWebView.loadUrl(url);
    }
}
