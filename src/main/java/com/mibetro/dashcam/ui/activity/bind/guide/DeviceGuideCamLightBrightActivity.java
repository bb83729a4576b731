/*
 * Guide screen that explains the colours of the camera's indicator light. It picks the title, the
 * frame image and the green, blue and red images by plugin name, then moves the highlight through
 * three step texts, four seconds per colour, without end. The next button passes the shared guide
 * state on to the flashing-light screen.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;

public class DeviceGuideCamLightBrightActivity extends DeviceGuideBaseActivity {

    /**
     * One step text per colour; exactly one is enabled at a time, marking the colour currently
     * shown.
     */
    private View step1View, step2View, step3View;
    private ImageView iconImage, iconAnimImage, currentAnimImage;
    /**
     * These stay null for plugins not named in initViews, and the cycle then shows no colour
     * image.
     */
    private Drawable greenAnimDrawable, blueAnimDrawable, redAnimDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_cam_light_bright);
        if ("MAIDashCam".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())
                || "Mai1300HisDashCam".equals(getPluginName())) {
            setTitle(R.string.dc_70mai_device_guide_light_title);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            setTitle(R.string.dc_70mai_device_guide_cam_light_title);
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the state built by buildIntent is passed on, and this screen stays in the
                // back stack behind the next one.
                startActivity(buildIntent(DeviceGuideCamLightFlashingActivity.class));
            }
        });
        initViews();
    }

    private void initViews() {
        step1View = findViewById(R.id.text2);
        step2View = findViewById(R.id.text3);
        step3View = findViewById(R.id.text4);

        iconImage = (ImageView) findViewById(R.id.icon);
        iconAnimImage = (ImageView) findViewById(R.id.icon_anim);

        // The step methods draw through currentAnimImage, which points at the overlay image that
        // sits above the frame.
        currentAnimImage = iconAnimImage;

        adjustLayoutSize((RelativeLayout.LayoutParams) iconImage.getLayoutParams(), iconImage);
        adjustLayoutSize((RelativeLayout.LayoutParams) iconAnimImage.getLayoutParams(), iconAnimImage);

        if ("MAIDashCam".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())
                || "Mai1300HisDashCam".equals(getPluginName())) {
            iconImage.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            iconAnimImage.setImageResource(R.mipmap.dc_ic_70mai_device_green_anim_01);
            greenAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_green_anim_06);
            blueAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_blue_anim_06);
            redAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_red_anim_06);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            iconImage.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_container);
            iconAnimImage.setImageResource(R.mipmap.dc_ic_hisi2_device_green_anim_06);
            greenAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_green_anim_06);
            blueAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_blue_anim_06);
            redAnimDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_red_anim_06);
        }

        step1View.setEnabled(true);
        step2View.setEnabled(false);
        step3View.setEnabled(false);
        // Starts the loop green, blue, red, green; showGreenStep sets the same enabled states
        // again on each pass.
        showGreenStep();
    }

    private void showGreenStep() {
        currentAnimImage.setImageDrawable(greenAnimDrawable);
        step1View.setEnabled(true);
        step2View.setEnabled(false);
        step3View.setEnabled(false);
        // Each step posts the next one after 4000 ms, so a full green-blue-red cycle takes 12
        // seconds before green shows again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBlueStep();
            }
        }, 4000);
    }

    private void showBlueStep() {
        currentAnimImage.setImageDrawable(blueAnimDrawable);
        step1View.setEnabled(false);
        step2View.setEnabled(true);
        step3View.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRedStep();
            }
        }, 4000);
    }

    private void showRedStep() {
        currentAnimImage.setImageDrawable(redAnimDrawable);
        step1View.setEnabled(false);
        step2View.setEnabled(false);
        step3View.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGreenStep();
            }
        }, 4000);
    }

}
