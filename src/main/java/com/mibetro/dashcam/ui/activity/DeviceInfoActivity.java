/*
 * Shows the details of one PlatformDevice by hosting a DeviceDetailFragment in the fl_container
 * view. start packs the device as a Parcelable under "device". onCreate reads it from saved state
 * when recreated and from the intent otherwise, and onSaveInstanceState writes it back under the
 * same key.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.Logger2;

public class DeviceInfoActivity extends BaseActivity {

    private static final String TAG = "DeviceInfoActivity";
    private PlatformDevice device;

    public static void start(Activity from, PlatformDevice device) {
        Intent intent = new Intent(from, DeviceInfoActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("device", device);
        intent.putExtras(extras);
        from.startActivity(intent);
    }

    /**
     * Returns the device read in onCreate; it is null before onCreate runs.
     */
    public PlatformDevice getPlatformDevice() {
        return device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_info);
        setTitle(R.string.dc_device_info);
        if (null != savedInstanceState) {
            device = savedInstanceState.getParcelable("device");
        } else {
            device = getIntent().getParcelableExtra("device");
        }
        // A missing device aborts creation with IllegalArgumentException rather than showing an
        // empty screen.
        if (device == null) {
            Logger2.debugTag(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        showDeviceInfoFragment();
        onDeviceLoaded();
    }

    private void showDeviceInfoFragment() {
        replaceFragment(R.id.fl_container, DeviceDetailFragment.newInstance(device));
    }

    private void onDeviceLoaded() {
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back on recreation.
        outState.putParcelable("device", device);
    }
}
