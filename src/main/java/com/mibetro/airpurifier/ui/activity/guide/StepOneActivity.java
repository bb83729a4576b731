/*
 * First step of the add-device guide. It shows a device picture picked by plugin id and keeps Next
 * disabled until the user ticks a confirmation box. Next asks for Bluetooth permissions through
 * SystemUtils and passes two callbacks: one finishes this screen, the other opens ScanActivity
 * through a plugin intent.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.airpurifier.R;
import com.mibetro.midrive.base.utils.SystemUtils;

import callback.ActionCallback;
import airpurifier.config.PluginUtils;

public class StepOneActivity extends GuideBaseActivity {

    /**
     * Starts false, matching the disabled Next button; each tap on the checkbox container flips
     * it.
     */
    private boolean checked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_step_one);
        setTitle(getString(R.string.ap_add_device, PluginUtils.getPluginName(this, this.getPlugin())));

        final ImageView iconView = findViewById(R.id.icon);
        // Only these two plugin ids change the image; any other id keeps the icon the layout sets.
        if ("MaiAirPurifier".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.ap_ic_70mai_guide_device);
        } else if ("Mai2AirPurifier".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.ap_ic_70mai2_guide_device);
        }
        final ImageView checkboxView = findViewById(R.id.checkbox);
        final View nextView = findViewById(R.id.next);
        // Next starts disabled so the guide cannot go on until the box is ticked.
        nextView.setEnabled(false);

        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the checkbox image and the enabled state of Next change together in
                // one handler, so they always agree.
                checked = !checked;

                checkboxView.setImageResource(checked ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                nextView.setEnabled(checked);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.requestBluetoothPermissions(StepOneActivity.this,
                        new ActionCallback() {
                            @Override
                            public void run() throws Exception {
                                finish();
                            }
                        },
                        new ActionCallback() {
                            @Override
                            public void run() throws Exception {
                                startActivity(createPluginIntent(ScanActivity.class));
                            }
                        });
            }
        });

    }

}
