/*
 * Walks the user through adding a device as a sequence of views in a ViewAnimator, with
 * currentStep tracking the shown child. A checkbox toggles whether the next view is enabled. On
 * the first step, next asks for Bluetooth permissions and advances from a callback; later steps
 * ask again and open BleScanActivity with the plugin name. Back moves one step back, or closes the
 * guide from the first step. The Bluetooth tip's text and image change for the MaiPowerStation1001
 * plugin.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import callback.ActionCallback;
import app.helper.PowerStationHelper;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.powerstation.R;

public class GuideActivity extends BaseProjectActivity {

    /**
     * Plugin id from the "plugin" extra; used for the title and the 1001 variant of the tips, and
     * passed on to the scan screen.
     */
    String pluginName;

    ViewAnimator stepAnimator;
    TextView nextButton;
    ImageView bluetoothCheckbox;

    /**
     * Index of the shown ViewAnimator child; next and back handling change it together with
     * showStep.
     */
    int currentStep = 0;

    private static final int ANIMATION_DURATION = 200;

    /**
     * Builds the fade for entering steps (in = true, alpha 0 to 1) or leaving steps (alpha 1 to
     * 0), lasting 200 ms. The RotateAnimation turns from 0 to 0 degrees, so it adds no visible
     * motion.
     */
    private Animation createStepAnimation(boolean in) {
        AnimationSet stepAnimation = new AnimationSet(true);
        float fromD = in ? 0 : 1;
        float toD = in ? 1 : 0;
        Animation animation = new AlphaAnimation(fromD, toD);
        animation.setDuration(ANIMATION_DURATION);
        stepAnimation.addAnimation(new RotateAnimation(0, 0));
        stepAnimation.addAnimation(animation);
        return stepAnimation;
    }

    /**
     * One callback passed to requestBluetoothPermissions finishes the guide. The other opens
     * BleScanActivity with the plugin id under "plugin", the key this activity reads too.
     */
    private void goToBleScan() {
        SystemUtils.requestBluetoothPermissions(this, new ActionCallback() {
            @Override
            public void run() throws Exception {
                GuideActivity.this.finish();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("plugin", pluginName);
                SystemUtils.openActivity(GuideActivity.this, BleScanActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_guide);
        pluginName = getIntent().getStringExtra("plugin");
        // The title is the add-device string filled with the display name PowerStationHelper gives
        // for the plugin id.
        setTitle(getString(R.string.ps_add_device, PowerStationHelper.getDisplayName(this, pluginName)));
        initStepViews();
    }

    void initStepViews() {
        bluetoothCheckbox = (ImageView) findViewById(R.id.ps_bluetooth_checkbox);
        nextButton = findViewById(R.id.ps_btn_step_one_next);
        stepAnimator = findViewById(R.id.cl_container);
        stepAnimator.setInAnimation(createStepAnimation(true));
        stepAnimator.setOutAnimation(createStepAnimation(false));
        TextView openBleTipsView = findViewById(R.id.ps_tv_open_ble_tips);
        ImageView openBleIconView = findViewById(R.id.ps_open_ble_icon);
        // Compared with the constant first, so a null plugin id simply keeps the default tips.
        if ("MaiPowerStation1001".equals(pluginName)) {
            openBleTipsView.setText(R.string.ps_open_bind_mode_tips_1001);
            openBleIconView.setImageResource(R.mipmap.ps_auth_info_tips_1001);
        }
    }

    void showStep(int index) {
        stepAnimator.setDisplayedChild(index);
    }

    /**
     * The next view's enabled state doubles as the checkbox state, so each call flips the icon and
     * that state together.
     */
    public void clickCheckBox(View v) {
        if (!nextButton.isEnabled()) {
            bluetoothCheckbox.setImageResource(R.drawable.ps_ic_checkbox_checked);
            nextButton.setEnabled(true);
        } else {
            bluetoothCheckbox.setImageResource(R.drawable.ps_ic_checkbox_unchecked);
            nextButton.setEnabled(false);
        }
    }

    public void next(View view) {
        // On step 0, nothing advances until the permission callback increments currentStep and
        // shows that child.
        if (currentStep == 0) {
            SystemUtils.requestBluetoothPermissions(this, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    GuideActivity.this.finish();
                }
            }, new ActionCallback() {
                @Override
                public void run() throws Exception {
                    showStep(++currentStep);
                }
            });
        }
        // Tested after the step-0 branch, so it also sees an increment the permission callback
        // made before this point.
        if (currentStep >= 1) {
            goToBleScan();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Steps back one child at a time, so a user on step 1 returns to the permission step
        // before leaving.
        if (currentStep == 0) {
            finish();
        } else {
            currentStep -= 1;
            showStep(currentStep);
        }
    }
}
