package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;

import com.mibetro.tirepressure.R;

import app.tirepressure.TirePressureHelper;

/**
 * Shown when a scan found no device; retry starts a new scan and closes this screen.
 */
public class ScanFailActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_scan_fail);
        setTitle(getString(R.string.tp_add_device, TirePressureHelper.getPluginDisplayName(this, getPlugin())));
        findViewById(R.id.retry).setOnClickListener(v -> {
            startActivity(createIntent(ScanActivity.class));
            finish();
        });
    }
}
