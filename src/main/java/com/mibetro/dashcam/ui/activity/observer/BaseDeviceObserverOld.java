/*
 * Ties a device screen to the dash cam's Wi-Fi link and to app-wide back navigation through
 * lifecycle callbacks. On create it listens for two local back broadcasts. For category 2 models
 * shown in a BaseDeviceActivity, it also listens for menu settings reporting no storage card. On
 * the first resume it checks that the phone is on the device's Wi-Fi, opening the connect screen
 * if not and otherwise listening for Wi-Fi changes. Later resumes and Wi-Fi changes run the same
 * check on the shared handler after a delay, and wifiPending stops repeated changes from reopening
 * the connect screen.
 */
package com.mibetro.dashcam.ui.activity.observer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.NetworkUtils;

import com.mibetro.midrive.base.bus.LiveDataBus;

public class BaseDeviceObserverOld implements DefaultLifecycleObserver {
    private static final String TAG = "BaseDeviceObserver";
    private final Activity activity;
    private final String deviceAddress;
    private final String deviceId;
    //是否第一次页面onResume
    private boolean firstResume = true;

    private LocalBroadcastManager localBroadcastManager;

    //未连接设备wifi时为true
    private boolean wifiPending;

    private final Handler handler;

    public BaseDeviceObserverOld(Handler handler, Activity activity, String deviceAddress, String deviceId) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        this.handler = handler;
        this.activity = activity;
        this.deviceAddress = deviceAddress;
        this.deviceId = deviceId;
    }

    //监听设备设置项变化
    private void observeSettings() {
        // Without a device id, no settings are observed.
        if (TextUtils.isEmpty(deviceId)) return;
        if (activity instanceof BaseDeviceActivity) {
            BaseDeviceActivity curActivity = (BaseDeviceActivity) activity;
            if (curActivity.getDashCam() != null
                    && 2 == DashCamUtils.getModelCategory(curActivity.getDashCam().getPlugin())) {
                // The activity is the lifecycle owner here, so the subscription ends with that
                // activity without manual removal.
                LiveDataBus.getInstance().with("menu_settings", MenuSettings.class).
                        observe(curActivity,settings -> onSettingsChanged(curActivity,settings));
            }
        }
    }

    private String queryDeviceSsid() {
        DBDevice device = DeviceDatabase.getInstance(activity).getDeviceById(deviceId);
        // Returns an empty string when the database has no record for deviceId.
        return device != null ? device.getSsid() : "";
    }

    private boolean isSdNone(String sdStatus) {
        return SDSTATUS.NONO.equals(DashCamUtils.parseSdStatus(sdStatus));
    }

    //设置项返回后检查存储卡状态
    private void onSettingsChanged(BaseDeviceActivity curActivity, MenuSettings settings) {
        if (settings == null) return;
        if (TextUtils.isEmpty(settings.getApkTFStatus())) return;
        //当前设备没有存储卡，退出到主页，并结束当前页面
        if (isSdNone(settings.getApkTFStatus()) &&
                !(curActivity instanceof MainActivity) && !(curActivity instanceof CommonRedesignSettingActivity)) {
            backToMain();
        }
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Main and the connect screen survive the back-to-main broadcast. The back-to-app
            // broadcast finishes every screen that has this receiver registered.
            if ("com.midr.cardvr.backto.main".equals(intent.getAction())) {
                if (!(activity instanceof MainActivity) && !(activity instanceof WifiConnectActivity)) {
                    activity.finish();
                }
            } else if ("com.midr.cardvr.backto.app".equals(intent.getAction())) {
                activity.finish();
            }
        }
    };

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each Wi-Fi change switches the task to change mode and restarts its 500 ms delay. A
            // burst of changes therefore yields one check, 500 ms after the last change.
            wifiCheckTask.setChecking(false);
            handler.removeCallbacks(wifiCheckTask);
            handler.postDelayed(wifiCheckTask, 500);
        }
    };

    private WifiCheckTask wifiCheckTask = new WifiCheckTask();

    public class WifiCheckTask implements Runnable {

        /**
         * This is true for a check started by onResume and false for one started by a Wi-Fi
         * change.
         */
        private boolean checking;

        public void setChecking(boolean checking) {
            this.checking = checking;
        }

        @Override
        public void run() {
            Logger2.debugTag(TAG, "do wifi check ");
            // The resume-mode check mirrors the first-resume path: it either opens the connect
            // screen or registers the Wi-Fi receiver and clears wifiPending.
            if (checking) {
                if (!NetworkUtils.isConnectedToWifi(activity, deviceAddress, queryDeviceSsid())) {
                    WifiConnectActivity.startForDevice(activity, deviceId);
                    wifiPending = true;
                } else {
                    IntentFilter wifiFilter = new IntentFilter();
                    wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiStateReceiver, wifiFilter);
                    wifiPending = false;
                }
            } else {
                // The change-mode check opens the connect screen only for a disconnect seen while
                // not already pending.
                if (!NetworkUtils.isConnectedToWifi(activity, deviceAddress, queryDeviceSsid())) {
                    if (!wifiPending) {
                        if (DashCamConstants.DeviceFlagEnabled) {
                            // This branch casts activity to BaseDeviceActivity for its type name
                            // and id. It passes type 3 both as an argument and inside the bundle.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 3);
                            WifiConnectActivity.startWifiConnect(activity, 3,
                                    ((BaseDeviceActivity) activity).getDeviceTypeName(), ((BaseDeviceActivity) activity).deviceId,
                                    bundle);
                        } else {
                            WifiConnectActivity.startForDevice(activity, deviceId);
                        }
                    }
                    wifiPending = true;
                }
            }
        }
    }


    public void backToApp() {
        BackgroundCheckManager.getInstance(activity).stopMonitoring();
        // sendBroadcastSync runs the registered receivers before it returns, so the screens
        // listening for this action finish during this call.
        localBroadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }

    public void restartApp() {
        BackgroundCheckManager.getInstance(activity).stopMonitoring();
        // Because of ||, cancelCheck runs only if pause returns true. If either call returns
        // false, the Wi-Fi unbinding is deferred 300 ms on the handler; otherwise it happens at
        // once.
        if (!ConnectionHeartbeatManager.getInstance(activity).pause()
                || !CardVerifyScheduler.getInstance(activity).cancelCheck()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.unbindProcessFromWifi(activity);
                    DashCamUtils.refreshWifiBinding(activity.getApplicationContext());
                }
            },300);
        } else {
            NetworkUtils.unbindProcessFromWifi(activity);
            DashCamUtils.refreshWifiBinding(activity.getApplicationContext());
        }
        localBroadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.app"));
    }

    public void backToMain() {
        // The connect screen ignores the back-to-main broadcast, so it finishes itself here before
        // the broadcast is sent asynchronously.
        if (activity instanceof WifiConnectActivity) {
            activity.finish();
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
    }


    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.midr.cardvr.backto.main");
        filter.addAction("com.midr.cardvr.backto.app");
        // This is registered here and removed only in onDestroy, so paused screens in the back
        // stack still react to back broadcasts.
        localBroadcastManager.registerReceiver(backReceiver, filter);
        observeSettings();

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The connect screen never registers wifiStateReceiver, because onResume skips it.
        // unregisterReceiver throws if the receiver is not registered, for example when the first
        // resume found no Wi-Fi, so that exception is ignored.
        if (!(activity instanceof WifiConnectActivity)) {
            try {
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
        localBroadcastManager.unregisterReceiver(backReceiver);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Stops Wi-Fi callbacks while paused. The next resume check registers the receiver again
        // if the phone is connected.
        if (!(activity instanceof WifiConnectActivity)) {
            try {
                activity.unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
            }
        }
    }

        @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (!(activity instanceof WifiConnectActivity)) {
            Logger2.debugTag(TAG, "onResume  " + firstResume);
            if (firstResume) {
                if (!NetworkUtils.isConnectedToWifi(activity, deviceAddress, queryDeviceSsid())) {
                    WifiConnectActivity.startConnect(activity, 0, deviceAddress, deviceId, null);
                    wifiPending = true;
                } else {
                    IntentFilter wifiFilter = new IntentFilter();
                    wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    activity.registerReceiver(wifiStateReceiver, wifiFilter);
                    wifiPending = false;
                }
            } else {
                // Later resumes check after 300 ms in resume mode. Removing queued callbacks first
                // leaves at most one pending check.
                wifiCheckTask.setChecking(true);
                handler.removeCallbacks(wifiCheckTask);
                handler.postDelayed(wifiCheckTask, 300);
            }
        }
        // This is cleared for every activity, including the connect screen.
        firstResume = false;
    }
}
