/*
 * Builds the model-switch help screen in code with no layout file: a vertical, horizontally
 * centred column is filled with the picture and then the two step texts, and is finally set as the
 * content view.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * Help page opened from the model-switch tip of ActiveResetTipFragment (device model 47): the
 * power-button picture with the two switch steps under it. It only shows; back closes it.
 */
public class BleModelSwitchTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_ble_model_switch_tip);
        // 24 dp is converted to pixels once and reused for every gap in the column: all four sides
        // of the column, above the first step, and half of it above the second.
        int padding = DensityUtils.dp2px(24);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.mipmap.dc_ic_2200_power);
        content.addView(icon);

        TextView step1 = new TextView(this);
        step1.setText(R.string.dc_ble_model_switch_info_1);
        step1.setPadding(0, padding, 0, 0);
        content.addView(step1);

        TextView step2 = new TextView(this);
        step2.setText(R.string.dc_ble_model_switch_info_2);
        // Half padding keeps the second step closer to the first step than the first is to the
        // picture.
        step2.setPadding(0, padding / 2, 0, 0);
        content.addView(step2);
        setContentView(content);
    }
}
