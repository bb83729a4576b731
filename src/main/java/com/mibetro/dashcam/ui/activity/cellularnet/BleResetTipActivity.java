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
 * Help page opened from the reset tip of ActiveResetTipFragment (every device model but 47): the
 * power-button picture with the reset instruction under it. It only shows; back closes it.
 */
public class BleResetTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_ble_reset_tip);
        int padding = DensityUtils.dp2px(24);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
        content.addView(icon);

        TextView info = new TextView(this);
        info.setText(R.string.dc_ble_reset);
        info.setPadding(0, padding, 0, 0);
        content.addView(info);
        setContentView(content);
    }
}
