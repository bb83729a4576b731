/*
 * Shows a voice-command guide step with an icon that can pulse in a loop, three spreading circles,
 * and up to six command rows filled from the dash cam's voice array. When enabled,
 * playPulseAnimation and playCircleSpread start each other: partway through the pulse the circles
 * begin, and the end of the third circle starts the pulse again. The icon ID and the animation
 * flag come from arguments written by the nested builder. The builder's loadAsync asks the
 * presenter for the monitor state.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.midrive.base.ui.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class VoiceGuideFragment extends GuideFragment {
    private static final String ARG_ICON_RES = "key";
    /** 为 true 时播放图标脉冲动画；未传该参数时默认为 true */
    private static final String ARG_ANIMATE = "key_1";

    private ImageView iconView;
    private View circleView1;
    private View circleView2;
    private View circleView3;

    /**
     * Starts the circles at 0, 300 and 600 ms, and each runs 1600 ms, so the third ends 2200 ms
     * after this call and restarts the pulse through its end listener.
     */
    private void startCircleAnimations() {
        playCircleSpread(circleView1, 1600, 1.0f);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCircleSpread(circleView2, 1600, 1.0f);
            }
        }, 300);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCircleSpread(circleView3, 1600, 1.0f);
            }
        }, 600);
    }

    @AnyRes
    private int getIconResId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt(ARG_ICON_RES) : 0;
    }

    /**
     * Four scale stages run one after another in one set, all around the view's centre: scale by
     * 1.03 over 0–800 ms, 0.98 over 800–1400 ms, 1.02 over 1400–1800 ms and 0.98 over 1800–2200
     * ms.
     */
    private void playPulseAnimation(View animView) {
        AnimationSet animationSet = new AnimationSet(true);//true 动画以及此animation内的所有动画使用相同的插值器
        int duration = 800;
        Animation animation0 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation0.setDuration(duration);
        int animationDuration = 600;
        Animation animation1 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setStartOffset(duration);
        animation1.setDuration(animationDuration);
        // The circles start when the second stage ends, 1400 ms in, while the last two stages
        // still run, so one full cycle is 1400 + 2200 = 3600 ms.
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startCircleAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation animation2 = new ScaleAnimation(1f, 1.02f, 1f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setStartOffset(duration + animationDuration);
        animation2.setDuration(400);
        Animation animation3 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation3.setStartOffset(duration + animationDuration + 400);
        animation3.setDuration(400);

        // Each stage keeps its end state, so the icon does not snap back between stages or after
        // the set ends.
        animation0.setFillAfter(true);
        animation1.setFillAfter(true);
        animation2.setFillAfter(true);
        animation3.setFillAfter(true);
        animationSet.addAnimation(animation0);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);

        animView.startAnimation(animationSet);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_voice, parent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClicked);
        iconView = view.findViewById(R.id.icon);
        circleView1 = view.findViewById(R.id.dffuse_circle_1);
        circleView2 = view.findViewById(R.id.dffuse_circle_2);
        circleView3 = view.findViewById(R.id.dffuse_circle_3);
        // Each pair holds the TextView for one command and the row view to hide when that command
        // is missing; the list order matches voiceArr indexes 0 to 5.
        List<Pair<TextView, View>> voiceViews = new ArrayList<>();
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_2_2), view.findViewById(R.id.text2)));
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_3_3), view.findViewById(R.id.text3)));
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_4_2), view.findViewById(R.id.text4)));
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_5_2), view.findViewById(R.id.text5)));
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_6_2), view.findViewById(R.id.text6)));
        voiceViews.add(new Pair<>(view.findViewById(R.id.info_7_2), view.findViewById(R.id.text7)));
        iconView.setImageResource(getIconResId());
        if (isAnimationEnabled()) {
            playPulseAnimation(iconView);
        }

        // Rows past the end of the array, or with an empty string, are hidden: a four-entry array
        // leaves the fifth and sixth rows GONE.
        String[] voiceArr = getDashCam().getVoiceArr();
        for (int i = 0; i < voiceViews.size(); i++) {
            Pair<TextView, View> pair = voiceViews.get(i);
            if (i < voiceArr.length && !TextUtils.isEmpty(voiceArr[i])) {
                pair.first.setText(voiceArr[i]);
            } else {
                pair.second.setVisibility(View.GONE);
            }
        }
    }

    private void onNextClicked(View view) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        showStep(VoiceGuideBuilder.class);
    }

    /**
     * Missing arguments or a missing flag count as enabled; fragments from VoiceGuideBuilder
     * always carry the flag, which stays false unless configure sets it.
     */
    private boolean isAnimationEnabled() {
        Bundle bundle = getArguments();
        return bundle == null || bundle.getBoolean(ARG_ANIMATE, true);
    }

    /**
     * f is the start scale. Each call grows the view to 1.6 times its size while fading from full
     * to 0.1 alpha over the given duration, and the view is visible only while this runs.
     */
    private void playCircleSpread(final View view, int duration, float f) {
        // Clearing first drops any animation still on the view so the new set starts from its
        // beginning.
        view.clearAnimation();
        AnimationSet set = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(
                    f, 1.6f,//X轴的初始值和结束值
                    f, 1.6f,//Y轴的初始值和结束值
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.1f);
            set.addAnimation(scaleAnimation);
            set.addAnimation(animationAlpha);
            set.setDuration(duration);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // Only the last circle restarts the pulse, which closes the loop once per cycle.
                if (view.getId() == R.id.dffuse_circle_3) {
                    playPulseAnimation(iconView);
                }
            }
        });
        view.startAnimation(set);

    }

    /**
     * Writes the icon ID and the animation flag into the arguments; animateIcon defaults to false,
     * so a caller that wants the pulse must pass true to configure.
     */
    public static class VoiceGuideBuilder extends GuideStep<VoiceGuideFragment> {
        @AnyRes
        int iconResId;
        boolean animateIcon;

        @Override
        public VoiceGuideBuilder setTitle4(String title4) {
            super.setTitle4(title4);
            return this;
        }

        /**
         * Hands the consumer straight to the presenter's monitor-state query.
         */
        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.queryMonitorState(consumer);
        }

        @Override
        public VoiceGuideFragment createFragment() {
            Bundle bundle = buildArguments();
            bundle.putInt(ARG_ICON_RES, iconResId);
            bundle.putBoolean(ARG_ANIMATE, animateIcon);
            VoiceGuideFragment fragment = new VoiceGuideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public VoiceGuideBuilder configure(@AnyRes int iconResId, boolean animateIcon) {
            this.iconResId = iconResId;
            this.animateIcon = animateIcon;
            return this;
        }
    }
}
