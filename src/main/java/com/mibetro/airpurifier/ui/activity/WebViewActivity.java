/*
 * Web page screen that supplies the base web-view activity with its start URL, initial title and a
 * user-agent suffix. The URL and title come from the intent on first launch and from saved state
 * after recreation, where the saved URL is the page the web view was showing rather than the
 * original extra.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String TAG2 = "WebViewActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";

    private String url;
    private String pageInitialTitle;

    private WebView webView;

    @Override
    public String getUserAgentSuffix() {
        return " airpurifier/3.0.7 (" + ")";
    }

    @Override
    public String getBaseUrl() {
        // Falls back to the intent extra when the field is null or empty, so an empty saved URL
        // still yields the launch URL.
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
        // The fields are filled before super.onCreate runs, so getBaseUrl and getDefaultTitle
        // already have values while it runs.
        if (savedInstanceState != null) {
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
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
    }
}
