/*
 * Hosts an H5 page in a WebView and exposes two JavaScript bridges whose calls mostly post
 * messages to the activity handler. handleCustomMessage then does the UI, payment, sharing, image
 * and proxy work on the main thread. On first creation, resolvePageUrl can hold back loading
 * through loadBlocked until an async lookup (SIM cards, banner, advert page or exchanged web
 * token) yields the final address and calls loadUrlWithLanguage. Picked or captured photos are
 * copied to one temp file, downsampled by ImageCompressTask and returned to the page as a data
 * URI. Share requests build their thumbnails on background tasks or through the image loader.
 */
package com.mibetro.midrive.app.browser;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.PayResult;
import com.mibetro.midrive.app.model.PaymentToMidrive;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.model.SimCardInfo;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.app.model.WebViewCookie;
import com.mibetro.midrive.app.model.WebViewShareData;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.ShareDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageLoadService;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.service.helper.HttpProxyHelper;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.BitmapUtil;
import com.mibetro.midrive.base.utils.DataUriUtil;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.UriUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import callback.ResponseCallback2;
import callback.ShareCallback;
import app.account.request.AccessTokenService;
import app.account.request.AdvertPageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();


    //启动H5页面
    public static final String EXTRA_URL = "url";
    /**
     * These extra keys are also the keys of the saved-instance bundle, so onCreate reads the same
     * names whether it starts from the intent or from restored state.
     */
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    //流量查询页面使用
    public static final String EXTRA_TRAFFIC_SIM_DEVICE_ID = "traffic_query_sim_deviceid";
    public static final String EXTRA_TRAFFIC_IMSI = "traffic_query_imsi";
    //网络诊断使用的设备
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_COOKIE_LIST = "cookie_list";
    public static final String EXTRA_ACCESS_TOKEN_FOR_WEB_COOKIE = "access_token_for_web_cookie";

    /**
     * Request codes that tell the camera result apart from the gallery result in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_CAPTURE_PHOTO = 2;

    /**
     * Message codes handled by handleCustomMessage. Bridge methods run on a WebView background
     * thread, so they post one of these codes instead of touching views or starting activities
     * themselves.
     */
    private static final int MSG_SET_TITLE2 = 1;
    private static final int MSG_CLOSE_PAGE = 2;
    private static final int MSG_SELECT_IMAGE_TARGET = 3;
    private static final int MSG_OPEN_WIFI_SETTINGS = 4;
    //H5 通过 requestCode 选择图片
    private static final int MSG_SELECT_IMAGE_REQUEST = 5;
    //代理H5的HTTP请求
    private static final int MSG_HTTP_PROXY = 6;
    //WEBVIEW标题和按钮暗黑模式和高亮模式切换
    private static final int MSG_LIGHT_MODE = 7;
    private static final int MSG_SHOW_SHARE_BUTTON = 8;
    private static final int MSG_HIDE_SHARE_BUTTON = 9;
    private static final int MSG_SHARE = 10;

    private static final int MSG_LOGIN_EXPIRED = 11;

    private static final int MSG_APP_UPGRADE = 12;

    //H5 调起支付宝和微信支付
    private static final int MSG_PAY_TO_MIDRIVE = 13;
    private static final int MSG_ALIPAY_RESULT = 14;
    private static final int MSG_WX_MINI_PROGRAM = 15;
    private static final int MSG_NET_DIAGNOSIS = 16;
    private static final int MSG_PROXY_REQUEST = 17;
    private static final int MSG_HELP_BUTTON = 18;

    private static final int MSG_OPEN_BROWSER = 19;


    /**
     * Every capture or pick overwrites this one cache file, and ImageCompressTask deletes it once
     * the page has been answered.
     */
    public static final String AUTH_VERIFY_TMP_FILE_NAME = "auth_verify_tmp.jpg";
    /**
     * Set by takePhoto. It is saved in onSaveInstanceState so the output path survives if the
     * activity is recreated while the camera app is in front.
     */
    private File cameraFile;



    /**
     * The camera app must write into a content URI owned by this app. Read and write access is
     * therefore granted to every package that can handle the capture intent, and the read flag is
     * also added to the intent itself.
     */
    private void grantIntentPermissions(Uri photoUri, Intent cameraIntent) {
        List<String> pkgs = queryIntentPackages(this, cameraIntent);
        for (String pkg : pkgs) {
            grantUriPermission(pkg, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 查询拍照所需要包含的包名
     *
     * @param intent  拍照请求的intent，需包含输出路径
     */
    private List<String> queryIntentPackages(Context context, Intent intent) {
        // 查询满足 相机Intent的Activity
        PackageManager pm = context.getPackageManager();
        // MATCH_ALL lists every activity that matches the intent, not only those in the default
        // category, so no possible camera handler is left without the grant.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        List<String> pkgs = new ArrayList<String>();
        for (ResolveInfo resInfo : resInfoList) {
            pkgs.add(resInfo.activityInfo.packageName);
        }
        return pkgs;
    }

    /**
     * Static entry points in the same class let ShareImageListener and ShareBitmapTask reach the
     * private shareWebWithAppIcon and shareWeb methods.
     */
    static void dispatchShareWebDefault(WebViewActivity activity, int platform, String url, String title, String description) {
        activity.shareWebWithAppIcon(platform, url, title, description);
    }

    static void dispatchShareWeb(WebViewActivity activity, int platform, String url, String title, String description, byte[] thumbData) {
        activity.shareWeb(platform, url, title, description, thumbData);
    }


    private String pageInitialTitle;
    /**
     * Final page address. It starts as the intent extra, may be replaced by resolvePageUrl or
     * onSimCardResult, and getBaseUrl returns it.
     */
    private String pageUrl;
    private String trafficSimDeviceId;
    private PlatformDevice device;

    private WebView webView;

    private HttpProxyHelper proxyHelper;

    private ISnsManager shareManager;
    private ImageLoadService imageLoader;

    /**
     * imageTarget is set by the android_callback bridge and imageRequestCode by the MiDriveAppJs
     * bridge. Neither is cleared here, and ImageCompressTask checks imageTarget first.
     */
    private String imageTarget , imageRequestCode;

    private String imsi;
    /**
     * While true, loadUrlWithLanguage does nothing. resolvePageUrl sets it for a non-empty URL and
     * clears it once the address to load is known.
     */
    private boolean loadBlocked;

    //标题栏是否为高亮模式
    private boolean titleBarLightMode = true;

    /**
     * Obtained in onCreate. The payment and mini program branches return early when it is null.
     */
    private ISnsManager payManager;

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so only
     * broadcasts sent inside this process reach it. A success broadcast calls the page's
     * paySuccess; cancel and fail broadcasts only show a snack.
     */
    private final BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.success")) {
                //通知页面支付成功
                webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.cancel")) {
                showSnack(getString(R.string.wx_pay_cancel));
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.fail")) {
                showSnack(getString(R.string.wx_pay_fail));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored activity skips resolvePageUrl, so loadBlocked stays false. pageUrl is then
        // the address the WebView was showing when state was saved, not the original extra.
        if(savedInstanceState != null){
            pageInitialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
            pageUrl = savedInstanceState.getString(EXTRA_URL);
            trafficSimDeviceId = savedInstanceState.getString(EXTRA_TRAFFIC_SIM_DEVICE_ID);
            imsi = savedInstanceState.getString(EXTRA_TRAFFIC_IMSI);
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) {
                cameraFile = new File(cameraPath);
            }
        }else{
            pageInitialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
            pageUrl = getIntent().getStringExtra(EXTRA_URL);
            trafficSimDeviceId = getIntent().getStringExtra(EXTRA_TRAFFIC_SIM_DEVICE_ID);
            imsi = getIntent().getStringExtra(EXTRA_TRAFFIC_IMSI);
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);

            // Runs before super.onCreate, so pageUrl and loadBlocked are already set when the base
            // class starts. An empty URL leaves loading unblocked.
            resolvePageUrl(pageUrl);

        }

        super.onCreate(savedInstanceState);

        payManager = BaseApplication.fromContext(this).getSnsManager();
        proxyHelper = new HttpProxyHelper(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.success");
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.fail");
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.cancel");
        // The filter lists the three pay actions that wxPayReceiver distinguishes.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's current address rather than the original extra, so a restore reopens
        // the page the user was on. webView must already have been set by onWebViewReady.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
        outState.putString(EXTRA_TRAFFIC_SIM_DEVICE_ID, trafficSimDeviceId);
        outState.putString(EXTRA_TRAFFIC_IMSI, imsi);
        if(device != null){
            outState.putParcelable(EXTRA_DEVICE, device);
        }
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }

    }

    /**
     * Builds a suffix of the form " pkg/1.0 ()" from the package name and version name. If the
     * package lookup fails it returns an empty string, leaving the user agent unchanged.
     */
    @Override
    public String getUserAgentSuffix() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.packageName + "/" + pInfo.versionName;
            return " "+versionName+" ("+")";
        } catch (Exception e) {
            AppLogger.debugTag(TAG, "UA --Exception");
            return "";
        }
    }

    /**
     * 将Bitmap格式压缩成JPEG，逐步降低质量直到不超过500KB
     */
    public ByteArrayOutputStream compressBitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            baos = new ByteArrayOutputStream();
            try {
                // Starts at quality 100. Size is measured in whole KB by integer division, so up
                // to 500 KB plus 1023 bytes still counts as 500 and passes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                int option = 100;
                // Each pass rewrites the stream at 5 points lower quality. For example, 800 KB at
                // 100 tries 95, 90 and so on until the result is at most 500 KB. At quality 0 the
                // loop stops whatever the size.
                while (baos.toByteArray().length / 1024 > 500 && option > 0) {
                    baos.reset();
                    option -= 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
                    AppLogger.debug(" options = " + option);
                    AppLogger.debug(" fileSize = " + baos.toByteArray().length / 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Closing a ByteArrayOutputStream has no effect, so the stream returned below is
                // still readable.
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                // The input bitmap is recycled even when compression throws, so callers must not
                // draw or reuse it afterwards.
                bitmap.recycle();
            } catch (Exception e) {
            }
        }
        // If compress threw, this returns whatever bytes were written before the failure, which
        // may be none.
        return baos;
    }

    @Override
    public String getBaseUrl() {
        return pageUrl;
    }

    /**
     * Builds a javascript: call, e.g. evaluateJs("f", "a\"b", null) gives
     * javascript:f("a\"b","null"). Each argument is stringified and JSON-quoted, so quotes and
     * newlines cannot break the call. A null argument arrives as the string "null".
     * evaluateJavascript must be called on the main thread, and the callback ignores the result.
     */
    public void evaluateJs(String function, String... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(function).append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(JSONObject.quote(String.valueOf(params[i])));
            }
        }
        sb.append(")");
        webView.evaluateJavascript(sb.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The base class handles its own message codes first; codes it does not know fall through
        // to the branches below.
        super.handleCustomMessage(msg);
        if (msg.what == MSG_SET_TITLE2) {
            setTitle((String) msg.obj);
        } else if (msg.what == MSG_CLOSE_PAGE) {
            finish();
        } else if (msg.what == MSG_OPEN_WIFI_SETTINGS) {
            SystemUtils.openWifiSettings(this);
            finish();
        } else if(msg.what == MSG_SELECT_IMAGE_TARGET){
            // This comes from android_callback.selectImageFile. The chosen image is later returned
            // through setAuditImgBase64Val with this target.
            imageTarget = (String)msg.obj;
            AppLogger.debug("WebViewActivity.SELECT_IMAGE_FILE --- " +  imageTarget);
            showImageSourceDialog();
        }else if(msg.what == MSG_SELECT_IMAGE_REQUEST){
            // This comes from MiDriveAppJs.selectImageFile. The image is returned through
            // window.BridgeApi.setAuditImgBase64Val keyed by this code.
            imageRequestCode = (String)msg.obj;
            AppLogger.debug("WebViewActivity.SELECT_IMAGE_FILE --- " +  imageRequestCode);
            showImageSourceDialog();
        }else if(msg.what == MSG_HTTP_PROXY){
            AppLogger.debug("WebviewHttpProxy");
            try {
                AppLogger.debugTag("WebviewHttpProxy","request::" + msg.obj);
                // If parsing or the request setup throws, the error is only printed and the page
                // never receives HttpProxyCallback for this request.
                ProxyRequest request = JSON.parseObject((String)msg.obj, ProxyRequest.class);
                proxyHelper.request(request.url,
                        request.requestBody,
                        request.headers,
                        new HttpProxyHelper.ProxyCallback() {
                            @Override
                            public void onResponse(ProxyResponse resp) {
                                AppLogger.debugTag("WebviewHttpProxy","requestCode:" + request.requestCode + " response::" + JSON.toJSONString(resp));
                                // The page matches the reply by requestCode; the headers are sent
                                // as a JSON string followed by the raw body.
                                evaluateJs("window.BridgeApi.HttpProxyCallback",
                                        request.requestCode,
                                        JSON.toJSONString(resp.getHead()),
                                        resp.getResponseBody());
                            }
                        });
            } catch (Exception e){
                e.printStackTrace();
            }

        }else if(msg.what == MSG_LIGHT_MODE){
            // arg1 equal to 1 selects light mode and any other value dark mode. arg2 carries the
            // colour already parsed by setTitleBarLightMode2.
            titleBarLightMode = msg.arg1==1?true:false;
            setRecordState(titleBarLightMode, msg.arg2);
        }else if(msg.what == MSG_SHOW_SHARE_BUTTON){
            final String shareUrl = (String)msg.obj;
            // The icon is chosen from titleBarLightMode at the moment the button is shown. A later
            // mode change does not swap it until the button is shown again.
            setMoreIcon(titleBarLightMode?com.mibetro.midrive.base.R.drawable.ic_home_share:com.mibetro.midrive.base.R.drawable.ic_home_share_light, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps inside ClickGuard's window are dropped, so only one share
                    // dialog opens.
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    showShareDialog(shareUrl);
                }
            });
        }else if(msg.what == MSG_HIDE_SHARE_BUTTON){
            hideMore();
        }else if(msg.what == MSG_SHARE) {
            final String content = (String)msg.obj;
            showShareDialog(content);
        }
        else if(msg.what == MSG_LOGIN_EXPIRED){
            LoginManager2.getInstance().handleLoginExpired();
        } else if(msg.what == MSG_APP_UPGRADE){
            try {
                // Implicit action with no package. If nothing resolves it, the exception is
                // swallowed and the tap does nothing.
                Intent i = new Intent("android.intent.action.app.upgrade");
                startActivity(i);
            } catch (Exception ignored){

            }
        }
        else if(msg.what == MSG_PAY_TO_MIDRIVE){
            PaymentToMidrive paymentToMidrive = (PaymentToMidrive)msg.obj;
            AppLogger.debug("WebViewActivity.MESSAGE_PAY_TO_MIDRIVE --- " +  paymentToMidrive.toString());
            if(payManager == null){
                return;
            }
            // Type 2 first requires isWXInstalled and then fetches pay parameters; type 1 creates
            // an order. Any other type does nothing. The progress dialog shown here is hidden in
            // the matching result or error callback.
            if (paymentToMidrive.getPaymentType() == 2) {
                if (!payManager.isWXInstalled(this)) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(com.mibetro.midrive.base.R.string.wx_not_install));
                    dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                    dialog.show();
                    return;
                }
                showProgressDialog();
                addDisposable(MiDriveApi.getWechatPayRequest(paymentToMidrive.getOrderId())
                        .subscribe(this::onWeChatPayResult, this::onWeChatPayError));
            } else if (paymentToMidrive.getPaymentType() == 1) {
                showProgressDialog();
                addDisposable(MiDriveApi.createPayOrder(paymentToMidrive.getOrderId()).subscribe(this::onAlipayResult,
                        this::onAlipayError));
            }
        }else if (msg.what == MSG_ALIPAY_RESULT){
            // msg.obj is the result map that comes back for MSG_ALIPAY_RESULT, the code passed to
            // payToAlipay in onAlipayResult. Only the status is checked; other statuses are
            // ignored without any message.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为"9000"表示支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                //支付成功
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //通知页面支付成功
                        webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
                    }
                }, 500);
            }
        }else if (msg.what == MSG_WX_MINI_PROGRAM){
            if(payManager == null){
                return;
            }
            // The mini program jump has the same install check as the type 2 payment, and the
            // bridge content goes to goWXMiniProgram unchanged.
            if (!payManager.isWXInstalled(this)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessage(getString(com.mibetro.midrive.base.R.string.wx_not_install));
                dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                dialog.show();
                return;
            }
            payManager.goWXMiniProgram(this, 0, (String) msg.obj);
        } else if (msg.what == MSG_NET_DIAGNOSIS) {
            // Picks the platform plugin whose getPlugin equals the device's. If several match, the
            // last one iterated wins. Without a device or a match, only a log line is written.
            IPlatformPlugin plugin = null;
            if (device != null) {
                for (IPlatformPlugin p : BaseApplication.fromContext(this).getPlatformPlugins().values()) {
                    if (p.getPlugin().equals(device.getPlugin())) {
                        plugin = p;
                    }
                }
            }
            if (plugin != null) {
                plugin.netDiagnosis(device.getDeviceId());
            } else {
                AppLogger.debugTag(TAG, "net diagnosis not find device!");
            }

        } else if (msg.what == MSG_PROXY_REQUEST) {
            showProgressDialog();
            // The bridge payload arrives URI-encoded and is decoded before JSON parsing;
            // onProxyResult encodes its reply the same way.
            final ProxyRequest request = JsonUtils.fromJson(Uri.decode((String)msg.obj), ProxyRequest.class);
            addDisposable(MiDriveApi.postDataForResult(request.data).compose(RxSchedulers.ioMainTransformer())
                    .subscribe(p -> onProxyResult(request, p), this::onProxyError));
        } else if (msg.what == MSG_HELP_BUTTON) {
            final String helpUrl = (String)msg.obj;

            // The tap opens a new WebViewActivity for helpUrl. An empty URL, from missing or
            // unparsable JSON in showHelpButton, still shows the icon but makes the tap do
            // nothing.
            setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_nav_points, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.isEmpty(helpUrl)) {
                        return;
                    }
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_URL, helpUrl);
                    startActivity(intent);
                }
            });

        } else if (msg.what == MSG_OPEN_BROWSER) {
            String url = (String)msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            // The BROWSABLE category limits the match to activities that accept links. An
            // unparsable URL or a missing handler is only logged.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try{
                startActivity(intent);
            }catch (Exception e){
                AppLogger.debug("===> open browser error " + e.getMessage());
            }
        }
    }

    @Override
    public String getDefaultTitle() {
        return pageInitialTitle;
    }

    @Override
    public void loadUrlWithLanguage() {
        // This is the gate that loadBlocked controls. Each branch of resolvePageUrl clears the
        // flag before calling this again once the final address is known.
        if (!loadBlocked) {
            super.loadUrlWithLanguage();
        }
    }

    @Override
    public void onWebViewReady(WebView view) {
        // evaluateJs, captureWebView and onSaveInstanceState all use webView, so they depend on
        // this callback having run.
        webView = view;
        registerJsBridges();
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Custom-scheme links are handed to any app through ACTION_VIEW. true is returned even
        // when no app opens them, so the WebView never tries to load such a URL itself.
        if (UriUtils.isCustomScheme(url)) {
            try {
                // 无法直接从WebView打开其它协议，尝试用ACTION_VIEW去跳
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    /** True if the address is on the configured server host, where the app's own pages are. */
    public static boolean isAppPage(String url) {
        return url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AppConfigManager.getInstance().getHost()).getHost());
    }

    private void registerJsBridges() {
        // Pages reach these objects as window.MiDriveAppJs and window.android_callback; every
        // @JavascriptInterface method runs on the WebView's bridge thread.
        webView.addJavascriptInterface(new MiDriveAppJsBridge(), "MiDriveAppJs");
        webView.addJavascriptInterface(new CallbackJsBridge(), "android_callback");
    }

    /**
     * Second bridge with a target-based selectImageFile. Its result is delivered as
     * setAuditImgBase64Val(dataUri, target), the reverse argument order of the request-code path.
     */
    private class CallbackJsBridge {

        @JavascriptInterface
        public void closeWindow() {
            handler.sendEmptyMessage(MSG_CLOSE_PAGE);
        }

        @JavascriptInterface
        public void selectImageFile(String target) {
            AppLogger.debug(" selectImageFile target = " + target);
            Message msg = handler.obtainMessage();
            msg.what = MSG_SELECT_IMAGE_TARGET;
            msg.obj = target;
            handler.sendMessage(msg);
        }
    }

    public class MiDriveAppJsBridge {
        @JavascriptInterface
        public int setTitleBarLightMode(int enable, String color) {
            // The int form only stringifies enable; all parsing and validation happen in
            // setTitleBarLightMode2.
            return setTitleBarLightMode2(String.valueOf(enable), color);
        }

        @JavascriptInterface
        public int setTitleBarLightMode2(String enable, String color) {
            AppLogger.debug("===> setTitleBarLightMode2 " + enable + " " + color);

            // Returns 1 only when the message was posted. An empty colour, a colour
            // Color.parseColor rejects, or an enable that is not an integer returns 0, and the
            // title bar is left unchanged.
            if(TextUtils.isEmpty(color)){
                return 0;
            }

            try {
                int c = Color.parseColor(color);
                Message msg = handler.obtainMessage();
                msg.what = MSG_LIGHT_MODE;
                msg.arg1 = Integer.parseInt(enable);
                msg.arg2 = c;
                handler.sendMessage(msg);
                return 1;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @JavascriptInterface
        public String getAppType() {
            // Returns JSON with type, module and channel. If a put throws, the fields added so far
            // are still returned.
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", BaseApplication.fromContext(WebViewActivity.this).getChannelCategory());
                obj.put("module", BaseApplication.fromContext(WebViewActivity.this).getChannelType());
                obj.put("channel", BaseApplication.fromContext(WebViewActivity.this).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void jumpAppVersion() {
            handler.sendEmptyMessage(MSG_APP_UPGRADE);
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MSG_OPEN_WIFI_SETTINGS);
        }

        @JavascriptInterface
        public void isEnableChoiceSim(int enable) {
            // Only logs the value; nothing else in this activity reads it.
            AppLogger.debug(" isEnableChoiceSim = " + enable);
        }

        @JavascriptInterface
        public void loginExpired() {
            handler.sendEmptyMessage(MSG_LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public String getUserToken() {
            // Only a page of the app's own host gets the user's token
            if (!isAppPage(getCurrentUrl())) {
                return null;
            }
            // The check runs on every call, so the token is returned only while the current page
            // passes isAppPage.
            return BaseApplication.fromContext(WebViewActivity.this).getUserToken().getToken();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // host is always present. country appears only when a saved region parses, and email
            // only when an account user with an email exists.
            DBAccountUser du = DataManager.getInstance(BaseApplication.getAppContext()).getAccountUser();
            Map<String, String> map = new HashMap<>();
            String countryCode = getRegionCountryCode(WebViewActivity.this);
            if (countryCode != null) {
                map.put("country", countryCode);
            }
            map.put("host", AppConfigManager.getInstance().getHost());
            if (du != null && du.getEmail() != null) {
                map.put("email", du.getEmail());
            }
            AppLogger.debug("getUserInfo = " + JsonUtils.toJson(map));
            return JsonUtils.toJson(map);
        }

        @JavascriptInterface
        public String getImsi() {
            // This is the IMSI from the intent or restored state, or the one filled in from the
            // first SIM card by onSimCardResult.
            return imsi;
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title string travels in obj; both int arguments are unused zeros.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE2, 0, 0, title));
        }

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MSG_CLOSE_PAGE);
        }

        @JavascriptInterface
        public void hideShareButton() {
            handler.sendEmptyMessage(MSG_HIDE_SHARE_BUTTON);
        }

        @JavascriptInterface
        public void paymentToMidrive(String params) {
            AppLogger.debug(" paymentToMidrive = " + params);
            // Parsing happens here on the bridge thread, before anything is posted; the handler
            // receives the parsed object.
            PaymentToMidrive paymentToMidrive = JSON.parseObject(params, PaymentToMidrive.class);
            Message msg = handler.obtainMessage();
            msg.what = MSG_PAY_TO_MIDRIVE;
            msg.obj = paymentToMidrive;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void selectImageFile(String requestCode) {
            AppLogger.debug(" selectImageFile requestCode = " + requestCode);
            Message msg = handler.obtainMessage();
            msg.what = MSG_SELECT_IMAGE_REQUEST;
            msg.obj = requestCode;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public int performHttpRequest(String params) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_HTTP_PROXY;
            msg.obj = params;
            handler.sendMessage(msg);
            // Returns 1 as soon as the message is queued. The actual reply arrives later through
            // window.BridgeApi.HttpProxyCallback.
            return 1;
        }

        @JavascriptInterface
        public void proxyRequest(String params) {
            AppLogger.debug("proxyRequest start");
            Message msg = handler.obtainMessage();
            msg.what = MSG_PROXY_REQUEST;
            msg.obj = params;
            // The reply comes back through window.BridgeApi.<operateId> from onProxyResult. A
            // failed request only hides the progress dialog.
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void netDiagnosis() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_NET_DIAGNOSIS;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public int setLayerType(final int layerType) {
            // The layer type is applied on the main thread, where view calls must happen, so 1 is
            // returned before the change takes effect.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(webView != null) {
                        webView.setLayerType(layerType, null);
                    }
                }
            });
            return 1;
        }

        @JavascriptInterface
        public void share(String content) {
            handler.sendMessage(handler.obtainMessage(MSG_SHARE, content));
        }

        @JavascriptInterface
        public void shareStroke(String params) {
            // Unlike the other bridge calls, this runs directly on the bridge thread without going
            // through the handler.
            onShareStroke(params);
        }

        @JavascriptInterface
        public void showShareButton(String content) {
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_SHARE_BUTTON, content));
        }

        @JavascriptInterface
        public void showShareButtonV2(String content) {
            // The V2 call posts the same message with the same content as showShareButton.
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_SHARE_BUTTON, content));
        }

        @JavascriptInterface
        public void showHelpButton(String params) {
            String helpUrl = "";
            try {
                // Expects JSON with a url field. The value is URI-decoded; a missing, empty or
                // unparsable field leaves helpUrl empty, and the message is still posted.
                Map map = (Map) JsonUtils.fromJson(params, new TypeToken<Map<String, Object>>() {}.getType());
                if (map.containsKey("url") && !TextUtils.isEmpty(map.get("url").toString())) {
                    helpUrl = Uri.decode(map.get("url").toString());
                }
            } catch (Exception e) {
                AppLogger.debugTag(TAG, e.getMessage());
            }
            Message msg = handler.obtainMessage();
            msg.what = MSG_HELP_BUTTON;
            msg.obj = helpUrl;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void jumpToRealnameAuth(String content) {
            Message msg = handler.obtainMessage();
            // The content is passed unchanged to goWXMiniProgram in handleCustomMessage.
            msg.what = MSG_WX_MINI_PROGRAM;
            msg.obj = content;
            handler.sendMessage(msg);
        }


        @JavascriptInterface
        public void jumpToBrowser(String url) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_OPEN_BROWSER;
            msg.obj = url;
            handler.sendMessage(msg);
        }

    }

    /**
     * As an inner class it reads the activity's imageTarget, imageRequestCode and authVerifyFile.
     * Decoding and compression run in the background, and the page callback runs on the main
     * thread.
     */
    private class ImageCompressTask extends AsyncTask<String, Void, ByteArrayOutputStream> {

        private final String imagePath;
        private String imageMimeType = "image/*";

        public ImageCompressTask(String filePath) {
            this.imagePath = filePath;
            if (!TextUtils.isEmpty(imagePath)) {
                File f = new File(imagePath);
                imageMimeType = SystemUtils.getMimeType(f, "image/*");
            }
        }

        /**
         * The first decode reads only the bounds. The sample factor is then the long side divided
         * by its limit: width over 1080 for landscape or square images, height over 720 for
         * portrait. For example, 4000x3000 gives (int)(4000/1080)=3, and 3000x4000 gives
         * (int)(4000/720)=5. The decoder may round the factor down to a power of two.
         */
        private Bitmap decodeSampledBitmap(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            AppLogger.debug("getImage w= " + w + "   h= " + h);
            float hh = 720;
            float ww = 1080;
            int be = 1;

            if (w >= h && w > ww) {
                be = (int) (options.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (options.outHeight / hh);
            }
            // Small images keep factor 1. If the bounds could not be read, both sides are 0, the
            // factor stays 1 and the second decode returns null.
            if (be <= 0) {
                be = 1;
            }

            options.inSampleSize = be;
            AppLogger.debug(" be = " + be);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }

        @Override
        protected ByteArrayOutputStream doInBackground(String... params) {
            Bitmap bitmap = decodeSampledBitmap(imagePath);
            if (bitmap != null) {
                // compressBitmapToJpeg recycles the decoded bitmap. A file that cannot be decoded
                // yields null and the read error below.
                return compressBitmapToJpeg(bitmap);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ByteArrayOutputStream outputStream) {
            super.onPostExecute(outputStream);
            // A null or empty stream means nothing could be decoded or compressed, and the user
            // sees read_photo_err instead of the page getting a callback.
            if (outputStream != null && outputStream.size() > 0) {
                String base64Url = DataUriUtil.toDataUri(outputStream.toByteArray(), imageMimeType);

                // imageTarget wins whenever it is non-empty. If both fields are empty, the image
                // is encoded but sent nowhere.
                if(!TextUtils.isEmpty(imageTarget)) {
                    AppLogger.debug("onPostExecute--->" + imageTarget + "---" + base64Url.length());
                    evaluateJs("setAuditImgBase64Val", base64Url, imageTarget);
                }else if(!TextUtils.isEmpty(imageRequestCode)){
                    AppLogger.debug("onPostExecute--->" + imageRequestCode + "---" + base64Url.length());
                    evaluateJs("window.BridgeApi.setAuditImgBase64Val", imageRequestCode, base64Url);
                }
            } else {
                showSnack(getString(com.mibetro.midrive.base.R.string.read_photo_err));
            }
            // The temp copy is deleted after every result, whether or not the page was answered.
            if (authVerifyFile != null && authVerifyFile.exists()) {
                authVerifyFile.delete();
            }
        }
    }

    /**
     * Gallery picking asks only for storage permission; the camera path also asks for CAMERA. Each
     * action runs in the callback after requestPermissions.
     */
    public void pickImageWithPermission() {
        requestPermissions(new callback.ActionCallback() {
            @Override
            public void run() throws Exception {
                pickFromGallery();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void checkCameraPermissionAndTakePhoto() {
        requestPermissions(new callback.ActionCallback() {
            @Override
            public void run() throws Exception {
                takePhoto();
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void takePhoto() {
        // The public Pictures folder is used when it exists, otherwise the app cache root. The
        // millisecond timestamp in the file name keeps successive captures apart.
        File picFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picFolder == null || !picFolder.exists()) {
            picFolder = new File(FileUtil.getCacheRootPath());
        }
        cameraFile = new File(picFolder.getAbsolutePath(),System.currentTimeMillis()+"_sample_web.png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a content URI from FileProvider, and grantIntentPermissions lets
        // it write there. FileProvider throws if the file is outside the paths configured for this
        // authority.
        Uri photoUri = getFileUri(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        grantIntentPermissions(photoUri, intent);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(com.mibetro.midrive.base.R.string.cant_open));
        }
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnack(getString(com.mibetro.midrive.base.R.string.cant_open));
        }
    }

    private Uri getFileUri(File file) {
        return FileProvider.getUriForFile(this, "com.mibetro.midrive.app.intl.fileprovider", file);
    }

    public void showImageSourceDialog() {
        List<String> options = new ArrayList<>();
        options.add(getString(com.mibetro.midrive.base.R.string.take_photo));
        options.add(getString(com.mibetro.midrive.base.R.string.fetch_from_gallery));
        SelectDialog dialog = new SelectDialog(this);
        dialog.setTitle(getString(com.mibetro.midrive.base.R.string.select_photo));
        dialog.setOptions(options);
        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int which) {
                // Index 0 is take_photo because the options were added in that order; any other
                // index opens the gallery.
                if (which == 0) {
                    // 拍照
                    checkCameraPermissionAndTakePhoto();
                } else {
                    // 从相册获取
                    pickImageWithPermission();
                }
            }
        });
        dialog.show();
    }


    /**
     * Points at the shared temp copy created in onActivityResult and deleted by ImageCompressTask.
     */
    private File authVerifyFile;

    private void setCookie(WebViewCookie cookie) {
        // A cookie without url, name or value is skipped entirely.
        if (cookie == null || TextUtils.isEmpty(cookie.getUrl()) || TextUtils.isEmpty(cookie.getName()) || TextUtils.isEmpty(cookie.getValue())) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieJs = null;
        cookieManager.setAcceptCookie(true);
        // The value is URL-encoded. For example, name access_token with value {"a":1} becomes
        // access_token=%7B%22a%22%3A1%7D. Domain and path are then set through separate setCookie
        // calls on the same URL.
        cookieJs = cookie.getName() + "=" + URLEncoder.encode(cookie.getValue());
        cookieManager.setCookie(cookie.getUrl(), cookieJs);
        cookieManager.setCookie(cookie.getUrl(), "Domain="+cookie.getDomain());
        cookieManager.setCookie(cookie.getUrl(), "Path="+cookie.getPath());
        // flush writes the cookies to persistent storage before the page load that follows.
        cookieManager.flush();
    }

    private String getRegionCountryCode(WebViewActivity webViewActivity) {
        // The saved region JSON is read from default prefs. A missing value, a parse failure or a
        // null inner model all yield null, and getUserInfo then leaves out country.
        String app_region = (String) SharedPrefsUtil.getDefault(webViewActivity, "saved.app.region", "");
        String countryCode = null;
        if (!TextUtils.isEmpty(app_region)) {
            try {
                RegionModelSP sp = JsonUtils.fromJson(app_region, RegionModelSP.class);
                countryCode = sp.getRegionModel().getCountry_code();
            } catch (Exception e) {
            }
        }
        return countryCode;
    }

    /**
     * Only the first SIM card is used. Its IMSI is stored and the page switches to the configured
     * h5MobileData address before loading is unblocked. An empty list shows a dialog that cannot
     * be dismissed, and a failed result shows the error and closes the page.
     */
    private void onSimCardResult(MaiCommonResult result) throws Exception {
        if (result.isSuccess()) {
            List<SimCardInfo>simCardInfos = (List<SimCardInfo>)result.resultBodyObject;
            if (result.resultBodyObject != null && simCardInfos.size() > 0) {
                SimCardInfo simCardInfo = simCardInfos.get(0);
                imsi = simCardInfo.getImsi();
                loadBlocked = false;
                pageUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData ;
                loadUrlWithLanguage();
            } else {
                //弹出弹窗页面
                MessageDialog dialog = new MessageDialog(this);
                dialog.setDialogTitle(getString(R.string.no_official_sim_alert_title));
                dialog.setMessage(getString(R.string.no_official_sim_alert_msg));
                dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), this::onCancelClick);
                // Both dialog buttons close the page; the right one first calls onStartupHook.
                dialog.setRightButton(getString(R.string.goto_realname), this::onGoRealnameClick);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            showSnackById(result.getDisplayErrorStringRes());
            finish();
        }
    }

    private void onSimCardError(Throwable error) throws Exception {
        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
        finish();
    }

    /**
     * Branches are tried in order: traffic device id, banner marker, advert path, token marker,
     * then a plain URL. Each branch clears loadBlocked and calls loadUrlWithLanguage, or finishes
     * the activity on failure. The parameter shadows the field, so the field is assigned
     * explicitly.
     */
    private void resolvePageUrl(String pageUrl) {

        if(TextUtils.isEmpty(pageUrl)){
            loadBlocked = false;
            return;
        }else{
            this.pageUrl = pageUrl;
            loadBlocked = true;
        }

        if(!TextUtils.isEmpty(trafficSimDeviceId)){
            //依赖IMSI或者设备ID的加载
            if (TextUtils.isEmpty(imsi)) {
                // Without a known IMSI, the SIM list is fetched first. With one, h5MobileData is
                // loaded directly.
                addDisposable(MiDriveApi.getSimCards(trafficSimDeviceId).subscribe(this::onSimCardResult, this::onSimCardError));
            } else {
                loadBlocked = false;
                this.pageUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData ;
                // The posted runnable runs on the main looper only after onCreate, including
                // super.onCreate, has returned, and then 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrlWithLanguage();
                    }
                }, 100);
            }
        } else if(pageUrl.contains("app.banner.id.web")){
            //地址中标记后面跟的是 BannerID，从接口获取网址
            String bannerId = pageUrl.replace("app.banner.id.web", "").trim();
            addDisposable(MiDriveApi.getAdvertisement(bannerId).subscribe(new io.reactivex.functions.Consumer<MaiCommonResult<String>>() {
                @Override
                public void accept(MaiCommonResult<String> announcementLangResult) throws Exception {
                    if (announcementLangResult.isSuccess()) {
                        loadBlocked = false;
                        WebViewActivity.this.pageUrl = announcementLangResult.resultBodyObject;
                        loadUrlWithLanguage();
                    } else {
                        showSnackById(announcementLangResult.getDisplayErrorStringRes());
                        finish();
                    }
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                    finish();
                }
            }));
        } else if(pageUrl.contains( "/advertisementApi/goAdvertisementPage") ){
            // A successful reply feeds the returned address back into resolvePageUrl, so it can
            // match any branch again. On failure, codes 502601 and 502602 show the expired
            // message, otherwise a network hint appears when offline, and the page always closes.
            AdvertPageRequest request = new AdvertPageRequest(this, new ResponseCallback2<String>() {
                @Override
                public void onFailure(int code, String msg) {
                    loadBlocked = false;
                    if (502601 == code || 502602 == code) {
                        showSnack(getString(R.string.adv_web_url_expired));
                    } else if (!NetworkUtils.isNetworkAvailable()) {
                        showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
                    }
                    finish();
                }

                @Override
                public void onResponse(String response) {
                    resolvePageUrl(response);
                }
            });
            request.requestAdvertPage(pageUrl);
        }else if (pageUrl.contains("ExchangeWebToken=")) {
            // Takes the decoded URL after the marker up to the first &. For example,
            // ...ExchangeWebToken={"domain":"d","path":"/"}&x=1 gives the token
            // {"domain":"d","path":"/"}, and its domain and path go on the cookie.
            String result = null;
            try {
                result = URLDecoder.decode(pageUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String token = "";
            String[] tokens = result.split("ExchangeWebToken=");
            if (tokens.length >= 2)  {
                if (tokens[1].indexOf("&") >= 0) {
                    token = tokens[1].substring(0, tokens[1].indexOf("&"));
                }else {
                    token = tokens[1];
                }
            }
            final WebViewCookie cookie = new WebViewCookie();
            cookie.setUrl(pageUrl);
            cookie.setName("access_token");
            try {
                JSONObject tokenJson = new JSONObject(token);
                cookie.setDomain(tokenJson.optString("domain"));
                cookie.setPath(tokenJson.optString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The fetched WebAccessToken, serialized as JSON, becomes the value of the
            // access_token cookie. The page loads only after the cookie is set; a failure shows
            // the message and closes the page.
            AccessTokenService accessTokenService = new AccessTokenService(this, new ResponseCallback2<WebAccessToken>() {
                @Override
                public void onFailure(int code, String msg) {
                    showSnack(msg);
                    finish();
                }

                @Override
                public void onResponse(WebAccessToken response) {
                    cookie.setValue(JSON.toJSONString(response));
                    setCookie(cookie);
                    loadBlocked = false;
                    loadUrlWithLanguage();
                }
            });
            accessTokenService.fetchAccessToken();
        } else {
            // A plain URL needs no lookup, so loading is unblocked after the same 100 ms post used
            // for a known IMSI.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBlocked = false;
                    loadUrlWithLanguage();
                }
            }, 100);
        }

    }


    private void onCancelClick(View view) {
        finish();
    }

    private void onGoRealnameClick(View view) {
        MiDrive.getInstance().onStartupHook();
        finish();
    }

    /**
     * Each field of the returned request info is passed to payToWeiXin with the fixed package
     * value "Sign=WXPay". A successful result with no body does nothing beyond hiding the dialog.
     */
    private void onWeChatPayResult(MaiCommonResult result) throws Exception {
        hideProgressDialog();
        if (result.isSuccess()) {
            if (result.resultBodyObject != null) {
                AppLogger.debugTag("ApigetOrderWeChatPay", ((WechatPayRequestInfo) result.resultBodyObject).toString());
                payManager.payToWeiXin(WebViewActivity.this, ((WechatPayRequestInfo) result.resultBodyObject).getPartnerid(),
                        ((WechatPayRequestInfo) result.resultBodyObject).getPrepayid(),
                        ((WechatPayRequestInfo) result.resultBodyObject).getNoncestr(),
                        ((WechatPayRequestInfo) result.resultBodyObject).getTimestamp(),
                        "Sign=WXPay",
                        ((WechatPayRequestInfo) result.resultBodyObject).getSign());
            }
        } else {
            showSnackById(result.getDisplayErrorStringRes());
        }
    }

    private void onWeChatPayError(Throwable error) throws Exception {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
    }

    private void onAlipayResult(MaiCommonResult result) throws Exception {
        hideProgressDialog();
        if (result.isSuccess()) {
            if (result.resultBodyObject != null) {
                // handler and MSG_ALIPAY_RESULT are passed along so the payment result can come
                // back through handleCustomMessage.
                payManager.payToAlipay(WebViewActivity.this, handler, MSG_ALIPAY_RESULT, (String) result.resultBodyObject);
            }

        } else {
            showSnackById(result.getDisplayErrorStringRes());
        }
    }

    private void onAlipayError(Throwable err) throws Exception {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
    }

    /**
     * The pair's first value becomes the code and the second the data. The JSON is URI-encoded and
     * passed to window.BridgeApi.<operateId>; for example, operateId getInfo calls
     * window.BridgeApi.getInfo("%7B...%7D").
     */
    private void onProxyResult(ProxyRequest request, Pair<Integer, String> result) throws Exception {
        hideProgressDialog();
        Gson gson = new Gson();
        ProxyResponse pr = new ProxyResponse();
        pr.setOperateId(request.operateId);
        pr.setData(result.second);
        pr.setCode(result.first);
        String param = Uri.encode(gson.toJson(pr));
        AppLogger.debug("===> param：" + gson.toJson(pr));
        evaluateJs("window.BridgeApi." + request.operateId, param);
    }

    /**
     * Only the dialog is hidden; the page receives no callback for a failed proxy request.
     */
    private void onProxyError(Throwable error) throws Exception {
        AppLogger.debug("quest error " + error.getMessage());
        hideProgressDialog();
    }

    public void onShareStroke(String params) {
    }

    public void showShareDialog(String content) {
        final WebViewShareData shareData = JSON.parseObject(content, WebViewShareData.class);
        // Nothing happens when the JSON does not parse, the title is empty, or a type 0 share has
        // no URL.
        if (shareData == null || TextUtils.isEmpty(shareData.getTitle()) || (shareData.getType() == 0 && TextUtils.isEmpty(shareData.getUrl()))) {
            return;
        }

        // The managers are fetched here, and shareToPlatform and the share helpers depend on them,
        // so sharing must start from this dialog.
        shareManager = BaseApplication.fromContext(WebViewActivity.this).getSnsManager();
        imageLoader = ServiceFactory.getUniversalImageLoader(WebViewActivity.this);

        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onTargetSelected(int platform) {
                showProgressDialog();
                shareToPlatform(platform, shareData);
            }
        });
        dialog.show();
    }

    public void shareToPlatform(int platform, WebViewShareData shareData) {
        // Platforms 0 and 1 first need supportShareWebByWeiXin and then an installed app. Platform
        // 2 is checked only when isWBInstalled is false. Other platform values skip the checks and
        // reach the share switches, which do nothing for them.
        if (platform == 0 || platform == 1) {
            if (!shareManager.supportShareWebByWeiXin(this)) {
                hideProgressDialog();
                return;
            }
            if (!shareManager.isWXInstalled(this)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessage(getString(com.mibetro.midrive.base.R.string.wx_share_not_install));
                dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideProgressDialog();
                    }
                });
                dialog.show();
                return;
            }
        } else if (platform == 2) {
            if (!shareManager.isWBInstalled(this)) {
                if (!shareManager.supportShareWebByWB(this)) {
                    hideProgressDialog();
                    return;
                }
                if (!shareManager.isWBInstalled(this)) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(com.mibetro.midrive.base.R.string.wb_share_not_install));
                    dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideProgressDialog();
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        }
        int type = shareData.getType();
        final String url = shareData.getUrl();
        final String thumbUrl = shareData.getThumbUrl();
        final String title = shareData.getTitle();
        final String description = shareData.getDescruption();
        // 分享网页
        if (type == 0) {
            // Without a thumbnail URL, the app icon is used at once. Otherwise the image is loaded
            // asynchronously, and ShareImageListener finishes the share or falls back to the icon.
            if (TextUtils.isEmpty(thumbUrl)) {
                //使用应用图标作为缩略图
                shareWebWithAppIcon(platform, url, title, description);
            } else {
                imageLoader.loadImage(thumbUrl, new ShareImageListener(this, platform, url, title, description));
            }
        }
        // 分享图片
        else {
            // Any type other than 0 captures the whole rendered page as the shared image and
            // compresses a thumbnail from it with bounds 360 by 360. An empty thumbnail falls back
            // to the app icon.
            final Bitmap thumbnail = captureWebView();
            if (thumbnail != null) {
                BitmapUtil.compressThumbnailAsync(thumbnail, 360F, 360F, 30F, new io.reactivex.functions.Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        if (bytes != null && bytes.length > 0) {
                            hideProgressDialog();
                            shareImage(platform, title, description, thumbnail, bytes);
                        } else {
                            shareImageWithAppIcon(platform, title, description, thumbnail);
                        }
                    }
                });
            }
        }
    }

    public void shareImageWithAppIcon(final int platform, final String title, final String description, final Bitmap bitmap) {
        AsyncTask<Void, Void, byte[]> thumbTask = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // The launcher icon is decoded and compressed on the background thread, and the
                // share starts on the main thread with those bytes.
                Bitmap b = BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
                return AppUtils.compressBitmap(b);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                hideProgressDialog();
                shareImage(platform, title, description, bitmap, bytes);
            }
        };
        thumbTask.execute();
    }

    private void shareImage(int platform, String title, String description, Bitmap thumbnail, byte[] thumbData) {
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onComplete() {
                hideProgressDialog();
            }

            @Override
            public void onCancel() {
                hideProgressDialog();
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }

            @Override
            public void onStart() {
            }
        };
        // Platform 0 passes 1 and platform 1 passes 0 as the second argument of shareImgByWeiXin;
        // platform 2 uses shareImgByWB.
        switch (platform) {
            case 0:
                shareManager.shareImgByWeiXin(WebViewActivity.this, 1, thumbnail, title, description,
                        thumbData, callback);
                break;
            case 1:
                shareManager.shareImgByWeiXin(WebViewActivity.this, 0, thumbnail, title, description,
                        thumbData, callback);
                break;
            case 2:
                shareManager.shareImgByWB(WebViewActivity.this, thumbnail, title, description, thumbData, callback);
                break;
            default:
                break;
        }
    }

    private void shareWebWithAppIcon(final int platform, final String url, final String title, final String description) {
        // Same icon thumbnail as shareImageWithAppIcon, but it ends in a web share.
        AsyncTask<Void, Void, byte[]> thumbTask = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
                return AppUtils.compressBitmap(b);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                hideProgressDialog();
                shareWeb(platform, url, title, description, bytes);
            }
        };
        thumbTask.execute();
    }

    private void shareWeb(int platform, String url, String title, String description, byte[] thumbData) {
        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onComplete() {
                hideProgressDialog();
            }

            @Override
            public void onCancel() {
                hideProgressDialog();
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }

            @Override
            public void onStart() {
            }
        };
        // This uses the same platform mapping as shareImage: 0 passes 1, 1 passes 0, and 2 goes to
        // shareWebByWB.
        switch (platform) {
            case 0:
                shareManager.shareWebByWeiXin(WebViewActivity.this, 1, url, title, description, thumbData,
                        shareCallback);
                break;
            case 1:
                shareManager.shareWebByWeiXin(WebViewActivity.this, 0, url, title, description, thumbData,
                        shareCallback);
                break;
            case 2:
                shareManager.shareWebByWB(WebViewActivity.this, url, title, description, thumbData, shareCallback);
                break;
            default:
                break;
        }
    }

    public Bitmap captureWebView() {
        float scale = webView.getScale();
        // The bitmap covers the full content height, not just the visible area. For example,
        // content 2000 high at scale 2.0 gives 4000 px, which at 1080 px wide in ARGB_8888 is
        // about 17 MB.
        int height = (int)(webView.getContentHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, and the page gets no callback. cameraFile may
        // come from restored state if the activity was recreated while the camera app was open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_PHOTO) {
            if (cameraFile.exists() && cameraFile.length() > 0) {
                String filePath = cameraFile.getAbsolutePath();

                // Rotation is fixed in the original file before it is copied, so the temp copy and
                // the upload are upright.
                ImageUtils.fixRotation(filePath);
                AppLogger.debug("onActivityResult --拍照->" + filePath);
                authVerifyFile = new File(FileUtil.getCacheRootPath(), AUTH_VERIFY_TMP_FILE_NAME);
                if (authVerifyFile.exists()) {
                    authVerifyFile.delete();
                }
                FileUtil.copyFile(filePath, authVerifyFile.getAbsolutePath());
                new ImageCompressTask(authVerifyFile.getAbsolutePath()).execute();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
            // The content URI is turned into a file path by UriUtils and copied into the same temp
            // file used for camera captures.
            Uri uri = data == null ? null : data.getData();
            if (uri != null) {
                String uriPath = UriUtils.getFilePath(this, uri);
                AppLogger.debug("onActivityResult --相册->" + uriPath);
                authVerifyFile = new File(FileUtil.getCacheRootPath(), AUTH_VERIFY_TMP_FILE_NAME);
                if (authVerifyFile.exists()) {
                    authVerifyFile.delete();
                }
                FileUtil.copyFile(uriPath, authVerifyFile.getAbsolutePath());
                new ImageCompressTask(authVerifyFile.getAbsolutePath()).execute();
            }
        }
    }
}
