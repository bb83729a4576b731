/*
 * Hosts a Flutter settings page for one dashcam, opened through start with a route name and a
 * parameter map. onCreate reads the device JSON from that map, looks the device up in
 * DeviceDatabase and throws if it is absent, then sets up one of two watchers: a BLE listener that
 * finishes the page when the link reports 0, or a Wi-Fi monitor that opens the Wi-Fi connect
 * screen on disconnect. Local broadcasts for returning to main or to the app also finish it.
 * onResume binds the process to Wi-Fi for Wi-Fi settings, and onDestroy removes listeners and, for
 * a bottom-of-stack Wi-Fi page, stops or pauses the session depending on whether the phone is
 * still on the device network.
 */
package com.mibetro.dashcam.flutter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.ConnectionStateListener;
import com.mibetro.dashcam.flutter.helper.SettingEntryHelper;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.helper.WifiConnectionMonitor;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.io.Serializable;
import java.util.HashMap;

public class FlutterDashCamSettingActivity extends BaseFlutterContainerActivity {
    private static final String PARAM_PAGE_NAME = "param.page.name";

    private static final String PARAM = "param";

    /**
     * wifiMac falls back to deviceId when the device JSON has no wifiMac or an empty one.
     */
    private String deviceId, wifiMac;

    /**
     * bottomOfStack is true whenever the param map has any bottomOfDashcamStack entry, whatever
     * its value.
     */
    private boolean bottomOfStack, reconnectFlag;

    /**
     * Both come from the param type. When it is neither ble_setting nor wifi_setting, both are
     * false and the page still takes the Wi-Fi monitor path, because that path checks only
     * !bleSetting.
     */
    private boolean bleSetting, wifiSetting;

    private DBDevice device;

    private DashCam dashCam;

    private BleDeviceModel bleConnection;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set from SettingEntryHelper.takeNavigated on the non-BLE path; when true, onDestroy stops
     * the album setting heartbeat for this device once and clears the flag.
     */
    private boolean shouldUnbindDevice = false;



    /**
     * Adding the monitor as a lifecycle observer ties it to this activity's lifecycle. An unknown
     * SSID is passed as an empty string, the delay is set to 500 ms, and a disconnect calls
     * openWifiConnect.
     */
    private void startWifiMonitor() {
        WifiConnectionMonitor helper = new WifiConnectionMonitor.Builder(this, wifiMac, (device != null && device.getSsid() != null) ? device.getSsid() : "")
                .setDelayMillis(500)
                .setDisconnectCallback(this::openWifiConnect)
                .build();
        getLifecycle().addObserver(helper);
    }

    private final ConnectionStateListener bleCallback = this::handleBleResult;


    /**
     * Only result 0 closes the page; any other value is ignored.
     */
    private void handleBleResult(int result) {
        if (result == 0) {
            finish();
        }
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.backto.main".equals(intent.getAction())) {
                finish();
            } else if ("com.midr.cardvr.backto.app".equals(intent.getAction())) {
                finish();
            }
        }
    };


    /**
     * Mode 3 with a type extra of 3 is used only when this is a Wi-Fi settings page opened at the
     * bottom of the dashcam stack; every other case uses mode 4 with empty extras.
     */
    private void openWifiConnect() {
        if (wifiSetting && bottomOfStack) {
            Bundle extras = new Bundle();
            extras.putInt("type", 3);
            WifiConnectActivity.startWifiConnect(this, 3, wifiMac, deviceId, extras);
        } else {
            WifiConnectActivity.startWifiConnect(this, 4, wifiMac, deviceId, new Bundle());
        }
    }


    public static void start(Context context, String route, HashMap<String,Object> params) {
        Intent launchIntent = new Intent(context, FlutterDashCamSettingActivity.class);
        launchIntent.putExtra(PARAM_PAGE_NAME, route);
        launchIntent.putExtra(PARAM, params);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // Android throws.
        if (!(context instanceof Activity)) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(launchIntent);
    }

    public FlutterDashCamSettingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind broadcast
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.backto.main");
        intentFilter.addAction("com.midr.cardvr.backto.app");
        localBroadcastManager.registerReceiver(backReceiver, intentFilter);
        Serializable serializable = getIntent().getSerializableExtra(PARAM);
        String route = getIntent().getStringExtra(PARAM_PAGE_NAME);
        HashMap<String, Object> param = null;
        if (serializable instanceof HashMap) {
            param = (HashMap<String, Object>) serializable;
            // Precondition: the param map holds the device as a JSON string containing deviceId,
            // and optionally wifiMac.
            JSONObject itemDashCam = JSON.parseObject((String) param.get("device"));
            deviceId = itemDashCam.getString("deviceId");
            bleSetting = ("ble_setting".equals(param.get("type")));
            wifiSetting = ("wifi_setting".equals(param.get("type")));
            String mac = itemDashCam.getString("wifiMac");
            bottomOfStack = param.get("bottomOfDashcamStack") != null;
            if (!TextUtils.isEmpty(mac)) {
                this.wifiMac = mac;
            } else this.wifiMac = deviceId;
        }


        // With no param map, or with a deviceId the database does not know, the activity throws
        // IllegalArgumentException. device is assigned inside the condition, so all later code can
        // treat it as non-null.
        if (TextUtils.isEmpty(deviceId)
                || (device = DeviceDatabase.getInstance(this).getDeviceById(deviceId)) == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        dashCam = DashCamRegistry.getInstance(this).findByTypeAndModule(device.getType(), device.getModule());
        if (!bleSetting) {
            startWifiMonitor();
            // takeNavigated is consulted only for non-BLE pages, so BLE pages never stop the album
            // heartbeat on exit.
            shouldUnbindDevice = SettingEntryHelper.takeNavigated();
        }
        /*
         * 设备需要蓝牙的设置界面，连接蓝牙
         */
        if (bleSetting) {
            // The listener is removed in onDestroy so the BLE device model does not keep calling
            // back into a finished activity.
            bleConnection = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, device);
            bleConnection.addListener(bleCallback);
        }

        openPage(route, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backReceiver);
        if (shouldUnbindDevice && device != null) {
            AlbumHeartbeatManager.getSharedInstance().stopSettingHeartbeat(device);
            shouldUnbindDevice = false;
        }
        if (bleConnection != null) {
            bleConnection.removeListener(bleCallback);
        }


        // Only a Wi-Fi page at the bottom of the stack does session cleanup. If the phone is no
        // longer on the device network, card verification is reset and the heartbeat stopped. If
        // it is still connected, the check is cancelled and the heartbeat paused instead, and
        // Wi-Fi binding is refreshed after the process is unbound.
        if (wifiSetting && bottomOfStack) {
            if (!NetworkUtils.isConnectedToWifi(this, wifiMac, device != null ? device.getSsid() : "")) {
                CardVerifyScheduler.getInstance(this).reset();
                ConnectionHeartbeatManager.getInstance(this).stop();
                NetworkUtils.unbindProcessFromWifi(this);
                return;
            }
            // 设备的Wi-Fi还停留在当前Wi-Fi控制面板
            CardVerifyScheduler.getInstance(this).cancelCheck();
            ConnectionHeartbeatManager.getInstance(this).pause();
            NetworkUtils.unbindProcessFromWifi(this);
            DashCamUtils.refreshWifiBinding(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding again on every resume restores process-to-Wi-Fi binding after returning from
        // another screen; onDestroy unbinds only in the bottom-of-stack case.
        if (wifiSetting) {
            NetworkUtils.bindProcessToWifi(this, false);
        }
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }

    public String getPluginName() {
        // Returns null when no plugin matches the current deviceId.
        IPlatformPlugin p = DashCamUtils.getPluginByDeviceId(this, deviceId);
        if (p != null) {
            return p.getPlugin();
        }
        return null;
    }

    public DBDevice getDevice() {
        return device;
    }
}
