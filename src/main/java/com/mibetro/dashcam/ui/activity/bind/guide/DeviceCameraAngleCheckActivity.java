/*
 * Runs the camera-angle check step of device binding: it plays the dashcam's live stream in a
 * preview container and lets the user move on once a picture is shown. onCreate picks one of two
 * StepController strategies from the plugin's preview type. Each onResume posts the step's
 * startPreview, and player errors, completions and handler messages are routed back into the same
 * step. CarDvrStatusStep chains asynchronous device calls (connection probe, stream profile,
 * record status, mode switch) and writes the stream URL and record mode into static fields of
 * MainLoadPresenterImpl that later calls read. Its callbacks first check that the activity is
 * resumed and that the step is still in the state that issued the call, so late replies are
 * dropped.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import com.mibetro.midrive.base.utils.Logger2;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.config.CameraConfig;
import com.mibetro.dashcam.config.CameraNetwork;
import com.mibetro.dashcam.task.dvr.RecordModeTask;
import com.mibetro.dashcam.task.dvr.RecordStatusTask;
import com.mibetro.dashcam.task.dvr.StreamProfileTask;
import com.mibetro.dashcam.task.hisi.HisiMenuTask;
import com.mibetro.dashcam.connection.ConnectionChecker;
import com.mibetro.dashcam.util.DeviceHelper;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.helper.RetryDialogHelper;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.WaitDialog;
import com.mibetro.midrive.base.service.request.ResponseListener;
import com.mibetro.midrive.viewer.VideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import io.reactivex.functions.BiConsumer;

/**
 * 设备绑定-摄像头机位检测
 */
public class DeviceCameraAngleCheckActivity extends DeviceGuideBaseActivity implements VideoPlayerHost {
    /**
     * Key used both for the launching intent's extra and for the saved-instance bundle, so
     * completeOnNext is read under one name either way.
     */
    public static final String EXTRA_FLAG = "extra_flag";

    private static final String TAG2 = DeviceCameraAngleCheckActivity.class.getSimpleName();

    private VideoPreviewContainer previewContainer;
    private ImageView checkLine;
    private TextView titleText;
    private TextView infoText;
    private TextView nextButton;
    /**
     * Created in onCreate before initViews, because the preview container binds to it there; the
     * code null-checks it before use.
     */
    VideoPlayer player;
    /**
     * Chosen once in onCreate; all later preview, retry and message handling goes through it, so
     * it must be set before onResume posts startPreview.
     */
    private StepController step;

    /**
     * When true (also the default if no value is present), a failed check offers a skip button and
     * Next opens the completion screen; when false, a failure shows a retry control and Next
     * closes this screen.
     */
    private boolean completeOnNext;
    private RetryDialogHelper dialogHelper;
    private WaitDialog waitDialog;
    /**
     * Limits the encode dialog to one showing per resume; set only after a dialog is actually
     * shown, and cleared in onPause when the dialog is dismissed there.
     */
    private boolean dialogShown;

    /**
     * Shows the video-encode wait dialog at most once, and only when hisiMenu holds JSON whose
     * videoencode value is non-null. The dialog's callback restarts playback 100 ms later with
     * stop then reLoad, but returns early if the activity is no longer resumed, so a callback
     * arriving after onPause does not touch the player.
     */
    private void showVideoEncodeDialog() {
        if (dialogShown) {
            return;
        }
        if (!TextUtils.isEmpty(hisiMenu)) {
            HisiMenu menuData = JSON.parseObject(hisiMenu, HisiMenu.class);
            String operateName = menuData.getVideoencode();
            if (operateName != null) {
                waitDialog = dialogHelper.createEncodeDialog(operateName, () -> {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    handler.postDelayed(() -> {
                        player.stop();
                        player.reLoad();
                    }, 100);
                });
                // createEncodeDialog can hand back null; dialogShown then stays false, so a later
                // call may try again.
                if (waitDialog != null) {
                    waitDialog.show();
                    dialogShown = true;
                }
            }
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.text1);
        infoText = (TextView) findViewById(R.id.info_2);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two Hisi plugin names fetch the device menu and continue to the
                // stationary-car step; other plugins go to the completion screen or finish,
                // depending on completeOnNext.
                if ("Mai1500HisiDashCam".equals(getPluginName())
                        || "Mai1500HisiDashCamIntl".equals(getPluginName())) {
                    requestMenu();
                } else if (completeOnNext) {
                    startActivity(buildIntent(DeviceGuideComplete.class));
                } else  {
                    finish();
                }
            }
        });
        previewContainer = (VideoPreviewContainer) findViewById(R.id.video_preview_container);
        // Binds with this activity as host, so play errors and completions come back to
        // onPlayError and onPlayComplete below.
        previewContainer.bindPlayer(this, player);
        checkLine = (ImageView) findViewById(R.id.check_line);
    }

    /**
     * Fetches the Hisi menu behind a progress indicator. On success the menu is serialized back
     * into hisiMenu before the next guide screen starts; on an error or a null menu the progress
     * is hidden and the user stays here and can tap Next again.
     */
    private void requestMenu() {
        showCircleProgress();
        new HisiMenuTask(this, new ResponseListener<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu menu) {
                hideCircleProgress();
                if (menu != null) {
                    hisiMenu = JSON.toJSONString(menu);
                    startActivity(buildIntent(DeviceGuideSetStationaryCarActivity.class));
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
            }
        }).start();

    }

    /**
     * 检测中状态
     */
    public void resetPreview() {
        // Next stays disabled while a check is running, so the user cannot leave before a preview
        // or a result is shown.
        nextButton.setEnabled(false);
        previewContainer.showChecking();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_camera_angle_check);
        setTitle(R.string.dc_70mai_device_guide_camera_angle_check_title);
        // A fresh start reads the caller's flag, a recreated activity restores the value saved in
        // onSaveInstanceState; both fall back to true.
        if (savedInstanceState == null) {
            completeOnNext = getIntent().getBooleanExtra(EXTRA_FLAG, true);
        } else {
            completeOnNext = savedInstanceState.getBoolean(EXTRA_FLAG, true);
        }
        // Preview type 2 uses the multi-step CarDvrStatusStep; any other value uses the fixed RTSP
        // preview.
        if (2 == DeviceHelper.getPreviewType(getPluginName())) {
            step = new CarDvrStatusStep();
        } else {
            step = new RtspPreviewStep();
        }

        player = DeviceHelper.createPlayer(this, getPluginName());
        player.setDefaultRatio(DeviceHelper.getDefaultRatio(getPluginName()));
        player.setVideoPalyerActivity(this);
        dialogHelper = new RetryDialogHelper(this, getPluginName());

        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here and clearing dialogShown lets the next resume show the encode dialog
        // again through startPreview.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismissDialog();
            dialogShown = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than called directly, so startPreview runs after onResume has returned;
        // the CarDvrStatusStep calls do nothing unless the lifecycle reports RESUMED.
        handler.post(new Runnable() {
            @Override
            public void run() {
                step.startPreview();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FLAG, completeOnNext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same player call that the error and completion handlers make before resetting the step.
        if (player != null) {
            player.onBackPressed();
        }
    }

    /**
     * Shows a failed check. With completeOnNext the listener is ignored: the title switches to the
     * error text, Next becomes an enabled skip button and the container shows its error view.
     * Otherwise Next is disabled and the container shows a retry control wired to the listener,
     * which is how each step re-enters its check.
     */
    public void showCheckResult(View.OnClickListener listener) {
        if (completeOnNext) {
            titleText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_err));
            infoText.setText("");
            nextButton.setText(getString(R.string.jump));
            nextButton.setEnabled(true);
            previewContainer.showError();
        } else {
            nextButton.setEnabled(false);
            previewContainer.showRetry(listener);
        }

    }

    /**
     * Strategy for one preview flow: onReset and onRetry come from the player error and completion
     * callbacks, startPreview from each onResume, and handleMessage receives every message the
     * activity handler gets.
     */
    interface StepController {

        void onReset();

        void onRetry();

        void startPreview();

        void handleMessage(Message m);

    }

    /**
     * Plays a fixed RTSP address built from the camera host on port 554 with no device queries; it
     * is its own retry listener, so tapping retry simply starts the preview again.
     */
    private class RtspPreviewStep implements StepController, View.OnClickListener {
        @Override
        public void onReset() {
            showCheckResult(this);
        }

        @Override
        public void onRetry() {
            showCheckResult(this);
        }

        @Override
        public void startPreview() {
            String url = "rtsp://" + CameraConfig.getHost() + ":554/livestream/12";
            previewContainer.showPreview();
            if (player != null) {
                player.setMediaUrl(url);
                player.load();
                player.showController(false);
            }
            // Next is enabled as soon as loading starts, without waiting for a first frame.
            nextButton.setEnabled(true);
            showVideoEncodeDialog();
        }

        @Override
        public void onClick(View v) {
            startPreview();
        }

        @Override
        public void handleMessage(Message m) {
        }
    }

    // 依次检测网络、获取流地址、查询并切换录制模式，每步失败时延时重试
    class CarDvrStatusStep implements StepController {
        /**
         * States of the check; updateState maps each to a UI change. STATE_CHECKING,
         * STATE_QUERYING, STATE_SWITCHING and STATE_CONFIRMING double as the failure screens of
         * the connection probe, stream lookup, status query and mode switch, and onCheckAction
         * maps each back to the call to retry.
         */
        public static final int STATE_NONE = -1;
        public static final int STATE_IDLE = 0;

        public static final int STATE_CHECKING = 1;
        public static final int STATE_CONNECTING = 2;
        public static final int STATE_QUERYING = 3;
        public static final int STATE_MODE_CHECK = 4;
        public static final int STATE_SWITCHING = 5;
        public static final int STATE_CONFIGURING = 6;
        public static final int STATE_CONFIRMING = 7;

        public static final int STATE_READY = 8;

        public static final int STATE_FAILED = 9;

        /**
         * Handler message codes, not states; they share the values 1 and 2 with STATE_CHECKING and
         * STATE_CONNECTING but are only compared with Message.what in handleMessage.
         */
        private static final int STATE_RETRY = 1;
        private static final int STATE_WAIT = 2;

        /**
         * Starts as STATE_NONE, which no callback guard matches, so replies are ignored until a
         * query sets its own state.
         */
        int state = STATE_NONE;

        private CarDvrStatusStep() {
        }

        @Override
        public void onReset() {
            // Playback errors and completions both land in STATE_CHECKING, whose retry starts
            // again from the connection probe.
            updateState(STATE_CHECKING, 0);
        }

        @Override
        public void onRetry() {
            updateState(STATE_CHECKING, 0);
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case STATE_RETRY:
                case STATE_WAIT:
                    // Both codes lead to the STATE_CHECKING failure screen; applyRecordStatus
                    // sends STATE_WAIT when the stored mode is still not a video mode.
                    updateState(STATE_CHECKING, 0);
                    break;
            }
        }

        /**
         * Ends in STATE_CONFIRMING once retryCount reaches 3; otherwise enters STATE_CONFIGURING
         * and starts RecordModeTask, whose callback carries the status and the count. The shown
         * callers pass 0.
         */
        private void checkRecordMode(CarDVRecordStatus status, int retryCount) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (retryCount >= 3) {
                updateState(STATE_CONFIRMING, 0);
                return;
            }
            updateState(STATE_CONFIGURING, 0);
            new RecordModeTask(DeviceCameraAngleCheckActivity.this, new VideoModeCallback(status, retryCount)).start();
        }

        /**
         * Enters STATE_IDLE, which shows the checking view, and asks ConnectionChecker. Connected
         * moves on to queryCameraStatus with a fresh count; not connected re-probes 400 ms later
         * with the count raised, so starting from 0 the third failure in a row calls this with 3
         * and ends on the STATE_CHECKING screen.
         */
        final void probeConnection(int retryCount) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (retryCount >= 3) {
                updateState(STATE_CHECKING, 0);
                return;
            }
            // 检测网络（行车记录仪）
            updateState(STATE_IDLE, 0);
            ConnectionChecker.get(DeviceCameraAngleCheckActivity.this).check(new ModeCheckCallback(retryCount), false);
        }

        /**
         * Queries the record status in STATE_MODE_CHECK, which keeps the checking view. Reaching 3
         * ends in STATE_SWITCHING, whose retry calls this again with 2, so one tap buys exactly
         * one more attempt: if 2 fails, the retry runs with 3 and the failure screen returns.
         */
        final void queryRecordStatus(int retryCount) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (retryCount >= 3) {
                // 多次失败按一次错误处理
                updateState(STATE_SWITCHING, 0);
                return;
            }
            updateState(STATE_MODE_CHECK, 0);
            new RecordStatusTask(DeviceCameraAngleCheckActivity.this, new StatusQueryCallback(retryCount)).start();
        }

        /**
         * Looks up the device IP and its stream profile in STATE_CONNECTING, which disables Next
         * and shows the checking view. Failed attempts at counts 0, 1 and 2 lead to a call with 3
         * and STATE_QUERYING, whose retry re-enters here with 2.
         */
        public void queryCameraStatus(int retryCount) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            if (retryCount >= 3) {
                updateState(STATE_QUERYING, 0);
                return;
            }
            updateState(STATE_CONNECTING, 0);
            String cameraIp = CameraNetwork.getDeviceIp(DeviceCameraAngleCheckActivity.this);
            new StreamProfileTask(DeviceCameraAngleCheckActivity.this, new StreamUrlCallback(cameraIp, retryCount)).start();
        }

        /**
         * Builds the retry listener for a failure screen. Only the four failure states restart a
         * call, always with retryCount 2, leaving room for a single attempt before the limit of 3
         * applies again; every other action makes the retry do nothing.
         */
        public void onCheckAction(int action) {
            showCheckResult(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (action) {
                        case STATE_IDLE:
                            break;
                        case STATE_CHECKING:
                            probeConnection(2);
                            break;
                        default:
                        case STATE_READY:
                            break;
                        case STATE_CONNECTING:
                            break;
                        case STATE_QUERYING:
                            queryCameraStatus(2);
                            break;
                        case STATE_MODE_CHECK:
                            break;
                        case STATE_SWITCHING:
                            queryRecordStatus(2);
                            break;
                        case STATE_CONFIGURING:
                            break;
                        case STATE_CONFIRMING:
                            queryRecordStatus(2);
                            break;
                        case STATE_FAILED:
                            break;
                    }
                }
            });
        }

        @Override
        public void startPreview() {
            if (TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl)) {
                // fetch stream url
                queryCameraStatus(0);
                return;
            }

            if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                queryRecordStatus(0);
                return;
            }

            previewContainer.showPreview();
            if (player != null) {
                player.setMediaUrl(MainLoadPresenterImpl.streamUrl);
                player.load();
                player.showController(false);
            }
            nextButton.setEnabled(true);
            showVideoEncodeDialog();
        }

        /**
         * Records the new state, which the callbacks' guards compare against, then applies its UI:
         * STATE_IDLE and STATE_CONNECTING show the checking view, the failure states hand off to
         * onCheckAction, and STATE_READY shows the preview with the success texts and enables
         * Next.
         */
        public void updateState(int state, int retryCount) {
            Logger2.debug(TAG2, "updateStateInfo:    " + state);
            this.state = state;
            switch (this.state) {
                case STATE_IDLE:
                    resetPreview();
                    break;
                case STATE_CHECKING:
                    onCheckAction(STATE_CHECKING);
                    break;
                case STATE_CONNECTING:
                    resetPreview();
                    break;
                case STATE_QUERYING:
                    onCheckAction(STATE_QUERYING);
                    break;
                case STATE_MODE_CHECK:
                    break;
                case STATE_SWITCHING:
                    onCheckAction(STATE_SWITCHING);
                    break;
                case STATE_CONFIGURING:
                    break;
                case STATE_CONFIRMING:
                    onCheckAction(STATE_CONFIRMING);
                    break;
                case STATE_READY:
                    // STATE_READY only updates the UI; loading the stream is left to
                    // applyRecordStatus, which both callers run right after.
                    previewContainer.showPreview();
                    if (player != null) {
                        player.showController(false);
                    }
                    titleText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1));
                    infoText.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_2));
                    nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
                    nextButton.setEnabled(true);
                    break;
                case STATE_FAILED:
                    break;
            }
        }

        /**
         * Handles one record-status reply for the attempt numbered retryCount. A video mode
         * finishes with STATE_READY and applyRecordStatus, any other mode goes to checkRecordMode,
         * and a null status or an error re-queries after 100 ms with the count raised by one.
         */
        class StatusQueryCallback implements ResponseListener<CarDVRecordStatus> {

            final int retryCount;

            StatusQueryCallback(int retryCount) {
                this.retryCount = retryCount;
            }

            @Override
            public void onResponse(final CarDVRecordStatus status) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                // A reply arriving after the state moved on belongs to a superseded attempt and is
                // dropped; the other callbacks guard the same way.
                if (state != STATE_MODE_CHECK) {
                    return;
                }
                if (status != null) {
                    String mode = status.getMode();
                    if (MainLoadPresenterImpl.isVideoMode(mode)) {
                        updateState(STATE_READY, 0);
                        applyRecordStatus(status);
                    } else {
                        checkRecordMode(status, 0);
                    }
                } else {
                    handler.postDelayed(new RetryRunnable(), 100);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_MODE_CHECK) {
                    return;
                }
                handler.postDelayed(new ErrorRetryRunnable(), 100);
            }

            class RetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryRecordStatus(retryCount + 1);
                }
            }

            class ErrorRetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryRecordStatus(retryCount + 1);
                }
            }
        }

        /**
         * Stores the device's mode into the static currentMode that startPreview reads, and a mode
         * of "Videomode" also sets lastMode to "VIDEO". A mode that is still not a video mode
         * sends STATE_WAIT to the handler, which brings up the STATE_CHECKING failure screen;
         * otherwise the stored stream URL is loaded and the encode dialog may appear.
         */
        public void applyRecordStatus(CarDVRecordStatus status) {
            MainLoadPresenterImpl.currentMode = status.getMode();
            if (MainLoadPresenterImpl.currentMode.equals("Videomode")) {
                MainLoadPresenterImpl.lastMode = "VIDEO";
            }
            if (!MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.currentMode)) {
                handler.sendEmptyMessage(STATE_WAIT);
            } else {
                if (player != null) {
                    player.setMediaUrl(MainLoadPresenterImpl.streamUrl);
                    player.load();
                }
                showVideoEncodeDialog();
            }
        }

        /**
         * Handles the mode-switch result. Failures do not repeat the switch directly: they
         * re-query the status after 100 ms with this count plus one, and a non-video reply there
         * calls checkRecordMode with 0 again, so a switch that fails from 0 is followed by
         * queryRecordStatus(1) and then another switch attempt counted from 0.
         */
        class VideoModeCallback implements ResponseListener<Boolean> {
            final CarDVRecordStatus status;
            final int retryCount;

            VideoModeCallback(CarDVRecordStatus status, int retryCount) {
                this.status = status;
                this.retryCount = retryCount;
            }

            @Override
            public void onResponse(Boolean result) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_CONFIGURING) {
                    return;
                }

                if (result) {
                    updateState(STATE_READY, 0);
                    // The status is rewritten to "VIDEO" before applyRecordStatus, so the stored
                    // mode reflects the switch rather than the device's earlier reply.
                    status.setMode("VIDEO");
                    applyRecordStatus(status);
                } else {
                    handler.postDelayed(new RetryRunnable(), 100);
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_CONFIGURING) {
                    return;
                }
                handler.postDelayed(new ErrorRetryRunnable(), 100);
            }

            class RetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryRecordStatus(retryCount + 1);
                }
            }

            class ErrorRetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryRecordStatus(retryCount + 1);
                }
            }
        }

        /**
         * Turns the device's stream profile into the playback URL, built on the IP captured when
         * the lookup started. A null profile or an error repeats the lookup after 100 ms with the
         * count raised.
         */
        class StreamUrlCallback implements ResponseListener<Integer> {
            final String address;
            final int retryCount;

            StreamUrlCallback(String address, int retryCount) {
                this.address = address;
                this.retryCount = retryCount;
            }

            @Override
            public void onResponse(Integer profile) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_CONNECTING) {
                    return;
                }
                // The HTTP MJPEG path is the fallback; profiles 1 to 4 replace it with an RTSP
                // path on the same host, for example profile 2 gives the path /liveRTSP/v1, and
                // any other number keeps MJPEG.
                MainLoadPresenterImpl.streamUrl = "http://" + address + "/cgi-bin/liveMJPEG";
                if (profile != null) {
                    try {
                        switch (profile) {
                            case 1:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av1";
                                break;
                            case 2:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/v1";
                                break;
                            case 3:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av2";
                                break;
                            case 4:
                                MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av4";
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (player != null) {
                        player.setMediaUrl(MainLoadPresenterImpl.streamUrl);
                    }
                    // The URL is only handed to the player here; loading waits for
                    // applyRecordStatus, after the status query that starts with a fresh count.
                    queryRecordStatus(0);
                } else {
                    handler.postDelayed(new RetryRunnable(), 100);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_CONNECTING) {
                    return;
                }

                handler.postDelayed(new ErrorRetryRunnable(), 100);
            }

            class RetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryCameraStatus(retryCount + 1);
                }
            }

            class ErrorRetryRunnable implements Runnable {
                @Override
                public void run() {
                    queryCameraStatus(retryCount + 1);
                }
            }
        }


        /**
         * Receives the ConnectionChecker result for one probe and acts only while the state is
         * still STATE_IDLE. The 400 ms wait before re-probing is longer than the 100 ms used by
         * the device-query retries.
         */
        class ModeCheckCallback implements BiConsumer<Boolean, Integer> {

            final int retryCount;

            ModeCheckCallback(int retryCount) {
                this.retryCount = retryCount;
            }

            @Override
            public void accept(Boolean connected, Integer netType) throws Exception {
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (state != STATE_IDLE) {
                    return;
                }
                if (connected) {
                    queryCameraStatus(0);
                } else {
                    handler.postDelayed(new RetryRunnable(), 400);
                }
            }

            class RetryRunnable implements Runnable {
                @Override
                public void run() {
                    probeConnection(retryCount + 1);
                }
            }

        }

    }

    private void initData() {
    }

    /**
     * Stops playback through onBackPressed, then lets the step show its failure screen: the RTSP
     * step retries the same URL, the DVR step goes to STATE_CHECKING.
     */
    @Override
    public void onPlayError() {
        if (player != null) {
            player.onBackPressed();
        }
        step.onReset();
    }

    /**
     * A finished stream counts as a failed check, handled the same way as an error.
     */
    @Override
    public void onPlayComplete() {
        if (player != null) {
            player.onBackPressed();
        }
        step.onRetry();
    }

    @Override
    public void onPlayerStateChanged(boolean active) {
        DeviceHelper.applyPlayerState(this, active);
    }

    @Override
    public String resolveUrl(String url) {
        return null;
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    /**
     * Every message reaches the step after the base class has handled it; only CarDvrStatusStep
     * reacts, to the codes 1 and 2.
     */
    @Override
    public void onHandleMessage(Message m) {
        super.onHandleMessage(m);
        step.handleMessage(m);
    }
}
