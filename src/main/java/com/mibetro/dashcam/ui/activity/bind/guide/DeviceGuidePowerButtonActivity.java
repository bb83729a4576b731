/*
 * Runs the power-button step of device binding. onCreate picks the instruction texts and the icon
 * by plugin name. Pressing Next fires a device request chosen by plugin name, with empty
 * callbacks, and at once opens DeviceGuideCamLightBrightActivity without waiting for any reply.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.PrepareConnectionRequest;
import callback.ResponseCallback2;

/**
 * 绑定设备 电源按钮
 */
public class DeviceGuidePowerButtonActivity extends DeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_power_button);
        setTitle(R.string.dc_70mai_device_guide_power_button_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The request and the navigation happen in the same click. Because the callbacks
                // ignore the result, the next step opens whether or not the device answers.
                connectDeviceWifi();
                startActivity(buildIntent(DeviceGuideCamLightBrightActivity.class));
            }
        });
        TextView info2Text = (TextView) findViewById(R.id.info_2);
        TextView info3Text = (TextView) findViewById(R.id.info_3);
        TextView info4Text = (TextView) findViewById(R.id.info_4);
        View text6View = findViewById(R.id.text6);
        ImageView iconView = (ImageView) findViewById(R.id.icon);
        adjustLayoutSize((RelativeLayout.LayoutParams) iconView.getLayoutParams(), iconView);
        // "MAIDashCam", "MAIDashCam1s" and "Mai1300HisDashCam" use the default texts and the
        // wifi-power icon. "MAIHisiDashCam2" uses its own texts and hides text6. Any other name
        // keeps whatever the layout defines.
        if ("MAIDashCam".equals(getPluginName()) || "MAIDashCam1s".equals(getPluginName()) || "Mai1300HisDashCam".equals(getPluginName())) {
            info2Text.setText(R.string.dc_70mai_device_guide_power_button_info_2);
            info3Text.setText(R.string.dc_70mai_device_guide_power_button_info_3);
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_power);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            info2Text.setText(R.string.dc_70mai_device_guide_power_button_info_2_dr0007);
            info3Text.setText(R.string.dc_70mai_device_guide_power_button_info_3_dr0007);
            text6View.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_power);
        }
    }

    /**
     * The two MAIDashCam names send a StatusRequest, and "MAIHisiDashCam2" sends a
     * PrepareConnectionRequest. Other names, including "Mai1300HisDashCam", send nothing.
     */
    private void connectDeviceWifi() {
        if ("MAIDashCam".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())) {
            StatusRequest dashCamPowerButtonApi = new StatusRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            dashCamPowerButtonApi.request();
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            PrepareConnectionRequest hisiPowerButtonApi = new PrepareConnectionRequest(this, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            hisiPowerButtonApi.send();
        }
    }
}
