package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;

import com.mibetro.airpurifier.R;

import airpurifier.config.PluginUtils;

/**
 * Shown when a scan found no device; retry starts a new scan and closes this screen.
 */
public class ScanFailActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_scan_fail);
        setTitle(getString(R.string.ap_add_device, PluginUtils.getPluginName(this, getPlugin())));
        findViewById(R.id.retry).setOnClickListener(v -> {
            startActivity(createPluginIntent(ScanActivity.class));
            finish();
        });
    }
}
