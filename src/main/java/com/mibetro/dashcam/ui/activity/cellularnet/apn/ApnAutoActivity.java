/*
 * Hosts the automatic APN sync flow for one stored device, starting at ApnAutoStartFragment.
 * onCreate resolves the device id and the active flag, looks up the database record and obtains
 * the BLE model, which fragments read through getBleManager. In active mode the return button is
 * hidden and back presses are swallowed. Both values are saved in onSaveInstanceState, so a
 * recreated activity restores them before the lookup.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.AppLogger;

public class ApnAutoActivity extends BaseActivity {

	public static final String ACTIVE_EXTRA = "active";

	private BleDeviceModel bleManager;
	private String deviceId;
	private DBDevice device;
	private boolean active = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.dc_apn_auto_sync);
		DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);

		// State saved before a recreation takes precedence over the extras of the launching
		// intent.
		if (savedInstanceState != null) {
			deviceId = savedInstanceState.getString("deviceId");
			active = savedInstanceState.getBoolean(ACTIVE_EXTRA);
		} else {
			deviceId = getIntent().getStringExtra("deviceId");
			active = getIntent().getBooleanExtra(ACTIVE_EXTRA, false);
		}
		if (active) {
			hideReturnButton();
		}

		// An empty id, or one missing from the database, throws, so callers must pass a device
		// that is already stored.
		if (TextUtils.isEmpty(deviceId) || (null == (device = deviceDatabase.getDeviceById(deviceId)))) {
			AppLogger.debug(deviceId + " is not an available device!");
			throw new IllegalArgumentException(deviceId + " is not an available device!");
		}
		bleManager = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, device);

		loadRootFragment(com.mibetro.midrive.base.R.id.base_content, new ApnAutoStartFragment());
	}
	
	public boolean isActive() {
		return active;
	}
	
	@Override
	public void onBackPressedSupport() {
		if (active) {
			return;
		}
		super.onBackPressedSupport();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deviceId", deviceId);
		outState.putBoolean(ACTIVE_EXTRA, active);
	}

	public BleDeviceModel getBleManager() {
		return bleManager;
	}
}
