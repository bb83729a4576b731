/*
 * Voice assistant step of the guide: four voice tips are highlighted one at a time, each with a
 * matching GIF. The highlight advances every three seconds in a loop that a self-reposting
 * Runnable keeps alive until onDestroy removes it. Next completes the guide with the flag false,
 * and the help link opens the voice guide help page.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import com.mibetro.midrive.base.ui.ClickGuard;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideBaseActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.bumptech.glide.Glide;

public class Device2200GuideVoiceActivity extends DeviceGuideBaseActivity {

    private TextView voiceTip1;
    private TextView voiceTip2;
    private TextView voiceTip3;
    private TextView voiceTip4;
    private ImageView gifView;
    private int[] guideImages = new int[]{
            R.mipmap.dc_gif_guide_voice_hello,
            R.mipmap.dc_gif_guide_voice_en,
            R.mipmap.dc_gif_guide_voice_open,
            R.mipmap.dc_gif_guide_voice_ok
    };
    private TextView[] voiceTextViews;
    /**
     * Kept because inside the anonymous Runnable, this refers to the Runnable rather than the
     * activity.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_2200_guide_voice);
        setTitle(R.string.dc_voice_assistant_title);
        findViewById(R.id.next).setOnClickListener(v -> {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            completeUserGuide(DeviceDatabase.getInstance(this), false);
        });
        findViewById(R.id.know_more_tv).setOnClickListener(v -> {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            SettingCommonHelperActivity.start(this, getDevice().getDeviceId(), HelperModel.GUIDE_VOICE);

        });
        bindViews();

    }

    private void bindViews() {
        voiceTip1 = findViewById(R.id.guide_voice_2200_tv1);
        voiceTip2 = findViewById(R.id.guide_voice_2200_tv2);
        voiceTip3 = findViewById(R.id.guide_voice_2200_tv3);
        voiceTip4 = findViewById(R.id.guide_voice_2200_tv4);

        gifView = findViewById(R.id.guide_voice_2200_gif_iv);

        connectDeviceWifi();
    }

    /**
     * Despite its name this only starts the tip carousel: it highlights the tip at currentIndex (0
     * at start), shows its GIF and schedules the first switch.
     */
    private void connectDeviceWifi() {
        voiceTextViews = new TextView[]{voiceTip1, voiceTip2, voiceTip3, voiceTip4};
        voiceTextViews[currentIndex].setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
        Glide.with(this).load(guideImages[currentIndex]).into(gifView);

        scheduleNextFrame();
    }

    private void scheduleNextFrame() {
        handler.postDelayed(switchTask, 3000);
    }

    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Switch image
            voiceTextViews[currentIndex == -1 ? imageCount - 1 : currentIndex].setTextColor(getResources().getColor(R.color.dc_text_color_666));
            voiceTextViews[++currentIndex].setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
            // Glide rejects loads for a destroyed activity, so the GIF update is skipped if the
            // task runs late.
            if (null != activity && !activity.isDestroyed()) {
                Glide.with(activity).load(guideImages[currentIndex]).into(gifView);
            }
            // After the last tip, currentIndex becomes -1, which the next run maps back to
            // imageCount - 1 when dimming. With four tips, the run at index 2 dims 2, lights 3 and
            // resets to -1; the following run dims 3 and lights 0.
            if (currentIndex == imageCount - 1)
                currentIndex = -1;
            handler.postDelayed(this, 3000);
        }
    };


    /**
     * Declared after switchTask but read only when it runs; imageCount is 4, taken from
     * guideImages, which is initialized earlier.
     */
    int currentIndex = 0;
    int imageCount = guideImages.length;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the self-reposting loop from touching views after the
        // activity is gone.
        handler.removeCallbacks(switchTask);
    }

}
