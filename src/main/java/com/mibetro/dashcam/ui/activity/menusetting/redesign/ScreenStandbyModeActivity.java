/*
 * Hosts the standby-mode settings screen. onCreate picks a presenter by connectionType and shows a
 * ScreenStandbyModeFragment in R.id.rootView, reusing one that findFragment returns. The presenter
 * reports through onStandbySettingResult, which passes success to the fragment's onModifyResult
 * and failure through stopStandbyMode to onModifyFail. When destroyed, the activity stores
 * hisiMenu as its result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.ScreenStandbyPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.StandbyModePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ScreenStandbyListener;

public class ScreenStandbyModeActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;
    private ScreenStandbyModeFragment fragment;

    ScreenStandbyListener presenter;


    /**
     * Starts this screen for a result with request code 1, passing the serialized menu, the
     * connection type and the device id as extras.
     */
    public static void start(Activity activity, String deviceId, String menu, int connectionType) {
        Intent intent = new Intent(activity, ScreenStandbyModeActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * fragment is set in onCreate, so this must not be called before onCreate has run.
     */
    public void stopStandbyMode() {
        fragment.onModifyFail();
    }

    /**
     * The primitive flag becomes Boolean.TRUE on success; on failure the call goes through
     * stopStandbyMode.
     */
    public void onStandbySettingResult(boolean enabled, String preValueRaw) {
        if (enabled) {
            fragment.onModifyResult(Boolean.TRUE, preValueRaw);
        } else {
            stopStandbyMode();
        }
    }

    public void returnResult()
    {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);

        // One flag gets StandbyModePresenter, the other gets ScreenStandbyPresenter bound to
        // deviceId's BLE device, and any other type leaves presenter null.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new StandbyModePresenter(this);
        }
        if(connectionType == DashCamConstants.VersionFlagTwoBis){
            presenter = new ScreenStandbyPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        // A new fragment is created only when findFragment returns null.
        fragment = findFragment(ScreenStandbyModeFragment.class);
        if (fragment == null) {
            fragment = ScreenStandbyModeFragment.newInstance();
        }
        showFragment(R.id.rootView, fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and stores the current hisiMenu as the result.
        returnResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
