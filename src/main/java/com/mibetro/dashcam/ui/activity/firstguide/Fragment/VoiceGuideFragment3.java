/*
 * Voice-control guide step: it shows the camera's voice command text and tints the second and
 * fourth of four sample phrase views. It also cycles four GIFs in one image view every three
 * seconds. The slideshow is a self-rescheduling Runnable on mSafeHandler, started in onResume and
 * removed in onPause, with currentIndex as the shared cursor into voiceGifResIds. The next button
 * saves a successful guide result, and the know-more link opens the guide-voice helper page for
 * this device. AssistantBuilder's loadAsync always reports true.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.midrive.base.ui.ClickGuard;

public class VoiceGuideFragment3 extends GuideFragment {

    private TextView firstVoiceText;
    private TextView secondVoiceText;
    private TextView thirdVoiceText;
    private TextView fourthVoiceText;
    private ImageView voiceGifView;
    /**
     * GIFs play in this order. voiceCount is taken from this array's length, so adding an entry
     * lengthens the cycle.
     */
    private int[] voiceGifResIds = {R.mipmap.dc_gif_guide_voice_hello, R.mipmap.dc_gif_guide_voice_en, R.mipmap.dc_gif_guide_voice_open, R.mipmap.dc_gif_guide_voice_ok};
    private TextView[] voiceTexts;
    private void onNextClicked(View v) {
        if (ClickGuard.isRapidClick()) return;
        saveGuideResult(true);
    }

    public static class AssistantBuilder extends GuideStep<VoiceGuideFragment3> {

        @Override
        public AssistantBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> callback) {
            // Reports true at once without touching the presenter.
            callback.accept(true);
        }

        @NonNull
        @Override
        public VoiceGuideFragment3 createFragment() {
            Bundle bundle = buildArguments();
            VoiceGuideFragment3 fragment = new VoiceGuideFragment3();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_2200_guide_voice, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slideshow so no GIF is loaded while the fragment is paused.
        mSafeHandler.removeCallbacks(slideshowRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a single pending run even if onResume is called again
        // without an onPause in between.
        mSafeHandler.removeCallbacks(slideshowRunnable);
        mSafeHandler.postDelayed(slideshowRunnable, 3000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.dr2200_control_voices_tv)).setText(getDashCam().getVoiceStringNew());
        view.findViewById(R.id.next).setOnClickListener(v -> onNextClicked(v));
        firstVoiceText = view.findViewById(R.id.guide_voice_2200_tv1);
        secondVoiceText = view.findViewById(R.id.guide_voice_2200_tv2);
        thirdVoiceText = view.findViewById(R.id.guide_voice_2200_tv3);
        fourthVoiceText = view.findViewById(R.id.guide_voice_2200_tv4);
        voiceGifView = view.findViewById(R.id.guide_voice_2200_gif_iv);

        TextView knowMoreTV = view.findViewById(R.id.know_more_tv);
        knowMoreTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        knowMoreTV.setOnClickListener(v -> onKnowMoreClicked(v));

        initViews();
    }

    private Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            // When the fragment is not visible, the chain stops here without rescheduling, and it
            // restarts only from the next onResume.
            if (!isVisible()) return;
            // Trace: initViews shows index 0, and the first run, 3 s after onResume, loads index 0
            // again and advances to 1. Later runs show 1, 2 and 3. After showing 3 (voiceCount -
            // 1), the index is set to -1 and incremented back to 0.
            com.bumptech.glide.Glide.with(getGuideActivity())
                    .load(voiceGifResIds[currentIndex])
                    .into(voiceGifView);
            if (currentIndex == voiceCount - 1) {
                currentIndex = -1;
            }
            currentIndex++;
            mSafeHandler.removeCallbacks(this);
            mSafeHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Declared after voiceGifResIds, whose length voiceCount reads during field initialization.
     * currentIndex is not reset on resume, so the cycle continues where it stopped.
     */
    int currentIndex = 0;
    int voiceCount = voiceGifResIds.length;

    private void initViews() {
        // Built here because onViewCreated looks up the four views just before calling this.
        voiceTexts = new TextView[]{firstVoiceText, secondVoiceText, thirdVoiceText, fourthVoiceText};


        // Shows the current GIF at once, so the view is filled before the first timed run.
        com.bumptech.glide.Glide.with(this).
                load(voiceGifResIds[currentIndex]).into(voiceGifView);

        // Only the second and fourth phrases get colorAccent; the other two keep the layout's
        // color.
        secondVoiceText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent,
                null));
        fourthVoiceText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent,
                null));
    }

    private void onKnowMoreClicked(View view) {
        // Rapid repeated taps are ignored so the helper page is not started twice.
        if (ClickGuard.isRapidClick()) return;
        SettingCommonHelperActivity.start(getGuideActivity(),
                getGuideActivity().getDevice().getDeviceId(),
                HelperModel.GUIDE_VOICE);
    }

}
