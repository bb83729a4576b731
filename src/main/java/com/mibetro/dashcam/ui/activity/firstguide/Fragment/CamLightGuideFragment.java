/*
 * Shows a camera light guide page: a fixed icon beside an image view that steps through three
 * frames, while the text row matching the current frame is enabled. The nested Builder packs an
 * icon id and four drawable ids into the fragment's arguments, and the private getters read them
 * back. onViewCreated binds the views, sets the first images and calls showStep1. From then on,
 * each step posts the next one four seconds later through the static advance methods.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;

import androidx.annotation.Nullable;

public class CamLightGuideFragment extends GuideFragment {

    /**
     * Argument keys. createFragment writes them and the getters read them, so a renamed key must
     * change in both places.
     */
    private static final String ARG_ICON_RES = "key";
    private static final String ARG_ANIM_RES_1 = "key_1";
    private static final String ARG_ANIM_RES_2 = "key_2";
    private static final String ARG_ANIM_RES_3 = "key_3";
    private static final String ARG_ANIM_RES_4 = "key_4";
    private ImageView iconView;
    /**
     * Holds the same ImageView as animIconView. The step methods draw their frames through this
     * reference.
     */
    private ImageView activeIconView;
    private ImageView animIconView;
    private View text2View;
    private View text3View;
    private View text4View;

    /**
     * Collects the drawable ids for one guide step. Any id left unset stays 0 and is written to
     * the arguments as 0.
     */
    public static class Builder extends GuideStep<CamLightGuideFragment> {

        @DrawableRes
        int iconResId;
        @DrawableRes
        int animRes1;
        @DrawableRes
        int animRes2;
        @DrawableRes
        int animRes3;
        @DrawableRes
        int animRes4;


        @Override
        public CamLightGuideFragment createFragment() {
            // Starts from the Bundle that buildArguments returns and adds the five ids, so the
            // base-class values travel in the same arguments.
            Bundle args = buildArguments();
            args.putInt(ARG_ICON_RES, iconResId);
            args.putInt(ARG_ANIM_RES_1, animRes1);
            args.putInt(ARG_ANIM_RES_2, animRes2);
            args.putInt(ARG_ANIM_RES_3, animRes3);
            args.putInt(ARG_ANIM_RES_4, animRes4);

            CamLightGuideFragment fragment = new CamLightGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * animRes becomes the first image of the animated view. The three frame ids come from
         * setFrameRes instead.
         */
        public Builder setIconAndAnimRes(@DrawableRes int iconResId, @DrawableRes int animRes) {
            this.iconResId = iconResId;
            this.animRes1 = animRes;
            return this;
        }

        /**
         * These are the frames shown by showStep1, showStep2 and showStep3, in that order. Each is
         * resolved with ContextCompat.getDrawable, and 0 is not a valid resource id, so all three
         * must be set.
         */
        public Builder setFrameRes(@DrawableRes int animRes2, @DrawableRes int animRes3, @DrawableRes int animRes4) {
            this.animRes2 = animRes2;
            this.animRes3 = animRes3;
            this.animRes4 = animRes4;
            return this;
        }

        /**
         * Overridden only to narrow the return type to Builder, so chained calls can still reach
         * this class's setters.
         */
        @Override
        public Builder setIconSize(int... iconSize) {
            super.setIconSize(iconSize);
            return this;
        }

        @Override
        public Builder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }

    @DrawableRes
    private int getIconRes() {
        // Returns 0 both when the arguments are missing and when the key is absent.
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ICON_RES, 0);
        }
        return 0;
    }

    @DrawableRes
    private int getAnimIconRes() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ANIM_RES_1, 0);
        }
        return 0;
    }


    @DrawableRes
    private int getFrame1Res() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ANIM_RES_2, 0);
        }
        return 0;
    }

    @DrawableRes
    private int getFrame2Res() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ANIM_RES_3, 0);
        }
        return 0;
    }

    @DrawableRes
    private int getFrame3Res() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ANIM_RES_4, 0);
        }
        return 0;
    }

    private void onNextClick(View view) {
        showStep(Builder.class);
    }

    // The three light states cycle every four seconds: step 1 -> 2 -> 3 -> 1.
    private void showStep1() {
        // Frame 1 goes with text2. Only the row for the frame on screen is enabled.
        activeIconView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getFrame1Res()));

        text2View.setEnabled(true);
        text3View.setEnabled(false);
        text4View.setEnabled(false);

        // Each step schedules the next one. After onViewCreated, step 1 shows at 0 s, step 2 at 4
        // s, step 3 at 8 s and step 1 again at 12 s.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceFromStep1(CamLightGuideFragment.this);
            }
        }, 4000);
    }

    private void showStep2() {
        activeIconView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getFrame2Res()));
        text2View.setEnabled(false);
        text3View.setEnabled(true);
        text4View.setEnabled(false);

        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceFromStep2(CamLightGuideFragment.this);
            }
        }, 4000);
    }

    private void showStep3() {
        activeIconView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getFrame3Res()));
        text2View.setEnabled(false);
        text3View.setEnabled(false);
        text4View.setEnabled(true);

        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceFromStep3(CamLightGuideFragment.this);
            }
        }, 4000);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cam_light_bright, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));

        text2View = view.findViewById(R.id.text2);
        text3View = view.findViewById(R.id.text3);
        text4View = view.findViewById(R.id.text4);
        iconView = (ImageView) view.findViewById(R.id.icon);
        // Both fields share one view, so the frame that showStep1 sets replaces the image taken
        // from getAnimIconRes on that same view.
        activeIconView = animIconView = (ImageView) view.findViewById(R.id.icon_anim);

        // Both icon views get the same layout treatment from the base class before their images
        // are set.
        applyIconLayout(iconView);
        applyIconLayout(animIconView);

        iconView.setImageResource(getIconRes());
        animIconView.setImageResource(getAnimIconRes());

        text2View.setEnabled(true);
        text3View.setEnabled(false);
        text4View.setEnabled(false);
        showStep1();
    }

    /**
     * Static bridges called from the posted Runnables. Each takes the fragment explicitly and
     * moves to the next step, and step 3 wraps back to step 1.
     */
    static void advanceFromStep1(CamLightGuideFragment fragment) {
        fragment.showStep2();
    }

    static void advanceFromStep2(CamLightGuideFragment fragment) {
        fragment.showStep3();
    }

    static void advanceFromStep3(CamLightGuideFragment fragment) {
        fragment.showStep1();
    }
}
