/*
 * Shared base for the device-binding guide screens. It restores the plugin name, the hisiMenu
 * string and the JSON-encoded device and device info, either from saved state or from the
 * launching intent, and looks up the DashCam for that plugin. buildIntent passes the same extras
 * on to the next screen. Every guide screen listens for a local exit broadcast, so exitGuide
 * closes the whole chain at once. While a screen is resumed, Wi-Fi state broadcasts schedule a
 * check that opens the connection-error page if the phone has left the device's network, and
 * completeUserGuide saves the device, sends a model-specific request to the camera and then opens
 * the main screen.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.Logger2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.StartRecordingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GuideModeRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.PrepareConnectionRequest;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ApiBooleanWithArgF;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.ConectErrorActivity;
import callback.ResponseCallback2;

/**
 * 绑定引导
 * <P>绑定时引导的公共类</P>
 */

public class DeviceGuideBaseActivity extends BaseActivity {
    private static final String TAG = DeviceGuideBaseActivity.class.getSimpleName();

    /**
     * Extra and saved-state keys shared by every guide screen; buildIntent, onCreate and
     * onSaveInstanceState must use the same names, or the values are lost when moving between
     * screens or when the activity is recreated.
     */
    public static final String PLUGIN_KEY = "plugin";
    public static final String DEVICE_KEY = "device";
    public static final String DEVICE_INFO_KEY = "deviceinfo";
    public static final String HISI_MENU_KEY = "hisiMenu";

    private DashCam dashCam;
    private String pluginName;
    private DBDevice device;
    private DBDeviceInfo deviceInfo;
    public String hisiMenu;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered on the local broadcast manager in onCreate and removed in onDestroy, so every
     * guide activity still alive finishes when exitGuide sends this action.
     */
    private BroadcastReceiver exitGuideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    public DashCam getDashCam() {
        return dashCam;
    }

    public String getPluginName() {
        return pluginName;
    }

    public DBDevice getDevice() {
        return device;
    }

    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public void setHisiMenu(String hisiMenu) {
        this.hisiMenu = hisiMenu;
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removing the pending check before posting it again means a burst of Wi-Fi broadcasts
            // leads to a single check, 500 ms after the last one.
            handler.removeCallbacks(wifiCheckRunnable);
            handler.postDelayed(wifiCheckRunnable, 500);
        }
    };

    // Leaves the guide and opens the error page once the phone is no longer on the device's Wi-Fi
    private Runnable wifiCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (device != null) {
                String ssid;
                // BLE-capable models match the current network against the stored Wi-Fi MAC, while
                // other models use the device id as the network name.
                if (dashCam.supportBLE()) {
                    ssid = device.getWifiMac();
                } else {
                    ssid = device.getDeviceId();
                }
                if (!NetworkUtils.isWifiConnected(DeviceGuideBaseActivity.this, ssid, null)) {
                    if (dashCam.supportBLE()) {
                        // Clears the shared BLE connect key, so a later connect has to fetch it again.
                        MainActivity.connectKey = null;
                    }
                    Intent intent = new Intent(DeviceGuideBaseActivity.this, ConectErrorActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("device", JSON.toJSONString(device));
                    // The error page receives the network name, the device id and the device JSON
                    // wrapped in the parameter, plus the plugin name.
                    WifiConnectParam wifiConnectParam = new WifiConnectParam(1, ssid,
                            device.getDeviceId(), bd);
                    intent.putExtra("plugin", getPluginName());
                    intent.putExtra("wifi_connect_param", wifiConnectParam);
                    startActivity(intent);
                    // With false, exitGuide only broadcasts the exit action, so all guide screens
                    // close and the phone's network settings are left as they are.
                    exitGuide(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so a recreated activity keeps values that were changed
        // later through setDevice, setDeviceInfo or setHisiMenu.
        if (savedInstanceState != null) {
            pluginName = savedInstanceState.getString(PLUGIN_KEY);
            hisiMenu = savedInstanceState.getString("hisiMenu");
            // Device info is read only when a device string exists, so device info without a
            // device is ignored.
            if (!TextUtils.isEmpty(savedInstanceState.getString(DEVICE_KEY))) {
                device = JSON.parseObject(savedInstanceState.getString(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(savedInstanceState.getString(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        } else {
            pluginName = getIntent().getStringExtra(PLUGIN_KEY);
            hisiMenu = getIntent().getStringExtra("hisiMenu");
            if (!TextUtils.isEmpty(getIntent().getStringExtra(DEVICE_KEY))) {
                device = JSON.parseObject(getIntent().getStringExtra(DEVICE_KEY), DBDevice.class);
                deviceInfo = JSON.parseObject(getIntent().getStringExtra(DEVICE_INFO_KEY), DBDeviceInfo.class);
            }
        }

        // The Wi-Fi check and completeUserGuide call methods on the camera found here.
        dashCam = DashCamRegistry.getInstance(this).getByPlugin(pluginName);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitGuideReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The Wi-Fi receiver is registered only between onResume and onPause, so a screen in the
        // background does not react to network changes.
        registerReceiver(wifiStateReceiver, wifiFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exception is ignored so that onPause without a matching registration does not crash
        // the activity.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(exitGuideReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, pluginName);
        outState.putString(HISI_MENU_KEY, hisiMenu);
        // Device info is saved only together with a device, matching the way onCreate reads it
        // back.
        if (device != null) {
            outState.putString(DEVICE_KEY, JSON.toJSONString(device));
            outState.putString(DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
    }

    /**
     * Builds the intent for the next guide screen. It carries the plugin name and hisiMenu, plus
     * the device and device info as JSON when they are set, so the next screen's onCreate restores
     * the same state.
     */
    public Intent buildIntent(Class clz) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(PLUGIN_KEY, pluginName);
        intent.putExtra(HISI_MENU_KEY, hisiMenu);
        if (device != null) {
            intent.putExtra(DEVICE_KEY, JSON.toJSONString(device));
        }
        if (deviceInfo != null) {
            intent.putExtra(DEVICE_INFO_KEY, JSON.toJSONString(deviceInfo));
        }
        return intent;
    }

    public void setDeviceInfo(DBDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * When isFailed is true, it first stops background monitoring, restores the phone's network
     * and refreshes the Wi-Fi binding. In both cases it then broadcasts the exit action, which
     * finishes every guide screen, this one included.
     */
    public void exitGuide(boolean isFailed) {
        if (isFailed) {
            BackgroundCheckManager.getInstance(this).stopMonitoring();
            NetworkUtils.restoreNetwork(this);
            DashCamUtils.refreshWifiBinding(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));
    }

    /**
     * Saves the device, and its info when known, asks for an auto refresh, then sends a request
     * chain chosen by model; errorHandle receives the outcome of the last request in that chain.
     */
    public void completeUserGuide(final DeviceDatabase configHelper, final boolean isDirty) {
        showLoading();
        configHelper.saveDevice(getDevice());
        if (getDeviceInfo() != null) {
            configHelper.saveDeviceInfo(getDeviceInfo());
        }
        DashCamUtils.sendAutoRefresh(this);
        final ResponseCallback2<Boolean> errorHandle = new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideLoading();
                // On a false result or an error, MAIHisiDashCam2 stays in the guide and shows a
                // message, while every other plugin goes on to the main screen anyway.
                if (result) {
                    Logger2.debug(TAG, "completeUserGuide success");
                    connectDeviceWifi();
                } else {
                    Logger2.debug(TAG, "completeUserGuide error");
                    if ("MAIHisiDashCam2".equals(getPluginName())) {
                        showSnack(getString(R.string.dc_net_error));
                    } else {
                        connectDeviceWifi();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                Logger2.debug(TAG, "completeUserGuide error:" + msg);
                if ("MAIHisiDashCam2".equals(getPluginName())) {
                    showSnack(msg);
                } else {
                    connectDeviceWifi();
                }
            }
        };

        // Model category 2 sends ApiBooleanWithArgF with "FALSE". When isDirty is true, a status
        // request goes first; its outcome is ignored and the second request runs either way.
        if (2 == DashCamUtils.getModelCategory(getPluginName())) {
            if (isDirty) {
                new StatusRequest(DeviceGuideBaseActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        new ApiBooleanWithArgF(getApplicationContext(), errorHandle).request("FALSE");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        new ApiBooleanWithArgF(getApplicationContext(), errorHandle).request("FALSE");
                    }
                }).request();
            } else {
                new ApiBooleanWithArgF(getApplicationContext(), errorHandle).request("FALSE");
            }
        } else {
            // For the other categories, guide work mode 2 uses a single GuideModeRequest.
            // Otherwise a dirty device, unless the plugin is Mai1300HisDashCam, gets
            // PrepareConnectionRequest before StartRecordingRequest, which again runs whether or
            // not the first request succeeds.
            if (dashCam.getGuideWorkMode() == 2) {
                new GuideModeRequest(getApplicationContext(), errorHandle).send();
            } else {
                if (isDirty && !"Mai1300HisDashCam".equals(getPluginName())) {
                    new PrepareConnectionRequest(DeviceGuideBaseActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            new StartRecordingRequest(getApplicationContext(), errorHandle).sendStartRecording();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            new StartRecordingRequest(getApplicationContext(), errorHandle).sendStartRecording();
                        }
                    }).send();
                } else {
                    new StartRecordingRequest(getApplicationContext(), errorHandle).sendStartRecording();
                }
            }
        }
    }

    private void connectDeviceWifi() {
        // Needs a device to be set; it opens the main screen for this device id with the guide
        // flag, then closes all guide screens without restoring the network.
        DashCamUtils.startMainActivityWithGuide(this, getDevice().getDeviceId(), true);
        exitGuide(false);
    }

    /**
     * Resizes the view in place to fixed dp sizes by plugin: 300x180 dp with a 30 dp bottom margin
     * for MAIHisiDashCam2, and 201x128 dp with a 40 dp margin for MAIDashCam and MAIDashCam1s.
     * Other plugins keep the sizes from the layout.
     */
    public void adjustLayoutSize(RelativeLayout.LayoutParams params, View view) {
        if ("MAIHisiDashCam2".equals(getPluginName())) {
            params.width = (int) DensityUtils.dpToPx(getResources(), 300);
            params.height = (int) DensityUtils.dpToPx(getResources(), 180);
            params.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 30);
            view.setLayoutParams(params);
        } else if ("MAIDashCam".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())) {
            params.width = (int) DensityUtils.dpToPx(getResources(), 201);
            params.height = (int) DensityUtils.dpToPx(getResources(), 128);
            params.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
            view.setLayoutParams(params);
        }
    }
}
