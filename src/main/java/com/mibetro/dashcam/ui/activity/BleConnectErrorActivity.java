/*
 * Error page shown when a BLE connection fails. Its button closes it and opens WifiConnectActivity
 * in mode 3 for the same device.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;

public class BleConnectErrorActivity extends BleSettingActivity {


    public static final String EXTRA_TYPE = "type";

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, BleConnectErrorActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        // The flag travels under "con_type" next to the device id, for the BleSettingActivity base
        // to read.
        intent.putExtra("con_type", DashCamConstants.VersionFlagTwoBis);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_wifi_connect_err);

        setTitle(R.string.dc_setting);

        ((TextView) findViewById(R.id.goto_connect)).setText(com.mibetro.midrive.base.R.string.go_connect);

        findViewById(R.id.goto_connect).setOnClickListener(v -> {
            finish();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            // Here the third argument is the device type name, the slot where
            // BeforeWifiConnectActivity passes a bssid.
            WifiConnectActivity.startConnect(BleConnectErrorActivity.this, 3, getDeviceTypeName(), deviceId, bundle);

        });
    }

}
