/*
 * Hosts the manual APN setup flow for one stored device, starting at ApnManualStartFragment and
 * exposing the device's BLE model through getBleManager. onCreate takes the device id from saved
 * state first and then from the intent, and throws IllegalArgumentException when the id is empty
 * or not in the database. A JSONObject config is held for callers through getConfig and setConfig.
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

import org.json.JSONObject;

public class ApnManualActivity extends BaseActivity {

	private BleDeviceModel bleManager;
	private String deviceId;
	private DBDevice device;
	private JSONObject config;

	public JSONObject getConfig() {
		return config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.dc_apn_manual);

		DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);

		if (savedInstanceState != null) {
			deviceId = savedInstanceState.getString("deviceId");
		} else {
			deviceId = getIntent().getStringExtra("deviceId");
		}
		if (TextUtils.isEmpty(deviceId) || (null == (device = deviceDatabase.getDeviceById(deviceId)))) {
			AppLogger.debug(deviceId + " is not an available device!");
			throw new IllegalArgumentException(deviceId + " is not an available device!");
		}
		bleManager = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, device);

		loadRootFragment(com.mibetro.midrive.base.R.id.base_content, new ApnManualStartFragment());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deviceId", deviceId);
	}

	public BleDeviceModel getBleManager() {
		return bleManager;
	}
}
