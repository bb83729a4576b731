/*
 * Shows a web page from the URL passed in the intent inside the shared base web screen, and keeps
 * the URL and initial title across recreation. onCreate reads both before the base onCreate runs,
 * and getBaseUrl and getDefaultTitle hand them to the base class.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {
    public static final String TAG = "WebViewActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    private WebView webView;
    private String url;
    private String pageInitialTitle;

    @Override
    public String getUserAgentSuffix() {
        return " tirepressure/3.0.6 ()";
    }

    @Override
    public String getBaseUrl() {
        // Falls back to the intent extra if the field is still empty when the base class asks.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_URL);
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
        // Saved state wins over the intent, so a recreated screen reopens the page last shown.
        if (null != savedInstanceState) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageInitialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageInitialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's current URL, not the starting one.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
    }
}
