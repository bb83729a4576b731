/*
 * Shows the last guide screen, with a completion message built from the display name that
 * DashCamUtils derives from the plugin name. Next calls completeUserGuide with the DeviceDatabase
 * singleton and false.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.utils.DashCamUtils;

/**
 * 绑定设备 引导完成
 */
public class DeviceGuideComplete extends DeviceGuideBaseActivity {

    private final static String TAG3 = DeviceGuideComplete.class.getSimpleName();

    private DeviceDatabase deviceSettingManager;
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_complete);
        setTitle(R.string.dc_70mai_device_guide_complete_title);
        deviceSettingManager = DeviceDatabase.getInstance(this);

        infoText = (TextView) findViewById(R.id.text1);
        // The format string takes the display name as its single argument.
        infoText.setText(getString(R.string.dc_70mai_device_guide_complete_info1, DashCamUtils.getPluginName(this, getPluginName())));

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeUserGuide(deviceSettingManager, false);
            }
        });
    }
}
