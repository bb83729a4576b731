/*
 * Shows one install guide page: a title, a subtitle, an optional third tip, an optional second
 * action view, a next button and an image loaded through GifLoader. Builder stores the texts, an
 * image id and a flag, and createFragment copies them into the fragment's arguments. The private
 * getters read them back, defaulting to empty text, false or 0. onViewCreated reads these values
 * once to fill and reveal views, then wires the two clicks to showStepWithFlag and showStep of the
 * base class.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.view.glide.GifLoader;

import androidx.annotation.Nullable;

public class InstallGuideFragment extends GuideFragment {

    /**
     * Bundle keys shared by createFragment and the getters. Changing one means changing both
     * sides.
     */
    private static final String ARG_TITLE = "key";
    private static final String ARG_SUBTITLE = "key_1";
    private static final String ARG_THIRD_TIP = "key_2";
    private static final String ARG_SHOW_INSTALLED = "key_3";
    private static final String ARG_BUTTON_TEXT = "key_4";
    private static final String ARG_IMAGE_RES = "key_5";

    private ImageView guideImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView thirdTipView;
    private TextView nextButton;

    /**
     * Fields left unset stay null, false or 0 and are written to the arguments that way.
     */
    public static class Builder extends GuideStep<InstallGuideFragment> {

        String tipTitle;
        String subtitle;
        String thirdTip;
        String buttonText;
        @DrawableRes
        int imageResId;
        boolean showInstalled;

        @Override
        @NonNull
        public InstallGuideFragment createFragment() {
            // Adds the page values on top of the base Bundle from buildArguments. Null strings are
            // stored as null, and the getters turn them into empty text.
            Bundle args = buildArguments();
            args.putString(ARG_TITLE, tipTitle);
            args.putString(ARG_SUBTITLE, subtitle);
            args.putString(ARG_THIRD_TIP, thirdTip);
            args.putBoolean(ARG_SHOW_INSTALLED, showInstalled);
            args.putString(ARG_BUTTON_TEXT, buttonText);
            args.putInt(ARG_IMAGE_RES, imageResId);

            InstallGuideFragment fragment = new InstallGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setTipTitle(String title) {
            this.tipTitle = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setThirdTip(String thirdTip) {
            this.thirdTip = thirdTip;
            return this;
        }

        /**
         * There is no matching disable call: once chained, the flag stays true for every fragment
         * this builder creates.
         */
        public Builder enableShowInstalled() {
            this.showInstalled = true;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setImageResId(@DrawableRes int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        /**
         * Both overrides exist only to return Builder for chaining; the values themselves are kept
         * by the base class.
         */
        @Override
        public Builder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }

        @Override
        public Builder setTag(Integer tag) {
            super.setTag(tag);
            return this;
        }
    }

    private String getTipTitle() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString returns the default when the key is missing or holds null. So a
            // title never set on the builder comes back as empty text, not null.
            return args.getString(ARG_TITLE, "");
        }
        return "";
    }

    private String getSubtitle() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString(ARG_SUBTITLE, "");
        }
        return "";
    }

    private String getThirdTip() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString(ARG_THIRD_TIP, "");
        }
        return "";
    }

    private boolean isShowInstalled() {
        Bundle args = getArguments();
        // False when there are no arguments, so the second action view stays hidden by default.
        return args != null && args.getBoolean(ARG_SHOW_INSTALLED, false);
    }

    private String getButtonText() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString(ARG_BUTTON_TEXT, "");
        }
        return "";
    }

    @DrawableRes
    private int getImageResId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_IMAGE_RES, 0);
        }
        return 0;
    }

    private void onInstalledClick(View view) {
        // Passes true as the flag, while the next button goes through plain showStep. Both name
        // this class's Builder as the step type.
        showStepWithFlag(Builder.class, true);
    }

    private void onNextClick(View view) {
        showStep(Builder.class);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_fragment_guide_install, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideImage = (ImageView) view.findViewById(R.id.guide_install_iv);
        titleView = (TextView) view.findViewById(R.id.player_info_tv1);
        subtitleView = (TextView) view.findViewById(R.id.player_info_tv2);

        titleView.setText(getTipTitle());
        subtitleView.setText(getSubtitle());

        // thirdTipView is assigned only inside this branch, so it stays null whenever the third
        // tip is empty.
        if (!TextUtils.isEmpty(getThirdTip())) {
            thirdTipView = (TextView) view.findViewById(R.id.player_info_tv3);
            thirdTipView.setVisibility(View.VISIBLE);
            thirdTipView.setText(getThirdTip());
        }

        // The second action view is revealed and made clickable only when enableShowInstalled was
        // called on the builder.
        if (isShowInstalled()) {
            view.findViewById(R.id.had_installed_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.had_installed_tv)
                    .setOnClickListener(v -> onInstalledClick(v));
        }

        nextButton = (TextView) view.findViewById(R.id.next);
        // An empty button text leaves the label from the layout in place.
        if (!TextUtils.isEmpty(getButtonText())) {
            nextButton.setText(getButtonText());
        }
        nextButton
                .setOnClickListener(v -> onNextClick(v));

        // Receives 0 as the image id when the builder never called setImageResId.
        GifLoader.load(this, getImageResId(), guideImage);

    }
}
