/*
 * Hosts a single CameraAngleCheckFragment, built with the camera-angle-check title, in the base
 * content container; start launches it through the caller's createDeviceIntent.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;

import com.mibetro.dashcam.ui.activity.firstguide.Fragment.CameraAngleCheckFragment;
import com.mibetro.midrive.base.R;

public class CamAngleCheckActivity extends BaseDeviceActivity {

    public static void start(BaseDeviceActivity baseDeviceActivity) {
        baseDeviceActivity.startActivity(baseDeviceActivity.createDeviceIntent(CamAngleCheckActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraAngleCheckFragment fragment = new CameraAngleCheckFragment.CameraAngleCheckFactory()
                .setTitle4(getString(com.mibetro.dashcam.R.string.dc_70mai_device_guide_camera_angle_check_title))
                .createFragment();
        loadRootFragment(R.id.base_content,fragment);
    }
}
