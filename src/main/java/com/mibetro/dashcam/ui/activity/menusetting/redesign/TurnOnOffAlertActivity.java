/*
 * Hosts TurnOnOffAlertFragment for a dash cam's power on/off alert setting and keeps the device
 * menu as a parsed HisiMenu. onCreate restores the menu JSON from saved state or the intent,
 * parses it, picks an AlertSettingController by connection type, and loads the fragment into
 * rootView, reusing one the fragment manager already holds. The controller's callbacks are passed
 * on to the fragment, and onDestroy sets the serialized menu as the kept result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.TurnOnOffAlertPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.TurnOnOffAlertPresenter2;

import com.mibetro.dashcam.ui.activity.menusetting.contract.AlertSettingController;

public class TurnOnOffAlertActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;

    private static final String MENU_EXTRA_KEY = "menu";
    private TurnOnOffAlertFragment alertFragment;

    /**
     * Public, and stays null when no menu JSON was received.
     */
    public HisiMenu menu;
    /**
     * The JSON exactly as received; onSaveInstanceState falls back to it while menu is null.
     */
    String menuJson2;

    public static void start(Activity activity, String deviceId, String menu, int connectionType) {
        Intent intent = new Intent(activity, TurnOnOffAlertActivity.class);
        intent.putExtra(MENU_EXTRA_KEY, menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    AlertSettingController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);

        if (savedInstanceState != null) {
            menuJson2 = savedInstanceState.getString(MENU_EXTRA_KEY, "");
        } else {
            menuJson2 = getIntent().getStringExtra(MENU_EXTRA_KEY);
        }
        if (!TextUtils.isEmpty(menuJson2)) {
            menu = JSON.parseObject(menuJson2, HisiMenu.class);
        }

        // Flag one builds TurnOnOffAlertPresenter2 from this activity alone; flag two builds
        // TurnOnOffAlertPresenter with the device from getOrUpdateDevice and its database record.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new TurnOnOffAlertPresenter2(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            // 这里需要从数据库拿到完整的设备信息
            presenter =new TurnOnOffAlertPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }

        // Reusing a fragment restored after recreation keeps a second copy from being created.
        alertFragment = findFragment(TurnOnOffAlertFragment.class);
        if (alertFragment == null) {
            alertFragment = TurnOnOffAlertFragment.newInstance();
        }
        loadRootFragment(R.id.rootView, alertFragment);

    }

    /**
     * Called by the controller when a request starts, and passed on to the fragment.
     */
    public void onRequestStart(){
        alertFragment.showModifyFailure();
    }
    /**
     * Passes the controller's outcome and message to the fragment.
     */
    public void onSettingResult(Boolean result, String message){
        alertFragment.onSoundSettingResult(result,message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs at the very end of the activity's life, so the result carries the menu as last
        // changed.
        returnResult();
    }

    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(MENU_EXTRA_KEY, JSON.toJSONString(menu));
        setKeptResult(RESULT_OK, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current state of menu, or the JSON string as it was received if menu is null.
        outState.putString(MENU_EXTRA_KEY, menu != null ? JSON.toJSONString(menu) : menuJson2);
    }


}
