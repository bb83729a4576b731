/*
 * Shows a fixed help layout, dc_activity_gps_helper, titled with the base module's helper string;
 * it holds no state and handles no input.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class GpsHelperActivity extends BaseDeviceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_gps_helper);
        setTitle(getString(com.mibetro.midrive.base.R.string.helper));
    }

}
