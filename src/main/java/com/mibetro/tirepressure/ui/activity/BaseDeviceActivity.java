/*
 * Base activity bound to one stored device. onCreate takes the device id from the saved state or
 * the launching intent, loads that device from DatabaseService and throws if none is found;
 * onSaveInstanceState stores the id again so a recreated activity finds the same device. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, lets sendBackToMain
 * close every open device screen except MainActivity, and lets sendBackToApp close all of them.
 * The plugin name and channel are looked up through TirePressureHelper on first use and cached.
 */
package com.mibetro.tirepressure.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.ui.BaseActivity;

import app.tirepressure.TirePressureHelper;

public class BaseDeviceActivity extends BaseActivity {
    public static final String DEVICE_ID_EXTRA = "deviceId";
    private BroadcastReceiver backToReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.tirepressure.backto.main".equals(intent.getAction())) {
                Activity activity = BaseDeviceActivity.this;
                // MainActivity ignores the back-to-main action so the user lands on it.
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                    return;
                }
                return;
            }
            if ("com.mibetro.tirepressure.backto.app".equals(intent.getAction())) {
                BaseDeviceActivity.this.finish();
            }
        }
    };
    private DatabaseService deviceManager;
    private DBDevice device;
    private String deviceId;
    private Long deviceChannel;
    private String pluginName;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Callable only after onCreate has set the device; the extra lets the next screen's onCreate
     * resolve the same device.
     */
    public Intent newIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceId", this.device.getDeviceId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        DBDevice dBDevice;
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.tirepressure.backto.main");
        intentFilter.addAction("com.mibetro.tirepressure.backto.app");
        this.localBroadcastManager.registerReceiver(this.backToReceiver, intentFilter);
        this.deviceManager = DatabaseService.getInstance(this);
        // The saved state takes priority over the intent extra when the activity is recreated.
        if (bundle != null) {
            this.deviceId = bundle.getString("deviceId");
        } else {
            this.deviceId = getIntent().getStringExtra("deviceId");
        }
        // The lookup runs only for a non-empty id; failing fast keeps subclasses from running with
        // a null device.
        if (TextUtils.isEmpty(this.deviceId) || (dBDevice = this.deviceManager.getDevice(this.deviceId)) == null) {
            AppLogger.debug(this.deviceId + " is not an available device!");
            throw new IllegalArgumentException(this.deviceId + " is not an available device!");
        }
        this.device = dBDevice;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.localBroadcastManager.unregisterReceiver(this.backToReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("deviceId", this.deviceId);
    }

    public void sendBackToApp() {
        // Synchronous delivery means every receiving activity has been told to finish before this
        // returns, while sendBackToMain only queues its broadcast.
        this.localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.tirepressure.backto.app"));
    }

    public void sendBackToMain() {
        this.localBroadcastManager.sendBroadcast(new Intent("com.mibetro.tirepressure.backto.main"));
    }

    public DBDevice getDevice() {
        return this.device;
    }

    public String getConnectKey() {
        return this.device.getConnectKey();
    }

    public Long getDeviceChannel() {
        // Only a non-null result is cached, so if the plugin or platform device is missing the
        // lookup repeats on the next call and null is returned.
        if (this.deviceChannel == null) {
            IPlatformPlugin findPluginByDevice = TirePressureHelper.findPluginByDevice(this, this.deviceId);
            PlatformDevice platformDevice = findPluginByDevice == null ? null : findPluginByDevice.getDevice(this.deviceId);
            if (platformDevice != null) {
                this.deviceChannel = findPluginByDevice.getDeviceChannel(platformDevice);
            }
        }
        return this.deviceChannel;
    }

    public String getPluginName() {
        // An empty name counts as not yet cached, so a missing plugin is looked up again on each
        // call.
        if (TextUtils.isEmpty(this.pluginName)) {
            IPlatformPlugin findPluginByDevice = TirePressureHelper.findPluginByDevice(this, this.deviceId);
            this.pluginName = findPluginByDevice != null ? findPluginByDevice.getPlugin() : null;
        }
        return this.pluginName;
    }

    public String getCurrentDeviceId() {
        return this.device.getDeviceId();
    }

    public String getDeviceName() {
        if (!TextUtils.isEmpty(this.device.getNickName())) {
            return this.device.getNickName();
        }
        // Without a nickname, use the plugin's display name plus a short suffix of the device id
        String id = this.device.getDeviceId();
        // For an id ending in "34:56", characters len-5 to len-3 give "34" and the last two give
        // "56", so the name becomes "<plugin>-3456". Ids shorter than five characters throw
        // StringIndexOutOfBoundsException.
        return TirePressureHelper.getPluginDisplayName(this, getPluginName()) + "-" + ((id.substring(id.length() - 5, id.length() - 3)) + id.substring(id.length() - 2));
    }
}
