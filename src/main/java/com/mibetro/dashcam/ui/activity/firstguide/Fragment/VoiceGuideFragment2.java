/*
 * Shows the voice guide screen with the dash cam's voice text and a looping icon animation, and
 * advances on next. breathe runs a 2200 ms scale pulse on the icon. When its second part ends, it
 * calls startDiffuse, which starts three circle fades 300 ms apart through mSafeHandler. The end
 * of the third circle calls breathe again, so the two methods drive each other in a cycle.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.midrive.base.ui.ClickGuard;

public class VoiceGuideFragment2 extends GuideFragment {

    private ImageView iconView;
    private TextView infoText;
    private View circle1View;
    private View circle2View;
    private View circle3View;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device1500_guide_voice, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
        iconView = view.findViewById(R.id.icon);
        infoText = view.findViewById(R.id.info_2_2);
        // Prefers getVoiceStringNew; only when that is null does it fall back to getVoiceString
        // with "VoiceGuideModule".
        infoText.setText(getDashCam().getVoiceStringNew() != null ? getDashCam().getVoiceStringNew() : getDashCam().getVoiceString("VoiceGuideModule"));

        circle1View = view.findViewById(R.id.dffuse_circle_1);
        circle2View = view.findViewById(R.id.dffuse_circle_2);
        circle3View = view.findViewById(R.id.dffuse_circle_3);
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device1500_voice);
        // Starts the cycle once; from then on only the animation listeners keep it going.
        breathe(iconView);
    }

    private void onNextClick(View view) {
        // Drops taps that ClickGuard counts as rapid, so a double tap does not advance twice.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        showStep(VoiceGuideBuilder.class);
    }

    /**
     * Timeline from this call: circle 1 runs 0–1600 ms, circle 2 300–1900 ms and circle 3 600–2200
     * ms, and circle 3's end restarts breathe.
     */
    private void startDiffuse() {
        fadeCircle(circle1View, 1600, 1f);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeCircle(circle2View, 1600, 1f);
            }
        }, 300);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeCircle(circle3View, 1600, 1f);
            }
        }, 600);
    }

    private void fadeCircle(View view, int duration, float from) {
        // Clearing first replaces any animation still running on this circle, so a restart never
        // overlaps the previous run.
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        // Scales about the view's centre (pivot 0.5 of its own size) from 'from' to 1.6 while
        // alpha drops from 1 to 0.1. The set shares one interpolator, and setDuration below
        // applies the same length to both.
        Animation animation = new ScaleAnimation(from, 1.6f, from, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alpha = new AlphaAnimation(1f, 0.1f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alpha);
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Circles are visible only while they animate and are set invisible again at the
                // end.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // the last circle restarts the icon pulse, so the effect loops
                if (view.getId() == R.id.dffuse_circle_3) {
                    breathe(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    /**
     * Four scale steps run in sequence by start offset: 0–800 ms to 1.03, 800–1400 ms to 0.98,
     * 1400–1800 ms to 1.02 and 1800–2200 ms to 0.98, all about the centre.
     */
    private void breathe(View view) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation anim1 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(800);
        Animation anim2 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setStartOffset(800);
        anim2.setDuration(600);
        // This step ends at 1400 ms, so startDiffuse begins while anim3 and anim4 are still
        // running. Circle 3 then ends at 1400 + 2200 = 3600 ms, which is the length of one full
        // cycle.
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startDiffuse();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation anim3 = new ScaleAnimation(1f, 1.02f, 1f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim3.setStartOffset(1400);
        anim3.setDuration(400);
        Animation anim4 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim4.setStartOffset(1800);
        anim4.setDuration(400);

        // fillAfter keeps each step's end scale, and the set composes its children, so the steps
        // stack instead of resetting. After anim2 the icon is about 1.03 × 0.98 ≈ 1.01 of its
        // size.
        anim1.setFillAfter(true);
        anim2.setFillAfter(true);
        anim3.setFillAfter(true);
        anim4.setFillAfter(true);

        animationSet.addAnimation(anim1);
        animationSet.addAnimation(anim2);
        animationSet.addAnimation(anim3);
        animationSet.addAnimation(anim4);

        view.startAnimation(animationSet);
    }

    /**
     * Step descriptor for this screen; loadAsync hands the consumer to queryMonitorState, and
     * createFragment uses only the shared arguments.
     */
    public static class VoiceGuideBuilder extends GuideFragment.GuideStep<VoiceGuideFragment2> {

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.queryMonitorState(consumer);
        }

        @NonNull
        @Override
        public VoiceGuideFragment2 createFragment() {
            Bundle bundle = buildArguments();
            VoiceGuideFragment2 fragment = new VoiceGuideFragment2();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public VoiceGuideBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }

}
