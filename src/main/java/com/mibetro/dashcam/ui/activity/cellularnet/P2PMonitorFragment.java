/*
 * Drives a remote live-view screen for a dash cam over a P2P link. It shows the connection state
 * around the RTSP preview, enables the inline and full-screen controls once video is ready, and
 * sends device requests for mic mute, camera switching, snapshots, short recordings and settings.
 * Status updates reach onDvrStateChanged through the DvrStatusView listener; that method sets the
 * camera switch, may finish the activity on acc or rear-camera changes, and keeps the previous
 * state for the next comparison. A short recording is a loop: startShortRecord gets a video path,
 * then a main-looper Handler polls progress every 3 seconds until the device reports completion,
 * an error ends it, or stopShortRecord removes the queued poll. A timed download reports whether
 * the phone or the dash cam signal is weak.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardTripleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.interactor.hisicardvapi.SetNoArgFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetWakeupVideoState;
import com.mibetro.dashcam.interactor.hisicardvapi.WakeupVideoPathRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.WakeupVideoState;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.view.DisabledCanClickImageView;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.viewer.RtspMediaController;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import callback.ResponseCallback2;

public class P2PMonitorFragment extends P2PMonitorFragmentBase implements View.OnClickListener {
    private static final String TAG = "P2PMonitorV2Fragment";
    /**
     * Forwards status updates from the DvrStatusView to onDvrStateChanged; initViews registers it
     * and onDestroyView clears it.
     */
    private final DvrStatusView.DvrStateListener dvrStateListener = new DvrStatusView.DvrStateListener() {
        @Override
        public void onDvrStateChanged(DvrState state) {
            P2PMonitorFragment.this.onDvrStateChanged(state);
        }
    };
    protected View rootView;
    protected View containerView;
    protected RtspMediaController mediaController;
    protected DisabledCanClickImageView recordButton;
    protected DisabledCanClickImageView micButton;
    protected DisabledCanClickImageView photoButton, changeCameraButton;
    protected DisabledCanClickImageView fullChangeCameraButton;
    /**
     * Follows the last status through DvrState.isFrontCamera in onDvrStateChanged, and is false
     * when the status is null.
     */
    protected boolean frontCamera = true;
    /**
     * Menu loaded from the device or returned as JSON by the settings screen; mic toggling and
     * opening settings do nothing while it is null.
     */
    protected HisiMenu menu;
    /**
     * Always set together with viewModel.recordingState. onClick, updateRecordUi and the poll loop
     * read this field, while isRecording reads the LiveData.
     */
    protected boolean recording;
    private WeakSignalDownloadListener signalListener;
    private View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;
    private DisabledCanClickImageView fullPhotoButton;
    private DisabledCanClickImageView fullRecordButton;
    private DvrStatusView dvrStatusView;
    private ProgressBar progressBar;
    /**
     * Runs on the main looper and carries two message kinds: the recording poll (MSG_SHORT_RECORD,
     * with the video path in obj) and the delayed hide of the signal text (MSG_HIDE_SIGNAL).
     */
    private Handler messageHandler;
    private static final int MSG_SHORT_RECORD = 1;
    private String supportTakePhoto4G;
    private String supportStopRecord4G;
    private static final int MSG_HIDE_SIGNAL = 5;
    /**
     * Saves into tempDir; WeakSignalDownloadListener deletes that folder's files before each run.
     */
    private DownloadTask downloader;
    private File tempDir;
    private View browserButton;
    private View settingButton;
    /**
     * Request code for the settings screen; onFragmentResult reads a menu back only for this code.
     */
    public static final int REQUEST_MENU_CODE = 100;
    private ProgressDialog loadingDialog;
    private View previewContainer;
    private TextView signalText;
    /**
     * Derived from the menu's internal_record_enable value. When an inside camera is supported, it
     * lets the switch cycle to sensor 2 and keeps the switch buttons enabled.
     */
    private boolean internalRecordEnabled = true;
    private boolean backCameraSupported = false;
    private boolean insideCameraSupported = false;
    /**
     * Null until the first status, then the rear-camera support from the previous callback, so
     * that a change can trigger a relaunch.
     */
    private Boolean lastRearCameraState;
    private boolean hasRearCamera;
    /**
     * Acc value from the previous status. Null or empty means there is no earlier value, so no acc
     * change is acted on.
     */
    private String lastAcc;
    /**
     * Sensor that switchCameraStream last switched to. It starts at 0 and changes only after a
     * successful switch.
     */
    private String currentSensor = "0";

    /**
     * Flips the device mic between the two configured values. If the current value equals
     * values[0], it sends values[1]; any other value sends values[0]. The menu and the icon change
     * only after the device accepts.
     */
    private void toggleMicMute() {

        if (handleBack()) {
            return;
        }
        if (menu == null || menu.getAudioin_mute() == null) {
            return;
        }
        final String[] values = requireContext().getResources().getStringArray(R.array.hisi_mic_values);
        String value = values[0];
        if (menu.getAudioin_mute().equals(values[0])) {
            value = values[1];
        }
        showCircleProgress();
        // Final copy for the callback. The menu takes this value only in onResponse, so a failed
        // request leaves the old value in place.
        final String pValue = value;
        new HisiOptionSetterA(requireContext(), new ResponseCallback2<Boolean>() {

            @Override
            public void onError(int errCode, String message) {
                hideCircleProgress();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));

            }

            @Override
            public void onResponse(Boolean res) {
                hideCircleProgress();
                menu.setAudioin_mute(pValue);
                // values[0] maps to the open-record message and the voice icon; the other value
                // maps to the closed ones.
                showSnack(getString(pValue.equals(values[0]) ? R.string.dc_open_record : R.string.dc_close_record));
                updateMicIcon();
            }
        }).applyOptionA(pValue);
    }

    /**
     * Does nothing until the status view holds a status. The avStreamSwitch flag picks the path:
     * switchCameraStream takes the target from currentSensor, and setSensorStream takes it from
     * the status sensor.
     */
    private void switchCamera() {
        if (dvrStatusView == null || dvrStatusView.getDvrStatus() == null) {
            return;
        }
        if (avStreamSwitch) {
            switchCameraStream(dvrStatusView.getDvrStatus());
        } else {
            setSensorStream(dvrStatusView.getDvrStatus());
        }
    }

    /**
     * Sends setwifistream.cgi with the next sensor. On success the status sensor is updated
     * through setSensorDelayed; on error only the spinner is hidden and the status stays as it
     * was.
     */
    private void setSensorStream(final DvrState state) {
        final String sensor = resolveSensor(state.getSensor());
        showCircleProgress();
        // Request start time, which lets setSensorDelayed keep the spinner up for at least 2
        // seconds in total.
        final long now = System.currentTimeMillis();
        new HisiCardTripleRequest(_mActivity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String message) {
                hideCircleProgress();
            }

            @Override
            public void onResponse(Boolean s) {
                setSensorDelayed(state, sensor, now);
            }
        }).sendCommand("setwifistream.cgi", "sensor", sensor);
    }

    /**
     * Switches through stream quality rather than a CGI command. The next sensor comes from
     * currentSensor, not from the status, and onSwitchResult gets the start time for the same
     * 2-second minimum.
     */
    private void switchCameraStream(DvrState state) {
        final String targetSensor = resolveSensor(currentSensor);
        final DvrState pState = state;
        final long startTime = System.currentTimeMillis();
        setStreamQuality(targetSensor, success -> onSwitchResult(targetSensor, pState, startTime, success));
    }

    /**
     * Tap handler for a disabled switch button. With an inside camera it asks the user to enable
     * inside recording or access the rear camera; otherwise it says switching is disabled.
     */
    private void showDisabledCameraTip(View v) {
        if (!v.isEnabled()) {
            getP2PActivity().showToast(insideCameraSupported ? R.string.dc_open_inside_record_or_access_rear : R.string.dc_switch_camera_disabled);
        }
    }

    /**
     * Picks the sensor to switch to. Without an inside camera it toggles: 1 when
     * DvrState.isFrontCamera accepts the current value, else 0. With an inside camera it cycles:
     * from 0 to 2 if internal recording is on, else to 1 if the rear camera is supported, else to
     * the toggle; from 1 to 0; from 2 to 1 if the rear camera is supported, else to 0. Example:
     * inside camera, internal recording off, rear supported, current 0 gives 1. Any other value
     * uses the toggle.
     */
    private String resolveSensor(String currentState) {
        String sensor = DvrState.isFrontCamera(currentState) ? "1" : "0";
        if (insideCameraSupported) {
            switch (currentState) {
                case "0":
                    if (internalRecordEnabled) {
                        return "2";
                    }
                    if (backCameraSupported) {
                        return "1";
                    }
                    break;
                case "1":
                    return "0";
                case "2":
                    if (backCameraSupported) {
                        return "1";
                    }
                    return "0";
            }
        }
        return sensor;
    }

    /**
     * Opens the settings screen with the menu serialized as JSON; the result comes back in
     * onFragmentResult under REQUEST_MENU_CODE.
     */
    private void openSettings() {
        if (handleBack()) return;
        if (menu == null) return;
        final P2PSettingFragment2 f = P2PSettingFragment2.newInstance(JsonUtils.toJson(menu));
        extraTransaction().startForResult(f, REQUEST_MENU_CODE);
    }

    /**
     * Waits out whatever remains of 2 seconds since now, then hides the spinner and writes the new
     * sensor into the status. Example: a reply after 700 ms posts with a 1300 ms delay; a reply
     * after 2500 ms gives -500, which is clamped to 0.
     */
    private void setSensorDelayed(DvrState state, String sensor, long now) {
        long end = System.currentTimeMillis();
        long delay = 2000 - (end - now);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCircleProgress();
                state.setSensor(sensor);
            }
        }, delay > 0 ? delay : 0);
    }

    /**
     * True when there is no activity or the device type is below 86. With an activity but no
     * device, it is false.
     */
    private boolean isFirmwareTooOld() {
        return getP2PActivity() == null || getP2PActivity().getDevice() != null && getP2PActivity().getDevice().getType() < 86;
    }

    @Override
    protected void onMenuLoaded(HisiMenu menu) {
        super.onMenuLoaded(menu);
        this.menu = menu;
        if (menu != null) {
            internalRecordEnabled = DashCamConstants.VersionDefaultOne.equals(menu.getInternal_record_enable());
        }
        updateMicIcon();
        supportTakePhoto4G = menu.getSupport_take_photo_4g();
        supportStopRecord4G = menu.getSupportStopRecord4G();
    }

    public boolean isRecording() {
        // A LiveData value that has not been set yet counts as not recording.
        return viewModel.recordingState.getValue() != null&&viewModel.recordingState.getValue();
    }

    protected void onRtspVisibilityChanged(int visibility) {
    }

    /**
     * Runs on each status update. The camera switch is enabled when the status reports rear
     * support, or, with an inside camera, when internal recording is on. The acc and rear-camera
     * checks compare against the previous call, which is why lastAcc and lastRearCameraState are
     * written only at the end.
     */
    protected void onDvrStateChanged(DvrState dvrState) {
        boolean enabled = dvrState != null && dvrState.supportBack();
        backCameraSupported = enabled;
        if (insideCameraSupported) {
            enabled = enabled || internalRecordEnabled;
        }
        changeCameraButton.setEnabled(enabled);
        fullChangeCameraButton.setEnabled(enabled);
        boolean ready = isActivityReady();
        // Acts on an acc change only after a known value. With isActivityReady true, a change to
        // off shows the exit message and finishes the activity.
        if (ready && !TextUtils.isEmpty(lastAcc) && dvrState != null && !lastAcc.equals(dvrState.getAcc())) {
            if (dvrState.accOff()) {
                AppLogger.debugTag(TAG, "p2p exit acc on cheng off in liveRemote");
                showSnack(getString(R.string.dc_p2p_exit_acc_off));
                getP2PActivity().finish();
            }
        }
        // The opposite case: with isActivityReady false, a change to on shows the exit message and
        // finishes the activity.
        if (dvrState != null && !TextUtils.isEmpty(lastAcc) && !lastAcc.equals(dvrState.getAcc())) {
            if (dvrState.accOn() && !ready) {
                showSnack(getString(R.string.dc_p2p_exit_acc_on));
                AppLogger.debugTag(TAG, " p2p exit acc off change on");
                getP2PActivity().finish();
            }
        }
        // A change in rear-camera support relaunches the monitor with the new flag and finishes
        // this activity. The first status only seeds lastRearCameraState.
        if (hasRearCamera && lastRearCameraState != null && lastRearCameraState != backCameraSupported) {
            AppLogger.debugTag(TAG, " p2p other camera " + (backCameraSupported ? " add " : " remove "));
            DashCamUtils.relaunchMonitor(getP2PActivity(), getP2PActivity().getCurrentDeviceId(), backCameraSupported);
            getP2PActivity().finish();
        }
        // With isActivityReady true, every control is disabled; otherwise photo and mic are
        // enabled only while not recording.
        if (ready) {
            setControlsEnabled(false);
        } else {
            fullPhotoButton.setEnabled(!isRecording());
            photoButton.setEnabled(!isRecording());
            micButton.setEnabled(!isRecording());
        }
        lastRearCameraState = backCameraSupported;
        frontCamera = dvrState != null && dvrState.isFrontCamera();
        // A null status stores an empty string, so the next status is not treated as an acc
        // change.
        lastAcc = dvrState != null ? dvrState.getAcc() : "";
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup root, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.dc_fragment_p2p_monitor, root);
        initViews(rootView);
    }

    /**
     * Safe to call when no dialog is open; both callbacks from takeSnapshot call it first.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public void hideConnectingStatus() {
        // Stops the prepareStream spinner and hides the whole status panel; onSnapshotSuccess
        // calls it.
        statusIcon.clearAnimation();
        statusPanel.setVisibility(View.GONE);
    }

    /**
     * Finds the inline controls, builds the full-screen copies in code and wires both sets to
     * onClick through string tags. The action buttons start disabled, and setControlsEnabled(true)
     * turns them on once video is ready.
     */
    protected void initViews(View root) {
        previewContainer = root.findViewById(R.id.video_preview_container);
        ((ViewStub) root.findViewById(R.id.vs_p2p_remote_common)).inflate();

        statusPanel = root.findViewById(R.id.status_panel);
        statusIcon = root.findViewById(R.id.status_icon);
        statusText = root.findViewById(R.id.status_tx);
        containerView = root.findViewById(R.id.iv_container);

        micButton = root.findViewById(R.id.iv_voice);
        micButton.setEnabled(false);
        photoButton = root.findViewById(R.id.iv_photo);
        photoButton.setEnabled(false);
        recordButton = root.findViewById(R.id.iv_recode);
        recordButton.setEnabled(false);
        changeCameraButton = root.findViewById(R.id.iv_change_camera);
        changeCameraButton.setEnabled(false);

        dvrStatusView = root.findViewById(R.id.dvr_state);
        if (getP2PActivity().getDashCam().setLiveVideoStatusbarVisibility()) {
        } else {
            dvrStatusView.hideIcons();
        }
        progressBar = root.findViewById(R.id.progress);
        // Subclassed so that each visibility change of the player controls is also passed to
        // onRtspVisibilityChanged.
        mediaController = new RtspMediaController(getP2PActivity()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                onRtspVisibilityChanged(visibility);
            }
        };
        // These full-screen buttons are handed to the media controller in onViewCreated.
        fullPhotoButton = new DisabledCanClickImageView(requireContext());
        fullPhotoButton.setImageResource(R.drawable.dc_ic_main_full_photo);
        fullRecordButton = new DisabledCanClickImageView(requireContext());
        fullRecordButton.setImageResource(R.drawable.dc_ic_main_full_recode);
        fullChangeCameraButton = new DisabledCanClickImageView(requireContext());
        fullChangeCameraButton.setImageResource(R.drawable.dc_ic_main_full_change);
        // Inline and full-screen buttons share tags, so onClick treats both sets the same way.
        fullRecordButton.setTag("recorder");
        fullPhotoButton.setTag("pic");
        fullChangeCameraButton.setTag("camera");
        fullRecordButton.setOnClickListener(this);
        fullPhotoButton.setOnClickListener(this);
        fullChangeCameraButton.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);
        recordButton.setTag("recorder");
        recordButton.setOnClickListener(this);
        photoButton.setTag("pic");
        photoButton.setOnClickListener(this);
        changeCameraButton.setTag("camera");
        changeCameraButton.setOnClickListener(this);
        micButton.setTag("mic");
        micButton.setOnClickListener(this);
        browserButton = root.findViewById(R.id.browser);
        browserButton.setTag("browser");
        browserButton.setOnClickListener(this);
        settingButton = root.findViewById(R.id.setting);
        settingButton.setTag("setting");
        settingButton.setOnClickListener(this);
        mediaController.setTitle(getP2PActivity().getDeviceName());

        // One white drawable with an 8 dp corner radius backs the container and both buttons.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DensityUtils.dp2px(8));
        bgDrawable.setColor(ContextCompat.getColor(requireContext(), com.mibetro.midrive.base.R.color.white));

        containerView.setBackground(bgDrawable);
        browserButton.setBackground(bgDrawable);
        settingButton.setBackground(bgDrawable);

        browserButton.setVisibility(View.GONE);

        // Settings, mic and photo visibility follow the capabilities the dash cam reports.
        if (getP2PActivity().getDashCam().supportP2PSetting()) {
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
        }
        if (getP2PActivity() != null) {
            if (getP2PActivity().getDashCam().supportRTSPRecord()) {
                micButton.setVisibility(View.VISIBLE);
            } else {
                micButton.setVisibility(View.GONE);
            }
            photoButton.setVisibility(getP2PActivity().getDashCam().supportRTSPTakePhoto() ? View.VISIBLE : View.GONE);
            fullPhotoButton.setVisibility(getP2PActivity().getDashCam().supportRTSPTakePhoto() ? View.VISIBLE : View.GONE);
        }
        // Settings stays disabled until setControlsEnabled or updateRecordUi enables it.
        settingButton.setEnabled(false);
        bindClickListener(micButton);
        bindClickListener(photoButton);
        bindClickListener(recordButton);
        bindClickListener(settingButton);
        bindClickListener(fullPhotoButton);
        bindClickListener(fullRecordButton);
        dvrStatusView.setDvrStateListener(dvrStateListener);
        // Attaches the controller to the base class's player and starts with a rounded preview.
        player.setMediaController(mediaController);
        setPreviewRoundCorners(true);

        signalText = root.findViewById(R.id.text_signal);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        // Each registered view must carry a String tag; a switch on a null tag throws.
        final String tag = (String) v.getTag();
        if (recording && !tag.equals("camera") && !tag.equals("recorder")) {
            showSnack(getString(R.string.dc_remote_recording_can_not_execute));
            return;
        }
        if (handleBackWithMode("camera".equals(tag) ? CameraSwitchMode.SWITCH_CAMERA : CameraSwitchMode.DEFAULT)) {
            return;
        }
        switch (tag) {
            case "mic":
                toggleMicMute();
                break;
            case "camera":
                switchCamera();
                break;
            case "pic":
                requestSnapshotPermission();
                break;
            case "recorder":
                toggleRecord();
                break;
            case "setting":
                openSettings();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler for recording polls and signal-text hides; the signal-check
        // downloader is built here as well.
        messageHandler = new ProgressHandler(Looper.getMainLooper());
        initDownloader();
    }

    @Override
    public void onDestroyView() {
        // Closes dialogs and the spinner, and detaches the status view from the device and from
        // dvrStateListener, so that no further status reaches the destroyed views.
        super.onDestroyView();
        dismissLoading();
        hideCircleProgress();
        dvrStatusView.unbindDevice();
        dvrStatusView.setDvrStateListener(null);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Replaces the menu with the JSON the settings screen returns under menu when resultCode
        // is 1. A missing or empty string keeps the current menu.
        if (requestCode == REQUEST_MENU_CODE && resultCode == 1 && data != null) {
            final String data_json = data.getString("menu");
            if (!TextUtils.isEmpty(data_json)) {
                menu = JsonUtils.fromString(data_json, HisiMenu.class);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the transparent status bar, white navigation bar and dark status-bar font each
        // time the screen resumes.
        ImmersionBar.with(this).transparentStatusBar().navigationBarColor(com.mibetro.midrive.base.R.color.white).fitsSystemWindows(true).statusBarDarkFont(true).init();
        getP2PActivity().setRecordState(true, ContextCompat.getColor(requireContext(), R.color.dc_bg_color_f7f7f7));
        setButtonBackground();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the rear and inside camera capabilities that resolveSensor, onDvrStateChanged and
        // setControlsEnabled use. Without a rear camera, the full-screen controller gets no switch
        // button and the inline one is hidden.
        hasRearCamera = getP2PActivity().getDashCam().supportRearCamera();
        insideCameraSupported = getP2PActivity().getDashCam().supportInsideCamera();
        if (hasRearCamera) {
            mediaController.setViewTools(fullPhotoButton, this.fullRecordButton, fullChangeCameraButton);
            changeCameraButton.setVisibility(View.VISIBLE);
            // The listener shows a tip only when the button is disabled.
            changeCameraButton.setListener(v -> P2PMonitorFragment.this.showDisabledCameraTip(v));
            fullChangeCameraButton.setListener(v -> P2PMonitorFragment.this.showDisabledCameraTip(v));
        } else {
            mediaController.setViewTools(fullPhotoButton, this.fullRecordButton);
            changeCameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingVisible(boolean v) {
        super.setLoadingVisible(v);
        layoutDvrStatus(v);
        setPreviewRoundCorners(v);
        if (!v) {
            signalText.setVisibility(View.GONE);
            messageHandler.removeMessages(MSG_HIDE_SIGNAL);
        }
    }

    @Override
    public void onVideoReady() {
        // Controls and status binding start only once video plays; prepareStream and
        // showRetryAction undo both.
        setControlsEnabled(true);
        dvrStatusView.bindDevice(getP2PActivity().getCurrentDeviceId());
    }

    /**
     * While isActivityReady is true, the argument is ignored and the controls are disabled.
     * Example: setControlsEnabled(true) with ready true disables mic, photo, record, settings, the
     * activity's more menu and the full-screen buttons. The camera switch buttons are written only
     * when a rear camera exists and ready is false; otherwise they keep what onDvrStateChanged
     * set.
     */
    public void setControlsEnabled(boolean enabled) {
        boolean b = isActivityReady();
        enabled = b ? false : enabled;
        micButton.setEnabled(enabled);
        photoButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        settingButton.setEnabled(enabled);

        getP2PActivity().setMoreEnabled(enabled);
        fullRecordButton.setEnabled(enabled);
        fullPhotoButton.setEnabled(enabled);
        if (hasRearCamera) {
            if (!b) {
                fullChangeCameraButton.setEnabled(enabled);
                changeCameraButton.setEnabled(enabled);
            }
        }

    }

    @Override
    protected void onSnapshotSuccess() {
        hideConnectingStatus();
    }

    @Override
    protected void onStreamStartFallback() {
        // Binds the status view as onVideoReady does, but without enabling the controls.
        dvrStatusView.bindDevice(getP2PActivity().getCurrentDeviceId());
    }

    /**
     * Replaces any open dialog with a new one that cannot be cancelled; dismissLoading closes it.
     * A null or empty message keeps the dialog's default text.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(getP2PActivity());
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void showRetryAction(View.OnClickListener clickListener) {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(clickListener);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        setConnectingTitle(R.string.dc_snapshot_device_disconnect, com.mibetro.midrive.base.R.color.color_999);
        setControlsEnabled(false);
        statusIcon.clearAnimation();
        dvrStatusView.unbindDevice();
    }

    @Override
    public void prepareStream() {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setOnClickListener(null);
        statusIcon.setImageResource(com.mibetro.midrive.viewer.R.mipmap.midrive_ic_connect);
        statusText.setVisibility(View.GONE);
        setConnectingTitle(R.string.dc_connecting2, com.mibetro.midrive.base.R.color.color_999);
        setControlsEnabled(false);
        // A running animation means an earlier call already started the spinner; returning avoids
        // a restart and also skips the unbind below.
        if (statusIcon.getAnimation() != null) {
            return;
        } else {
            // One full turn per second around the icon's center, repeated until
            // hideConnectingStatus or showRetryAction clears it.
            Animation rotateAnim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(1000);
            rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
            statusIcon.startAnimation(rotateAnim);
            dvrStatusView.unbindDevice();
        }
    }

    protected void updateRecordUi() {
        // While recording, the settings, mic and photo buttons (inline and full-screen photo) are
        // disabled. The record button shows its selected state and the full-screen icon switches
        // to the recording image.
        recordButton.setSelected(recording);
        fullRecordButton.setImageResource(recording ? R.drawable.dc_ic_main_full_recoding : R.drawable.dc_ic_main_full_recode);
        settingButton.setEnabled(recording == false);
        fullPhotoButton.setEnabled(!recording);
        micButton.setEnabled(recording == false);
        photoButton.setEnabled(!recording);
    }

    private void initDownloader() {
        // The signal-check downloader saves every file into the activity's files/temp directory.
        tempDir = new File(getP2PActivity().getFilesDir(), "temp");
        downloader = new DownloadTask.DownloadManagerBuilder(getP2PActivity()).setSaveDir(tempDir).setFileNameGenerator(new FileNameGenerator()).build();
    }

    private void onSwitchResult(final String targetSensor, final DvrState pState, final long startTime, Boolean success) {
        // On success, the new sensor is kept for the next switch and written to the status after
        // the 2-second minimum; on failure only the spinner is hidden.
        if (success) {
            currentSensor = targetSensor;
            setSensorDelayed(pState, targetSensor, startTime);
        } else {
            hideCircleProgress();
        }
    }

    /**
     * Handles both message kinds on the main looper and ignores them once isInValid reports true.
     */
    class ProgressHandler extends Handler {

        public ProgressHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isInValid()) {
                return;
            }
            // Poll step: if recording has stopped, the chain ends; if the view is not resumed, the
            // same path is queued again after 3 seconds instead of polling.
            if (msg.what == MSG_SHORT_RECORD) {
                //录像进度
                if (!recording) {
                    AppLogger.debugTag(TAG, " handleMessage not in recording ");
                    return;
                }
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    AppLogger.debugTag(TAG, " handleMessage not onResume");
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SHORT_RECORD, msg.obj), 3000);
                    return;
                }
                pollRecordProgress((String) msg.obj);
            } else if (msg.what == MSG_HIDE_SIGNAL) {
                //隐藏指示信息
                signalText.setVisibility(View.GONE);
            }
        }
    }

    private void onStopRecordConfirmed(View v) {
        stopShortRecord();
    }

    /**
     * Starts the signal-check download unless one is still running. startDownload clears the temp
     * folder and restarts the timer that onComplete measures.
     */
    private void downloadConfigFile() throws Exception {
        if (signalListener == null) {
            signalListener = new WeakSignalDownloadListener();
        }
        if (signalListener.isDownloading()) {
            return;
        }
        signalListener.startDownload();
        downloader.download(RouterUtils.getService(IConfigProvide.class).getAppKey(), null, signalListener, false);
    }

    private void takeSnapshot() throws Exception {
        // Shows the capturing dialog, then subscribes both callbacks to the base class's snapshot
        // pair; each callback dismisses the dialog first.
        showLoading(_mActivity.getString(R.string.dc_home_capturing));
        addDisposable(getSnapshotPair().subscribe(new SnapshotResultCallback(this), new ErrorCallback(this)));
    }

    private void layoutDvrStatus(boolean fullScreen) {
        // setLoadingVisible is the caller, so the status view is small while loading is shown.
        AppLogger.debugTag(TAG, " layoutDvrStatusView " + fullScreen);
        if (dvrStatusView != null) {
            dvrStatusView.setSmallSize(fullScreen);
        }
    }

    private void setPreviewRoundCorners(boolean rounded) {
        // Rounded mode uses an 8 dp corner radius and 16 dp margins with 12 dp at the bottom;
        // otherwise there is no radius and no margin. The preview container's params must be
        // RelativeLayout params, or the cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
        int radius = DensityUtils.dp2px(rounded ? 8 : 0);
        previewContainer.setClipToOutline(true);
        previewContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is captured when the provider is built, so each call installs a new
                // provider.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        if (rounded) {
            int margin = DensityUtils.dp2px(16);
            layoutParams.setMargins(margin, margin, margin, DensityUtils.dp2px(12));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    private void toggleRecord() {
        if (handleBack()) {
            return;
        }
        if (getP2PActivity() == null) {
            return;
        }
        // While recording, asks for confirmation before stopping; otherwise starts a short
        // recording right away.
        if (recording) {
            MessageDialog messageDialog = new MessageDialog(_mActivity);
            messageDialog.setMessage(getString(R.string.dc_remote_stop_recording));
            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> P2PMonitorFragment.this.onStopRecordConfirmed(v));
            messageDialog.show();
        } else {
            if (recordButton != null) {
                recordButton.setSelected(false);
            }
            startShortRecord();
        }
    }

    /**
     * Asks the device for a wake-up video path. A non-empty path turns recording on and queues the
     * first progress poll 3 seconds later with that path; an empty path counts as a failure. Both
     * callbacks skip all UI work once the fragment is invalid or destroyed.
     */
    private void startShortRecord() {
        showCircleProgress();
        new WakeupVideoPathRequest(getActivity(), new ResponseCallback2<String>() {

            @Override
            public void onError(int errCode, String message) {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                viewModel.recordingState.postValue(false);
                recording = false;
                updateRecordUi();
                // Only -6689 reuses the message shown when a click is refused during recording;
                // any other code gets the generic failure toast.
                if (errCode == -6689) {
                    showSnack(R.string.dc_remote_recording_can_not_execute);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                }
            }

            @Override
            public void onResponse(String res) {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                if (!TextUtils.isEmpty(res)) {
                    ToastManager.makeLoadingToast(getContext(), getString(R.string.dc_remote_short_record_success)).show();
                    viewModel.recordingState.postValue(true);
                    recording = true;
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SHORT_RECORD, res), 3000);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    viewModel.recordingState.postValue(false);
                    recording = false;
                }
                updateRecordUi();
            }
        }).requestWakeupVideoPath();
    }

    /**
     * One poll of the recording state for path. Apart from the early returns, each reply either
     * ends the recording or queues MSG_SHORT_RECORD again after 3 seconds.
     */
    private void pollRecordProgress(final String path) {
        // The first poll shows the bar starting at 0; later polls leave it as it is.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        new SetWakeupVideoState(getActivity(), new ResponseCallback2<WakeupVideoState>() {

            @Override
            public void onError(int errCode, String message) {
                // Returns without queuing another poll, so polling ends when an error arrives
                // while the view is not resumed.
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (!recording) {
                    AppLogger.debugTag(TAG, "shortRecordProgress err not in recording ");
                    return;
                }
                // These three codes end the recording and hide the bar; any other error only
                // retries after 3 seconds.
                if (errCode == -6689 || errCode == -6690 || errCode == -6691) {
                    viewModel.recordingState.postValue(false);
                    recording = false;
                    updateRecordUi();
                    progressBar.setVisibility(View.GONE);
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    return;
                }
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SHORT_RECORD, path), 3000);
            }

            @Override
            public void onResponse(WakeupVideoState state) {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                if (!recording) {
                    AppLogger.debugTag(TAG, "shortRecordProgress not in recording");
                    return;
                }
                if (state != null) {
                    // rec_state 0 is treated as finished: the bar is hidden, the completion toast
                    // is shown and recording is turned off.
                    if ("0".equals(state.getRec_state())) {
                        progressBar.setVisibility(View.GONE);
                        getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
                        viewModel.recordingState.postValue(false);
                        recording = false;
                        updateRecordUi();
                        return;
                    } else if ("1".equals(state.getRec_state())) {
                        // rec_state 1 sets the bar to time_progress when it parses to a positive
                        // int. A non-number or 0 leaves the bar unchanged. Example: "7" sets
                        // progress 7.
                        int max = 0;
                        try {
                            max = Integer.parseInt(state.getTime_progress());
                        } catch (Exception ignored) {

                        }
                        if (max > 0) {
                            progressBar.setProgress(max);
                        }
                    }
                }
                // Reached for rec_state 1, for any other value and for a null state.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SHORT_RECORD, path), 3000);
            }
        }).send(path);
    }

    /**
     * Shows a signal message in portrait only. With keep false it hides after 3 seconds, replacing
     * any earlier pending hide; with keep true no hide is queued.
     */
    private void showSignalText(String message, boolean keep) {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        signalText.setText(message);
        signalText.setVisibility(View.VISIBLE);
        if (!keep) {
            if (messageHandler.hasMessages(MSG_HIDE_SIGNAL)) {
                messageHandler.removeMessages(MSG_HIDE_SIGNAL);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_SIGNAL, 3000);
        }
    }

    private void checkStoragePermissionForDownload() {
        if (getP2PActivity() == null) {
            return;
        }
        // Hands downloadConfigFile to the activity's permission request for write storage.
        getP2PActivity().requestPermissions(() -> downloadConfigFile(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks the device to stop the short recording. On success the queued poll is removed and the
     * bar is reset. On error recording is still turned off, so a poll already queued finds
     * recording false and ends.
     */
    private void stopShortRecord() {
        showCircleProgress();
        new SetNoArgFlagRequest(_mActivity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String message) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                viewModel.recordingState.postValue(false);
                recording = false;
                updateRecordUi();
                ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
            }

            @Override
            public void onResponse(Boolean s) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                messageHandler.removeMessages(MSG_SHORT_RECORD);
                viewModel.recordingState.postValue(false);
                recording = false;
                updateRecordUi();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
            }
        }).sendFlag();
    }

    private void requestSnapshotPermission() {
        // Same guards as toggleRecord; takeSnapshot then runs through the activity's write-storage
        // permission request.
        if (handleBack()) {
            return;
        }
        if (getP2PActivity() == null) {
            return;
        }
        getP2PActivity().requestPermissions(this::takeSnapshot, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void setButtonBackground() {
        // Rebuilds the container's rounded white background each time the screen resumes.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DensityUtils.dp2px(8));
        bgDrawable.setColor(ContextCompat.getColor(requireContext(), com.mibetro.midrive.base.R.color.white));
        if (containerView != null) {
            containerView.setBackground(bgDrawable);
        }
    }

    private void updateMicIcon() {
        // Leaves the icon unchanged while isActivityReady is true or the menu has no mute value.
        // values[0] shows the voice icon; any other value shows the closed one.
        if (micButton != null) {
            if (isActivityReady()) {
                return;
            }
            if (menu != null && menu.getAudioin_mute() != null) {
                String[] values = requireContext().getResources().getStringArray(R.array.hisi_mic_values);
                micButton.setImageResource(menu.getAudioin_mute().equals(values[0])
                        ? R.drawable.dc_ic_main_voice : R.drawable.dc_ic_main_voice_close);
            }
        }
    }

    /**
     * Times the signal-check download. A completion after more than 1000 ms reports a weak phone
     * signal and 1000 ms or less a weak dash cam signal, each hidden after 3 seconds. An error
     * reports a weak phone signal and keeps it shown.
     */
    private class WeakSignalDownloadListener implements DownloadListener {
        private long downloadStartTime = System.currentTimeMillis();
        /**
         * Set only once progress is reported and cleared on complete, cancel or error, so
         * downloadConfigFile skips new checks while bytes are arriving.
         */
        private boolean downloading = false;

        public boolean isDownloading() {
            return downloading;
        }

        public void startDownload() {
            // Deletes every file in tempDir before a new run; a missing directory is skipped.
            clearTempFiles();
            downloadStartTime = System.currentTimeMillis();
        }

        private void clearTempFiles() {
            if (tempDir.exists()) {
                File[] tempFiles = tempDir.listFiles();
                if (tempFiles != null) {
                    for (File file : tempFiles) {
                        file.delete();
                    }
                }
            }
        }

        @Override
        public void onDownloadStarted() {

        }

        @Override
        public void onDownloadWaiting() {

        }

        @Override
        public void onDownloadCanceled() {
            downloading = false;
        }

        @Override
        public void onProgress(long total, long current) {
            downloading = true;
        }

        @Override
        public void onDownloadPaused() {

        }

        @Override
        public void onComplete(File result) {
            downloading = false;
            // Time since startDownload. Example: 1500 ms selects the phone message, 800 ms the
            // dash cam message.
            long usedTime = System.currentTimeMillis() - downloadStartTime;
            if (getP2PActivity() == null) {
                return;
            }
            String message;
            if (usedTime > 1000) {
                message = P2PMonitorFragment.this.getString(R.string.dc_weak_mobile_phone_signal);
            } else {
                message = P2PMonitorFragment.this.getString(R.string.dc_weak_dashcam_signal);
            }
            showSignalText(message, false);
        }

        @Override
        public void onError() {
            downloading = false;
            if (getP2PActivity() == null) {
                return;
            }
            String message = P2PMonitorFragment.this.getString(R.string.dc_weak_mobile_phone_signal);
            showSignalText(message, true);
        }
    }

}
