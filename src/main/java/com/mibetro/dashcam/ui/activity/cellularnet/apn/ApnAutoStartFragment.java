/*
 * Shows the start page for automatic APN setup. Tapping start runs the Bluetooth permission
 * request from SystemUtils, and only its last callback pushes ApnAutoSyncFragment; the other
 * callback does nothing, so the page stays where it is on that path.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.SystemUtils;

/**
 * 自动APN配置的起始页
 */
public class ApnAutoStartFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_apn_auto_start, container, true);
        root.findViewById(R.id.start).setOnClickListener(this::onStartClicked);
    }

    private void onStartClicked(View v) {
        requestAutoStart();
    }

    private void requestAutoStart() {
        // _mActivity must be a CustomActivity or this cast throws ClassCastException.
        SystemUtils.requestBluetoothPermissions((CustomActivity) _mActivity, ApnAutoStartFragment::noop, this::openNextScreen);
    }

    private static void noop() {
    }

    private void openNextScreen() {
        start(new ApnAutoSyncFragment());
    }
}
