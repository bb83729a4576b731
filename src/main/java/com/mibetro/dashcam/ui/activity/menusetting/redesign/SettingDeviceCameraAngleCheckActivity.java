/*
 * Runs a three-step guided check of the camera's mounting angle over a live preview stream. The
 * step number comes from the launch intent or saved state, and every step shown is built through
 * CalibrationStepFactory, which sets the texts and starts a sensor request whose answer connects
 * the heartbeat, whose callback in turn reloads the preview. Playback status from the live-data
 * bus decides which masks and guide line sit over the preview, while a five-second countdown gates
 * the Next button on steps one and two. Next on step three ends with result code 20 and Back on
 * step three with 10, and player errors replace the preview with a retry prompt that reloads it.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.view.SettingVideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import tv.danmaku.ijk.media.model.VideoPlayStatus;
import callback.ResponseCallback2;

public class SettingDeviceCameraAngleCheckActivity extends BaseDeviceActivity implements
        VideoPlayerCallback {

    private static final String TAG = SettingDeviceCameraAngleCheckActivity.class.getSimpleName();
    /**
     * Key shared by the launch intent and the saved-state bundle, so onCreate reads the step the
     * same way from either.
     */
    public static final String STEP_EXTRA = "step";
    private AbstractPreviewPlayer player;
    private SettingVideoPreviewContainer previewContainer;
    private AngleCheckCallback angleCheckCallback;
    private View scanBgLeftTop;
    private View scanBgLeftBottom;
    private View scanBgRightTop;
    private View scanBgRightBottom;
    private TextView nextButton;
    private View checkLine;
    /**
     * Current step, from 1 to 3, replaced in onCreate by the intent or saved value and moved by
     * Next and Back.
     */
    int step = 1;
    private VideoPlayStatus playStatus = VideoPlayStatus.playDisconnect;
    private TextView infoText;
    private TextView infoText2;
    private CountDownTimer countDownTimer;
    /**
     * Set when the countdown ends and cleared whenever it restarts; onPlayStatusChanged enables
     * Next only while it is true.
     */
    private boolean countdownFinished;

    /**
     * The caller gets result code 20 after Next on step three, or 10 after Back on step three.
     */
    public static void start(Activity activity, String rvcId, int step, int requestCode) {
        Intent intent = new Intent(activity, SettingDeviceCameraAngleCheckActivity.class);
        intent.putExtra(STEP_EXTRA, step);
        intent.putExtra("deviceId", rvcId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void observePlayStatus() {
        // Every status published under "live_con_status" goes to onPlayStatusChanged.
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).observe(this, status -> {
            onPlayStatusChanged(status);
        });
    }

    /**
     * Each step shown also starts the sensor request, heartbeat and preview reload chain, so the
     * preview is reloaded after the device answers.
     */
    private void showStep(CalibrationStep calibrationStep) {
        requestSensorStatus();
        infoText.setText(calibrationStep.getTitle());
        infoText2.setText(calibrationStep.getDescription());
    }

    private void initViews() {
        infoText = findViewById(R.id.camera_angle_check_info_tv);
        infoText2 = findViewById(R.id.camera_angle_check_info_tv2);
        nextButton = findViewById(R.id.next);
        previewContainer = findViewById(R.id.video_preview_container);
        // Uses the player built in onCreate, so initViews must run after it is created.
        previewContainer.attachPreviewFromActivity(this, this.player);
        checkLine = findViewById(R.id.check_line);
        scanBgLeftTop = findViewById(R.id.scan_bg_left_top_iv);
        scanBgLeftBottom = findViewById(R.id.scan_bg_left_bottom_iv);
        scanBgRightTop = findViewById(R.id.scan_bg_right_top_iv);
        scanBgRightBottom = findViewById(R.id.scan_bg_right_bottom_iv);

        RelativeLayout cameraPreview = findViewById(R.id.camera_preview);
        ViewTreeObserver viewTreeObserver = cameraPreview.getViewTreeObserver();
        // The listener stays registered and runs on each layout pass of the preview.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = cameraPreview.getMeasuredWidth();
                int height = cameraPreview.getMeasuredHeight();
                Log.i(TAG, width + " " + height);

                // Place the check line according to the preview's aspect ratio
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                int bottomMargin;
                // A 1920x1080 preview gives 1.778, a difference of 0, so 34dp; 1440x1080 gives
                // 1.333, which is 0.444 from 16/9 and also takes 34dp. Only ratios outside about
                // 1.28 to 2.28 reach the other branches.
                if (Math.abs((float) width / height - (16f / 9)) < 0.5) {
                    bottomMargin = DashCamUtils.dpToPx(34);
                } else if (Math.abs((float) width / height - (4f / 3)) < 0.5){
                    bottomMargin = DashCamUtils.dpToPx(46);
                } else {
                    bottomMargin = DashCamUtils.dpToPx(46);
                }
                // Only a changed margin is set: setting it asks for another layout, which calls
                // this listener again.
                if (params.bottomMargin != bottomMargin) {
                    params.bottomMargin = bottomMargin;
                    checkLine.setLayoutParams(params);
                }
            }
        });

        // One timer of five one-second ticks, restarted for each step that needs it.
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label is looked up from the current step on every tick, so it follows a step
                // change made during the countdown.
                CalibrationStep calibrationStep = CalibrationStepFactory.createStep(step, SettingDeviceCameraAngleCheckActivity.this);
                // Adding 999 rounds up: 4200 ms left gives 5199 / 1000 = 5, so the label reads
                // "(5s)" and never shows "(0s)" before onFinish.
                nextButton.setText(getString(calibrationStep.getButtonText()) + "(" + (millisUntilFinished + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // Next is enabled when the countdown runs out.
                countdownFinished = true;
                nextButton.setEnabled(true);
                CalibrationStep calibrationStep = CalibrationStepFactory.createStep(step, SettingDeviceCameraAngleCheckActivity.this);
                nextButton.setText(getString(calibrationStep.getButtonText()));
            }
        };
        // The countdown for the first step shown starts as soon as the views are built.
        countDownTimer.start();
        nextButton.setOnClickListener(this::onNextClicked);


        showStep(CalibrationStepFactory.createStep(step, this));
    }

    private void onPlayStatusChanged(VideoPlayStatus playStatus) {
        this.playStatus = playStatus;

        if (this.playStatus == VideoPlayStatus.playSuccess) {
            // If playback succeeds before the countdown ends, Next stays disabled and onFinish
            // enables it later.
            if (countdownFinished) {
                nextButton.setEnabled(true);
            }
            // The overlay is chosen from the factory's static currentStep rather than from step;
            // step three gets no masks or guide line.
            if (CalibrationStepFactory.currentStep instanceof CalibrationStepThree) {
                return;
            }

            if (CalibrationStepFactory.currentStep instanceof CalibrationStepOne) {
                previewContainer.showLeftRightMasks();
                checkLine.setVisibility(View.VISIBLE);
            } else if (CalibrationStepFactory.currentStep instanceof CalibrationStepTwo) {
                previewContainer.showTopBottomMasks();
            }
        } else {
            // Any status other than playSuccess removes the guide line and stops the scan
            // animation.
            checkLine.setVisibility(View.GONE);
            previewContainer.stopScanAnimation();
        }
    }

    private void onNextClicked(View view) {
        checkLine.setVisibility(View.GONE);
        previewContainer.hideMasks();
        // Next on step three ends the activity instead of moving on.
        if (step >= 3) {
            finishWithResult(20);
            return;
        }
        step++;
        CalibrationStep calibrationStep = CalibrationStepFactory.createStep(step, this);
        showStep(calibrationStep);
        // Going from step 1 to 2 disables Next and restarts the countdown; on step three the label
        // is set directly, with no countdown, and Next keeps its current enabled state.
        if (step != 3) {
            nextButton.setEnabled(false);
            countdownFinished = false;
            countDownTimer.start();
        } else {
            nextButton.setText(getString(calibrationStep.getButtonText()));
        }
    }

    private void retryPreview() {
        angleCheckCallback.reloadPreview();
    }

    /**
     * Both arguments are ignored: any heartbeat result posts a preview reload to the handler.
     */
    private void onHeartbeatResult(Boolean aBoolean, Integer throwable) throws Exception {
        handler.post(this::retryPreview);
    }

    private void connectHeartbeat() {
        ConnectionHeartbeatManager.getInstance(this).connect(this::onHeartbeatResult);
    }

    private void requestSensorStatus() {
        // Only a successful response goes on to the heartbeat; onError ends the chain there.
        DvrStatusManager.getInstance(this, getPluginName()).requestSensor("0", new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean aBoolean) {
                connectHeartbeat();
            }
        });
    }

    /**
     * The four scan-frame corners are always shown or hidden together.
     */
    private void setScanBgVisibility(int visibility) {
        scanBgLeftTop.setVisibility(visibility);
        scanBgLeftBottom.setVisibility(visibility);
        scanBgRightTop.setVisibility(visibility);
        scanBgRightBottom.setVisibility(visibility);
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public String translate(String s) {
        return null;
    }


    /**
     * Implemented by PreviewRetryListener, created in onCreate; the activity sends player and
     * message events through it.
     */
    interface AngleCheckCallback {
        void reloadPreview();

        void handleMessage(Message msg);

        void onPlayerStopped();

        void onFinishCheck();
    }


    /**
     * The base class handles the message first, then the callback.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);

        angleCheckCallback.handleMessage(msg);
    }

    @Override
    public void onPlayError() {
        if (player != null) {
            player.onBackPressed();
        }
        angleCheckCallback.onFinishCheck();
    }

    @Override
    public void setLoadingVisible(boolean visible) {

    }

    @Override
    public void onLoadingStart() {
        // 暂停播放，显示错误
        if (player != null) {
            player.onBackPressed();
        }
        angleCheckCallback.onPlayerStopped();
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    /**
     * Step 1 leaves normally, step 3 ends with result 10, and step 2 returns to step 1. The
     * countdown and the enabled state of Next are left as they are.
     */
    @Override
    public void onBackPressedSupport() {
        checkLine.setVisibility(View.GONE);
        setScanBgVisibility(View.GONE);
        previewContainer.hideMasks();
        if (step == 1) {
            super.onBackPressedSupport();
        } else if (step == 3){
            finishWithResult(10);
        } else {
            step--;
            CalibrationStep calibrationStep = CalibrationStepFactory.createStep(step, this);
            showStep(calibrationStep);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting_camera_angle_check);
        setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);
        angleCheckCallback = new PreviewRetryListener();

        player = DashCamUtils.createCameraViewer(this, getPluginName());
        player.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView mediaController = new CustomRtspMediaControllerWithEmptyView(this);
        player.setMediaController(mediaController);
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent, so recreation keeps the step the user
            // had reached.
            step = savedInstanceState.getInt(STEP_EXTRA, -1);
        } else {
            step = getIntent().getIntExtra(STEP_EXTRA, -1);
        }
        initViews();
        observePlayStatus();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from writing to the button after destruction.
        super.onDestroy();
        previewContainer.stopScanAnimation();
        countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume connects the heartbeat again, which reloads the preview that onStop stopped.
        connectHeartbeat();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP_EXTRA, step);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The player is stopped whenever the activity leaves the foreground.
        if (player != null) {
            player.onBackPressed();
        }
    }

    /**
     * Also used as the click listener of the retry prompt, so tapping it reloads the preview.
     */
    private class PreviewRetryListener implements AngleCheckCallback, View.OnClickListener {

        @Override
        public void reloadPreview() {
            String url = AppConstants.getPreviewUrl();
            // Shows the connect-error state, then stops and reloads the player with the preview
            // URL.
            previewContainer.showConnectError();
            if (player != null) {
                player.setMediaUrl(url);
                player.stop();
                player.load();
                player.showController(false);
            }
        }

        @Override
        public void onClick(View v) {
            reloadPreview();
        }

        @Override
        public void handleMessage(Message msg) {

        }

        @Override
        public void onPlayerStopped() {
            showRetryError(this);
        }

        @Override
        public void onFinishCheck() {
            showRetryError(this);
        }
    }

    /**
     * Next stays disabled until a countdown finish or a successful playback enables it again.
     */
    public void showRetryError(View.OnClickListener listener) {
        nextButton.setEnabled(false);
        previewContainer.showRetryError(listener);
    }

    public void showNetworkError() {
        nextButton.setEnabled(false);
        previewContainer.showNetworkError();
    }
}
