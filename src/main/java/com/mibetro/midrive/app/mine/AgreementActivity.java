/*
 * Shows an agreement page in a WebView and sends the user's choice to the server. The URL and
 * title come from the intent, or from saved state after recreation, and a locale query parameter
 * is added before each load. The WebView callbacks and the JavaScript bridge drive the UI through
 * UiHandler messages: hiding the progress bar, setting the title, finishing, and opening Wi-Fi
 * settings. When a page finishes without a main-frame error, the title bar gets a deny button.
 * Agreeing sends the agreement version from the app config; confirming a denial sends version 0,
 * clears a local flag and shuts the app down.
 */
package com.mibetro.midrive.app.mine;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import analytics.AppConstants;

import callback.ResponseCallback2;

import app.account.request.AgreementVersionUpdateRequest;

import java.util.Locale;

/**
 * 隐私协议
 */
@Route(group = "app_third", path = "/app_third/agreement", extras = 1)
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AgreementActivity";
    /**
     * These are message codes for UiHandler. MSG_RESERVED has no case there and falls through to
     * default.
     */
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_RESERVED = 2;
    private static final int MSG_FINISH = 3;
    private static final int MSG_JUMP_WIFI_SETTING = 4;
    private static final int MSG_HIDE_PROGRESS = 5;

    /**
     * These keys serve both as intent extras and as saved-state keys, so the same names restore
     * the page after recreation.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAGE_TITLE = "page_initial_title";

    private ProgressBar progressBar;

    private TextView titleText;

    private WebView webView;

    private String url;

    /**
     * The deprecated main-frame error callback sets this flag, and onPageFinished reads it and
     * then clears it, so each load is judged only by its own errors.
     */
    private boolean loadFailed;

    /**
     * The handler is created in onCreate, before initViews installs callbacks that post to it. Its
     * no-argument constructor binds it to the main thread's looper, so its handleMessage may touch
     * views.
     */
    private Handler messageHandler;

    private String pageTitle;

    private View errorPageView;

    /**
     * This is assigned after initViews, but it is read only when the agree button is clicked,
     * which cannot happen before onCreate returns.
     */
    private AppConfigs appConfigs;

    private View buttonContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_privacy);
        messageHandler = new UiHandler();
        // Saved state wins over the intent, so a recreated activity reloads the same page and
        // title.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageTitle = savedInstanceState.getString(EXTRA_PAGE_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageTitle = getIntent().getStringExtra(EXTRA_PAGE_TITLE);
        }
        setTitle(pageTitle);
        initViews();
        appConfigs = AppConfigManager.getInstance().getAppConfigs();
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(appendLocale(url));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, url);
        outState.putString(EXTRA_PAGE_TITLE, pageTitle);
    }

    private String appendLocale(String url) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        // A "?" anywhere in the URL is taken to mean a query already exists, so "&" is used
        // instead of starting a new one.
        if (urlBuilder.toString().contains("?")) {
            urlBuilder.append("&")
                    .append("locale=");
        } else {
            urlBuilder.append("?")
                    .append("locale=");
        }
        Locale locale = getResources().getConfiguration().locale;
        urlBuilder.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getScript())) {
            urlBuilder.append("_")
                    .append(locale.getScript());
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            urlBuilder.append("_")
                    .append(locale.getCountry());
        }
        return urlBuilder.toString();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        titleText = findViewById(R.id.tip);
        buttonContainer = findViewById(R.id.btn_container);
        webView = findViewById(R.id.web_view);
        titleText.setText(getString(R.string.app_new_agreement, getString(R.string.app_name)));
        findViewById(R.id.deny).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);
        // The tip text is set above, but it and the button container both start hidden.
        titleText.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // If a hide is already pending, it is pushed back to 1000 ms so the bar does not
                // vanish while progress is still arriving. For example, progress 40 with a pending
                // hide reschedules the hide and, if the bar is visible, shows 40.
                boolean hasHiddenMsg = messageHandler.hasMessages(MSG_HIDE_PROGRESS);
                if (hasHiddenMsg) {
                    messageHandler.removeMessages(MSG_HIDE_PROGRESS);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000);
                }
                // Negative values are ignored. At 100 or more, any pending hide is replaced: the
                // bar fills to 100 and hides after 200 ms.
                if (newProgress < 0 || newProgress >= 100) {
                    if (newProgress >= 100) {
                        if (hasHiddenMsg) {
                            messageHandler.removeMessages(MSG_HIDE_PROGRESS);
                        }
                        progressBar.setProgress(100);
                        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200);
                    }
                } else {
                    // Progress only advances while the bar is visible, so a bar already hidden by
                    // a queued message is not updated.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                AppLogger.debugTag(TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + loadFailed);
                // This 800 ms hide is a fallback in case no progress callback of 100 arrives. A
                // later progress callback removes and reschedules it.
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800);
                // On failure only the error view is shown. On success the deny button is installed
                // and a script rewrites every target="_blank" link to open in place with a
                // "newtab:" href, which shouldOverrideUrlLoading then intercepts.
                if (loadFailed) {
                    showErrorPageView();
                } else {
                    showDenyDialog();
                    view.loadUrl(
                            "javascript: var allLinks = document.getElementsByTagName('a'); "
                                    + "if (allLinks) {var i;for (i=0; i<allLinks.length; i++) "
                                    + "{var link = allLinks[i];var target = link.getAttribute('target'); "
                                    + "if (target && target == '_blank') {link.setAttribute('target','_self');"
                                    + "link.setAttribute('href','newtab:' + link.href);}}}");
                }
                loadFailed = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is reshown on every page start, including in-page navigation and retries
                // from the error view.
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * webView针对不同的sdk版本回调不同的方法获取错误信息
             */
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23+ the default implementation forwards main-frame errors to the
                // deprecated overload below, so this super call is what sets loadFailed for them.
                super.onReceivedError(view, request, error);

                // Only subresource errors are logged here; main-frame errors are logged and
                // flagged in the deprecated overload.
                if (!request.isForMainFrame() && request.getUrl() != null && error != null) {
                    AppLogger.debugTag(TAG, "onReceivedResourceError = {" +  request.getUrl().toString() + ",errorCode:" + error.getErrorCode() + ",description:" + error.getDescription() + "}");
                }
            }

            /**
             * 发生SSL错误时弹框提示，并取消加载。
             *
             * @param view  显示webview
             * @param handler 响应
             * @param error SSL错误对象
             */
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String message;
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_untrusted);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_DATE_INVALID:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_INVALID:
                    default:
                        message = getString(com.mibetro.midrive.base.R.string.notification_error_ssl_cert_invalid);
                        break;
                }

                // Both confirm and cancel abort the load through handler.cancel().
                AlertDialog.Builder builder = new AlertDialog.Builder(AgreementActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(com.mibetro.midrive.base.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(com.mibetro.midrive.base.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links tagged by the injected script are stripped of the prefix and handed to an
                // external viewer. A missing handler is swallowed, and returning true stops the
                // WebView from loading them. Any other URL returns false and loads in place.
                if (url.startsWith("newtab:")) {
                    // open in new tab
                    Uri uri = Uri.parse(url.replaceFirst("newtab:", ""));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * webView针对不同的sdk版本回调不同的方法获取错误信息
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLogger.debugTag(TAG, "onReceivedMainFrameError = {" + failingUrl + ",errorCode:" + errorCode + ",description:" + description + "}");
                loadFailed = true;
            }
        });

        WebSettings webSettings = webView.getSettings();

        // The cache mode is chosen once, based on connectivity at setup; later connectivity
        // changes do not switch it.
        if (NetworkUtils.isNetworkAvailable()) {
            //有网络时默认加载，否则优先读取本地缓存。
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置javascript是否允许执行js代码，
        webSettings.setJavaScriptEnabled(true);

        //缩放操作
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        //设置此属性，可任意比例缩放。
        webSettings.setUseWideViewPort(true);
        //设置是否在页面加载的时候适合屏幕。
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        //UA
        String originUA = webSettings.getUserAgentString();
        // The app suffix, which starts with a space, is added to the default user agent; if the
        // default is empty, the suffix is used alone.
        webSettings.setUserAgentString(TextUtils.isEmpty(originUA) ? getUserAgentSuffix() : originUA + getUserAgentSuffix());

        webView.addJavascriptInterface(new JsBridge(), "MiDriveAppJs");

        webView.requestFocus();

        errorPageView = findViewById(com.mibetro.midrive.base.R.id.error_page);
        // Tapping the error page retries the original URL with the locale added. The error view is
        // hidden again only by showDenyDialog after a successful finish.
        errorPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(appendLocale(url));
            }
        });
    }

    private void showErrorPageView() {
        errorPageView.setVisibility(View.VISIBLE);
    }

    public String getUserAgentSuffix() {
        return " " + AppConstants.lastValue + "/4.2.1 (all_70mai_intl)";
    }

    @Override
    public void onBackPressedSupport() {
        // Back first walks the WebView history and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClick(View v) {
        // The deny button only calls onAppResume on the application; it sends no request and does
        // not finish this screen.
        if (v.getId() == R.id.deny) {
            BaseApplication.fromContext(this).onAppResume();
        } else if (v.getId() == R.id.agree) {
            // Agreeing sends the current agreement version from the app config. Success hides
            // loading and finishes; failure shows the server message and keeps the screen open.
            showLoading();
            new AgreementVersionUpdateRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int status, String message) {
                    hideLoading();
                    showSnack(message);
                }

                @Override
                public void onResponse(Boolean aBoolean) {
                    hideLoading();
                    finish();
                }
            }).updateAgreementVersion(appConfigs.agreementVersion);
        }
    }

    /**
     * Puts a deny button, 90 dp wide, in the title bar and hides the error view. It runs on every
     * successful page finish, so the button is set again after each load. Confirming in the dialog
     * sends version 0, stores false under "saved.local.agreement", notifies the application,
     * finishes all activities and then kills the process after 500 ms.
     */
    public void showDenyDialog() {
        setNextButton(getString(com.mibetro.midrive.base.R.string.deny), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(AgreementActivity.this);
                dialog.setMessage(getString(R.string.app_agreement_and_privacy_deny));
                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        new AgreementVersionUpdateRequest(AgreementActivity.this, new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int status, String message) {
                                hideLoading();
                                showSnack(message);
                            }

                            @Override
                            public void onResponse(Boolean aBoolean) {
                                hideLoading();
                                hideLoading();
                                SharedPrefsUtil.putDefault(AgreementActivity.this, "saved.local.agreement", Boolean.FALSE);
                                BaseApplication.fromContext(AgreementActivity.this).onAppResume();
                                ActivityManager.getInstance().finishAll();
                                handler.postDelayed(() -> killCurrentProcess(), 500L);
                            }

                            private static void killCurrentProcess() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).updateAgreementVersion(0);
                    }
                });
                dialog.show();
            }
        });
        setTitleRightButtonWidth(DensityUtils.dpToPx(90));
        errorPageView.setVisibility(View.GONE);
    }

    /**
     * Every message is handled on the main thread, so view and activity calls that come from
     * WebView or bridge threads are safe to make here. Wi-Fi settings are opened and then this
     * screen finishes.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_TITLE:
                    setTitle((String) msg.obj);
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_HIDE_PROGRESS:
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_JUMP_WIFI_SETTING:
                    SystemUtils.openWifiSettings(AgreementActivity.this);
                    AgreementActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Page JavaScript calls these methods through the name given to addJavascriptInterface, off
     * the main thread. Each one therefore only posts a message to UiHandler instead of touching
     * the UI directly.
     */
    public class JsBridge {
        public JsBridge() {
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title travels in msg.obj; UiHandler casts it back to String.
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }

        @JavascriptInterface
        public void goBack() {
            messageHandler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            messageHandler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }
    }
}
