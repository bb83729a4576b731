/*
 * Opens a web page in a screen built on BaseWebViewActivity, taking the address and the first
 * title from launch extras. start packs both values into an Intent. onCreate reads them back from
 * a saved Bundle when there is one, or else from that Intent, and only then hands on to the base
 * class. onWebViewReady keeps the WebView so that onSaveInstanceState can store the page it
 * currently shows.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

/**
 * webview
 *
 */
public class WebViewActivity extends BaseWebViewActivity {

    public static final String TAG = "WebViewActivity";
    public static final String KEY_URL = "url";
    public static final String KEY_PAGE_INITIAL_TITLE = "page_initial_title";

    private String url;
    private String pageInitialTitle;

    private WebView webView;

    public static void start(Context context, String url, String pageInitialTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_PAGE_INITIAL_TITLE, pageInitialTitle);
        context.startActivity(intent);
    }

    @Override
    public String getUserAgentSuffix() {
        return " com.mibetro.powerstation/3.0.11 ()";
    }

    @Override
    public String getBaseUrl() {
        // An empty url, such as a null restored from a Bundle, falls back to the launch extra, and
        // the result is cached for later calls.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(KEY_URL);
        }
        return url;
    }

    @Override
    public String getDefaultTitle() {
        return pageInitialTitle;
    }

    @Override
    public void onWebViewReady(WebView webView) {
        super.onWebViewReady(webView);
        this.webView = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are set before super.onCreate so they are already filled if the base class reads
        // them while it is being created.
        if (null != savedInstanceState) {
            url = savedInstanceState.getString(KEY_URL);
            pageInitialTitle = savedInstanceState.getString(KEY_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(KEY_URL);
            pageInitialTitle = getIntent().getStringExtra(KEY_PAGE_INITIAL_TITLE);
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's current address rather than the starting one, so a recreated screen
        // reopens the page last shown; webView is the one handed over in onWebViewReady.
        outState.putString(KEY_URL, webView.getUrl());
        outState.putString(KEY_PAGE_INITIAL_TITLE, pageInitialTitle);
    }

}
