/*
 * Shows FenceDetailFragment for one device and fence. On first start the device id and fence come
 * from intent extras; after recreation they come from saved state, under the same keys that
 * onSaveInstanceState writes.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.StatusBarUtil;

public class DeviceFenceActivity extends BaseActivity {

    private String deviceId;
    private DeviceFence fence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so values kept by onSaveInstanceState win over the
        // launching intent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("extra_deviceId");
            fence = savedInstanceState.getParcelable("extra_fence");
        } else {
            deviceId = getIntent().getStringExtra("extra_deviceId");
            fence = getIntent().getParcelableExtra("extra_fence");
        }

        StatusBarUtil.setTranslucentStatus(this, true);
        setContentViewRaw(R.layout.dc_activity_fragment_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // created and loaded into fl_container only when none is found.
        FenceDetailFragment editFenceFragment = findFragment(FenceDetailFragment.class);
        if (editFenceFragment == null) {
            editFenceFragment = FenceDetailFragment.newInstance(deviceId, fence);
            loadRootFragment(R.id.fl_container, editFenceFragment);
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_deviceId", deviceId);
        outState.putParcelable("extra_fence", fence);
    }

}
