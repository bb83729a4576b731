/*
 * Hosts a WebView that loads a subclass-supplied base URL with a user_lang query parameter, and
 * handles the loading dialog, error page, titles, fullscreen video, file picking, geolocation and
 * SSL errors around it. onCreate picks the layout, creates the main-thread MessageHandler, wires
 * views and clients in initViews, then starts the first load. WebView callbacks write shared
 * state, mainly isErrorPage and isPortrait, and post messages to MessageHandler. MessageHandler
 * sets titles, reloads and hides the loading dialog, but only while the activity is still alive. A
 * file request from the page waits in filePathCallback until onActivityResult or a permission
 * denial answers it.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.KeyboardResizer;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 内置webview组件
 * 子类通过getUserAgentSuffix()方法实现UA追加
 */
public abstract class BaseWebViewActivity extends BaseProjectActivity {
    private final static String TAG = BaseWebViewActivity.class.getSimpleName();

    /**
     * Message codes handled by MessageHandler: set the activity title from msg.obj, reload through
     * loadUrlWithLanguage, and hide the loading dialog.
     */
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_RELOAD = 2;
    private static final int MSG_HIDE_ERROR = 3;
    /**
     * Request code that routes picker results back to onActivityResult; every picker started here
     * uses it.
     */
    private static final int REQUEST_FILE_CHOOSER = 10000;

    private WebView webView;
    private View errorPageView;
    private TextView errorMsgView;
    private ImageView errorIconView;
    /**
     * Set by the main-frame error callback during a load, then read and cleared in onPageFinished,
     * so it only describes the load that just finished.
     */
    private boolean isErrorPage;

    private FrameLayout videoContainer;
    private Handler messageHandler;
    /**
     * Kept from onShowCustomView and told the view is hidden whenever fullscreen video is torn
     * down by back press, onHideCustomView or showErrorPage.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Holds the single pending file request from the page. It is answered once and then cleared,
     * and a new request first answers any older one with null.
     */
    private ValueCallback filePathCallback;
    private ConstraintLayout topBar;
    private View.OnScrollChangeListener scrollChangeListener;
    private TextView titleView;
    private ImageView moreButton;

    /**
     * Obtained from RouterUtils in initViews; getLanguageCode falls back to the resource locale
     * when it is null.
     */
    IConfigProvide configProvider;
    /**
     * False while a custom fullscreen view is shown in landscape; onBackPressedSupport and
     * showErrorPage check it to restore the normal layout first.
     */
    private boolean isPortrait = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout inflates the WebView, so that the WebView draws the whole
        // document rather than only the visible part.
        WebView.enableSlowWholeDocumentDraw();

        // Immersive mode uses the raw layout and the in-layout top bar, which initViews shows
        // later; otherwise the base activity's title and back icon are used.
        if (isImmersiveTopBar()) {
            setContentViewRaw(R.layout.activity_base_webview);
        } else {
            setContentView(R.layout.activity_base_webview);
            setReturnIcon(R.drawable.ic_nav_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon walks the page history first and closes the activity only when
                    // there is nothing left to go back to.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
            setTitle(getDefaultTitle());
        }

        KeyboardResizer.assist(this);
        // The handler must exist before initViews because the WebView callbacks post to it, and
        // initViews must run before loading because loadUrlWithLanguage uses webView.
        messageHandler = new MessageHandler();
        initViews();
        loadUrlWithLanguage();
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Dropping pending messages stops a delayed reload or dialog hide from running on a
            // destroyed activity.
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        webView.destroy();
    }

    /**
     * 返回默认标题
     */
    public abstract String getDefaultTitle();

    /**
     * 返回webview是否沉浸式显示(webview需要适配状态栏)
     */
    public boolean isImmersiveTopBar() {
        return false;
    }

    /**
     * 返回当前显示的网页链接
     */
    public String getCurrentUrl() {
        // The URL is read on the handler's thread, the thread that created it in onCreate, while
        // the caller blocks on the latch until the read has run. If the wait is interrupted, the
        // holder may still be empty and null is returned.
        final UrlHolder holder = new UrlHolder();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    holder.url = webView.getUrl();
                }
                countDownLatch.countDown();
            }
        });
        //webview的url方法在主线程执行，这里等待其返回
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return holder.url;
    }

    private static class UrlHolder {
        /**
         * volatile so the value written on the handler's thread is visible to the waiting caller.
         */
        volatile String url;
    }

    /**
     * 返回url使用的语言代码,优先使用IConfigProvide配置的语言
     */
    protected String getLanguageCode() {
        Locale defaultLocale = getResources().getConfiguration().locale;
        AppLogger.debugTag(TAG, "===> origin locale：" + defaultLocale.toString());
        Locale locale = configProvider != null ? configProvider.getLocale() : defaultLocale;
        // A null locale can only come from the config provider; in that case the system default
        // language is returned without any of the replacements below.
        if (locale == null) {
            locale = Locale.getDefault();
            return locale.getLanguage();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String script = locale.getScript();
        AppLogger.debugTag(TAG, "getLanguage country:" + country + "  language:" + language + "  script:" + script + "  locale:" + locale.toString());
        // A language found as a key in this map is returned as its mapped value instead of the
        // locale's own code.
        Map<String, String> languageReplace = MapFactory.mapOf("fil", "tl", "in", "id");
        if (languageReplace.containsKey(language)) {
            return languageReplace.get(language);
        }
        // Chinese is reduced to zh or tw. The script wins when it is Hans or Hant; otherwise the
        // country decides. So zh_Hant_HK gives tw, zh_TW gives tw and zh_CN gives zh.
        if ("zh".equalsIgnoreCase(language)) {
            if (!TextUtils.isEmpty(script)) {
                if ("Hans".equals(script)) {
                    return "zh";
                } else if ("Hant".equals(script)) {
                    return "tw";
                }
            }
            return "tw".equalsIgnoreCase(country) ? "tw" : "zh";
        } else {
            // For any other language the locale's language code is used, e.g. en_US gives en.
            return languageReplace.get(language) != null ? languageReplace.get(language) : language;
        }
    }

    public void showWebView() {
        // Called from onPageFinished when the load had no main-frame error.
        webView.setVisibility(View.VISIBLE);
        errorPageView.setVisibility(View.GONE);
    }

    public void setFullScreenUiFlags() {
        // Adds the hide-navigation and sticky-immersive flags to the current system UI flags
        // without clearing the others; clearFullScreenUiFlags removes exactly these two.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 加载不同语言的url，根据用户设置
     */
    public void loadUrlWithLanguage() {
        // Nothing loads while the subclass has no base URL.
        if (TextUtils.isEmpty(getBaseUrl())) {
            return;
        }

        // Without network the error page is shown straight away, and tapping it schedules a reload
        // after 500 ms.
        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorPage(v -> onRetryClicked(v));
            return;
        }
        // This dialog is hidden by MSG_HIDE_ERROR, which onPageFinished posts 500 ms after each
        // page finishes.
        showLoadingDialog();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl());
        if (urlBuilder.toString().contains("?")) {
            urlBuilder.append("&user_lang=");
        } else {
            urlBuilder.append("?user_lang=");
        }
        urlBuilder.append(getLanguageCode());
        webView.loadUrl(urlBuilder.toString());
    }

    /**
     * Hook called at the end of initViews, after all settings and clients are in place and before
     * the first load.
     */
    public void onWebViewReady(WebView webView) {

    }

    /**
     * Backs shouldOverrideUrlLoading; returning false lets the WebView load the URL itself.
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        // Writes to the layout's own title view used with the top bar, unlike MSG_SET_TITLE, which
        // calls setTitle.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseResult turns the picker result into a Uri array, or null on cancel. The pending
        // callback receives it once and is cleared even if delivery throws; in that case a
        // cant_open snack is shown.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);

            if (filePathCallback != null) {
                try {
                    filePathCallback.onReceiveValue(results);
                } catch (Exception ex) {
                    showSnack(getString(R.string.cant_open));
                }
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // While fullscreen video is showing, back leaves landscape, tells the page its custom view
        // is hidden and brings the WebView back in place of the video container, instead of
        // navigating.
        if (!isPortrait) {
            exitFullScreen();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        } else {
            // In portrait, back goes through the page history first and reaches the base behavior
            // only on the first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressedSupport();
            }
        }
    }

    public void enterFullScreen() {
        //强制为横屏
        isPortrait = false;
        // isPortrait is cleared first so that back presses and the error page know fullscreen must
        // be undone.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        //设置全面屏全屏
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations; exitFullScreen clears both.
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setFullScreenUiFlags();
        hideTitleContainer();
    }

    public void exitFullScreen() {
        // Reverses enterFullScreen step by step and forces portrait rather than restoring any
        // earlier orientation.
        isPortrait = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        //设置全面屏非全屏
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        clearFullScreenUiFlags();
        showTitleContainer();
    }

    private void initViews() {
        // Looks up the views and sets up the top bar fade, the chrome and page clients and the
        // WebView settings, then hands the WebView to onWebViewReady.
        configProvider = RouterUtils.getService(IConfigProvide.class);
        webView = (WebView) findViewById(R.id.web_view);
        errorPageView = findViewById(R.id.error_page);
        errorMsgView = (TextView) findViewById(R.id.error_msg);
        errorIconView = (ImageView) findViewById(R.id.error_icon);

        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);
        titleView = (TextView) findViewById(R.id.tvTitle);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        topBar = (ConstraintLayout) findViewById(R.id.topBar);
        // Only the immersive layout shows the top bar, which ImmersionBar fits below the status
        // bar.
        if (isImmersiveTopBar()) {
            topBar.setVisibility(View.VISIBLE);
            ImmersionBar.setTitleBar(this, topBar);
        }
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                // The top bar fades in as the page scrolls over its height. With a 66 px status
                // bar and 44 dp equal to 132 px, a scrollY of 99 gives offset 0.5, which is about
                // half alpha. Any scroll of 198 px or more is fully opaque.
                if (topBar.getVisibility() == View.VISIBLE) {
                    float offset = (float) scrollY
                            / (StatusBarUtil.getStatusBarHeight(v.getContext()) + DensityUtils.dpToPx(44));
                    topBar.setBackgroundColor(blendAlpha(offset, Color.WHITE));
                    titleView.setTextColor(blendAlpha(offset, Color.BLACK));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                AppLogger.debugTag(TAG, "onReceivedTitle =" + title);
                // Titles go through the handler, so they are dropped once the activity is
                // finishing.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
            }

            @Override
            public void onCloseWindow(WebView window) {
                AppLogger.debugTag(TAG, "onCloseWindow");
                // A page request to close its window closes the whole activity.
                finish();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video replaces the WebView. The page's custom view is moved into
                // videoContainer, and its callback is kept for hiding it later.
                enterFullScreen();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                customViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                exitFullScreen();
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                webView.setVisibility(View.VISIBLE);
                videoContainer.removeAllViews();
                videoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }

            // For Android 5.0
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Double check that we don't have any existing callbacks
                if (filePathCallback != null) {
                    // Only one chooser request can be pending, so an older one is answered with
                    // null and the page is not left waiting on it.
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = callback;
                // With exactly one non-empty accept type, image/ or video/ go straight to the
                // matching media picker once the storage permission is granted, and a denial
                // answers the page with null. Anything else, e.g. two types or application/pdf,
                // opens the three-option dialog.
                String[] acceptTypes = params.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length == 1 && !TextUtils.isEmpty(acceptTypes[0])) {
                    String acceptType = acceptTypes[0].trim().toLowerCase();
                    if (acceptType.startsWith("image/")) {
                        requestPermissions(new callback.ActionCallback() {
                            @Override
                            public void run() throws Exception {
                                startPickImage();
                            }
                        }, () -> cancelFileChooser(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Returning true tells the WebView that the callback will be answered
                        // later.
                        return true;
                    } else if (acceptType.startsWith("video/")) {
                        requestPermissions(new callback.ActionCallback() {
                            @Override
                            public void run() throws Exception {
                                startPickVideo();
                            }
                        }, () -> cancelFileChooser(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return true;
                    }
                }
                showChooserDialog(params);
                return true;
            }

            // openFileChooser for Android 3.0+
            public void openFileChooser(ValueCallback callback, String acceptType) {

                // Double check that we don't have any existing callbacks
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = callback;
                // Not annotated as an override; when called, the accept type goes straight to a
                // generic GET_CONTENT picker.
                startContentPicker(acceptType);
            }

            // The capture argument is ignored.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                openFileChooser(callback, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the debug log, and returning true stops the
                // WebView's own default handling of the message.
                String msg = "consoleMessage :::" + consoleMessage.message() + " " + consoleMessage.lineNumber() + " " + consoleMessage.sourceId();
                AppLogger.debugTag(TAG, msg);
                return true;
            }

            // The page's location request is granted only after both location permissions are
            // granted. invoke is called with retain false, so the answer is not remembered for the
            // origin.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                AppLogger.debugTag(TAG, " onGeolocationPermissionsShowPrompt origin " + origin);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                androidx.core.content.PermissionChecker.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                final String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermissions(new callback.ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        callback.invoke(origin, true, false);
                    }
                }, new callback.ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        callback.invoke(origin, false, false);
                    }
                }, permission);
            }

            /**
             * 判断js界面弹出的alert  返回false是正常弹出alert 返回true是不弹出alert
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts become a snack instead of a dialog. Cancelling the result lets the page's
                // script continue, and returning true suppresses the WebView dialog.
                if (!TextUtils.isEmpty(message)) {
                    showSnack(message);
                }
                result.cancel();
                return true;
            }

            /**
             * 类同JsAlert，返回true是confirm弹出框会不显示，返回false是正常显示confirm弹出框,
             * 如果返回false，需要调用 result.confirm();或者result.cancel();
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt are only logged and then left to the default handling.
                AppLogger.errorTag(TAG, "onJsConfirm "+message);
                return super.onJsConfirm(view, url, message, result);
            }

            /**
             * 类同JsAlert，返回true是prompt弹出框会不显示，
             * 返回false是正常显示prompt弹出框，如果返回false,需要调用  result.confirm();或者result.cancel();
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                AppLogger.errorTag(TAG, "onJsPrompt "+message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.debugTag(TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + isErrorPage);
                // The loading dialog is hidden 500 ms after every finished page, whether or not
                // the load succeeded.
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_ERROR, 500);
                // isErrorPage was set by a main-frame error during this load. Tapping the error
                // page reloads after 500 ms, and the flag is cleared below so the next load starts
                // clean.
                if (isErrorPage) {
                    showErrorPage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
                            hideErrorIcon();
                        }
                    });
                } else {
                    showWebView();
                    // Titles that are empty or start with http, such as a bare URL, are not used
                    // as the activity title.
                    if (!TextUtils.isEmpty(webView.getTitle()) && !webView.getTitle().startsWith("http")) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SET_TITLE, 0, 0, webView.getTitle()));
                    }
                }
                isErrorPage = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The framework's default implementation forwards main-frame errors to the older
                // overload below, which sets isErrorPage; this override itself only logs
                // subresource failures.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame() && request.getUrl() != null && error != null) {
                    AppLogger.debugTag(TAG, "onReceivedResourceError = {"
                            + request.getUrl().toString() + ",errorCode:" + error.getErrorCode()
                            + ",description:" + error.getDescription() + "" + "}");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLogger.debugTag(TAG, "onReceivedMainFrameError = {" + failingUrl + ",errorCode:" + errorCode + ",description:" + description + "}");
                // Read in onPageFinished, which still runs after a failed main-frame load.
                isErrorPage = true;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslHandler, SslError sslError) {
                // The load is cancelled before anything else, so the certificate error is never
                // proceeded past; the dialog only explains why.
                sslHandler.cancel();

                // Starts with the generic invalid-certificate message, which stays for any primary
                // error not listed below.
                String message = getString(R.string.notification_error_ssl_cert_invalid);
                switch (sslError.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        message = getString(R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_INVALID:
                        message = getString(R.string.notification_error_ssl_cert_invalid);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = getString(R.string.notification_error_ssl_untrusted);
                        break;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        WebSettings settings = webView.getSettings();
        // Cache mode is chosen once, here. With no network at setup, the WebView uses cached
        // content, even stale, before trying the network.
        if (NetworkUtils.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // The suffix is appended with no separator added, so any leading space must come from
        // getUserAgentSuffix itself.
        String originUserAgent = settings.getUserAgentString();
        originUserAgent = TextUtils.isEmpty(originUserAgent) ? getUserAgentSuffix() : originUserAgent + getUserAgentSuffix();
        settings.setUserAgentString(originUserAgent);
        onWebViewReady(webView);
        webView.requestFocus();
        // Remote debugging of page content follows the application's debug flag.
        WebView.setWebContentsDebuggingEnabled(BaseApplication.debugFlag);
        // Drops any objects registered under these names, so page script cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRetryClicked(View view) {
        // The reload is delayed by 500 ms, and the error icon and message are hidden meanwhile.
        // MessageHandler then shows the loading dialog if online and calls loadUrlWithLanguage.
        messageHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
        hideErrorIcon();
    }

    private void showChooserDialog(WebChromeClient.FileChooserParams params) {
        // Option order must match the positions ChooserItemListener handles: 0 picture, 1 video, 2
        // the page's own file intent.
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.select_picture));
        options.add(getString(R.string.select_video));
        options.add(getString(R.string.select_file));
        SelectDialog dialog = new SelectDialog(this);
        dialog.setOptions(options);
        dialog.setItemListener(new ChooserItemListener(params));
        dialog.show();
    }

    private void startContentPicker(String accept) {
        // Generic openable-content picker used by the legacy chooser path; if starting it throws,
        // a cant_open snack is shown instead.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(accept);
        try {
            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    private void startChooserIntent(WebChromeClient.FileChooserParams params) {
        try {
            // createIntent builds a picker from the page's own accept types and options.
            startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    private void cancelFileChooser() {
        // Answers the page with null so its file input is released; used when the storage
        // permission is denied.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void startPickImage() {
        // Picks from the external image store; the result reaches onActivityResult under
        // REQUEST_FILE_CHOOSER.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    private void startPickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");

        Intent chooserIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }


    /**
     * 隐藏加载框,页面已结束时不处理
     */
    @Override
    public void hideLoadingDialog() {
        // After finishing or destruction nothing is hidden, and any exception from the base
        // implementation is ignored.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            super.hideLoadingDialog();
        } catch (Exception e) {// 忽略异常
        }
    }

    public void hideErrorIcon() {
        // INVISIBLE rather than GONE, so the error page keeps its layout while the reload is
        // pending.
        errorIconView.setVisibility(View.INVISIBLE);
        errorMsgView.setVisibility(View.INVISIBLE);
    }


    public void showErrorPage(View.OnClickListener listener) {
        // A fullscreen video is torn down first, the same way as on back press, so the error page
        // appears in portrait.
        if (!isPortrait) {
            exitFullScreen();
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }
        webView.setVisibility(View.GONE);
        errorPageView.setVisibility(View.VISIBLE);
        errorIconView.setVisibility(View.VISIBLE);
        errorMsgView.setVisibility(View.VISIBLE);
        // A tap anywhere on the error page runs the listener; both callers pass one that schedules
        // MSG_RELOAD after 500 ms.
        errorPageView.setOnClickListener(listener);
    }

    public void setMoreButton(@DrawableRes int iconResId, View.OnClickListener clickListener) {
        // Shows the top bar's extra button with the given icon and click action.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(iconResId);
        moreButton.setOnClickListener(clickListener);
    }

    public void clearFullScreenUiFlags() {
        // Removes only the two flags set by setFullScreenUiFlags and leaves the other system UI
        // flags as they were.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are ignored, including
            // delayed reloads and title updates.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_TITLE:
                    setTitle((String) msg.obj);
                    break;
                case MSG_RELOAD:
                    // loadUrlWithLanguage then shows the dialog again when online, or the error
                    // page when offline.
                    if (NetworkUtils.isNetworkAvailable()) {
                        showLoadingDialog();
                    }
                    loadUrlWithLanguage();
                    break;
                case MSG_HIDE_ERROR:
                    hideLoadingDialog();
                    break;
            }
        }
    }

    /**
     * 返回基础URL，loadUrlWithLanguage会拼接语言参数
     * 当前显示的网页链接请通过getCurrentUrl()获取
     */
    public abstract String getBaseUrl();

    /**
     * webview 的userAgent 后缀
     */
    public abstract String getUserAgentSuffix();

    /**
     * Maps the chooser dialog's positions to pickers, each behind the storage permission; a denial
     * answers the page with null.
     */
    private class ChooserItemListener implements SelectDialog.ItemSelectListener {

        final WebChromeClient.FileChooserParams params;

        ChooserItemListener(WebChromeClient.FileChooserParams params) {
            this.params = params;
        }

        @Override
        public void onItemSelected(int position) {
            if (position == 0) {
                requestPermissions(new callback.ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        startPickImage();
                    }
                }, () -> cancelFileChooser(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (position == 1) {
                requestPermissions(new callback.ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        startPickVideo();
                    }
                }, () -> cancelFileChooser(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (position == 2) {
                requestPermissions(new callback.ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        startChooserIntent(params);
                    }
                }, () -> cancelFileChooser(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public static int blendAlpha(float alpha, int color) {
        // Scales alpha 0..1 to 0..255, clamped, and puts it in the top byte over the color's RGB.
        // With white, 0.5 gives 127 and 0x7FFFFFFF, 1.5 gives 255 and opaque white, and a negative
        // value gives full transparency.
        int alphaCompat = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (alphaCompat << 24) + (color & 0x00ffffff);
    }
}
