/*
 * Install-way selection step of the 2200 guide: it sets the title and hosts InstallWayFragment in
 * the select_install_way_fl container, adding it only when the fragment manager holds none there.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideBaseActivity;
import com.mibetro.midrive.base.ui.BaseInstallFragment;

public class SelectInstallWayActivity extends DeviceGuideBaseActivity {


    private static final String TAG = SelectInstallWayActivity.class.getSimpleName();
    private BaseDeviceActivity deviceActivity;
    public String deviceId;
    public FragmentManager fragmentManager;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_select_install_way);
        // Only sets the screen title; deviceId and fragmentManager are public and stay null until
        // the lines below run.
        connectDeviceWifi();
        this.deviceId = getDevice().getDeviceId();
        this.fragmentManager = getSupportFragmentManager();
        findCurrentFragment();
        // After recreation the fragment manager restores the old fragment into the container, so
        // adding unconditionally would stack a second copy.
        ensureFragment();
    }

    private void findCurrentFragment() {
        currentFragment = fragmentManager.findFragmentById(R.id.select_install_way_fl);
    }

    private void ensureFragment() {
        if (currentFragment == null) {
            addFragment(createFragment());
        }
    }

    private BaseInstallFragment createFragment() {
        return InstallWayFragment.newInstance();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void connectDeviceWifi(){
        setTitle(R.string.dc_select_install_way);

    }

    public void addFragment(BaseInstallFragment fragment) {
        // Delegates to loadRootFragment, installing the fragment as the root of the container.
        loadRootFragment(R.id.select_install_way_fl, fragment);
    }
}
