/*
 * Welcome step of the device guide. WelcomeBuilder stores a title, subtitle, icon, optional GIF
 * and layout weight in the fragment arguments under fixed keys, and the private getters read them
 * back with empty or zero defaults. onViewCreated lays these out and then resets the presenter.
 * onResume whitens the title bar, hides the return button and adds a skip action that saves a
 * successful guide result. Tapping next loads settings through the presenter. When a language list
 * arrives on a DeviceGuideActivity, a voice-language step is added before showStep is called with
 * WelcomeBuilder.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.core.util.Pair;

import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.view.glide.GifLoader;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class WelcomeGuideFragment extends GuideFragment {
    /**
     * Keys shared by WelcomeBuilder.createFragment, which writes them, and the getters below,
     * which read them. Changing one side alone makes the getter fall back to its default.
     */
    private static final String KEY_TITLE = "key";
    private static final String KEY_SUBTITLE = "key_1";
    private static final String KEY_ICON_RES = "key_2";
    private static final String KEY_GIF_RES = "key_3";
    private static final String KEY_WEIGHT = "key_4";
    private View topContainer;

    private void loadLanguageOptions() {
        getPresenter().loadSettings(this::onLanguageLoaded);
    }
    /**
     * Each getter returns its default (0, 0 or an empty string) both when there are no arguments
     * and when the key is absent.
     */
    private float getWeight() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getFloat(KEY_WEIGHT, 0.0f);
        return 0;
    }
    @DrawableRes
    private int getGifResId() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getInt(KEY_GIF_RES, 0);
        return 0;
    }
    @DrawableRes
    private int getIconResId() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getInt(KEY_ICON_RES, 0);
        return 0;
    }
    private String getSubtitle() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getString(KEY_SUBTITLE, "");
        return "";
    }
    private String getTitle4() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getString(KEY_TITLE, "");
        return "";
    }

    private void onLanguageLoaded(Pair<List<String>, String> options) {
        // A null result still moves on through showStep, just without adding a language step.
        if (options == null) {
            showStep(WelcomeBuilder.class);
            return;
        }
        // On any other host activity, no step is added and showStep is not called.
        if (_mActivity instanceof DeviceGuideActivity) {
            ((DeviceGuideActivity) _mActivity).addVoiceLanguageStep(options.first, options.second);
            showStep(WelcomeBuilder.class);
        }
    }
    private void onSkipClicked(View v) {
        saveGuideResult(true);
    }

    private void onNextClicked(View v) {
        loadLanguageOptions();
    }

    /**
     * Shows success or failure text according to the emitted Boolean, then continues the guide
     * either way. onModifyError does the same for an error, so progress is hidden whether the call
     * succeeds, reports false or fails.
     */
    private void onModifySuccess(Boolean v) throws Exception {
        hideCircleProgress();
        showSnack(v ?
                getGuideActivity().getString(R.string.modify_success) :
                getGuideActivity().getString(R.string.modify_fail));
        showStep(WelcomeBuilder.class);
    }

    private void onModifyError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showSnack(getGuideActivity().getString(R.string.modify_fail));
        showStep(WelcomeBuilder.class);
    }
    /**
     * Saves only when the picked option differs from the current language; picking the current one
     * skips the request. Example: with options [A, B] and language A, index 1 saves B, while index
     * 0 just calls showStep.
     */
    private void onLanguageSelected(List<String> options, String language, int i) {
        String option = options.get(i);
        if (!option.equals(language)) {
            saveLanguage(option);
        } else {
            showStep(WelcomeBuilder.class);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(com.mibetro.dashcam.R.layout.dc_activity_70mai_device_guide_welcome, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).setTitleBarColors(getResources().getColor(R.color.white) );
        hideReturnButton();
        // Skip saves a successful result directly, without loading settings or adding a language
        // step.
        setTitleAction(getString(com.mibetro.midrive.base.R.string.jump), v -> {onSkipClicked(v);});
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.mibetro.dashcam.R.id.next).setOnClickListener(v -> {onNextClicked(v);});
        topContainer = view.findViewById(com.mibetro.dashcam.R.id.top_container);
        ImageView iconView = view.findViewById(com.mibetro.dashcam.R.id.icon);
        TextView subtitleView = view.findViewById(com.mibetro.dashcam.R.id.text1);
        TextView titleView = view.findViewById(com.mibetro.dashcam.R.id.guide_welcome_title_tv);
        ImageView gifImageView = view.findViewById(com.mibetro.dashcam.R.id.guide_gif_iv);
        // Must run after topContainer is looked up, since applyWeight reads its layout params.
        applyWeight();
        applyIconLayout(iconView);
        String title4 = getTitle4();
        String subtitle = getSubtitle();
        // With a subtitle, the separate title view is made visible with the title and text1 gets
        // the subtitle. Without one, the title goes into text1 and the title view keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(subtitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title4);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText(title4);
        }
        int iconResId = getIconResId();
        int gifResId = getGifResId();
        // With a GIF, the icon becomes the background and the GIF view is resized: 96 dp top
        // margin and 66 dp square on a Mai4800HisiDashCam, otherwise 72 dp and 73 dp. Without a
        // GIF, the icon is set as the image.
        if (gifResId != 0) {
            iconView.setBackgroundResource(iconResId);
            // The cast requires the GIF view's parent to be a RelativeLayout; any other parent
            // type throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(getDashCam() instanceof Mai4800HisiDashCam ? 96 : 72);
            layoutParams.width = DensityUtils.dp2px(getDashCam() instanceof Mai4800HisiDashCam ? 66 : 73);
            layoutParams.height = DensityUtils.dp2px(getDashCam() instanceof Mai4800HisiDashCam ? 66 : 73);
            gifImageView.setLayoutParams(layoutParams);
            gifImageView.setVisibility(View.VISIBLE);
            GifLoader.loadGif(getGuideActivity(), gifResId, gifImageView);
        } else {
            iconView.setImageResource(iconResId);
        }

        // Runs on every view creation, after all views are set up.
        getPresenter().onReset();
    }

    private void saveLanguage(String item) {
        showCircleProgress();
        // The selected language option is passed to checkDeviceName. addDisposable registers the
        // subscription, and both handlers hide the progress shown just above.
        addDisposable(getPresenter().checkDeviceName(item)
                .subscribe(this::onModifySuccess, this::onModifyError));
    }

    private void applyWeight() {
        float weight = getWeight();
        // A weight of 0 or below, the default, keeps the layout's own weight. The cast requires
        // topContainer's parent to be a LinearLayout.
        if (weight > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            layoutParams.weight = weight;
        }
    }

    /**
     * The listener forwards the index it receives to onLanguageSelected, together with the option
     * list and current language captured here.
     */
    private void showLanguageDialog(List<String> options, @Nullable String language) {
        SelectDialog dialog = new SelectDialog(getGuideActivity());
        dialog.setTitle(getString(com.mibetro.dashcam.R.string.dc_voice_language_title));
        dialog.setOptions(options);
        dialog.setConfirmMode(true);
        dialog.setHighlightSelected(true);
        dialog.setItemListener((i) -> onLanguageSelected(options, language, i));
        dialog.show();

    }

    public static class WelcomeBuilder extends GuideStep<WelcomeGuideFragment> {

        /**
         * Unset fields stay 0, 0 and 0f, so the fragment shows the icon as an image and keeps the
         * layout weight. The constructor sets both strings to empty.
         */
        @DrawableRes
        int iconResId;
        @DrawableRes
        int gifResId;
        float weight;
        String title4;
        String subtitle;

        public WelcomeBuilder setIconResId(@DrawableRes int iconResId){
            this.iconResId = iconResId;
            return this;
        }

        /**
         * A non-zero gifResId switches the fragment to GIF mode, where iconResId becomes the
         * background.
         */
        public WelcomeBuilder setIconAndGifResIds(@DrawableRes int iconResId, @DrawableRes int gifResId){
            this.iconResId = iconResId;
            this.gifResId = gifResId;
            return this;
        }

        @Override
        public WelcomeBuilder setIconSize(int... sizes) {
            super.setIconSize(sizes);
            return this;
        }

        @Override
        public WelcomeBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }

        public WelcomeBuilder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public WelcomeBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public WelcomeBuilder setTitle6(String title) {
            this.title4 = title;
            return this;
        }

        public WelcomeBuilder() {
            title4 = "";
            subtitle = "";
        }

        @Override
        public WelcomeGuideFragment createFragment() {
            // The keys are written after buildArguments, so they overwrite any same-named entries
            // from the base builder.
            Bundle bundle = buildArguments();
            bundle.putString(KEY_TITLE, title4);
            bundle.putString(KEY_SUBTITLE, subtitle);
            bundle.putInt(KEY_ICON_RES, iconResId);
            bundle.putInt(KEY_GIF_RES, gifResId);
            bundle.putFloat(KEY_WEIGHT, weight);
            WelcomeGuideFragment fragment = new WelcomeGuideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
