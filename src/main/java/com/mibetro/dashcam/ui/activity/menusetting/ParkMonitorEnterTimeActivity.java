/*
 * Reuses the common settings screen with its own layout, binding only the list, so helpView and
 * helpInfoView stay null and the GPS help banner is skipped.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;

public class ParkMonitorEnterTimeActivity extends CommonSettingActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void initViews() {
        setContentView(R.layout.activity_park_monitor_entertime);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
    }
}
