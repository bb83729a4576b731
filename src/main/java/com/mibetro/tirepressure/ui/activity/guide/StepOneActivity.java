/*
 * Shows the consent step of the add-device guide: Next stays disabled until the user ticks the
 * checkbox, and pressing it requests Bluetooth permissions before moving on. Of the two callbacks
 * passed to the permission request, the first closes this screen and the second opens
 * ScanActivity.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.tirepressure.TirePressureHelper;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.tirepressure.R;
import callback.ActionCallback;

/**
 * 授权
 */
public class StepOneActivity extends GuideBaseActivity {
    /**
     * Flipped by each tap on the checkbox area, and drives both the checkbox image and whether
     * Next is enabled.
     */
    private boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_step_one);
        setTitle(getString(R.string.tp_add_device, TirePressureHelper.getPluginDisplayName(this, getPlugin())));
        final ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        final View nextButton = findViewById(R.id.next);
        // Starts disabled to match agreed being false.
        nextButton.setEnabled(false);
        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.tp_ic_checkbox_checked : R.mipmap.tp_ic_checkbox_unchecked);
                nextButton.setEnabled(agreed);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen stays open while ScanActivity runs; ScanResultActivity later closes
                // it through its finish broadcast when a stored device is picked.
                SystemUtils.requestBluetoothPermissions(StepOneActivity.this, new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        StepOneActivity.this.finish();
                    }
                }, new ActionCallback() {
                    @Override
                    public void run() throws Exception {
                        //开始扫描
                        startActivity(createIntent(ScanActivity.class));
                    }
                });
            }
        });
    }
}
