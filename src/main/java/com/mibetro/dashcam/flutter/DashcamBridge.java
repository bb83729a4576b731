/*
 * Connects a method channel to native dashcam features. onMethodCall looks up the incoming method
 * name in a table of handlers, which read the call's arguments, do the work and answer through the
 * MethodResult. The work covers the device database, BLE packets, Wi-Fi and network binding, media
 * files, analytics, permissions and activity navigation. Much of it is delegated to a
 * DashcamBindingService and a DevicePageService built in attach, so those handlers need attach to
 * have run first. The static methods go the other way: they invoke named methods on the shared
 * static channel and pass the reply to a Consumer. Because the channel is static, the last
 * attached instance decides where these outgoing calls go, and detach clears it.
 */
package com.mibetro.dashcam.flutter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.flutter.helper.SettingEntryHelper;
import com.mibetro.dashcam.flutter.helper.WifiConnectHelp;
import com.mibetro.dashcam.flutter.util.WifiConnectHelper;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.P2PConnectManager;
import com.mibetro.dashcam.manager.synchronizedPath.SyncHelper;
import com.mibetro.dashcam.model.AppRequestPermissions;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDownloadMarker;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.PermissionBean;
import com.mibetro.dashcam.model.PermissionFromFlutter;
import com.mibetro.dashcam.model.WifiConnectHelpCallbackArgs;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.NetworkBindManager;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics.Analytics;

import com.mibetro.midrive.app.flutter.bridge.BridgeChannel;
import com.mibetro.midrive.app.flutter.bridge.BridgeLifecycle;
import com.mibetro.midrive.app.flutter.bridge.BridgeCall;
import com.mibetro.midrive.app.flutter.bridge.BridgeMethodHandler;
import com.mibetro.midrive.app.flutter.bridge.MethodResult;

import callback.ActionCallback;
import callback.Consumer;
import callback.ResultCallback;

/**
 * Implements both the attach/detach lifecycle and per-call dispatch. handler is null before attach
 * and after detach, and many handlers below call through it without a check, so incoming calls
 * belong between those two points.
 */
public class DashcamBridge implements BridgeLifecycle, BridgeMethodHandler {

    private static final String TAG = "DashcamBridge";
    /**
     * Given at construction and used for system services, preferences and the database. It is also
     * the fallback for getTopActivity when it is itself an Activity.
     */
    private final Context context;
    /**
     * Created in attach with this bridge passed back to it, and cleared in detach after its jobs
     * are cancelled; the delegating handlers dereference it directly.
     */
    private DashcamBindingService handler;
    /**
     * Created in attach; unlike handler it is left in place by detach.
     */
    private DevicePageService deviceHelper;
    /**
     * Looked up from RouterUtils the first time a handler needs it and reused afterwards; each
     * handler that reads it repeats the same null check first.
     */
    private IConfigProvide configProvide;

    public DashcamBridge(Context context) {
        this.context = context;
    }

    /**
     * Asks the other side through isFlutterBindDeviceBleDeviceN2F and hands the reply to the
     * consumer as a String. When the reply is not a String, for example null, the consumer gets an
     * empty string instead. Error and notImplemented replies do nothing, so in those cases the
     * consumer is never called. The static channel is used without a null check, so this needs
     * attach to have set it.
     */
    public static void queryBleDeviceBound(Consumer<String> consumer) {
        channel.invokeMethod("isFlutterBindDeviceBleDeviceN2F", null, new MethodResult() {
            @Override
            public void success(@Nullable Object result) {
                try {
                    String data = "";
                    if (result instanceof String) {
                        data = (String) result;
                    }
                    consumer.accept(data);
                } catch (Exception e) {
                    // A checked exception from the consumer is rethrown unchecked, so it surfaces
                    // on the thread that delivers the reply rather than being dropped.
                    throw new RuntimeException(e);
                }
            }


            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * Static so the static outgoing methods can reach it. attach writes it through this, so every
     * instance shares one value and the most recent attach wins. It is null before attach and
     * after detach.
     */
    private static BridgeChannel channel;

    @Override
    public void attach(@NonNull BridgeChannel channel) {
        // Set before the services are built, so DashcamBindingService receives the same channel
        // the static senders use.
        this.channel = channel;
        handler = new DashcamBindingService(context, channel, this);
        deviceHelper = new DevicePageService(context);
    }

    @Override
    public void detach() {
        if (handler != null) {
            // The service's jobs are cancelled before the reference is dropped; from here on,
            // handlers that delegate to handler must not be reached.
            handler.cancelJobs();
            handler = null;
        }
        // With the shared channel cleared, queryDashcamAbility and fetchWarningCenterSetting
        // answer their defaults without sending, while the other static senders dereference it
        // directly.
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull BridgeCall call, @NonNull MethodResult result) {
        // Console printing is handled before anything else and so never reaches the debug log
        // below. Its argument is expected to be a String and is logged under the tag flutter.
        if ("androidConsolePrint".equals(call.method)) {
            String info = (String) call.arguments;
            Log.i("flutter", info);
            result.success(null);
            return;
        }
        // arguments may carry Wi-Fi passwords, so only the method name is logged
        AppLogger.debugTag(TAG, "onMethodCall method:" + call.method);
        // A null or empty method name is answered as notImplemented before the table is built.
        if (TextUtils.isEmpty(call.method)) {
            result.notImplemented();
            return;
        }
        // The table is rebuilt on every call as an anonymous HashMap subclass. The lambdas capture
        // at most call and result, so nothing runs until the matching entry is looked up below. A
        // new method only needs an entry here; a name missing from the table is answered as
        // notImplemented.
        Map<String, Runnable> runnableMap = new HashMap<String, Runnable>() {{
            put("showToast", () -> showToast(call, result));
            put("exitPlugin", () -> exitPlugin(result));
            put("back2PluginMain", () -> backToMain(result));
            put("resetWifiPwd", () -> resetWifiPwd(call, result));
            put("setKeepScreenOn", () -> setKeepScreenOn(call, result));
            put("updateConnectKey", () -> updateConnectKey(call, result));
            put("getLocalAutoSyncWheelPath", () -> getLocalAutoSyncWheelPath(result));
            put("setLocalAutoSyncWheelPath", () -> setLocalAutoSyncWheelPath(call, result));
            put("doSyncWheelPath", () -> doSyncWheelPath(call, result));

            put("bleApiCall", () -> bleApiCall(call, result));
            put("resetDevice", () -> resetDevice(call, result));
            put("connectWifi", () -> connectWifi(call, result));
            put("addBleDeviceAgain", () -> addBleDeviceAgain(call, result));
            put("gotoLocalGallery", () -> gotoLocalGallery(call, result));
            put("saveAsLocalMedia", () -> saveAsLocalMedia(call, result));
            put("queryLocalGallery", () -> queryLocalGallery(call, result));
            put("getStorageAvailableSize", () -> getStorageAvailableSize(result, call));
            put("updateDownloadMarker", () -> updateDownloadMarker(call, result));
            put("getDownloadMarker", () -> getDownloadMarker(call, result));
            put("updateDeviceDB", () -> updateDeviceDB(call, result));
            put("getBetaDeviceModuleList", () -> getBetaDeviceModuleList(result));
            put("addNativeDevice", () -> addNativeDevice(call, result));
            put("getCurrentWifiInfo", () -> getCurrentWifiInfo(result));
            put("isWifiEnabled", () -> isWifiEnabled(result));
            put("startSystemWifiPage", () -> startSystemWifiPage(result));
            put("getUserInfo", () -> getUserInfo(result));
            put("enterAfterServicePage", () -> enterAfterServicePage(result));
            put("getAfterServiceInfo", () -> getAfterServiceInfo(result));
            put("judgeDeviceAddState", () -> judgeDeviceAddState(call, result));
            put("basedOnWiFiJumpNativePage", () -> basedOnWiFiJumpNativePage(call, result));
            put("judgeNativeDevice", () -> judgeNativeDevice(call, result));
            put("startBleScan", () -> startBleScan(call, result));
            put("stopBleScan", () -> stopBleScan(call, result));
            put("getDeviceListConfig", () -> getDeviceListConfig(result));
            put("getAppServiceTsInterval", () -> getAppServiceTsInterval(result));
            put("offlineDeviceAddUpdateDevice", () -> offlineDeviceAddUpdateDevice(result));
            put("getServerHost", () -> getServerHost(result));
            put("isNetworkReachable", () -> isNetworkReachable(result));
            put("appSupportFeature", () -> appSupportFeature(call, result));
            put("bleDeviceConnect", () -> bleDeviceConnect(call, result));
            put("connectBleConnectAuth", () -> connectBleConnectAuth(call, result));
            put("offlineDeviceChallengeAuth", () -> offlineDeviceChallengeAuth(call, result));
            put("addUpdateDeviceDB", () -> addUpdateDeviceDB(call, result));
            put("jumpNativeHomePage", () -> jumpNativeHomePage(call, result));
            put("isBluetoothEnabled", () -> isBluetoothEnabled(result));
            put("getAppPermissionsState", () -> getAppPermissionsState(call, result));
            put("requestAppPermission", () -> requestAppPermission(call, result));
            put("startAppDetails", () -> startAppDetails(call, result));
            put("isVPNConnected", () -> isVpnConnected(result));
            put("openVpnPage", () -> openVpnPage(result));
            put("getPhoneLocation", () -> getPhoneLocation(result));
            put("getCameraIp", () -> getCameraIp(call, result));
            put("cancelBleConnect", () -> cancelBleConnect(call, result));
            put("openBleSwitch", () -> openBleSwitch(result));
            put("jumpNativeBleAuthPage", () -> jumpNativeBleAuthPage(call, result));
            put("removeContainerList", () -> removeContainerList(call, result));
            put("removeContainer", () -> removeContainer(call, result));
            put("getAppName", () -> getAppName(result));
            put("startPhoneDial", () -> startPhoneDial(call, result));
            put("startEmailCompose", () -> startEmailCompose(call, result));
            put("dataAnalyticsEvent", () -> dataAnalyticsEvent(call, result));
            put("dataAnalyticsEventWithDurations", () -> dataAnalyticsEventWithDurations(call, result));
            put("dataAnalyticsEventWithKey", () -> dataAnalyticsEventWithKey(call, result));
            put("dataAnalyticsEventWithMap", () -> dataAnalyticsEventWithMap(call, result));
            put("umBeginLogPageView", () -> umBeginLogPageView(call, result));
            put("umEndLogPageView", () -> umEndLogPageView(call, result));
            put("filterVideo", () -> filterVideo(call, result));
            put("cutVideo", () -> cutVideo(call, result));
            put("mergeVideo", () -> mergeVideo(call, result));
            put("getUserToken", () -> getUserToken(result));
            put("wifiConnectHelpCallback", () -> wifiConnectHelpCallback(call, result));
            put("getDeviceDB", () -> getDeviceDB(call, result));
            put("jumpDashcamDevicePage", () -> jumpDashcamDevicePage(call, result));
            put("getCachedAlbumThumbPaths", () -> getCachedAlbumThumbPaths(call, result));
            put("clearCachedAlbumThumbPaths", () -> clearCachedAlbumThumbPaths(call, result));
            put("compareDeviceOTAStatus", () -> compareDeviceOTAStatus(call, result));
            put("switchHomeSelectDeviceItem", () -> switchHomeSelectDeviceItem(result));

            put("unbindProcessFromNet", () -> unbindProcessFromNet(result));
            put("bindProcessToNet", () -> bindProcessToNet(call, result));
            put("destroyP2PConnect", () -> destroyP2PConnect(result));
            put("saveWifiChannel", () -> saveWifiChannel(call, result));
            put("connectDeviceWifi", () -> connectDeviceWifi(call, result));
            put("cancelConnectDeviceWifi", () -> cancelConnectDeviceWifi(call, result));
            put("mobileSupportH265", () -> mobileSupportH265(result));

        }};

        // The lookup is by exact, case-sensitive method name; for example showtoast finds no entry
        // and falls through to notImplemented.
        Runnable runnable = runnableMap.get(call.method);
        if (runnable != null) {
            runnable.run();
        } else {
            result.notImplemented();
        }

    }

    /**
     * Answers true unconditionally, without querying the phone's codecs.
     */
    private static void mobileSupportH265(MethodResult result) {
        result.success(true);
    }

    /**
     * Reads an optional disConnectWifi flag and a JSON array of unique ids, then hands both, with
     * the result, to the binding service, which replies. The flag is false when the key is absent,
     * but stays null when the key is present with a null value. Without uniqueIdsJson it answers
     * false at once. The arguments must be a Map.
     */
    private void removeContainerList(BridgeCall call, MethodResult result) {
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        Boolean disConnectWifi = false;
        if (arguments.containsKey("disConnectWifi")) {
            disConnectWifi = (Boolean) arguments.get("disConnectWifi");
        }
        String uniqueIdsJson = (String) arguments.get("uniqueIdsJson");
        if (uniqueIdsJson == null) {
            result.success(false);
            return;
        }
        // The Type from StringListTypeToken tells JsonUtils which element type to parse the JSON
        // array into before the list is cast.
        Type type = new StringListTypeToken(this).getType();
        List<String> uniqueIds = (List<String>) JsonUtils.fromStringType(uniqueIdsJson, type);
        handler.removeContainerList(uniqueIds, disConnectWifi, result);
    }

    /**
     * Same flag handling as removeContainerList but for a single uniqueId; a missing id answers
     * false at once, otherwise the binding service replies.
     */
    private void removeContainer(BridgeCall call, MethodResult result) {
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        Boolean disConnectWifi = false;
        if (arguments.containsKey("disConnectWifi")) {
            disConnectWifi = (Boolean) arguments.get("disConnectWifi");
        }
        String uniqueId = (String) arguments.get("uniqueId");
        if (uniqueId == null) {
            result.success(false);
            return;
        }
        handler.removeContainer(uniqueId, disConnectWifi, result);
    }

    /**
     * Routes a Wi-Fi connect help reply by its numeric type. Type 1 opens the device guide and
     * type 2 the tire pressure page, each only when a data Bundle came with it. Types 3 and 4
     * start a device connection for a non-empty device id, and type 5 opens the device page. Any
     * other type, for example 7 with did "x", opens the main activity for that id. The result
     * always gets success(null) after the switch, whether or not anything was opened.
     */
    private void wifiConnectHelpCallback(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        WifiConnectHelpCallbackArgs callbackArgs = WifiConnectHelper.parseCallbackArgs(args);
        String did = callbackArgs.getDeviceId();
        int type = callbackArgs.getType();
        Bundle bundle = callbackArgs.getData();
        switch (type) {
            case 1:
                if (bundle != null) {
                    DeviceGuideActivity.start(context, bundle);
                }
                break;
            case 2:
                if (bundle != null) {
                    TirePressureMainActivity.start(context, bundle);
                }
                break;
            case 3:
            case 4:
                if (!TextUtils.isEmpty(did)) {
                    // A fresh SettingEntryHelper is made for each call, with null as its second
                    // argument.
                    new SettingEntryHelper().connectDevice(did, null);
                }
                break;
            case 5:
                deviceHelper.openDevicePage(did);
                break;
            default:
                // getTopActivity can return null here when no activity is resumed and the bridge
                // context is not an Activity.
                DashCamUtils.startMainActivity(getTopActivity(), did);
                break;
        }
        result.success(null);
    }


    /**
     * The raw argument map goes to the binding service unchanged, and that service answers the
     * result.
     */
    private void getDeviceDB(BridgeCall call, MethodResult result) {
        handler.getDeviceDB((Map<String, Object>) call.arguments, result);
    }

    private void judgeNativeDevice(BridgeCall call, MethodResult result) {
        handler.judgeNativeDevice((Map<String, Object>) call.arguments, result);
    }

    /**
     * Page navigation is delegated to DevicePageService rather than the binding service; it also
     * owns the reply.
     */
    private void jumpDashcamDevicePage(BridgeCall call, MethodResult result) {
        deviceHelper.jumpDashcamDevicePage((Map<String, Object>) call.arguments, result);
    }

    /**
     * Answers a JSON list of cached thumbnail paths for one device, type and module. Non-Map
     * arguments or an empty deviceId answer the string {} instead, so the caller gets either {} or
     * a JSON array.
     */
    private void getCachedAlbumThumbPaths(BridgeCall call, MethodResult result) {
        Object args = call.arguments;
        if (!(args instanceof Map)) {
            result.success("{}");
            return;
        }
        Map<String, Object> map = (Map<String, Object>) args;
        String deviceId = (String) map.get("deviceId");
        // type and module are unboxed before deviceId is checked, so a missing type or module
        // throws even when deviceId is empty.
        int type = (int) map.get("type");
        int module = (int) map.get("module");
        if (TextUtils.isEmpty(deviceId)) {
            result.success("{}");
            return;
        }
        List<String> thumbMap = AlbumThumbCacheManager.getInstance(context).getCachedThumbPaths(type, module, deviceId);
        result.success(JsonUtils.toJson(thumbMap));
    }

    /**
     * Unlike the getter, bad arguments answer an error. Any exception, such as a missing type that
     * unboxes from null, is caught and sent as the error details. deviceId itself is passed on
     * without an emptiness check.
     */
    private void clearCachedAlbumThumbPaths(BridgeCall call, MethodResult result) {
        try {
            Object args = call.arguments;

            if (!(args instanceof Map)) {
                result.error("clearCachedAlbumThumbPaths", "arguments error", null);
                return;
            }
            Map<String, Object> map = (Map<String, Object>) args;
            String deviceId = (String) map.get("deviceId");
            int type = (int) map.get("type");
            int module = (int) map.get("module");

            AlbumThumbCacheManager.getInstance(context).clearDevice(type, module, deviceId);
            result.success(null);
        } catch (Exception e) {
            result.error("clearCachedAlbumThumbPaths", "clear album cache error ", e);
        }
    }

    /**
     * Answers true for any Map argument and an error for anything else.
     */
    private static void compareDeviceOTAStatus(BridgeCall call, MethodResult result) {
        Object args = call.arguments;

        if (!(args instanceof Map)) {
            result.error("compareDeviceOTAStatus", "arguments error", null);
            return;
        }
        Map<String, Object> map = (Map<String, Object>) args;
        String did = (String) map.get("did");
        int channel = (int) map.get("channel");
        String paramsJson = (String) map.get("paramsJson");

        result.success(true);
    }

    /**
     * Answers success without taking any action.
     */
    private static void switchHomeSelectDeviceItem(MethodResult result) {
        result.success(null);
    }

    /**
     * Releases the process network binding held by NetworkBindManager before answering.
     */
    private static void unbindProcessFromNet(MethodResult result) {
        NetworkBindManager.getInstance().unbindProcess();
        result.success(null);
    }

    /**
     * isWifi is required: a missing value unboxes from null and throws, and the catch turns that
     * into an error reply. hasNet defaults to false when absent or null. Wi-Fi binding goes
     * through NetworkUtils with hasNet; anything else binds to cellular with a null argument.
     * Arguments that are not a Map answer an error.
     */
    private void bindProcessToNet(BridgeCall call, MethodResult result) {
        try {
            Object args = call.arguments;
            if (args instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) args;
                boolean isWifi = (Boolean) map.get("isWifi");
                boolean hasNet = map.get("hasNet") != null && (Boolean) map.get("hasNet");
                if (isWifi) {
                    NetworkUtils.bindProcessToWifi(context, hasNet);
                } else {
                    NetworkBindManager.getInstance().bindCellular(null);
                }
                result.success(null);
            } else {
                result.error("bindProcessToNet", "Invalid arguments", null);
            }
        } catch (Exception e) {
            AppLogger.debug("\u7ed1\u5b9a\u7f51\u7edc\u5f02\u5e38: " + e.getMessage());
            result.error("bindProcessToNet", e.getMessage(), null);
            e.printStackTrace();
        }
    }

    /**
     * Stops the album heartbeat for the current P2P device, when there is one, and then releases
     * the P2P manager. Failures are logged and still answered as success, so the caller always
     * gets a reply with no error.
     */
    private void destroyP2PConnect(MethodResult result) {
        try {
            DBDevice device = P2PConnectManager.getInstance().getDevice();
            if (device != null) {
                AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(device);
            }
            P2PConnectManager.getInstance().release();
            AppLogger.debugTag(TAG, "destroyP2PConnect: heartbeat stopped, P2P destroyed");
            result.success(null);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "destroyP2PConnect error: " + e.getMessage());
            result.success(null);
        }
    }

    /**
     * Stores the channel index as a decimal string under one fixed key; for example channelIndex 6
     * is stored as "6", and a later save for any device replaces it. The top activity is preferred
     * as the Context, falling back to the bridge context. A missing channelIndex unboxes from null
     * and throws, and the catch answers that as an error.
     */
    private void saveWifiChannel(BridgeCall call, MethodResult result) {
        try {
            Map<String, Object> args = (Map<String, Object>) call.arguments;
            String did = (String) args.get("did");
            int channelIndex = (Integer) args.get("channelIndex");
            Context activity = getTopActivity();
            Context targetContext = activity == null ? context : activity;
            String channelLabel = (String) args.get("channelLabel");
            SharedPrefsUtil.putDefault(targetContext, "com.mibetro.dashcam.wifi.channel", String.valueOf(channelIndex));
            result.success(null);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "saveWifiChannel error", e);
            result.error("saveWifiChannel", e.getMessage(), null);
        }
    }

    /**
     * Answers false without trying when the arguments are not a Map, when did, ssid or password is
     * empty, or when the top activity is not a CustomActivity. Otherwise WifiConnectHelp reports
     * its outcome straight to result.success through the method reference. Any exception is logged
     * and answered as false.
     */
    private void connectDeviceWifi(BridgeCall call, MethodResult result) {
        try {
            Object args = call.arguments;
            if (args instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) args;
                String did = (String) map.get("did");
                String ssid = (String) map.get("ssid");
                String password = (String) map.get("password");
                Activity activity = getTopActivity();
                if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)
                        || !(activity instanceof CustomActivity)) {
                    result.success(false);
                    return;
                }
                CustomActivity customActivity = (CustomActivity) activity;
                WifiConnectHelp.INSTANCE.connectDeviceWifi(customActivity, did, ssid, password, result::success);
            } else {
                result.success(false);
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "openWifiConnectForLog error: " + e.getMessage());
            result.success(false);
        }
    }

    /**
     * Cancels the pending connection for the device and then unbinds the process from Wi-Fi with
     * the application context. It answers true only after both steps ran. It answers false for a
     * missing did, for arguments that are not a Map, or when either step throws.
     */
    private static void cancelConnectDeviceWifi(BridgeCall call, MethodResult result) {
        try {
            Object args = call.arguments;
            if (args instanceof Map) {
                String did = (String) ((Map<String, Object>) args).get("did");
                if (TextUtils.isEmpty(did)) {
                    result.success(false);
                    return;
                }
                WifiConnectHelp.INSTANCE.cancelConnection(did);
                DashCamUtils.unbindWifiProcess(BaseApplication.getAppContext());
                result.success(true);
            } else {
                result.success(false);
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "cancelConnectDeviceWifi error: " + e.getMessage());
            result.success(false);
        }
    }

    /**
     * The binding service's queryState supplies the answer.
     */
    private void getAppServiceTsInterval(MethodResult result) {
        handler.queryState(result);
    }

    /**
     * Answers success without taking any action.
     */
    private static void offlineDeviceAddUpdateDevice(MethodResult result) {
        result.success(null);
    }

    private static void isNetworkReachable(MethodResult result) {
        result.success(NetworkUtils.isNetworkAvailable());
    }

    /**
     * Null arguments or an empty feature answer false without asking the application; otherwise
     * the application object decides through isSupportedPlatform.
     */
    private void appSupportFeature(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        String feature = args != null ? (String) args.get("feature") : null;
        boolean isSupport = !TextUtils.isEmpty(feature) && BaseApplication.fromContext(context).isSupportedPlatform(feature);
        result.success(isSupport);
    }

    private static void isBluetoothEnabled(MethodResult result) {
        result.success(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /**
     * The argument is the message text itself, not a map.
     */
    private void showToast(BridgeCall call, MethodResult result) {
        showToast((String) call.arguments);
        result.success(null);
    }

    /**
     * Sends two local broadcasts in this order: first the back-to-main action, then the exit
     * action. Only receivers registered with LocalBroadcastManager in this process get them.
     */
    private void exitPlugin(MethodResult result) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
        Intent intent = new Intent("action.exit.devcice");
        localBroadcastManager.sendBroadcast(intent);
        result.success(null);
    }

    /**
     * Sends only the back-to-main broadcast that exitPlugin also sends first.
     */
    private void backToMain(MethodResult result) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
        result.success(null);
    }

    /**
     * Null arguments skip the save but are still answered as success; did and pwd are passed as
     * they are, possibly null.
     */
    private void resetWifiPwd(BridgeCall call, MethodResult result) {
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        if (arguments != null) {
            Object didObj = arguments.get("did");
            DashCamUtils.saveWifiPassword(    (String) didObj,(String) arguments.get("pwd"), context);
        }
        result.success(null);
    }

    /**
     * The flag is applied to the decor view of the top activity, so it holds only while that
     * window is shown. The argument must be a Boolean. With no top activity the call is answered
     * without effect.
     */
    private void setKeepScreenOn(BridgeCall call, MethodResult result) {
        Activity activity = getTopActivity();
        if (activity != null){
            activity.getWindow().getDecorView().setKeepScreenOn((Boolean)call.arguments);
        }
        result.success(null);
    }

    /**
     * Pushes a connect key over the static channel without waiting for a reply; the channel must
     * be attached.
     */
    public static void updateConnectKey(String key) {
        channel.invokeMethod("updateConnectKeyN2F", key);
    }

    /**
     * Stores the incoming key in the static MainActivity.connectKey, which every MainActivity
     * instance shares.
     */
    private static void updateConnectKey(BridgeCall call, MethodResult result) {
        MainActivity.connectKey = (String) call.arguments;
        result.success(null);
    }

    /**
     * Answers false when nothing has been saved yet.
     */
    private void getLocalAutoSyncWheelPath(MethodResult result) {
        result.success(SharedPrefsUtil.getDefault(context, "com.mibetro.dashcam.auto_synchronize", false));
    }

    private void setLocalAutoSyncWheelPath(BridgeCall call, MethodResult result) {
        // The open value is stored exactly as received, with no type check.
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.auto_synchronize", ((Map<String, Object>) call.arguments).get("open"));
        result.success(null);
    }

    /**
     * Starts a path sync for the device whose id is the argument. Each failed precondition answers
     * success(null), exactly like a started sync, so the caller cannot tell them apart. The
     * preconditions are a non-empty id, a top activity that is a BaseProjectActivity, a device in
     * the database and a plugin for that device. The reply is sent once startSync returns.
     */
    private void doSyncWheelPath(BridgeCall call, MethodResult result) {
        String deviceId = (String) call.arguments;
        Activity activity = getTopActivity();
        if (TextUtils.isEmpty(deviceId) || !(activity instanceof BaseProjectActivity)) {
            result.success(null);

            return;
        }
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(deviceId);
        if (device == null) {
            result.success(null);
            return;
        }
        IPlatformPlugin plugin = DashCamUtils.getPluginForDevice(context, device);
        if (plugin == null) {
            result.success(null);

            return;
        }

        SyncHelper syncHelper = new SyncHelper((BaseProjectActivity) activity);
        // The sync source is the plugin name, the device id and the stored device's user id.
        syncHelper.setSource(plugin.getPlugin(), deviceId, device.getUserId());
        syncHelper.startSync();
        result.success(null);
    }

    private void bleApiCall(BridgeCall call, MethodResult result) {
        bleApiCall((Map<String, Object>) call.arguments, result);
    }

    /**
     * Sends a raw packet to a device over BLE and answers with the raw reply bytes. The data is
     * parsed only to learn the request's type and id for the callback; the original bytes are what
     * is sent. The device's own BLE client is preferred. If the device is not stored, has no
     * model, or the model has no client, the binding service's api call is used, and with neither
     * the result gets an error. type, needResponse and timeout must be present, since they are
     * unboxed.
     */
    void bleApiCall(Map<String, Object> args, MethodResult result) {
        String did = (String) args.get("did");
        int messageType = (int) args.get("type");
        byte[] data = (byte[]) args.get("data");
        boolean needResponse = (boolean) args.get("needResponse");
        int timeout = (int) args.get("timeout");
        DashcamProtos.DashcamPacket dashcamPacket;
        try {
            dashcamPacket = DashcamProtos.DashcamPacket.parseFrom(data);
        } catch (InvalidProtocolBufferNanoException e) {
            // A packet that does not parse is rethrown unchecked, so it is never sent.
            throw new RuntimeException(e);
        }
        // The callback is built with the request packet's type and id, and it answers the result
        // for whichever client sends the packet.
        DashcamPacketCallback apiCallback = new DashcamPacketCallback(dashcamPacket.type, dashcamPacket.id) {

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                if (packet != null) {
                    // the request packet decides whether the reply carries authentication info
                    if (dashcamPacket.type == 1 && dashcamPacket.id == 1) {
                        if (packet.getAuthentication() != null && packet.getAuthentication().getAuthInfo() != null) {
                            // The auth info is stored on the binding service before the reply is
                            // answered.
                            handler.setAuthInfoValue(packet.getAuthentication().getAuthInfo());
                        }
                    }
                    // The reply packet is re-encoded with MessageNano and answered as a byte
                    // array.
                    result.success(MessageNano.toByteArray(packet));
                } else {
                    result.success(null);
                }
            }

            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket packet) {

                // The failure reason becomes the error code as a decimal string, and the reply
                // packet, if any, is encoded into the error details; the message is always null.
                result.error(String.valueOf(reason), null, packet != null ? MessageNano.toByteArray(packet) : null);
            }
        };
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(did);
        if (device != null) {
            BleDeviceModel bleDeviceModel = BleDeviceManager.getInstance().getOrUpdateDevice(did, device);
            if (bleDeviceModel != null) {
                if (bleDeviceModel.getBleClient() != null) {
                    bleDeviceModel.getBleClient().sendWithTimeout(messageType, data, needResponse, apiCallback, timeout);
                    // Returning here keeps the fallback below from sending the same packet a
                    // second time.
                    return;
                } else {
                    AppLogger.warnTag(TAG, "no ble call in deviceModel " + did);
                }
            } else {
                AppLogger.warnTag(TAG, "no  deviceModel " + did);
            }

        }
        // Reached for unknown devices and for devices without a BLE client; the binding service's
        // shared api call is the last route.
        if (handler.getApiCall() != null) {
            handler.getApiCall().sendWithTimeout(messageType, data, needResponse, apiCallback, timeout);
        } else {
            result.error("invalid args", null, null);
        }


    }

    /**
     * Success is answered as soon as the connect activity is started, not when the connection
     * completes.
     */
    private void connectWifi(BridgeCall call, MethodResult result) {
        connectWifi((Map<String, Object>) call.arguments);
        result.success(null);
    }

    void connectWifi(Map<String, Object> args) {
        String bssid = (String) args.get("bssid");
        String did = (String) args.get("did");
        int type = (int) args.get("type");
        String ssid = (String) args.get("ssid");
        Bundle bundle = new Bundle();
        // An empty Bundle is passed; type must be present, since it is unboxed.
        WifiConnectActivity.startConnectWithMode(context, type, bssid, did, bundle, ssid);
    }

    /**
     * The argument is the device id whose stored tip flags are cleared.
     */
    private void resetDevice(BridgeCall call, MethodResult result) {
        String did = (String) call.arguments;
        DashCamUtils.clearTipFlags(context, did);
        result.success(null);
    }

    /**
     * Opens the bind page for a stored device and finishes the top activity; nothing happens for
     * an id that is not in the database. The bundle always carries the plugin name, which is null
     * when no plugin is found. For models the registry marks as supporting BLE, it also carries
     * the type, model, channel and Bluetooth MAC.
     */
    void openBindPage(String did) {
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(did);
        if (device != null) {
            Activity activity = getTopActivity();
            IPlatformPlugin plugin = DashCamUtils.getPluginForDevice(context, device);
            Bundle bundle = new Bundle();
            bundle.putString("plugin", plugin != null ? plugin.getPlugin() : null);
            // findByDevice's result is used without a null check, so the registry must know the
            // stored device's model.
            if (DashCamRegistry.getInstance(context).findByDevice(device).supportBLE()) {
                bundle.putInt("ble_device_type", device.getType());
                bundle.putInt("ble_device_model", device.getModule());
                bundle.putLong("ble_device_channel", device.getChannel());
                bundle.putString("ble_device_mac", device.getBtMac());
            }
            SystemUtils.openActivity(activity, BindActivity.class, bundle);
            // The activity that was on top is finished after the bind page is started.
            activity.finish();
        }
    }

    /**
     * Prefers the activity that ActivityManager reports as resumed, held through a Reference that
     * may already be cleared. It then falls back to the bridge context when that is an Activity,
     * and otherwise answers null.
     */
    @Nullable
    private Activity getTopActivity() {
        Reference<CustomActivity> activityReference = ActivityManager.getInstance().getResumedActivityRef();
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                return activity;
            }
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Uses the deviceId argument; the bind page opens only for a stored id, but success is
     * answered either way.
     */
    private void addBleDeviceAgain(BridgeCall call, MethodResult result) {
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        openBindPage((String) arguments.get("deviceId"));
        result.success(null);
    }

    /**
     * mediaFileItem arrives as a JSON string and is parsed with fastjson into a MediaFileItem
     * before opening. needShowLogo is passed as a Boolean object and did is passed as given.
     */
    private void gotoLocalGallery(BridgeCall call, MethodResult result) {
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        DashCamUtils.openMediaFile(getTopActivity(),
                com.alibaba.fastjson.JSON.parseObject((String) arguments.get("mediaFileItem"), MediaFileItem.class),
                (Boolean) arguments.get("needShowLogo"), (String) arguments.get("did"));
        result.success(null);
    }

    /**
     * Saves a downloaded file as a local media item through convertMediaFile. It answers true when
     * the Observable emits and false when it errors. file is required, while rsFile is an optional
     * thumbnail source. channel arrives as an int and is widened to long. The reply is sent from
     * the subscriber, on whatever thread the chain emits on.
     */
    private void saveAsLocalMedia(BridgeCall call, MethodResult result) {
        Map<String, ?> arguments = (Map<String, ?>) call.arguments;

        MediaFileItem mediaFileItem = com.alibaba.fastjson.JSON.parseObject((String) arguments.get("mediaFileItem"), MediaFileItem.class);
        File saveSourceFile = new File((String) arguments.get("file"));
        File thumbnailSourceFile = arguments.get("rsFile") != null ? new File((String) arguments.get("rsFile")) : null;
        int type = (int) arguments.get("type");
        int module = (int) arguments.get("module");
        long channel = ((int) arguments.get("channel"));
        String did = (String) arguments.get("did");
        convertMediaFile(mediaFileItem, saveSourceFile, thumbnailSourceFile, did, type, module, channel
        ).subscribe(file -> {
            replyTrueOnSuccess(result, file);
        }, error -> {
            replyFalseOnError(result, error);
        });
    }

    /**
     * The emitted value is not inspected; any emission counts as success.
     */
    private static void replyTrueOnSuccess(MethodResult result, Object file) throws Exception {
        result.success(true);
    }

    /**
     * The error itself is not reported; any failure answers false.
     */
    private static void replyFalseOnError(MethodResult result, Throwable error) throws Exception {
        result.success(false);
    }

    /**
     * Answers the JSON of the stored local item that matches the media item's file name, size and
     * device, or null when there is none.
     */
    private void queryLocalGallery(BridgeCall call, MethodResult result) {
        Map<String, ?> arguments = (Map<String, ?>) call.arguments;

        MediaFileItem mediaFileItem = com.alibaba.fastjson.JSON.parseObject((String) arguments.get("mediaFileItem"), MediaFileItem.class);
        String did = (String) arguments.get("did");
        String localMediaPath = findLocalMedia(mediaFileItem, did);
        result.success(localMediaPath);
    }

    /**
     * The argument is a directory path; the answer is its free bytes, or -1.
     */
    private void getStorageAvailableSize(MethodResult result, BridgeCall call) {
        String path = (String) call.arguments;
        result.success(getAvailableStorageSize(path));
    }

    /**
     * Free bytes on the filesystem that holds dir, computed as block size times available blocks.
     * For example, 4096-byte blocks with 1,000,000 available give 4,096,000,000. StatFs throws for
     * a path it cannot stat, and any exception here gives -1.
     */
    long getAvailableStorageSize(String dir) {
        try {
            StatFs stat = new StatFs(dir);
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return blockSize * availableBlocks;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Records a download marker keyed by device id, type and the file name that
     * DashCamUtils.getFileName derives from the media item's name. getDownloadMarker derives its
     * key the same way, so the two must stay in step.
     */
    private void updateDownloadMarker(BridgeCall call, MethodResult result) {
        Map<String, ?> arguments = (Map<String, ?>) call.arguments;
        DeviceDatabase in = DeviceDatabase.getInstance(context);
        in.saveDownloadMarker((String) arguments.get("did")
                , (Integer) arguments.get("type")
                , DashCamUtils.getFileName(com.alibaba.fastjson.JSON.parseObject((String) arguments.get("mediaFileItem"), MediaFileItem.class).getFileName()));
        result.success(null);
    }

    /**
     * Answers false when no marker exists or its flag is null, and the stored flag otherwise.
     */
    private void getDownloadMarker(BridgeCall call, MethodResult result) {
        Map<String, ?> arguments = (Map<String, ?>) call.arguments;
        DeviceDatabase in = DeviceDatabase.getInstance(context);
        DBDownloadMarker download = in.getDownloadMarker(
                (String) arguments.get("did"), (Integer) arguments.get("type")
                , DashCamUtils.getFileName(com.alibaba.fastjson.JSON.parseObject((String) arguments.get("mediaFileItem"), MediaFileItem.class).getFileName())
        );
        result.success(download == null || download.getIsDownload() == null ? false : download.getIsDownload());
    }

    private void updateDeviceDB(BridgeCall call, MethodResult result) {
        Map<String, ?> arguments = (Map<String, ?>) call.arguments;
        updateDeviceInfo(arguments);
        result.success(null);
    }

    /**
     * Merges a device JSON into the stored info for did; nothing happens unless both did and
     * deviceJson are non-empty. When the JSON does not parse into a device, the stored device is
     * used for the merge instead. The device info is saved before the device itself, and the
     * device is saved only when one was found. Any exception is logged and swallowed, so callers
     * see no failure.
     */
    void updateDeviceInfo(Map<String, ?> arguments) {
        String res = (String) arguments.get("deviceJson");
        String did = (String) arguments.get("did");
        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(res)) {
            try {
                DeviceDatabase in = DeviceDatabase.getInstance(context);
                DBDevice device = JsonUtils.fromString(res, DBDevice.class);
                if (device == null) {
                    device = in.getDeviceById(did);
                }
                DBDeviceInfo infoJson = in.getDeviceInfo(did);
                infoJson = DeviceInfoPatchHelper.mergeDeviceJson(infoJson, res, did, device);
                in.saveDeviceInfo(infoJson);
                if (device != null) {
                    in.saveDevice(device);
                }
            } catch (Exception e) {
                AppLogger.debug("===>update native DB error updateDeviceInfo " + e.getMessage());
            }
        }
    }

    /**
     * Answers the language tag from the config service.
     */
    private void getBetaDeviceModuleList(MethodResult result) {
        if (configProvide == null) {
            configProvide = RouterUtils.getService(IConfigProvide.class);
        }
        String locale = configProvide.getLanguageTag();
        result.success(locale);
    }

    /**
     * Success is answered as soon as addDevice returns, whatever its outcome.
     */
    private void addNativeDevice(BridgeCall call, MethodResult result) {
        if (configProvide == null) {
            configProvide = RouterUtils.getService(IConfigProvide.class);
        }
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        handler.addDevice(arguments, configProvide);
        result.success(null);
    }

    private void getCurrentWifiInfo(MethodResult result) {
        handler.getWifiInfo(result);
    }

    private void isWifiEnabled(MethodResult result) {
        result.success(NetworkUtils.isWifiEnabled(context));
    }

    /**
     * Success is answered once the Wi-Fi settings page is requested.
     */
    private void startSystemWifiPage(MethodResult result) {
        SystemUtils.openWifiSettings(context);
        result.success(null);
    }

    /**
     * Answers the user id from the config service.
     */
    private void getUserInfo(MethodResult result) {
        if (configProvide == null) {
            configProvide = RouterUtils.getService(IConfigProvide.class);
        }
        result.success(configProvide.getUserId());
    }

    private static void enterAfterServicePage(MethodResult result) {
        RouterUtils.navigate("/app_second/app/customerService",true);
        result.success(null);
    }

    /**
     * When the config service is missing, the answer is null.
     */
    private static void getAfterServiceInfo(MethodResult result) {
        IConfigProvide help = RouterUtils.getService(IConfigProvide.class);
        // IConfigProvide has no device id; the after-service page is keyed by the signed-in user.
        String deviceId = help == null ? null : help.getUserId();
        result.success(deviceId);
    }

    private void judgeDeviceAddState(BridgeCall call, MethodResult result) {
        handler.checkWifiBound((Map<String, Object>) call.arguments, result);
    }

    private void basedOnWiFiJumpNativePage(BridgeCall call, MethodResult result) {
        handler.jumpByWifiBssid((Map<String, Object>) call.arguments, result);
    }

    /**
     * Starting a BLE scan goes to dispatchToHelper on the binding service, while stopBleScan below
     * goes to replyHelperResult; both pass the raw map.
     */
    private void startBleScan(BridgeCall call, MethodResult result) {
        handler.dispatchToHelper((Map<String, Object>) call.arguments, result);
    }

    private void stopBleScan(BridgeCall call, MethodResult result) {
        handler.replyHelperResult((Map<String, Object>) call.arguments, result);
    }

    /**
     * configProvide is resolved before delegating, so the service receives whatever RouterUtils
     * provides.
     */
    private void getDeviceListConfig(MethodResult result) {
        if (configProvide == null) {
            configProvide = RouterUtils.getService(IConfigProvide.class);
        }
        handler.replyWithConfig(result, configProvide);
    }

    /**
     * Answers the base URL from the config service.
     */
    private void getServerHost(MethodResult result) {
        if (configProvide == null) {
            configProvide = RouterUtils.getService(IConfigProvide.class);
        }
        result.success(configProvide.getBaseUrl());
    }

    private void bleDeviceConnect(BridgeCall call, MethodResult result) {
        handler.connectBle((Map<String, Object>) call.arguments, result);
    }

    private static void isVpnConnected(MethodResult result) {
        result.success(SystemUtils.isVpnConnected());
    }

    private void openVpnPage(MethodResult result) {
        handler.openVpnSettings(result);
    }

    private void connectBleConnectAuth(BridgeCall call, MethodResult result) {
        handler.connectBleConnectAuth((Map<String, Object>) call.arguments, result);
    }

    private void offlineDeviceChallengeAuth(BridgeCall call, MethodResult result) {
        handler.authOfflineDevice((Map<String, Object>) call.arguments, result);
    }

    private void addUpdateDeviceDB(BridgeCall call, MethodResult result) {
        handler.addUpdateDeviceDB((Map<String, Object>) call.arguments, result);
    }

    private void jumpNativeHomePage(BridgeCall call, MethodResult result) {
        handler.jumpNativeHomePage((Map<String, Object>) call.arguments, result);
    }

    /**
     * The arguments are cast to a map of strings for disconnectBle.
     */
    private void cancelBleConnect(BridgeCall call, MethodResult result) {
        handler.disconnectBle((Map<String, String>) call.arguments, result);
    }

    /**
     * The phone's location for the Flutter pages, as strings keyed like the map SDK's location
     * object. The map SDK (AMap) is not available here, so the newest last-known fix of the
     * platform LocationManager is used, and the address parts come from the platform Geocoder when
     * it can resolve them. No fix (or no permission) answers null, as the SDK path did.
     */
    private void getPhoneLocation(MethodResult result) {
        try {
            android.location.LocationManager lm = (android.location.LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location location = null;
            if (lm != null) {
                // Only enabled providers are checked, and the fix with the newest time wins; for
                // example, a gps fix at time 1000 loses to a network fix at 2000.
                for (String provider : lm.getProviders(true)) {
                    try {
                        android.location.Location l = lm.getLastKnownLocation(provider);
                        if (l != null && (location == null || l.getTime() > location.getTime())) {
                            location = l;
                        }
                    } catch (SecurityException e) {
                        // no location permission for this provider
                    }
                }
            }
            if (location == null) {
                result.success(null);
                return;
            }
            // All values are strings, or null for parts that are not known.
            HashMap<String, Object> locationMap = new HashMap<>();
            locationMap.put("latitude", String.valueOf(location.getLatitude()));
            locationMap.put("longitude", String.valueOf(location.getLongitude()));
            android.location.Address address = null;
            try {
                if (android.location.Geocoder.isPresent()) {
                    // At most one address is requested, and the lookup runs synchronously on the
                    // calling thread.
                    List<android.location.Address> list = new android.location.Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        address = list.get(0);
                    }
                }
            } catch (Exception e) {
                // no geocoder answer: address parts stay null
            }
            locationMap.put("addr", address == null ? null : address.getAddressLine(0));
            locationMap.put("country", address == null ? null : address.getCountryName());
            locationMap.put("province", address == null ? null : address.getAdminArea());
            locationMap.put("city", address == null ? null : address.getLocality());
            locationMap.put("district", address == null ? null : address.getSubLocality());
            // cityCode, aOIName, floor and buildingId are always null here.
            locationMap.put("cityCode", null);
            // The postal code fills adCode, and the feature name fills pOIName.
            locationMap.put("adCode", address == null ? null : address.getPostalCode());
            locationMap.put("pOIName", address == null ? null : address.getFeatureName());
            locationMap.put("aOIName", null);
            locationMap.put("floor", null);
            locationMap.put("buildingId", null);
            locationMap.put("accuracy", String.valueOf(location.getAccuracy()));
            locationMap.put("speed", String.valueOf(location.getSpeed()));
            locationMap.put("bearing", String.valueOf(location.getBearing()));
            locationMap.put("altitude", String.valueOf(location.getAltitude()));
            locationMap.put("time", String.valueOf(location.getTime()));
            // 1 = GPS fix, 5 = network fix (the SDK's locationType codes); 0 = other.
            String provider = location.getProvider();
            locationMap.put("locationType", "gps".equals(provider) ? "1" : "network".equals(provider) ? "5" : "0");
            // gpsAccuracyStatus is 1 only for a gps-provider fix.
            locationMap.put("gpsAccuracyStatus", "gps".equals(provider) ? "1" : "0");
            result.success(locationMap);
        } catch (Exception e) {
            // A failure to read the location answers null rather than an error.
            AppLogger.errorTag(TAG, "getPhoneLocation error: " + e.getMessage());
            result.success(null);
        }
    }

    /**
     * The camera's address. Every model is reached at the one configured device host
     * ({@link AppConstants#getDefaultDeviceIp()}), so "isHaiSi" no longer changes the answer.
     */
    private static void getCameraIp(BridgeCall call, MethodResult result) {
        result.success(AppConstants.getDefaultDeviceIp());
    }


    private void openBleSwitch(MethodResult result) {
        SystemUtils.openBluetoothSettings(context);
        result.success(null);
    }

    private void jumpNativeBleAuthPage(BridgeCall call, MethodResult result) {
        handler.startBleBind((Map<String, Object>) call.arguments, result);
    }

    /**
     * Without a type nothing opens, but success is still answered; type matching ignores case. For
     * location, app details open when location services are on and location settings open when
     * they are off. For bluetooth, Bluetooth settings open when there is no adapter or it is off,
     * and app details otherwise. Any other type opens app details.
     */
    private void startAppDetails(BridgeCall call, MethodResult result) {
        Map<String, String> arguments = (Map<String, String>) call.arguments;

        if (arguments.containsKey("type")) {
            String type = arguments.get("type");
            if ("location".equalsIgnoreCase(type)) {
                if (SystemUtils.isLocationEnabled(context)) {
                    SystemUtils.openAppDetailsSettings(context);
                } else {
                    SystemUtils.openLocationSettings(context);
                }
            } else if ("bluetooth".equalsIgnoreCase(type)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    SystemUtils.openBluetoothSettings(context);
                } else {
                    SystemUtils.openAppDetailsSettings(context);
                }
            } else {
                SystemUtils.openAppDetailsSettings(context);
            }
        }
        result.success(null);
    }

    private static void getAppName(MethodResult result) {
        String appName = SystemUtils.getAppName(BaseApplication.getAppContext());
        result.success(appName);
    }

    /**
     * The argument is the phone number string; the binding service answers the result.
     */
    private void startPhoneDial(BridgeCall call, MethodResult result) {
        String phone = (String) call.arguments;
        handler.dialPhone(phone, result);
    }

    /**
     * The argument is the email address string; the binding service answers the result.
     */
    private void startEmailCompose(BridgeCall call, MethodResult result) {
        String email = (String) call.arguments;
        handler.sendEmail(email, result);
    }

    /**
     * Events without eventId are dropped, and success is answered in every case, so analytics
     * never fails the caller.
     */
    private static void dataAnalyticsEvent(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("eventId")) {
            AppLogger.debugTag("service", "dataAnalyticsEvent ===> " + args.get("eventId"));
            Analytics.onEvent((String) args.get("eventId"));
        }
        result.success(null);
    }

    /**
     * The event is sent only when both keys are present; the duration is cast to Integer and
     * passed with null parameters.
     */
    private static void dataAnalyticsEventWithDurations(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("eventId") && args.containsKey("millisecond")) {
            Analytics.onEventValue((String) args.get("eventId"), null, (Integer) args.get("millisecond"));
        }
        result.success(null);
    }

    /**
     * The single key and value become a one-entry parameter map; for example key mode and value
     * auto give {mode=auto}.
     */
    private static void dataAnalyticsEventWithKey(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("eventId") && args.containsKey("key") && args.containsKey("value")) {
            Map<String, Object> params = new HashMap<>();
            params.put((String) args.get("key"), args.get("value"));
            Analytics.onEvent((String) args.get("eventId"), params);
        }
        result.success(null);
    }

    /**
     * The nested arguments map is passed through unchanged as the event parameters.
     */
    private static void dataAnalyticsEventWithMap(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("eventId") && args.containsKey("arguments")) {
            Map<String, Object> params = (Map<String, Object>) args.get("arguments");
            Analytics.onEvent((String) args.get("eventId"), params);
        }
        result.success(null);
    }

    /**
     * Marks the start of a page view by name; umEndLogPageView closes it with the same page name.
     */
    private static void umBeginLogPageView(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("page")) {
            Analytics.onPageStart((String) args.get("page"));
        }
        result.success(null);
    }

    /**
     * Ends the page view that umBeginLogPageView started under the same name.
     */
    private static void umEndLogPageView(BridgeCall call, MethodResult result) {
        Map<String, Object> args = (Map<String, Object>) call.arguments;
        if (args.containsKey("page")) {
            Analytics.onPageEnd((String) args.get("page"));
        }
        result.success(null);
    }

    private void getAppPermissionsState(BridgeCall call, MethodResult result) {
        checkAppPermissions((Map<String, Object>) call.arguments, result);
    }

    /**
     * The argument map is round-tripped through JSON into PermissionFromFlutter, whose
     * requestPermissions value is itself JSON naming the types to check. For bluetooth the state
     * is bluetoothPoweredOff when there is no adapter or it is off, and otherwise bluetoothAlways
     * or bluetoothUnauthorized depending on permission. For location it is locationAlways or
     * locationDenied. Other type names are skipped, and the answer is the built map as JSON.
     */
    private void checkAppPermissions(Map<String, Object> args, MethodResult result) {
        PermissionFromFlutter bean = JsonUtils.fromString(JsonUtils.toJson(args), PermissionFromFlutter.class);
        PermissionBean requestPermissions = JsonUtils.fromString(bean.getRequestPermissions(), PermissionBean.class);
        AppRequestPermissions.Builder builder = AppRequestPermissions.builder();
        for (String permissionKey : requestPermissions.getTypes()) {
            if (permissionKey.equalsIgnoreCase("bluetooth")) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    builder.put("bluetooth", "bluetoothPoweredOff");
                } else {
                    builder.put("bluetooth", SystemUtils.hasBluetoothPermissions(context) ? "bluetoothAlways" : "bluetoothUnauthorized");
                }
            } else if (permissionKey.equalsIgnoreCase("location")) {
                builder.put("location", SystemUtils.hasLocationPermission(context) ? "locationAlways" : "locationDenied");
            }
        }
        result.success(JsonUtils.toJson(builder.build()));
    }

    private void requestAppPermission(BridgeCall call, MethodResult result) {
        handleLocationPermission((Map<String, Object>) call.arguments, result);
    }


    private static void replyTrue(MethodResult result) throws Exception {
        result.success(true);
    }

    private static void replyFalse(MethodResult result) throws Exception {
        result.success(false);
    }


    /**
     * Sends a notice over the static channel with no arguments and no reply handling; the channel
     * must be attached.
     */
    public static void enterDashcam() {
        channel.invokeMethod("enterDashcamN2F", null);
    }

    /**
     * Asks whether a device type and module support a named ability, sending the arguments as a
     * JSON string. A null consumer returns at once, and a null channel or empty ability answers
     * false without sending. A reply that is not a Boolean, an error, or notImplemented also give
     * false. So once a request is sent, the consumer is called for whichever reply arrives.
     */
    public static void queryDashcamAbility(int type, int module, String ability, Consumer<Boolean> consumer) {
        if (consumer == null) {
            return;
        }
        if (channel == null || TextUtils.isEmpty(ability)) {
            AppLogger.warnTag(TAG, "dashcamSupportAbilityN2F: channel is null or ability empty");
            try {
                consumer.accept(false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("module", module);
        args.put("ability", ability);
        channel.invokeMethod("dashcamSupportAbilityN2F", JsonUtils.toJson(args), new MethodResult() {
            @Override
            public void success(@Nullable Object result) {
                try {
                    boolean supported = result instanceof Boolean ? (Boolean) result : false;
                    consumer.accept(supported);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
                AppLogger.warnTag(TAG, "dashcamSupportAbilityN2F error: " + code + " " + message);
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void notImplemented() {
                AppLogger.warnTag(TAG, "dashcamSupportAbilityN2F notImplemented");
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The DeviceType is serialized to JSON as the argument, and a reply that is not a Boolean
     * gives false. Unlike queryDashcamAbility, error and notImplemented leave the consumer
     * uncalled, and the channel is not checked for null.
     */
    public static void queryFlutterBindDevice(int type, int module, Consumer<Boolean> consumer) {
        channel.invokeMethod("isFlutterBindDeviceN2F", JsonUtils.toJson(new DeviceType(type, module)), new MethodResult() {
            @Override
            public void success(@Nullable Object result) {
                try {
                    boolean data = result instanceof Boolean ? (Boolean) result : false;
                    consumer.accept(data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * Needs a signed-in user token, since userID is unboxed before anything is sent. The id is
     * narrowed with intValue, so ids above Integer.MAX_VALUE wrap; for example 5000000000 is sent
     * as 705032704. Only Boolean replies can give true, and error or notImplemented leave the
     * consumer uncalled.
     */
    public static void queryWifiRedirection(String ssid, String bssid, Consumer<Boolean> consumer) {
        Long userId = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken().userID;
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("bssid", bssid);
        params.put("userId", userId.intValue());
        channel.invokeMethod("basedOnWiFiRedirectionN2F", JsonUtils.toJson(params), new MethodResult() {
            @Override
            public void success(@Nullable Object result) {
                try {
                    boolean data = result instanceof Boolean ? (Boolean) result : false;
                    consumer.accept(data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * Notifies the other side with no arguments and ignores every reply; the channel must be
     * attached.
     */
    public static void destroyP2PConnectNative() {
        channel.invokeMethod("destroyP2PConnectN2F", null, new MethodResult() {

            @Override
            public void success(@Nullable Object result) {

            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * The same fire-and-forget pattern, with an empty callback for each kind of reply.
     */
    public static void signOutApp() {
        channel.invokeMethod("signOutAppN2F", null, new MethodResult() {

            @Override
            public void success(@Nullable Object result) {

            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
    }

    /**
     * The consumer gets null for a missing channel, an error, notImplemented, a reply that is not
     * a String or is empty, or JSON that fails to parse; otherwise it gets the parsed
     * DeviceSwitch. channelId is sent as a long inside the JSON arguments, and a null consumer
     * returns before anything else.
     */
    public static void fetchWarningCenterSetting(int type, int module, long channelId, Consumer<DeviceSwitch> consumer) {
        if (consumer == null) {
            return;
        }
        if (channel == null) {
            AppLogger.warnTag(TAG, "fetchWarningCenterSettingN2F: channel is null");
            try {
                consumer.accept(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("type", type);
        args.put("module", module);
        args.put("channel", channelId);
        channel.invokeMethod("fetchWarningCenterSettingN2F", JsonUtils.toJson(args), new MethodResult() {
            @Override
            public void success(@Nullable Object result) {
                DeviceSwitch data = null;
                if (result instanceof String && !TextUtils.isEmpty((String) result)) {
                    try {
                        data = JsonUtils.fromString((String) result, DeviceSwitch.class);
                    } catch (Exception e) {
                        AppLogger.warnTag(TAG, "fetchWarningCenterSettingN2F parse error", e);
                    }
                }
                try {
                    consumer.accept(data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void error(@NonNull String code, @Nullable String message, @Nullable Object details) {
                AppLogger.warnTag(TAG, "fetchWarningCenterSettingN2F error: " + code + " " + message);
                try {
                    consumer.accept(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void notImplemented() {
                AppLogger.warnTag(TAG, "fetchWarningCenterSettingN2F notImplemented");
                try {
                    consumer.accept(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Only the type location is handled; any other type, or null arguments, answers false at once.
     * The listener hands the resumed activity and its state to requestLocationPermission, which
     * owns the reply.
     */
    private void handleLocationPermission(Map<String, Object> args, MethodResult result) {
        String type = args != null ? (String) args.get("type") : null;
        if (!"location".equalsIgnoreCase(type)) {
            result.success(false);
            return;
        }
        ResultCallback<CustomActivity, Lifecycle.State> resumedListener =
                (activity, cause) -> requestLocationPermission(result, activity, cause);

        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, resumedListener);
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, resumedListener);
    }

    /**
     * With no activity the answer is false. Below API 27 the coarse and fine location permissions
     * are requested directly with one rationale string. From 27 on, the activity's location flow
     * also receives texts for a missing permission or a disabled service. The reply is true or
     * false depending on which action the activity runs.
     */
    private static void requestLocationPermission(MethodResult result, CustomActivity activity, Lifecycle.State cause) throws Exception {
        if (activity == null) {
            result.success(false);
            return;
        }
        ActionCallback successAction = () -> replyTrue(result);
        ActionCallback failAction = () -> replyFalse(result);

        if (Build.VERSION.SDK_INT < 27) {
            activity.checkAndRequestPermissions(activity.getString(R.string.loaction_permission_to_connect),
                    successAction, failAction, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            activity.requestLocationPermissions(activity.getString(R.string.loaction_permission_to_connect),
                    activity.getString(R.string.may_no_location_permission_or_service),
                    activity.getString(R.string.loaction_service_to_connect),
                    successAction, failAction);
        }
    }

    /**
     * Answers the token as JSON, or an empty string rather than null when there is no token.
     */
    private void getUserToken(MethodResult result) {
        UserToken userToken = BaseApplication.fromContext(context).getUserToken();
        if (userToken != null) {
            result.success(JsonUtils.toJson(userToken));
        } else {
            result.success("");
        }

    }

    /**
     * The argument is the video path string; the binding service answers the result.
     */
    private void filterVideo(BridgeCall call, MethodResult result) {
        handler.filterVideo((String) call.arguments, result);
    }

    /**
     * All four values are read as strings, including start and length, and passed on unchecked.
     * Arguments that are not a Map answer an error with an empty code.
     */
    private void cutVideo(BridgeCall call, MethodResult result) {
        Object arg = call.arguments;
        if (arg instanceof Map) {
            Map<String, String> map = (Map<String, String>) arg;
            String videoPath = map.get("video");
            String startTime = map.get("cutStart");
            String cutTime = map.get("cutTime");
            String outVideo = map.get("outVideo");
            handler.cutVideo(videoPath, startTime, cutTime, outVideo, result);
        } else {
            result.error("", "call arg err ", null);
        }
    }

    /**
     * A null videos list answers an error, while desPath is passed on even when null; arguments
     * that are not a Map also answer an error.
     */
    private void mergeVideo(BridgeCall call, MethodResult result) {
        Object arg = call.arguments;
        if (arg instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) arg;
            List<String> videos = (List<String>) map.get("videos");
            String desPath = (String) map.get("desPath");
            if (videos != null) {
                handler.mergeVideo(videos, desPath, result);
            } else {
                result.error("", "videoList empty ", null);
            }
        } else {
            result.error("", "call arg err ", null);
        }
    }

    /**
     * When DashCamUtils.isHisiFamilyModel accepts the device's plugin name, the source file first
     * goes through writeFileAsync and the chain waits for its Boolean. Other models start at once
     * with true, and a device with no plugin is checked as an empty name. convertVideo then saves
     * the item.
     */
    Observable<Object> convertMediaFile(MediaFileItem mediaFileItem,
                                        File saveSourceFile,
                                        File thumbnailSourceFile,
                                        String deviceId, int type, int module, long channel) {
        IPlatformPlugin platformPlugin = DashCamUtils.getPluginByDeviceId(context, deviceId);
        final boolean isHisi = DashCamUtils.isHisiFamilyModel(platformPlugin != null ? platformPlugin.getPlugin() : "");
        Observable<Boolean> startObservable = isHisi ? DashCamUtils.writeFileAsync(saveSourceFile, true) : Observable.just(true);
        return startObservable.flatMap(able -> convertVideo(saveSourceFile, mediaFileItem, channel, module, type, deviceId, thumbnailSourceFile, able));
    }

    /**
     * Saves the source file with the media type and file time taken from the item. fpsRaw goes
     * through parseFloatOrNull, so the frame rate passed on may be null.
     */
    private static ObservableSource convertVideo(File sourceFile, MediaFileItem mediaFileItem, long channel, int module, int type, String deviceId, File thumbnailSourceFile, Boolean able) throws Exception {
        return DashCamUtils.saveMediaItem(sourceFile, mediaFileItem.getMediaType(), mediaFileItem.getFileTime(),
                channel, module, type,
                deviceId,
                thumbnailSourceFile,
                true, DashCamUtils.parseFloatOrNull(mediaFileItem.getFpsRaw()));
    }

    /**
     * Looks the item up by file name, device id and file size, and serializes any match with
     * fastjson; it answers null when there is no match.
     */
    String findLocalMedia(MediaFileItem mediaFileItem, String deviceId) {
        ILocalGalleryProvide galleryProvide = RouterUtils.getService(ILocalGalleryProvide.class);

        LocalMediaItem localMedia = galleryProvide.getLocalMedia(
                mediaFileItem.getFileName(), deviceId, mediaFileItem.getFileSize());
        if (localMedia != null) {
            return com.alibaba.fastjson.JSON.toJSONString(localMedia);
        }
        return null;
    }


    /**
     * Shown with the application context rather than the bridge context.
     */
    void showToast(String msg) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);

    }


}
