/*
 * Shows a web page in a WebView host screen registered at the route "/dashcam/webview". launch
 * packs the URL and initial title into a bundle and navigates there. onCreate sets both fields
 * from saved state or the intent before the base class starts, and the base class then reads them
 * through getBaseUrl and getDefaultTitle. The WebView reference captured in onWebViewReady lets
 * saved state record the page currently shown.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.RouterUtils;

@Route(path = "/dashcam/webview")
public class WebViewActivity extends BaseWebViewActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String URL_EXTRA = "url";
    public static final String PAGE_INITIAL_TITLE_EXTRA = "page_initial_title";

    private WebView webView;

    /**
     * The bundle keys match the extras read by onCreate and by the router injection.
     */
    public static void launch(Context context, String url, String pageInitialTitle) {
        Bundle b = new Bundle();
        b.putString(URL_EXTRA, url);
        b.putString(PAGE_INITIAL_TITLE_EXTRA, pageInitialTitle);
        RouterUtils.navigate("/dashcam/webview", context, b);
    }

    @Autowired(name = URL_EXTRA)
    public String url;

    @Autowired(name = PAGE_INITIAL_TITLE_EXTRA)
    public String pageInitialTitle;

    @Override
    public String getUserAgentSuffix() {
        String userAgent = "";
        try {
            PackageInfo pm = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Produces a suffix such as " pkg/1.0 ()" from the app's own package name and version
            // name; if the lookup throws, the suffix is an empty string.
            userAgent = " " + pm.packageName + "/" + pm.versionName + " ()";
        } catch (Exception e) {
            Logger2.debugTag(TAG, "UA --Exception");
        }
        return userAgent;
    }

    @Override
    public String getBaseUrl() {
        if (TextUtils.isEmpty(url)) {
            // Falls back to the intent extra when the field is null or empty.
            url = getIntent().getStringExtra(URL_EXTRA);
        }
        return url;
    }

    @Override
    public String getDefaultTitle() {
        return pageInitialTitle;
    }

    @Override
    public void onWebViewReady(WebView view) {
        super.onWebViewReady(view);
        this.webView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is checked first so that a recreated screen reloads the page it last showed;
        // both fields are set before super.onCreate runs.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_EXTRA);
            pageInitialTitle = savedInstanceState.getString(PAGE_INITIAL_TITLE_EXTRA);
        } else {
            url = getIntent().getStringExtra(URL_EXTRA);
            pageInitialTitle = getIntent().getStringExtra(PAGE_INITIAL_TITLE_EXTRA);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page currently loaded, not the initial URL, so that navigation inside the
        // page survives recreation.
        outState.putString(URL_EXTRA, webView.getUrl());
        outState.putString(PAGE_INITIAL_TITLE_EXTRA, pageInitialTitle);
    }
}
