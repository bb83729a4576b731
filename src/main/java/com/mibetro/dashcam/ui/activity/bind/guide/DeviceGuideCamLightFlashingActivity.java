/*
 * Guide screen that shows the indicator light flashing blue. After a 400 ms pause it plays the
 * plugin's frame animation twice, then repeats. Its next button chooses the following guide step
 * from the plugin name and the features listed in the device info.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceInfo;

import java.util.Timer;

public class DeviceGuideCamLightFlashingActivity extends DeviceGuideBaseActivity {

    private ImageView iconImage, iconAnimImage;
    private AnimationDrawable flashAnimation;

    private boolean flashing = false;
    private Timer flashTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_cam_light_flashing);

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
                // MAIDashCam always goes to the voice step. Other plugins go to the voice step
                // when the speech-sensitivity entry is non-empty, otherwise to parking monitoring
                // when that entry is non-empty, and otherwise to the cigarette lighter step, which
                // is also where they go when there is no device info.
                if ("MAIDashCam".equals(getPluginName())) {
                    startActivity(buildIntent(DeviceGuideVoiceActivity.class));
                } else {
                    DBDeviceInfo deviceInfo = getDeviceInfo();
                    if (deviceInfo != null){
                        if (!TextUtils.isEmpty(deviceInfo.getApkGetSpeechSens())) {
                            startActivity(buildIntent(DeviceGuideVoiceActivity.class));
                            return;
                        }
                        if (!TextUtils.isEmpty(deviceInfo.getApkParkMonitor())) {
                            startActivity(buildIntent((DeviceGuideParkingMonitoringActivity.class)));
                            return;
                        }
                    }
                    Intent intent = buildIntent(DeviceGuideCigaretteLighterActivity.class);
                    // The isFormFlashGuide extra, set to 1, tells the cigarette lighter screen it
                    // was opened from here.
                    intent.putExtra("isFormFlashGuide", 1);
                    startActivity(intent);
                }
            }
        });

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        iconImage = (ImageView) findViewById(R.id.icon);
        iconAnimImage = (ImageView) findViewById(R.id.icon_anim);

        adjustLayoutSize((RelativeLayout.LayoutParams) iconImage.getLayoutParams(), iconImage);
        adjustLayoutSize((RelativeLayout.LayoutParams) iconAnimImage.getLayoutParams(), iconImage);

        if ("MAIDashCam".equals(getPluginName())
                || "MAIDashCam1s".equals(getPluginName())
                || "Mai1300HisDashCam".equals(getPluginName())) {
            iconImage.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            iconAnimImage.setImageResource(R.mipmap.dc_ic_70mai_device_blue_anim_01);
            // Plugins not listed leave flashAnimation null, and playAnimation then returns without
            // drawing anything.
            flashAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.dc_device_blue_anim);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            iconImage.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_container);
            iconAnimImage.setImageResource(R.mipmap.dc_ic_hisi2_device_blue_anim_06);
            flashAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.dc_device_hisi2_blue_anim);
        }
        startFlashing();
    }

    private void startFlashing() {
        // Waits 400 ms before each pair of plays.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAnimation(0);
            }
        }, 400);
    }

    // Plays the flash animation twice, then restarts the cycle after a short pause
    private void playAnimation(final int p) {
        if (flashAnimation == null){
            return;
        }
        // AnimationDrawable.start does nothing on an animation that is already running, so it is
        // stopped first to replay from the first frame.
        if (flashAnimation.isRunning()){
            flashAnimation.stop();
        }
        iconAnimImage.setImageDrawable(flashAnimation);
        flashAnimation.start();

        // Adding up every frame's duration gives the length of one play; for example, 6 frames of
        // 100 ms give 600 ms before the follow-up runs.
        int animationTime = 0;
        for (int i = 0; i < flashAnimation.getNumberOfFrames(); i++) {
            animationTime += flashAnimation.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // p counts the plays in a pair: 0 leads to a second play with p set to 1, and that
                // play returns to startFlashing. The cycle is therefore a 400 ms pause, two plays,
                // and then a repeat.
                if (p == 0) {
                    playAnimation(1);
                } else {
                    startFlashing();
                }
            }
        }, animationTime);
    }
}
