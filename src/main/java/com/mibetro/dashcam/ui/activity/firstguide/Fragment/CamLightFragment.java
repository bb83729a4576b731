/*
 * Shows a guide step with a fixed icon and a second image that replays a frame animation in a
 * loop. The three drawable resource IDs come from fragment arguments that the nested builder
 * writes. onViewCreated binds the views and loads the animation, and then scheduleFlash,
 * startFlash and playFlashFrames hand control to each other through mSafeHandler: wait 400 ms,
 * play the frames twice back to back, wait again, and repeat. Next moves on with showStep.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;

public class CamLightFragment extends GuideFragment {
    /**
     * Argument keys that createFragment writes and the getters below read; each getter returns 0
     * when the fragment has no arguments.
     */
    private static final String ARG_ICON_RES = "key";
    private static final String ARG_ICON_ANIM_RES = "key_1";
    private static final String ARG_ANIM_RES = "key_2";

    private ImageView iconView;
    private ImageView iconAnimView;
    private AnimationDrawable frameAnimation;

    @AnyRes
    private int getAnimResId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt(ARG_ANIM_RES) : 0;
    }

    @AnyRes
    private int getIconAnimResId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt(ARG_ICON_ANIM_RES) : 0;
    }

    @AnyRes
    private int getIconResId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt(ARG_ICON_RES) : 0;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cam_light_flashing, parent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClicked);
        iconView = view.findViewById(R.id.icon);
        iconAnimView = view.findViewById(R.id.icon_anim);
        applyIconLayout(iconView);
        applyIconLayout(iconAnimView);
        iconView.setImageResource(getIconResId());
        iconAnimView.setImageResource(getIconAnimResId());
        // The cast needs the resource to be a frame-animation drawable, and with no ID set through
        // setAnimResId the ID is 0 and the lookup fails.
        frameAnimation = (AnimationDrawable) getResources().getDrawable(getAnimResId());
        scheduleFlash();
    }

    private void onNextClicked(View view) {
        showStep(CamLightBuilder.class);
    }

    private void startFlash() {
        playFlashFrames(0);
    }

    private void scheduleFlash() {
        mSafeHandler.postDelayed(this::startFlash, 400);
    }

    /**
     * Phase 0 is the first play of a cycle and phase 1 the second. Each play posts the next step
     * after the summed frame time, so three 100 ms frames give a 400 ms pause, 300 ms, 300 ms,
     * then the next pause.
     */
    private void playFlashFrames(int phase) {
        if (frameAnimation == null) return;
        // Stopping first lets start() begin again from the first frame, because start() does
        // nothing on an AnimationDrawable that is already running.
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        iconAnimView.setImageDrawable(frameAnimation);
        frameAnimation.start();

        // The summed frame durations set when this play is over, so the follow-up is posted for
        // that moment.
        int totalDuration = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            totalDuration += frameAnimation.getDuration(i);
        }
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phase == 0) {
                    playFlashFrames(1);
                } else {
                    scheduleFlash();
                }
            }
        }, totalDuration);
    }

    /**
     * Resource IDs set through the chained setters are copied into the bundle from buildArguments;
     * any left unset reach the fragment as 0.
     */
    public static class CamLightBuilder extends GuideStep<CamLightFragment> {
        @AnyRes
        int iconResId;
        @AnyRes
        int iconAnimResId;
        @AnyRes
        int animResId;

        /**
         * Narrows the return type so calls stay chained with the setters below; setIconSize does
         * the same.
         */
        @Override
        public CamLightBuilder setTitle4(String title4) {
            super.setTitle4(title4);
            return this;
        }

        @Override
        public CamLightFragment createFragment() {
            Bundle bundle = buildArguments();
            bundle.putInt(ARG_ICON_RES, iconResId);
            bundle.putInt(ARG_ICON_ANIM_RES, iconAnimResId);
            bundle.putInt(ARG_ANIM_RES, animResId);
            CamLightFragment fragment = new CamLightFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public CamLightBuilder setIconResources(@AnyRes int iconResId, @AnyRes int iconAnimResId) {
            this.iconResId = iconResId;
            this.iconAnimResId = iconAnimResId;
            return this;
        }

        public CamLightBuilder setAnimResId(@AnyRes int resId) {
            this.animResId = resId;
            return this;
        }

        @Override
        public CamLightBuilder setIconSize(int... dimensions) {
            super.setIconSize(dimensions);
            return this;
        }
    }
}
