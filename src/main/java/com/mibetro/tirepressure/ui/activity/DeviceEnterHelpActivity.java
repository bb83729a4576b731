/*
 * Tire-setup help screen. It shows a help image and swaps in the external-sensor image when the
 * device's plugin is "MaiTirePressureExternal". Tapping the confirm view finishes the screen with
 * an OK result for the caller. Through its parent it also obtains a BLE connection manager for the
 * device.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.tirepressure.R;

public class DeviceEnterHelpActivity extends BaseDeviceConnectActivity {
    FixedRatioImageView helpImage;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tp_activity_tire_enter_help);
        setTitle(getString(R.string.tp_device_setting_tire));
        findViewById(R.id.tp_tire_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is Activity.RESULT_OK.
                DeviceEnterHelpActivity.this.setResult(-1);
                DeviceEnterHelpActivity.this.finish();
            }
        });
        this.helpImage = (FixedRatioImageView) findViewById(R.id.img);
        // Comparing from the constant side keeps a null plugin name from throwing, and the
        // layout's default image is kept in that case.
        if ("MaiTirePressureExternal".equals(getPluginName())) {
            this.helpImage.setImageResource(R.mipmap.tp_tire_external_enter_help);
        }
    }
}
