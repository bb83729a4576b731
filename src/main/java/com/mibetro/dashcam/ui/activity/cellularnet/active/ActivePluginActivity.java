/*
 * Hosts the cellular plugin activation flow for one device. The device id comes from saved state
 * when the activity is recreated, or otherwise from the intent. A missing or unknown device closes
 * the screen. If the device already has sub-devices, a reset tip is loaded; otherwise the step
 * guide is loaded. Both fragments read the device, camera and flags through the getters here.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.AppLogger;

public class ActivePluginActivity extends BaseActivity {

    /**
     * The same key is used for the intent extra and for the saved instance state.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    private String deviceId;
    private DeviceDatabase deviceManager;
    private DBDevice device;
    private boolean active = false;
    private boolean supportOfficialSim;
    private DashCam cam;

    /**
     * Needs device to be non-null, which holds only after onCreate has found it. A missing type is
     * reported as -1.
     */
    public Integer getDeviceType() {
        return device.getType() == null ? -1 : device.getType();
    }

    public DashCam getCam() {
        return cam;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSupportOfficialSim() {
        return supportOfficialSim;
    }

    public DBDevice getDevice() {
        return device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_active);
        deviceManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // An empty or missing id skips the lookup. Either way, an unknown device closes the screen
        // before any page is loaded.
        device = TextUtils.isEmpty(deviceId) ? null : deviceManager.getDeviceById(deviceId);
        if (device == null) {
            AppLogger.debug(deviceId + " is not an available device!");
            finish();
            return;
        }
        // Having sub-devices counts as already active; this flag chooses the first fragment below.
        active = deviceManager.hasSubDevices(deviceId);

        cam = DashCamRegistry.getInstance(this).findByDevice(device);
        // cam stays null when the registry has no match for the device, and supportOfficialSim is
        // then false.
        supportOfficialSim = cam != null && cam.supportOfficialSim();

        loadRootFragment(com.mibetro.midrive.base.R.id.base_content, active ? new ActiveResetTipFragment() : new ActiveGuideFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public String getCurrentDeviceId() {
        return deviceId;
    }
}
