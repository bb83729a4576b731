/*
 * Base device settings screen that receives the device menu as a JSON string, from the intent or
 * from saved state, and parses it as a HisiMenu or as MenuSettings depending on the connection
 * type. The connection type is a static field, so the value set by the most recently created
 * instance is shared by all instances and decides shouldCreateObserver. Each instance finishes
 * itself when a local ACTION_EXIT_BLE broadcast arrives; the receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.mibetro.dashcam.ui.activity.menusetting.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class BleSettingActivity extends BaseDeviceActivity {

    public static final String EXTRA_MENU = "menu";
    public static final String EXTRA_CON_TYPE = "con_type";
    public static final String EXTRA_IS_REQUEST = "IS_REQUEST";
    public static final String ACTION_EXIT_BLE = "DeviceBleSettingActivity.exitBle";

    /**
     * This starts as MODEL_B, but onCreate overwrites it, defaulting to MODEL_A when no value is
     * supplied.
     */
    public static int connectionType = DashCamConstants.MODEL_B;
    private LocalBroadcastManager localBroadcastManager3;

    private String menuJson;
    public HisiMenu hisiMenu;
    public MenuSettings menuSettings;

    @Override
    public boolean shouldCreateObserver(Bundle savedInstanceState) {
        if (connectionType == DashCamConstants.MODEL_A) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so connectionType already holds this screen's
        // value while the base class initializes.
        localBroadcastManager3 = LocalBroadcastManager.getInstance(this);
        if (savedInstanceState != null) {
            // After recreation, the saved JSON is used instead of the intent, and a missing key
            // gives an empty string, so nothing is parsed.
            menuJson = savedInstanceState.getString(EXTRA_MENU, "");
            connectionType = savedInstanceState.getInt(EXTRA_CON_TYPE, DashCamConstants.MODEL_A);
        } else {
            menuJson = getIntent().getStringExtra(EXTRA_MENU);
            connectionType = getIntent().getIntExtra(EXTRA_CON_TYPE, DashCamConstants.MODEL_A);
        }
        super.onCreate(savedInstanceState);
        // Null or empty JSON leaves both hisiMenu and menuSettings null; so does an unmatched
        // connection type. MODEL_A and MODEL_B both parse into HisiMenu, while MODEL_C parses into
        // MenuSettings.
        if (!TextUtils.isEmpty(menuJson)) {
            if (connectionType == DashCamConstants.MODEL_A) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            } else if (connectionType == DashCamConstants.MODEL_B) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            } else if (connectionType == DashCamConstants.MODEL_C) {
                menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
            }
        }

        registerExitReceiver();
    }

    private void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_EXIT_BLE);
        localBroadcastManager3.registerReceiver(exitReceiver, intentFilter);
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver object is independent of the filter
            // it was registered with.
            if (ACTION_EXIT_BLE.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerExitReceiver in onCreate, so the local broadcast manager does
        // not keep a finished activity.
        localBroadcastManager3.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
        // The raw JSON is saved rather than the parsed objects, and onCreate parses it again on
        // recreation.
        outState.putString(EXTRA_MENU, menuJson);
        outState.putInt(EXTRA_CON_TYPE, connectionType);
    }
}
