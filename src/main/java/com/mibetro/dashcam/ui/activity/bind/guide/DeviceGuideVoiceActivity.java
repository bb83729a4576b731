/*
 * Shows the guide step for the camera's voice prompts, filling and hiding instruction rows
 * according to the plugin name and, for some plugins, the device channel. The icon runs an endless
 * loop: a pulse on the icon whose second step starts three staggered ripple circles, and the third
 * circle's end restarts the pulse. The loop runs only for plugins whose branch calls
 * startPulseAnimation. The next button routes to the following guide screen by plugin, stream
 * state or the stored parking monitor setting.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.ui.ClickGuard;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;

public class DeviceGuideVoiceActivity extends DeviceGuideBaseActivity {

    private ImageView iconView;
    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;
    private TextView info2Text;
    private TextView info3Text;
    private TextView info4Text;
    private TextView info5Text;
    private TextView info6Text;
    private TextView info7Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_voice);
        setTitle(R.string.dc_70mai_device_guide_voice_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that ClickGuard reports as too close to the previous one, so the
                // next screen is not opened twice.
                if (ClickGuard.isRapidClick()) return;
                if ("Mai1500HisiDashCam".equals(getPluginName()) || "Mai1500HisiDashCamIntl".equals(getPluginName())) {
                    startActivity(buildIntent(DeviceGuideComplete.class));
                } else if ("MAIDashCam".equals(getPluginName())) {
                    // Goes to the angle check only when a stream URL is set and the camera is
                    // in a video mode. Otherwise the user is
                    // told, and the flow jumps straight to completion.
                    if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                        startActivity(buildIntent(DeviceCameraAngleCheckActivity.class));
                    } else {
                        showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                        startActivity(buildIntent(DeviceGuideComplete.class));
                    }
                } else {
                    // Other plugins go to the cigarette lighter step when there is no stored
                    // device info or its parking monitor field is empty, and to parking monitoring
                    // otherwise.
                    DBDeviceInfo deviceInfo = getDeviceInfo();
                    if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getApkParkMonitor())) {
                        Intent intent = buildIntent(DeviceGuideCigaretteLighterActivity.class);
                        // The extra is set to 0 under the key exactly as spelled here, so the
                        // receiving screen has to read that same key.
                        intent.putExtra("isFormFlashGuide", 0);
                        startActivity(intent);
                    }
                    else{
                        startActivity(buildIntent(DeviceGuideParkingMonitoringActivity.class));
                    }
                }

            }
        });
        initViews();
    }


    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);

        info2Text = (TextView) findViewById(R.id.info_2_2);
        info3Text = (TextView) findViewById(R.id.info_3_3);
        info4Text = (TextView) findViewById(R.id.info_4_2);
        info5Text = (TextView) findViewById(R.id.info_5_2);
        info6Text = (TextView) findViewById(R.id.info_6_2);
        info7Text = (TextView) findViewById(R.id.info_7_2);

        // Order matters: the 1500 branch fills these rows by index from the camera's voice array.
        TextView[] textViews = {info2Text, info3Text, info4Text, info5Text, info6Text, info7Text};

        // Containers for rows 4 to 7, hidden as a whole when a branch shows fewer rows.
        View text4 = findViewById(R.id.text4);
        View text5 = findViewById(R.id.text5);
        View text6 = findViewById(R.id.text6);
        View text7 = findViewById(R.id.text7);

        if ("MAIDashCam".equals(getPluginName())) {
            // The null check comes first so a null boxed channel is never unboxed by the later
            // comparisons; channels null, 0, 8001001 and 8001002 get all six default rows.
            if (getDevice().getChannel() == null || getDevice().getChannel() == 0
                    || getDevice().getChannel() == 8001001 || getDevice().getChannel() == 8001002) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
                info4Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_4));
                info5Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_5));
                info6Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_6));
                info7Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_7));
            } else if (getDevice().getChannel() == 8001007 || getDevice().getChannel() == 8001008) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_ru));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_ru));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
            } else {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_en));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_en));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
            }
            // Starting the pulse here also starts the ripple loop for this plugin.
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            startPulseAnimation(iconView);
        } else if ("MAIHisiDashCam2".equals(getPluginName())) {
            info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
            info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
            text4.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_voice);
        } else if ("MAIDashCam1s".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            startPulseAnimation(iconView);
            // Module 27002 takes the default branch whatever its channel, which fills rows 2 to 5;
            // the other branch uses the _en texts for rows 2 and 3 and hides 4 and 5. Rows 6 and 7
            // are hidden in both cases.
            if (getDevice().getChannel() == null || getDevice().getChannel() == 0 || getDevice().getChannel() == 27001001 || getDevice().getChannel() == 27001002
                    || getDevice().getModule() == 27002) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
                info4Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_4));
                info5Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_5));
            } else {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_en));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_en));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
            }
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
        } else if ("Mai1300HisDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            startPulseAnimation(iconView);
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
        } else if ("Mai1500HisiDashCam".equals(getPluginName()) || "Mai1500HisiDashCamIntl".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device1500_voice);
            startPulseAnimation(iconView);
            // Rows are filled in order from the camera's voice array; rows past its length keep
            // their layout text, and more than six entries would overrun textViews and throw.
            String[] voiceArr = getDashCam().getVoiceArr();
            if (voiceArr != null && voiceArr.length > 0) {
                for (int index = 0; index < voiceArr.length; index++) {
                    textViews[index].setText(voiceArr[index]);
                }
            }
        }
    }


    /**
     * Plays one beat on the view: four scale steps about its centre run back to back through their
     * start offsets, each aiming at its own target: 1.03 over 0 to 800 ms, 0.98 over 800 to 1400,
     * 1.02 over 1400 to 1800 and 0.98 over 1800 to 2200.
     */
    private void startPulseAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.03f, 1, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setStartOffset(800);
        scaleAnimation2.setDuration(600);
        // The end of the second step, about 1400 ms in, starts the ripple circles, so the ripples
        // begin while the pulse is still finishing.
        scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                connectDeviceWifi();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1, 1.02f, 1, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setStartOffset(1400);
        scaleAnimation3.setDuration(400);
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setStartOffset(1800);
        scaleAnimation4.setDuration(400);
        // fillAfter keeps each step's final scale applied after it ends instead of snapping back.
        scaleAnimation.setFillAfter(true);
        scaleAnimation2.setFillAfter(true);
        scaleAnimation3.setFillAfter(true);
        scaleAnimation4.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);
        animationSet.addAnimation(scaleAnimation4);
        view.startAnimation(animationSet);
    }

    /**
     * Starts the ripple on the base class's handler: circle 1 at once, circle 2 after 300 ms and
     * circle 3 after 600 ms, each lasting 1600 ms, so circle 3 ends 2200 ms after the call.
     */
    private void connectDeviceWifi() {
        animateCircleFade(diffuseCircle1, 1600, 1f);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircleFade(diffuseCircle2, 1600, 1f);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircleFade(diffuseCircle3, 1600, 1f);
            }
        }, 600);
    }

    private void animateCircleFade(final View circle, int duration, float startScale) {
        // Clearing first cancels any run still in progress on this circle before the new one
        // starts.
        circle.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        // Grows the circle from startScale to 1.6 about its centre while fading it from full
        // opacity to 0.1, both over the same duration.
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, 1.6f, startScale, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, .1f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The circle is hidden between ripples. Only the third circle's end restarts the
                // pulse, so a new round begins about every 3600 ms: 1400 ms to the second pulse
                // step's end, plus 2200 ms until circle 3 ends.
                circle.setVisibility(View.INVISIBLE);
                if (circle.getId() == R.id.dffuse_circle_3) {
                    startPulseAnimation(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circle.startAnimation(animationSet);
    }
}
