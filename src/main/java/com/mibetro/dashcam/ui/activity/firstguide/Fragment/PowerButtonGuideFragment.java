/*
 * Shows a configurable power-button instruction screen whose texts and icon come from the fragment
 * arguments. PowerButtonGuideBuilder collects the content through chained setters and writes it
 * into the bundle in createFragment. The fragment's getters read it back in onViewCreated. The
 * title and the first and second texts are always set, while the third, fourth and fifth rows show
 * only when their text is non-empty. A tap on next fires prepareConnection without waiting for it
 * and advances.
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
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.RxSchedulers;

public class PowerButtonGuideFragment extends GuideFragment {

    /**
     * Each content field has its own key, shared by createFragment (write) and the matching getter
     * (read); a key changed on one side only makes that getter fall back to its default. Key
     * strings do not follow field numbering, e.g. the title uses KEY_TITLE.
     */
    private static final String KEY_TEXT_1 = "key";
    private static final String KEY_TEXT_2 = "key_1";
    private static final String KEY_TEXT_3 = "key_2";
    private static final String KEY_ICON_RES = "key_3";
    private static final String KEY_TITLE = "key_4";
    private static final String KEY_TEXT_4 = "key_5";
    private static final String KEY_TEXT_5 = "key_6";

    @DrawableRes
    private int getIconRes() {
        Bundle bundle = getArguments();
        // Without arguments the icon resource is 0 and each text getter returns an empty string.
        return null != bundle ? bundle.getInt(KEY_ICON_RES, 0) : 0;
    }

    private String getFirstText() {
        Bundle bundle = getArguments();
        // Bundle.getString with a default also returns "" when the key maps to null, so a null
        // passed to setContent reads back as empty text.
        return null != bundle ? bundle.getString(KEY_TEXT_1, "") : "";
    }

    private String getSecondText() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString(KEY_TEXT_2, "") : "";
    }

    private String getTitle3() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString(KEY_TITLE, "") : "";
    }

    private String getFourthText() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString(KEY_TEXT_4, "") : "";
    }

    private String getThirdText() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString(KEY_TEXT_3, "") : "";
    }

    private String getFifthText() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString(KEY_TEXT_5, "") : "";
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_power_button, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).setTitleBarColors(getResources().getColor(com.mibetro.midrive.base.R.color.white));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
        TextView textView1 = view.findViewById(R.id.info_2);
        TextView textView2 = view.findViewById(R.id.info_3);
        // The third text goes to info_6 inside text6, while the fourth and fifth use info_4/text4
        // and info_5/text5, so view ids do not follow text order.
        TextView textView3 = view.findViewById(R.id.info_6);
        TextView textView4 = view.findViewById(R.id.info_4);
        TextView textView5 = view.findViewById(R.id.info_5);
        TextView textView6 = view.findViewById(R.id.guide_welcome_button_operate_title);
        View container4 = view.findViewById(R.id.text4);
        View container5 = view.findViewById(R.id.text5);
        View container6 = view.findViewById(R.id.text6);
        ImageView imageView = view.findViewById(R.id.icon);
        applyIconLayout(imageView);

        String firstText = getFirstText();
        String secondText = getSecondText();
        String fourthText = getFourthText();
        String thirdText = getThirdText();
        String fifthText = getFifthText();

        textView1.setText(firstText);
        textView2.setText(secondText);
        textView6.setText(getTitle3());

        // TextUtils.isEmpty is true for null and "", so an absent fourth text hides its whole row
        // container instead of leaving a blank line; the fifth and third rows below follow the
        // same rule.
        if (TextUtils.isEmpty(fourthText)) {
            container4.setVisibility(View.GONE);
        } else {
            container4.setVisibility(View.VISIBLE);
            textView4.setText(fourthText);
        }

        if (TextUtils.isEmpty(fifthText)) {
            container5.setVisibility(View.GONE);
        } else {
            container5.setVisibility(View.VISIBLE);
            textView5.setText(fifthText);
        }

        if (TextUtils.isEmpty(thirdText)) {
            container6.setVisibility(View.GONE);
        } else {
            container6.setVisibility(View.VISIBLE);
            textView3.setText(thirdText);
        }
        imageView.setImageResource(getIconRes());
    }

    private void onNextClick(View view) {
        // The acknowledgement is fire-and-forget: the step changes at once, and the request's
        // completion or error has no effect on the flow.
        sendPowerAck();
        showStep(PowerButtonGuideBuilder.class);
    }

    private void sendPowerAck() {
        // Errors go to ignoreErrorConsumer and completion runs an empty action; addDisposable only
        // keeps the subscription registered.
        addDisposable(getPresenter().prepareConnection().subscribe(() -> {
        }, RxSchedulers.ignoreErrorConsumer));
    }

    public static class PowerButtonGuideBuilder extends GuideFragment.GuideStep<PowerButtonGuideFragment> {
        /**
         * Texts default to empty strings, so rows never given content through setContent stay
         * hidden; iconRes defaults to 0.
         */
        String firstText = "";
        String secondText = "";
        String thirdText = "";
        String fourthText = "";
        String fifthText = "";
        String title3 = "";
        @DrawableRes
        int iconRes;

        @Override
        public PowerButtonGuideFragment createFragment() {
            Bundle bundle = buildArguments();
            bundle.putString(KEY_TEXT_1, firstText);
            bundle.putString(KEY_TEXT_2, secondText);
            bundle.putString(KEY_TEXT_3, thirdText);
            bundle.putInt(KEY_ICON_RES, iconRes);
            bundle.putString(KEY_TITLE, title3);
            bundle.putString(KEY_TEXT_4, fourthText);
            bundle.putString(KEY_TEXT_5, fifthText);
            PowerButtonGuideFragment fragment = new PowerButtonGuideFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        public PowerButtonGuideBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Passes the sizes to the base step unchanged and returns this subtype for chaining;
         * setTag and setTitle4 below follow the same pattern.
         */
        @Override
        public PowerButtonGuideBuilder setIconSize(int... size) {
            super.setIconSize(size);
            return this;
        }

        /**
         * The arguments are the title, then texts one to five in order; the third text is the one
         * shown in the info_6 row.
         */
        public PowerButtonGuideBuilder setContent(String title, String firstText, String secondText, String thirdText, String fourthText, String fifthText) {
            this.title3 = title;
            this.firstText = firstText;
            this.secondText = secondText;
            this.thirdText = thirdText;
            this.fourthText = fourthText;
            this.fifthText = fifthText;
            return this;
        }

        @Override
        public PowerButtonGuideBuilder setTag(Integer tag){
            super.setTag(tag);
            return this;
        }

        @Override
        public PowerButtonGuideBuilder setTitle4(String title){
            super.setTitle4(title);
            return this;
        }
    }
}
