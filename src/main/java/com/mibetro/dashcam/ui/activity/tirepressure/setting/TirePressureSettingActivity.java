/*
 * Hosts the tire pressure setting screens for one device and leaves them when that device's Wi-Fi
 * connection drops. It reads the device ids from the saved state or from the launching intent,
 * looks up the device to build a Wi-Fi connection monitor tied to the activity's lifecycle, and
 * loads ThresholdListFragment as the root fragment. The threshold fragments cast their host to
 * this class, so they can only run inside it.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.dashcam.ui.helper.WifiConnectionMonitor;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.NetworkUtils;

public class TirePressureSettingActivity extends BaseActivity {

    private static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String EXTRA_SUB_DEVICE_ID = "sub_deviceId";

    public String deviceId;
    public String subDeviceId;

    /**
     * Packs both ids as extras under the same keys that onCreate reads back.
     */
    public static Intent createIntent(Context context, String deviceId, String subDeviceId) {
        Intent intent=new Intent(context, TirePressureSettingActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_SUB_DEVICE_ID, subDeviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_tire_pressure_settting);

        // Saved state takes priority over the intent and holds the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            this.subDeviceId = savedInstanceState.getString(EXTRA_SUB_DEVICE_ID);
        } else {
            this.deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            this.subDeviceId = getIntent().getStringExtra(EXTRA_SUB_DEVICE_ID);
        }

        // The device is looked up again just below for its SSID; when the device or its SSID is
        // missing, an empty string is passed instead.
        String deviceIdentifier = DashCamUtils.getDeviceIdentifier(DeviceDatabase.getInstance(this).getDeviceById(deviceId));

        String ssid = "";
        DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        if (device != null && device.getSsid() != null) {
            ssid = device.getSsid();
        }

        WifiConnectionMonitor wifiConnectionMonitor = new WifiConnectionMonitor.Builder(this, deviceIdentifier, ssid).setDelayMillis(0L).setStrictMode(true).setDisconnectCallback(() -> {
            //设备wifi断开,退出
            connectWifiAndReturn(deviceIdentifier);
        }).build();

        // Registering the monitor as a lifecycle observer lets it follow this activity's lifecycle
        // without explicit start or stop calls.
        getLifecycle().addObserver(wifiConnectionMonitor);

        // Reuses an existing ThresholdListFragment after recreation instead of adding a second
        // one.
        ThresholdListFragment fragment = findFragment(ThresholdListFragment.class);
        if (fragment == null) {
            fragment= ThresholdListFragment.newInstance();
        }
        loadRootFragment(R.id.container, fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_SUB_DEVICE_ID, subDeviceId);
    }

    private void connectWifiAndReturn(String deviceIdentifier) {
        // The process is unbound from Wi-Fi before the device ids are handed to
        // WifiConnectActivity, and then a finish broadcast is sent naming TirePressureMainActivity
        // and this activity.
        NetworkUtils.unbindProcessFromWifi(this);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DEVICE_ID, deviceId);
        bundle.putString("subDeviceId", subDeviceId);

        WifiConnectActivity.startWifiConnect(this, 2, deviceIdentifier, deviceId, bundle);

        BaseProjectActivity.sendFinishBroadcast(this, true, TirePressureMainActivity.class.getName(), TirePressureSettingActivity.class.getName());
    }

}
