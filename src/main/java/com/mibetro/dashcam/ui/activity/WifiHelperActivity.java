/*
 * Shows the WiFi help guide and swaps guide images 1, 2 and 4 for model-specific pictures chosen
 * by the plugin name. When no branch matches, the images set in the layout stay.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;

public class WifiHelperActivity extends GuideBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_wifi_helper);
        setTitle(R.string.dc_wifi_helper_title);
        // Only the views with ids device_wifi_1, device_wifi_2 and device_wifi_4 are looked up, so
        // other pictures in the layout are never changed here.
        ImageView wifiImage1 = (ImageView) findViewById(R.id.device_wifi_1);
        ImageView wifiImage2 = (ImageView) findViewById(R.id.device_wifi_2);
        ImageView wifiImage4 = (ImageView) findViewById(R.id.device_wifi_4);
        // Each comparison is called on the constant, so a null plugin name falls through every
        // branch without throwing.
        if ("MJMirrorDashCam".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_4);
        } else if ("MJDashCam1s".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_4);
        } else if ("MAIHisiDashCam".equals(getPlugin()) || "Mai16HisDashCam".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_4);
        } else if ("MAIHisiMirrorDashCam".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_4);
        } else if ("MaiDashCamLowCostDown".equals(getPlugin()) || "Mai10A04MstarDashCam".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        } else if ("MAI4KHisiDashCam".equals(getPlugin())) {
            wifiImage1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            wifiImage2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            wifiImage4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        }
    }
}
