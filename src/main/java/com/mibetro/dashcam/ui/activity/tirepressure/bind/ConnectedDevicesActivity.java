/*
 * Hosts the sub-device screens for one dash cam. It takes the device id from saved state or from
 * the launching intent, loads the stored device and its platform plugin, and installs
 * SubDeviceListFragment as the root. The fragments read the device, its id, title, SSID and cached
 * sub-device records through the public getters. Those getters depend on onCreate having set the
 * device.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConnectedDevicesActivity extends BaseActivity {
    private static final String EXTRA_DEVICE_ID = "deviceId";
    public BleDeviceModel bleDevice;

    private String deviceId;
    private DBDevice device;
    private IPlatformPlugin platformPlugin;
    private String pluginId;
    private String pluginName;


    private DeviceDatabase deviceManager;

    /**
     * When reT is true it adds FLAG_ACTIVITY_NEW_TASK, which lets a context that is not an
     * activity start this screen.
     */
    public static Intent createIntent(Context context, String deviceId, Boolean reT) {
        Intent intent = new Intent(context, ConnectedDevicesActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (reT) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public String getDeviceTitle() {
        return DashCamUtils.getDeviceIdentifier(device);
    }

    public String getSsid(){
        return device.getSsid();
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginId() {
        // Lazily cached the same way as getPluginName; the result is null when no plugin was found
        // for the device.
        if (TextUtils.isEmpty(pluginId)) {
            pluginId = platformPlugin != null ? platformPlugin.getPlugin() : null;
        }
        return pluginId;
    }

    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            pluginName = platformPlugin != null ? platformPlugin.getPluginName() : null;
        }
        return pluginName;
    }

    public SubDevice getSubDevice(long subdeviceId) {
        // Records are keyed by the MD5 hex of the device id joined with the sub-device id; for
        // example, device "abc" and id 7 hash "abc7". The stored content JSON is parsed back into
        // ContentBean entries.
        DBSubDeviceInfo sub = DeviceDatabase.getInstance(this).getSubDeviceInfo(CryptoUtils.md5Hex(getCurrentDeviceId() + subdeviceId));
        if (sub != null) {
            SubDevice subDevice = new SubDevice();
            subDevice.setId(sub.getId());
            subDevice.setType(sub.getType());
            subDevice.setContent(JsonUtils.fromStringType(sub.getContent(), new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType()));
            subDevice.setOfflineDeviceId(sub.getOfflineDeviceId());
            return subDevice;
        }
        else {
            // No stored record for that key yields null.
            return null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_connected_devices);
        deviceManager = DeviceDatabase.getInstance(this);

        // Saved state takes priority over the intent so that a recreated activity keeps its
        // device; onSaveInstanceState writes the id under the same key.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        }
        else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // An empty or unknown id ends startup with IllegalArgumentException, because the getters
        // assume device is set.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDeviceById(deviceId)) == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        platformPlugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
        // Reuses a SubDeviceListFragment already restored by the fragment manager instead of
        // adding a second one.
        SubDeviceListFragment fragment = findFragment(SubDeviceListFragment.class);
        if (fragment == null) {
            fragment = SubDeviceListFragment.newInstance();
        }
        loadRootFragment(R.id.container, fragment);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, this.deviceId);
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }
}
