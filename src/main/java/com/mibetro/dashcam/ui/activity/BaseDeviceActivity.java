/*
 * Base screen for pages tied to one stored device. It reads the device id from saved state or the
 * intent and loads the DBDevice record, or throws if there is none. It looks up the matching
 * DashCam by type and module and, unless a subclass opts out, attaches a BaseDeviceObserver to the
 * lifecycle. The stopped flag and the observer change together through the notifyObserver methods,
 * and exitActivity uses the paused path. A dialog handles the case where the device is connected
 * elsewhere. getType2, getModule and getChannel read the database again on each call, while the
 * other getters use the record loaded in onCreate.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.activity.observer.BaseDeviceObserver;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

public class BaseDeviceActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";

    protected boolean stopped = false;

    private MessageDialog otherDeviceDialog;
    private DeviceDatabase deviceManager;
    private DashCam dashCam;
    private DBDevice device;

    public String deviceId;
    public BaseDeviceObserver deviceObserver;
    public String pluginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // The record is assigned inside the condition. A missing id or an unknown device stops
        // creation with an exception, so later code can use device without a null check.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDeviceById(deviceId)) == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        dashCam = DashCamRegistry.getInstance(BaseDeviceActivity.this).findByTypeAndModule(device.getType(), device.getModule());
        // A subclass can override shouldCreateObserver to skip the observer; deviceObserver then
        // stays null, and the notify methods check for that.
        if (shouldCreateObserver(savedInstanceState)) {
            // handler comes from BaseActivity. The observer receives the device identifier, id and
            // SSID taken from the record just loaded.
            deviceObserver = new BaseDeviceObserver(handler, this, getDeviceTypeName(), deviceId, getSsid2());
            getLifecycle().addObserver(deviceObserver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets a recreated activity reload the same record in onCreate.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean shouldCreateObserver(Bundle savedInstanceState) {
        return true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void clearStopped() {
        stopped = false;
    }

    public void showOtherConnectedDialog() {
        // A dialog already on screen is dismissed first, so at most one of these is visible.
        if (otherDeviceDialog != null && otherDeviceDialog.isShowing())
            otherDeviceDialog.dismiss();
        otherDeviceDialog = new MessageDialog(this);
        otherDeviceDialog.setMessage(getString(R.string.dc_device_connected_by_other, getDeviceName()));
        otherDeviceDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::onOtherConnectionConfirmed);
        // Back and outside touches are blocked, so the button is the only way out, and it always
        // ends the activity.
        otherDeviceDialog.setCancelable(false);
        otherDeviceDialog.setCanceledOnTouchOutside(false);
        otherDeviceDialog.show();
    }


    /**
     * The record is re-read from the database, and the method does nothing if it is gone. When
     * queryFlutterBindDevice reports that Flutter binds this device, the bind authorize page opens.
     * Otherwise BLE-capable cams go to the BLE bind flow and the rest go to the Wi-Fi bind flow.
     */
    private void connectDevice() {
        DBDevice device = DeviceDatabase.getInstance(this).getDeviceById(getCurrentDeviceId());
        if (device == null) return;
        IDashCamBridgeProvide dashCamBridge = RouterUtils.getService(IDashCamBridgeProvide.class);
        String plugin = getPluginName();
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(plugin);
        // Whether the cam supports BLE is worked out before the asynchronous query, and the
        // callback uses this captured value.
        boolean shouldOpen = dashCam.supportBLE();
        dashCamBridge.queryFlutterBindDevice(getType2(), getModule(), flutterBind -> {
            if (flutterBind) {
                completeBind(device, shouldOpen);
            } else {
                if (shouldOpen) {
                    startBleBindActivity(device, plugin);
                } else {
                    startBindActivity(plugin);
                }
            }

        });
    }

    private void onOtherConnectionConfirmed(View v) {
        IConfigProvide configService = RouterUtils.getService(IConfigProvide.class);
        if (configService != null) {
            // The status is reported with the stored owner id and then the local record is
            // deleted. Both steps run only when the config service is found, but the activity
            // exits in either case.
            configService.sendStatus(device.getUserId().intValue(), getType2(), getModule(), getCurrentDeviceId());
            DeviceDatabase.getInstance(BaseApplication.getAppContext()).deleteDevice(getCurrentDeviceId());
        }
        exitActivity();
    }

    private void completeBind(DBDevice device, boolean shouldOpen) {
        DashCamUtils.openBindAuthorizePage(device, shouldOpen);
        // The BLE case leaves through exitActivity, which also tells the observer; the other case
        // just finishes.
        if (shouldOpen) {
            exitActivity();
        } else {
            finish();
        }
    }

    private void startBindActivity(String plugin) {
        Bundle data = new Bundle();
        data.putString("plugin", plugin);
        SystemUtils.openActivity(BaseDeviceActivity.this, BindActivity.class, data);
        finish();
    }

    private void startBleBindActivity(DBDevice device, String plugin) {
        Bundle data = new Bundle();
        data.putString("plugin", plugin);
        data.putInt("ble_device_type", device.getType());
        data.putInt("ble_device_model", device.getModule());
        // A missing channel is sent as 0.
        data.putLong("ble_device_channel", device.getChannel() == null ? 0 : device.getChannel());
        data.putString("ble_device_mac", device.getBtMac());
        SystemUtils.openActivity(BaseDeviceActivity.this, BleBindActivity.class, data);
        exitActivity();
    }

    public void notifyObserverPaused() {
        // Each notify method sets stopped before calling the observer, so isStopped reports true
        // even when no observer exists; clearStopped resets it.
        this.stopped = true;
        if (deviceObserver != null) deviceObserver.exitToApp();
    }

    public void notifyObserverStopped() {
        this.stopped = true;
        if (deviceObserver != null) deviceObserver.leaveDevice();
    }

    public void notifyObserverDestroyed() {
        this.stopped = true;
        if (deviceObserver != null) deviceObserver.backToMain();
    }


    public void onDeviceReady() {

    }

    public void exitActivity() {
        // The observer is told before finish, so it sees the exit before the lifecycle teardown
        // begins.
        notifyObserverPaused();
        finish();
    }


    public String getCurrentDeviceId() {
        return device.getDeviceId();
    }


    public DBDevice getDevice() {
        return device;
    }

    public DashCam getDashCam() {
        return dashCam;
    }

    public Intent createDeviceIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(EXTRA_DEVICE_ID, getCurrentDeviceId());
        return intent;
    }

    public String getDeviceTypeName() {
        return DashCamUtils.getDeviceIdentifier(device);
    }

    public String getDeviceName() {
        return DashCamUtils.getDeviceDisplayName(device);
    }


    public Long getChannel() {
        // Returns null instead of failing if the record has since been deleted, for example by
        // onOtherConnectionConfirmed.
        DBDevice dBDevice = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        return dBDevice != null ? dBDevice.getChannel() : null;
    }

    public Integer getModule() {
        DBDevice dBDevice = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        return dBDevice != null ? dBDevice.getModule() : null;
    }

    public String getSsid2() {
        return device.getSsid();
    }

    public Integer getType2() {
        DBDevice dBDevice = DeviceDatabase.getInstance(this).getDeviceById(deviceId);
        return dBDevice != null ? dBDevice.getType() : null;
    }

    public String getPluginName() {
        // The name is looked up once and cached. A null result is not cached, so a later call
        // tries the lookup again.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }
}
