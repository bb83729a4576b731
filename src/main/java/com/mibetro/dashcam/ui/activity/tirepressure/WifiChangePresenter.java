/*
 * Lifecycle observer that watches Wi-Fi and connectivity broadcasts while its activity is resumed.
 * When the phone is no longer on the device's Wi-Fi, it sends the user to the Wi-Fi connect
 * screen. onCreate builds the intent filter and loads the device identifier and SSID. onResume
 * registers the receiver and onPause unregisters it, so the receiver depends on onCreate having
 * run first. On a lost connection it carries out the same steps as TirePressureMainActivity's
 * disconnect callback.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.NetworkUtils;

@Deprecated
public class WifiChangePresenter implements DefaultLifecycleObserver {
    private final BaseActivity activity;
    private final String deviceId;
    private IntentFilter intentFilter;
    private String connectKey;

    private String ssid;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each broadcast matching the filter, and acts only when the check against
            // the identifier and SSID returns false.
            if (!NetworkUtils.isConnectedToWifi(activity, connectKey, ssid)) {
                // Only the two tire-pressure screens provide a sub-device id. With any other host
                // the bundle carries null for it.
                String subDeviceid = null;
                if (activity instanceof TirePressureMainActivity) {
                    subDeviceid = ((TirePressureMainActivity) activity).subDeviceId;
                } else if (activity instanceof TirePressureSettingActivity) {
                    subDeviceid = ((TirePressureSettingActivity) activity).subDeviceId;
                }
                NetworkUtils.unbindProcessFromWifi(activity);
                Bundle bundle = new Bundle();
                bundle.putString(TirePressureMainActivity.EXTRA_DEVICE_ID, deviceId);
                bundle.putString(TirePressureMainActivity.EXTRA_SUB_DEVICE_ID, subDeviceid);
                // connectKey holds the device identifier, passed in the same position where
                // TirePressureMainActivity passes deviceIdentifier.
                WifiConnectActivity.startWifiConnect(activity, 2, connectKey, deviceId, bundle);
                BaseProjectActivity.sendFinishBroadcast(activity, true, TirePressureMainActivity.class.getName(),TirePressureSettingActivity.class.getName());
            }
        }
    };

    public WifiChangePresenter(BaseActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner o) {
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接上与否
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both the identifier and the SSID are read once, here, and are reused for every later
        // broadcast.
        connectKey = DashCamUtils.getDeviceIdentifier(DeviceDatabase.getInstance(activity).getDeviceById(deviceId));
        DBDevice device = DeviceDatabase.getInstance(activity).getDeviceById(deviceId);
        // A missing device gives an empty SSID. A device whose SSID is null keeps null.
        ssid = (device != null) ? device.getSsid() : "";
    }

    @Override
    public void onPause(@NonNull LifecycleOwner o) {
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        activity.unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner o) {
        // Uses the filter built in onCreate, so the filter is never null here as long as the
        // owner's onCreate has been delivered.
        activity.registerReceiver(wifiReceiver, intentFilter);
    }
}
