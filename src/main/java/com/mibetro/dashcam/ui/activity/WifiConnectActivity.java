/*
 * Routes a dashcam connection request either to this page or to the binding or WiFi help flows,
 * depending on whether the device is reachable over BLE or has stored WiFi credentials. Once
 * created, the page restores its WifiConnectParam from saved state or the intent. With
 * auto-connect set and the phone already on the device's WiFi, autoConnectByType dispatches by
 * parameter type to tire pressure, the album, or the settings connection. Otherwise it shows a
 * connecting fragment, or goes straight to failure handling when auto-connect is off. Failure
 * either leaves for the help page or shows a fail fragment and polls every 3000 ms through
 * MSG_RETRY_CONNECT. Polling is cancelled in onPause and restarted in onResume while mWaitResult
 * is set.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.flutter.helper.SettingEntryHelper;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.fragment.WifiConnectFailFragment;
import com.mibetro.dashcam.ui.fragment.WifiConnectingFragment;
import com.mibetro.dashcam.ui.helper.AlbumTipHelper;
import com.mibetro.dashcam.ui.helper.DeviceGuideHelper;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class WifiConnectActivity extends BaseDeviceActivity {

    private static final String TAG = "WifiConnectActivity";

    /**
     * The same key is used for the launch intent extra and for the saved-state bundle, so onCreate
     * reads the parameter back from either source.
     */
    public static final String EXTRA_WIFI_CONNECT_PARAM = "wifi_connect_param";

    /**
     * The handler message that triggers checkConnectReady again; it is posted with a 3000 ms delay
     * and is removed before each repost, so at most one retry is pending.
     */
    private static final int MSG_RETRY_CONNECT = 1;

    /**
     * Null when the page is opened through startForDevice; onCreate then goes straight to
     * handleConnectFailure, and goToStepOne builds a default before use.
     */
    private WifiConnectParam mConnectParam;

    /**
     * Set to true once an auto-connect retry has been scheduled. It is saved across recreation so
     * onResume can restart polling.
     */
    private boolean mWaitResult;

    /**
     * Opens this page when the device can be reached over BLE or has stored WiFi credentials;
     * otherwise starts binding at step one.
     */
    public static void startConnect(Context context, int messageId, String extraMessage, String deviceId, Bundle data) {
        WifiConnectParam wifiConnectParam = new WifiConnectParam(messageId, extraMessage, deviceId, data);
        // Binding restarts at step one only when both checks fail. A device with an enabled BLE
        // path, or with both SSID and password stored, opens this page instead.
        if (!supportsBleConnect(context, deviceId, DeviceDatabase.getInstance(context).getDeviceById(deviceId)) &&
                !hasWifiCredentials(context, deviceId)) {
            BackgroundCheckManager.getInstance(context).stopMonitoring();
            // sendBroadcastSync dispatches to the registered receivers before returning, so they
            // have run before the next activity is started.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(context, deviceId);
            StepOneActivity.startWithParam(context, (plugin != null) ? plugin.getPlugin() : null, wifiConnectParam);
            return;
        }
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on Android, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens this page when BLE is usable or a UI mode is given; otherwise opens the WiFi help page.
     */
    public static void startConnectWithMode(Context context, int messageId, String extraMessage, String deviceId, Bundle data, String uiMode) {
        WifiConnectParam wifiConnectParam =
                new WifiConnectParam(messageId, extraMessage, deviceId, data, uiMode);
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(deviceId);
        // Unlike startConnect, stored credentials are not consulted here; a non-empty uiMode alone
        // is enough to open this page even when BLE is unusable.
        if (!supportsBleConnect(context, deviceId, device) &&
                TextUtils.isEmpty(uiMode)) {
            BackgroundCheckManager.getInstance(context).stopMonitoring();
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
            DashCamUtils.openWifiHelpPageWithParam(
                    context, wifiConnectParam,
                    device.getType(), device.getModule(),
                    extraMessage, uiMode);
            return;
        }
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Deprecated
    private void startAlbumFlow(String deviceId) {
        AlbumTipHelper.INSTANCE.checkAndShowTip(
            this, deviceId, () -> enterAlbumFromGuide(deviceId), () -> finishAfterGuide());
    }

    /**
     * Both the proceed and the error callbacks enter the album; only the third callback ends the
     * flow without entering it.
     */
    private void checkThenEnterAlbum(WifiConnectParam param) {
        final String targetDeviceId = param.getDeviceId();
        DeviceGuideHelper guideHelper = new DeviceGuideHelper(this, true);
        guideHelper.checkAndProceed(targetDeviceId, () -> enterAlbumOnStart(targetDeviceId),
                (code, msg) -> enterAlbumAfterError(targetDeviceId, code, msg),
                () -> finishAfterCheck());
    }

    private Unit enterAlbumFromGuide(String targetDeviceId) {
        enterAlbum(targetDeviceId);
        return Unit.INSTANCE;
    }

    private Unit finishAfterGuide() {
        notifyObserverDestroyed();
        return Unit.INSTANCE;
    }

    /**
     * These wrappers return Unit.INSTANCE because the helpers take Kotlin function types whose
     * result must be Unit.
     */
    private Unit enterAlbumOnStart(String targetDeviceId) {
        AppLogger.debugTag(TAG, "===> 开始进入相册");
        enterAlbum(targetDeviceId);
        return Unit.INSTANCE;
    }

    private Unit enterAlbumAfterError(String targetDeviceId, Integer code, String msg) {
        AppLogger.debug("===> checkGuideAndEnterAlbum error msg:" + msg);
        enterAlbum(targetDeviceId);
        return Unit.INSTANCE;
    }

    private Unit finishAfterCheck() {
        notifyObserverDestroyed();
        return Unit.INSTANCE;
    }

    private void enterAlbum(String targetDeviceId) {
        // The heartbeat callback is not assumed to arrive on the main thread, so the UI work is
        // posted with runOnUiThread.
        AlbumHeartbeatManager.enterPreview(this, getDevice(), (hbResult, err) -> {
            AppLogger.debugTag(TAG, "===>enterAlbumActivity heartbeatStarted=" + hbResult + " errorCode:" + err);
            runOnUiThread(() -> {
                // Error code -3 is handled like success. For example, hbResult=false with err=-3
                // opens the album, while hbResult=false with err=-1 goes to handleConnectFailure.
                if (!hbResult && err != -3) {
                    handleConnectFailure();
                } else {
                    openAlbum(targetDeviceId);
                    notifyObserverDestroyed();
                }
            });
            return Unit.INSTANCE;
        });
    }

    private Unit finishAfterConnect() {
        notifyObserverDestroyed();
        return null;
    }

    private void openAlbum(String deviceId) {
        // Background monitoring is started for this device before the album screen opens; the
        // failure and redirect paths stop it instead.
        BackgroundCheckManager.getInstance(this).startMonitoring(deviceId);
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(getPluginName());
        Intent intent;
        // Devices whose registered DashCam supports a timeline get the album screen; all others,
        // including a plugin with no registry entry, get the gallery screen.
        if (dashCam != null && dashCam.supportTimeLine()) {
            intent = createDeviceIntent(DeviceAlbumActivity.class);
        } else {
            intent = createDeviceIntent(DeviceGalleryActivity.class);
        }
        intent.putExtra("extra_check_sd_card", true);
        intent.putExtra("extra_from_flutter_entry", true);
        startActivity(intent);
    }

    /**
     * Every condition must hold: a registered DashCam for the device's type and module with BLE
     * support, no sub-devices stored for the id, the BLE system feature, an enabled default
     * adapter, and the connect permission. Because of short-circuit evaluation, the adapter is
     * queried only after the feature check passes.
     */
    private static boolean supportsBleConnect(Context context, String deviceId, DBDevice device) {
        DashCam dashCam = DashCamRegistry.getInstance(context).findByTypeAndModule(device.getType(), device.getModule());
        return dashCam != null && dashCam.supportBLE() &&
                !DeviceDatabase.getInstance(context).hasSubDevices(deviceId) &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                BluetoothAdapter.getDefaultAdapter().isEnabled() &&
                DashCamUtils.hasBluetoothConnectPermission();
    }

    /**
     * Only null counts as missing, so an empty SSID or password is still treated as stored
     * credentials.
     */
    private static boolean hasWifiCredentials(Context context, String deviceId) {
        DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(context).getDeviceInfo(deviceId);
        return dbDeviceInfo != null && dbDeviceInfo.getWifiPwd() != null && dbDeviceInfo.getSsid() != null;
    }

    /**
     * A cold Observable: each subscription sends its own packet turning WiFi on over the device's
     * BLE client. The callback is keyed on the packet's type and id. On success it emits true and
     * completes; on failure it errors with a CustomException carrying the returned code.
     */
    public static Observable<Boolean> openWifi(final BleDeviceModel device) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
                packet.type = 4;
                packet.id = 1;
                SystemSettingProtos.SystemSetting settings = new SystemSettingProtos.SystemSetting();
                settings.setWifiOnoff(true);
                packet.setSystemSetting(settings);
                device.getBleClient().send(2, MessageNano.toByteArray(packet), false, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket dashcamPacket) {
                        AppLogger.infoTag(TAG, "openWifi:" + dashcamPacket);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, DashcamProtos.DashcamPacket dashcamPacket) {
                        AppLogger.infoTag(TAG, "openWifi fail:" + errorCode + (dashcamPacket != null ? (" p:" + dashcamPacket) : ""));
                        emitter.onError(new CustomException(errorCode, "open wifi fail"));
                    }
                });
            }
        });
    }

    /**
     * Opens this page unconditionally, with no BLE or credential check.
     */
    public static void startWifiConnect(Context context, int messageId, String extraMessage, String deviceId, Bundle data) {
        WifiConnectParam wifiConnectParam = new WifiConnectParam(messageId, extraMessage, deviceId, data, false);
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No WifiConnectParam is attached, so onCreate finds it null and goes straight to failure
     * handling.
     */
    public static void startForDevice(Context context, String deviceId) {
        Intent intent = new Intent(context, WifiConnectActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Acts only in auto-connect mode. Type 2 opens tire pressure and finishes; 5 runs the guide
     * check before the album; 3 and 4 connect through SettingEntryHelper and then notify the
     * observer; any other type just notifies the observer.
     */
    public void autoConnectByType() {
        if (mConnectParam != null && mConnectParam.isAutoConnect()) {
            switch (mConnectParam.getType()) {
                case 2:
                    TirePressureMainActivity.start(this, mConnectParam.getData());
                    finish();
                    break;

                case 5:
                    checkThenEnterAlbum(mConnectParam);
                    break;

                case 3:
                case 4:
                    new SettingEntryHelper().connectDevice(getCurrentDeviceId(), () -> finishAfterConnect());
                    break;

                default:
                    notifyObserverDestroyed();
                    break;
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The base handler runs first for every message; only MSG_RETRY_CONNECT is handled here.
        super.handleCustomMessage(msg);
        if (msg.what == MSG_RETRY_CONNECT) {
            checkConnectReady();
        }
    }

    public void checkConnectReady() {
        // All three checks must pass: WiFi enabled, some network connected, and that network
        // matching the device's type name and SSID. On failure in auto-connect mode,
        // handleConnectFailure schedules this check again, so it repeats every 3000 ms until it
        // succeeds or the page pauses.
        if (NetworkUtils.isWifiEnabled(this) && NetworkUtils.hasConnectedWifi((this)) &&
                NetworkUtils.isConnectedToWifi(this, getDeviceTypeName(), getSsid2())) {
            autoConnectByType();
        } else {
            handleConnectFailure();
        }
    }

    public void handleConnectFailure() {
        setTitle(R.string.dc_guide_connect_error);
        // The connection heartbeat and card verification are reset on every failure, before
        // choosing between the help page and the fail fragment.
        ConnectionHeartbeatManager.getInstance(this).stop();
        CardVerifyScheduler.getInstance(this).reset();
        // For devices passing isSupportedSize, this page gives way to the WiFi help page and
        // finishes; other devices stay here with the fail fragment.
        if (DashCamUtils.isSupportedSize(getType2(), getModule())) {
            AppLogger.debug("===> updateError mac:" + getDeviceTypeName() + " ssid:" +
                    getSsid2() + " deviceType:" + getType2() + " module:" + getModule());
            if (mConnectParam != null) {
                DashCamUtils.openWifiHelpPageWithParam(this, mConnectParam,
                        getType2(), getModule(), getDeviceTypeName(), getSsid2());
            } else {
                DashCamUtils.openWifiHelpPage(this, getType2(), getModule(), getDeviceTypeName(), getSsid2());
            }
            BackgroundCheckManager.getInstance(this).stopMonitoring();
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
            finish();
        } else {
            // Without a fragment, the fail fragment becomes the root; if it is already on top it
            // is refreshed, and otherwise a new one is pushed.
            SupportFragment fragment = getTopFragment();
            if (fragment == null) {
                loadRootFragment(com.mibetro.midrive.base.R.id.base_content,
                        WifiConnectFailFragment.newInstance(deviceId));
            } else if (fragment instanceof WifiConnectFailFragment) {
                ((WifiConnectFailFragment) fragment).refreshIfResumed();
            } else {
                start(WifiConnectFailFragment.newInstance(deviceId));
            }
            if (mConnectParam != null && mConnectParam.isAutoConnect()) {
                mWaitResult = true;
                // The pending retry is removed before posting, so repeated failures never stack
                // more than one delayed check.
                handler.removeMessages(MSG_RETRY_CONNECT);
                handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 3000);
            }
        }
    }

    public void goToStepOne() {
        notifyObserverStopped();
        if (mConnectParam == null) {
            // A default with message id 0 is built and kept in the field, so step one always
            // receives a parameter.
            mConnectParam = new WifiConnectParam(0, getDeviceTypeName(), getCurrentDeviceId(), null);
        }
        StepOneActivity.startWithParam(this, getPluginName(), mConnectParam);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getDeviceName());
        // Saved state wins over the intent, so a recreated page keeps the parameter and the
        // polling flag it had before.
        if (savedInstanceState != null) {
            mConnectParam = savedInstanceState.getParcelable(EXTRA_WIFI_CONNECT_PARAM);
            mWaitResult = savedInstanceState.getBoolean("WaitResult");
        } else {
            mConnectParam = getIntent().getParcelableExtra(EXTRA_WIFI_CONNECT_PARAM);
        }
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(getPluginName());
        // MainActivity.connectKey is cleared only for plugins whose DashCam supports BLE.
        if (dashCam != null && dashCam.supportBLE()) {
            MainActivity.connectKey = null;
        }
        if (mConnectParam != null && mConnectParam.isAutoConnect()) {
            // Only the device-network match is checked here. If it matches, dispatch happens at
            // once; otherwise a connecting fragment receives the BLE capability in key_param1 and
            // the device id in key_param2.
            if (NetworkUtils.isConnectedToWifi(this, getDeviceTypeName(), getSsid2())) {
                autoConnectByType();
            } else {
                Bundle bundle = new Bundle();
                boolean isBle = supportsBleConnect(this, getCurrentDeviceId(), getDevice());
                bundle.putBoolean("key_param1", isBle);
                bundle.putString("key_param2", deviceId);
                WifiConnectingFragment fragment = new WifiConnectingFragment();
                fragment.setArguments(bundle);
                if (getTopFragment() == null) {
                    loadRootFragment(com.mibetro.midrive.base.R.id.base_content, fragment);
                } else {
                    start(fragment);
                }
            }
        } else {
            handleConnectFailure();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending retry is dropped while the page is not in the foreground; onResume reposts it
        // if mWaitResult is set.
        handler.removeMessages(MSG_RETRY_CONNECT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWaitResult) {
            handler.removeMessages(MSG_RETRY_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, 3000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreate reads back when savedInstanceState is non-null.
        outState.putParcelable(EXTRA_WIFI_CONNECT_PARAM, mConnectParam);
        outState.putBoolean("WaitResult", mWaitResult);
    }
}
