/*
 * Single-step screen that shows the camera angle check page in one container. onCreate stores the
 * support fragment manager and looks for a fragment already in the container. It builds and loads
 * a new CameraAngleCheckFragment only when none is found. That fragment receives a video model
 * with the guide title and content text, plus the current hisiMenu as JSON.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CameraAngleCheckActivity extends BleSettingActivity {

    private static final String TAG = "CameraAngleCheckActivity";
    public FragmentManager fragmentManager;
    private Fragment cameraCheckFragment;
    private BaseDeviceActivity deviceActivity;

    /**
     * The caller's request code is passed through so the caller can match the result to this
     * screen.
     */
    public static void start(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, CameraAngleCheckActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When the container already holds a fragment, for example after recreation, no second root
     * fragment is loaded.
     */
    private void addCameraCheckStep() {
        if (cameraCheckFragment != null) {
            return;
        }
        showFragment(buildCameraCheckFragment());
    }


    /**
     * 摄像头检测提示
     */
    private BaseFragment buildCameraCheckFragment() {
        return CameraAngleCheckFragment.newInstance(new VideoPlayModel(DashCamConstants.VersionFlagOne, AppConstants.getVideoUrl(), getString(R.string.dc_adas_verticalangle_stepone_title), getString(R.string.dc_adas_vertical_angle_content)), JSON.toJSONString(hisiMenu));
    }

    private void findCameraCheckFragment() {
        // Needs fragmentManager to be set first, so it can only run after the assignment in
        // onCreate.
        cameraCheckFragment = fragmentManager.findFragmentById(R.id.device_setting_dr2200_camera_check_fl);
    }


    public void showFragment(BaseFragment fragment) {
        loadRootFragment(R.id.device_setting_dr2200_camera_check_fl, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_dr2200_camera_angle_check);
        setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);
        // The order matters: the manager is set, then the existing fragment is looked up, then a
        // new one is added only if the lookup found nothing.
        fragmentManager = getSupportFragmentManager();
        findCameraCheckFragment();
        addCameraCheckStep();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
