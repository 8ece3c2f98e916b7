package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrovik.ads.internal.Log;

/**
 * Opens the signed jump page of a clicked campaign. A link that leaves the web (market:, intent:)
 * goes to the app that handles it, and the screen closes.
 */
public class WebViewActivity extends Activity {

    public WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
                finish();
                return true;
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getDataString());
    }
}
