/*
 * Runs a remote live-view screen for a dashcam reached over a cellular link: it inflates the
 * recording controls, turns photo and short-recording taps into device requests, and keeps
 * recording state in both a local flag and the view model. A handler on the main looper orders the
 * timed work. After a short recording starts, it polls the device every 3 seconds until the device
 * reports completion, returns one of three ending failure codes, or is told to stop; it also hides
 * the signal tip after 3 seconds. Each player status change starts a small test download, and how
 * long it takes picks a weak-signal message. Photo and stop-record are allowed only when the menu
 * loaded from the device sets their flags, and subclasses apply the rest of that menu.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardTripleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetNoArgFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetWakeupVideoState;
import com.mibetro.dashcam.interactor.hisicardvapi.WakeupVideoPathRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.WakeupVideoState;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.disposables.Disposable;

import java.io.File;
import callback.ResponseCallback2;

public abstract class CellularRemoteMonitorFragment extends P2PMonitorFragmentBase implements View.OnClickListener {
    /**
     * What-codes handled by MonitorHandler; MSG_QUERY_PROGRESS carries the recording path as its
     * obj, so every re-post must pass that path on.
     */
    private static final int MSG_QUERY_PROGRESS = 1;
    private static final int MSG_HIDE_SIGNAL_TIP = 5;
    /**
     * Sent with the settings page in openMenuPage; onFragmentResult matches it to take the edited
     * menu back.
     */
    public static final int REQUEST_CODE_MENU = 100;
    private static final String TAG6 = "c2";

    private ProgressDialog loadingDialog;
    private MessageDialog qualityDialog;
    private View videoQualityTip;
    private TextView statusText;
    private ImageView statusIcon;
    private ProgressBar progressBar;
    private TextView signalText;
    private DvrStatusView dvrStatusView;
    private ImageView takePhotoIcon;
    private ImageView recordButtonIcon;
    /**
     * Created on the main looper in createView, before the views and listeners that post to it;
     * every delayed poll and tip hide goes through this one handler.
     */
    private Handler messageHandler;

    protected View shortRecordButton;
    protected TextView recordText;
    protected View takePhotoButton;
    protected View statusPanel;
    /**
     * Local mirror of viewModel.recordingState that toggleRecording reads; each recording callback
     * sets both together.
     */
    private boolean recording;
    /**
     * Set in onMenuLoaded; only the string "1" enables the action, and null before the menu loads
     * leads to the unavailable dialog.
     */
    private String supportTakePhoto4G;
    private String supportStopRecord4G;

    /**
     * Subscription of the latest snapshot request, handed over by SnapshotObserver.onSubscribe and
     * disposed in onDestroyView.
     */
    private Disposable disposable;

    /**
     * The "temp" folder under the app files dir that receives test downloads; it is emptied before
     * each new one.
     */
    private File tempDir;
    protected HisiMenu menu;

    private DownloadTask tempDownloader;
    private TempDownloadListener downloadListener;

    protected View rootView;
    protected CustomRtspMediaController mediaController;

    /**
     * Times one test download: onComplete compares the elapsed time with 1000 ms to pick a signal
     * message, and the downloading flag stops a second download from starting while one is still
     * reporting progress.
     */
    private class TempDownloadListener implements DownloadListener {
        /**
         * Reset by resetDownload just before each download, so the elapsed time covers only that
         * download.
         */
        private long startTime = System.currentTimeMillis();
        /**
         * Only onProgress sets this true, so a download that has not yet reported progress does
         * not count as active.
         */
        private boolean downloading = false;

        /**
         * 清除临时文件
         */
        private void clearTempFiles() {
            // The folder does not exist until a download has created it, so there is nothing to
            // clear then.
            if (!tempDir.exists()) {
                return;
            }

            // listFiles returns null when the folder can't be listed; only its direct entries are
            // deleted.
            File[] files = tempDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        @Override
        public void onReset() {
            this.downloading = false;
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onResumed() {

        }

        @Override
        public void onCancelled() {

        }

        /**
         * 下载程序是否正在下载
         */
        public boolean isDownloadActive() {
            return this.downloading;
        }

        /**
         * 准备开始新的下载, 清除下载过程的临时文件
         */
        public void resetDownload() {
            this.clearTempFiles();

            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void onComplete(File file) {
            this.downloading = false;

            // A download taking 1500 ms picks the weak phone-signal text; one taking 800 ms picks
            // the weak dashcam-signal text.
            long duration = System.currentTimeMillis() - this.startTime;
            // The callback can arrive after the fragment has lost its activity, and getString
            // needs an attached fragment.
            if (getP2PActivity() == null) {
                return;
            }

            String msg = duration > 1000 ? getString(R.string.dc_weak_mobile_phone_signal) : getString(R.string.dc_weak_dashcam_signal);
            // With decay false the tip hides itself after 3 seconds.
            displaySignalText(msg, false);
        }

        @Override
        public void onError() {
            this.downloading = false;

            if (getP2PActivity() == null) {
                return;
            }

            // With decay true no hide is scheduled, so this text stays until
            // setLoadingVisible(false) or a later message that does schedule a hide.
            displaySignalText(getString(R.string.dc_weak_mobile_phone_signal), true);
        }

        @Override
        public void onProgress(long soFarBytes, long totalBytes) {
            this.downloading = true;
        }

    }

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            takePhoto();
        }
    };

    /**
     * When handleBack returns true it has taken the tap. Otherwise the snapshot runs only after
     * the storage write permission is granted.
     */
    private void takePhoto() {
        if (handleBack()) {
            return;
        }
        // Only the menu value "1" allows a photo.
        if (!TextUtils.isEmpty(supportTakePhoto4G) && "1".equals(supportTakePhoto4G)) {
            if (getP2PActivity() == null) {
                return;
            }
            getP2PActivity().requestPermissions(() -> requestSnapshot(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            showUnavailableDialog();
        }
    }

    private final View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleRecording();
        }
    };


    private void onRecordingReset() {

    }

    private void showPictureQualityDialog() {
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
        }

        qualityDialog = new MessageDialog(getContext());
        qualityDialog.setTitle(R.string.dc_picture_quality_description);
        qualityDialog.setMessage(getString(R.string.dc_picture_remote_quality_description_detail));
        qualityDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::dismissPictureQualityDialog);
        qualityDialog.show();
    }

    /**
     * Sends sensor "1" when the current state reports the front camera and "0" otherwise. The
     * local state and icons change only after the device accepts setwifistream.cgi, and a failure
     * leaves them as they were.
     */
    private void switchStreamSensor() {
        if (dvrStatusView != null && dvrStatusView.getDvrStatus() != null) {
            DvrState dvrState = dvrStatusView.getDvrStatus();
            String sensor;
            if (dvrState.isFrontCamera()) {
                sensor = "1";
            } else {
                sensor = "0";
            }
            new HisiCardTripleRequest(_mActivity, new ResponseCallback2<Boolean>() {
                @Override
                public void onFailure(int responseCode, String msg) {
                }

                @Override
                public void onResponse(Boolean result) {
                    dvrState.setSensor(sensor);
                    dvrStatusView.refreshIcons(dvrState);
                }
            }).sendCommand("setwifistream.cgi", "sensor", sensor);
        }
    }

    /**
     * Needs the activity attached; the downloader writes into tempDir and names files with
     * FileNameGenerator.
     */
    private void initTempDownloader() {
        tempDir = new File(getP2PActivity().getFilesDir(), "temp");
        tempDownloader = new DownloadTask.DownloadManagerBuilder(getP2PActivity()).setDownloadDir(tempDir).setFileNameGenerator(new FileNameGenerator()).build();
    }

    private void initViews(View rootView) {
        // Exactly one recording-controls stub is inflated, and this happens before the lookups
        // below, so that views from the stub can be found.
        int modelGroup = DashCamUtils.getModelGroup(getP2PActivity().getPluginName());
        // 云台机型
        if (modelGroup == 4) {
            ViewStub vsP2PRemoteRecording = rootView.findViewById(R.id.vs_p2p_ptz_remote_recording);
            vsP2PRemoteRecording.inflate();
        } else {
            ViewStub vsP2PRemoteRecording = rootView.findViewById(R.id.vs_p2p_remote_recording);
            vsP2PRemoteRecording.inflate();
        }

        statusPanel = rootView.findViewById(R.id.status_panel);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusText = rootView.findViewById(R.id.status_tx);
        videoQualityTip = rootView.findViewById(R.id.video_quality_tip);
        videoQualityTip.setVisibility(View.VISIBLE);

        shortRecordButton = rootView.findViewById(R.id.short_record);
        recordText = rootView.findViewById(R.id.tvRecord);
        dvrStatusView = rootView.findViewById(R.id.dvr_state);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        takePhotoButton = rootView.findViewById(R.id.rlTakePhoto);
        // Hides the status icons when the device says its live-video status bar should not show.
        if (!getP2PActivity().getDashCam().setLiveVideoStatusbarVisibility()) {
            dvrStatusView.hideIcons();
        }
        // Full-screen controls: these photo and record icons are built in code and handed to the
        // media controller, and they share the listeners of the on-screen buttons.
        takePhotoIcon = new ImageView(requireContext());
        takePhotoIcon.setImageResource(R.drawable.dc_ic_main_full_photo);
        recordButtonIcon = new ImageView(requireContext());
        recordButtonIcon.setImageResource(R.drawable.dc_ic_main_full_recode);
        recordButtonIcon.setOnClickListener(recordClickListener);
        mediaController = new CustomRtspMediaController(getP2PActivity());
        takePhotoIcon.setOnClickListener(photoClickListener);
        mediaController.setViewTools(takePhotoIcon, recordButtonIcon);

        videoQualityTip.setOnClickListener(this::showQualityTipDialog);
        shortRecordButton.setOnClickListener(recordClickListener);
        takePhotoButton.setOnClickListener(photoClickListener);
        bindClickListener(shortRecordButton);
        bindClickListener(takePhotoButton);

        // The media controller must be built before it is attached to the base-class player.
        player.setMediaController(mediaController);
        signalText = rootView.findViewById(R.id.text_signal);
    }

    private void dismissQualityDialog(View v) {
        qualityDialog.dismiss();
    }

    private void showQualityTipDialog(View view) {
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
        }

        qualityDialog = new MessageDialog(getContext());
        qualityDialog.setTitle(R.string.dc_picture_quality_description);
        qualityDialog.setMessage(getString(R.string.dc_picture_remote_quality_description_detail));
        qualityDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), this::dismissQualityDialog);
        qualityDialog.show();
    }

    private void onConfirmStopRecord(View v) {
        this.stopRecording();
    }

    private void onConfirmStopRecordFromStatus(View v) {
        this.stopRecording();
    }

    private void requestSnapshot() throws Exception {
        getSnapshotPair().compose(RxSchedulers.ioMainTransformer()).subscribe(new SnapshotObserver(this));
    }

    void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    private void dismissPictureQualityDialog(View v) {
        qualityDialog.dismiss();
    }

    /**
     * While loading, the status view is full width and small. Otherwise it wraps its content and
     * is pinned to the end edge; removeRule is needed because the rule stays in the reused params.
     */
    private void updateStatusLayout(boolean loading) {
        if (dvrStatusView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dvrStatusView.getLayoutParams();

            if (loading) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            dvrStatusView.setSmallSize(loading);
        }
    }

    /**
     * 开始&停止录像
     */
    private void toggleRecording() {
        // Drops repeated taps that arrive too quickly, and lets handleBack take the tap first.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (handleBack()) {
            return;
        }
        // Stopping needs both the "1" flag and a confirmation; when not recording, a tap starts a
        // new short recording.
        if (recording) {
            if ("1".equals(supportStopRecord4G)) {
                MessageDialog messageDialog = new MessageDialog(_mActivity);
                messageDialog.setMessage(getString(R.string.dc_remote_stop_recording));
                messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onConfirmStopRecord);
                messageDialog.show();
            } else {
                showUnavailableDialog();
            }
        } else {
            startShortRecord();
        }
    }

    /**
     * 开始&停止录像
     */
    private void toggleRecordingByState() {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (handleBack()) {
            return;
        }
        if (viewModel.recordingState.getValue() != null && viewModel.recordingState.getValue()) {
            if ("1".equals(supportStopRecord4G)) {
                MessageDialog messageDialog = new MessageDialog(_mActivity);
                messageDialog.setMessage(getString(R.string.dc_remote_stop_recording));
                messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onConfirmStopRecordFromStatus);
                messageDialog.show();
            } else {
                showUnavailableDialog();
            }
        } else {
            startShortRecord();
        }
    }


    /**
     * Asks the device for a wakeup video path. A non-empty path means recording started, and it is
     * then passed to queryRecordProgress every 3 s through the handler; an empty path or a failure
     * resets both recording flags.
     */
    private void startShortRecord() {
        WakeupVideoPathRequest request = new WakeupVideoPathRequest(getActivity(), new ResponseCallback2<String>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                // The reply can land after the view is destroyed, when touching the views or the
                // snackbar would be wrong.
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                viewModel.recordingState.postValue(false);
                recording = false;
                onRecordingReset();
                AppLogger.debugTag(TAG6, "===> ApiSetWakeupVideo false 1");
                // -6689 gets the not-ready snackbar; every other code gets the generic failure
                // toast.
                if (responseCode == -6689) {
                    showSnack(R.string.dc_remote_short_record_not_ready);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                }
            }

            @Override
            public void onResponse(String path) {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                if (!TextUtils.isEmpty(path)) {
                    ToastManager.makeLoadingToast(getContext(), getString(R.string.dc_remote_short_record_success)).show();
                    viewModel.recordingState.postValue(true);
                    recording = true;
                    AppLogger.debugTag(TAG6, "===> ApiSetWakeupVideo true");
                    // 延迟发送检测录制状态的消息
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_QUERY_PROGRESS, path), 3000);
                } else {
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                    viewModel.recordingState.postValue(false);
                    recording = false;
                    AppLogger.debugTag(TAG6, "===> ApiSetWakeupVideo false 0");
                }
                onRecordingReset();

            }
        });
        request.requestWakeupVideoPath();
    }

    /**
     * Each call sends one state query. The next query is scheduled 3 s later unless the device
     * reports completion (rec_state "0"), one of three failure codes comes back, or the view is
     * not resumed when a failure arrives. The progress bar is shown and reset to 0 on the first
     * poll.
     */
    private void queryRecordProgress(String response) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        SetWakeupVideoState s = new SetWakeupVideoState(getActivity(), new ResponseCallback2<WakeupVideoState>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                // A failure that arrives while the view is not resumed is dropped without a
                // re-post, so polling ends here.
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                AppLogger.debugTag(TAG6, "===> ApiGetWakeupVideo onErrorResponse false" + responseCode);
                // These three codes end the recording and reset the state; any other failure
                // retries after 3 s.
                if (responseCode == -6689 || responseCode == -6690 || responseCode == -6691) {
                    viewModel.recordingState.postValue(false);
                    recording = false;
                    onRecordingReset();
                    progressBar.setVisibility(View.GONE);
                    ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
                } else {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_QUERY_PROGRESS, response), 3000);
                }

            }

            @Override
            public void onResponse(WakeupVideoState wakeupVideoState) {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                } else if (wakeupVideoState != null) {
                    if ("0".equals(wakeupVideoState.getRec_state())) {
                        progressBar.setVisibility(View.GONE);
                        getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
                        viewModel.recordingState.postValue(false);
                        recording = false;
                        onRecordingReset();
                        AppLogger.debugTag(TAG6, "===> ApiGetWakeupVideo 0 false");
                        return;
                    } else if ("1".equals(wakeupVideoState.getRec_state())) {
                        // A time_progress of "12" sets the bar to 12; text that isn't a number
                        // leaves time at 0, and 0 or less does not move the bar.
                        int time = 0;
                        try {
                            time = Integer.parseInt(wakeupVideoState.getTime_progress());
                        } catch (Exception e) {
                        }
                        if (time > 0) {
                            progressBar.setProgress(time);
                        }
                    }
                }
                // Reached for rec_state "1", for any other value, and for a null state, so polling
                // goes on.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_QUERY_PROGRESS, response), 3000);
            }
        });
        s.send(response);
    }

    /**
     * In landscape no tip is shown. With decay false, any pending hide is replaced by a new 3 s
     * timer, so the latest message stays for the full 3 s.
     */
    private void displaySignalText(String msg, boolean decay) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        this.signalText.setText(msg);
        this.signalText.setVisibility(View.VISIBLE);

        if (!decay) {
            if (messageHandler.hasMessages(MSG_HIDE_SIGNAL_TIP)) {
                messageHandler.removeMessages(MSG_HIDE_SIGNAL_TIP);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_SIGNAL_TIP, 3000);
        }
    }

    /**
     * On success it removes the pending polls, so the loop cannot report on a recording that has
     * ended, and it clears the state and the progress bar. A failure only hides the spinner and
     * leaves the recording state as it was.
     */
    private void stopRecording() {
        showCircleProgress();
        SetNoArgFlagRequest flagRequest = new SetNoArgFlagRequest(_mActivity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int responseCode, String msg) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                AppLogger.debugTag(TAG6, "停止录像失败");
                ToastManager.makeErrorToast(getP2PActivity(), getString(R.string.dc_remote_media_action_fail)).show();
            }

            @Override
            public void onResponse(Boolean response) {
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                // 停止检测录制状态的消息
                messageHandler.removeMessages(MSG_QUERY_PROGRESS);
                viewModel.recordingState.postValue(false);
                recording = false;
                onRecordingReset();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                AppLogger.debugTag(TAG6, "===> 停止录制成功");
                getP2PActivity().showToast(R.string.dc_remote_short_record_complete);
            }
        });
        flagRequest.sendFlag();
    }

    /**
     * Runs on the main looper and drops every message once the fragment is no longer valid.
     */
    class MonitorHandler extends Handler {

        public MonitorHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isInValid()) {
                return;
            }

            switch (msg.what) {
                case MSG_QUERY_PROGRESS:
                    // While the view is not resumed, the poll is put off for 3 s instead of run,
                    // and the path is kept in obj so polling picks up again later.
                    if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        AppLogger.debugTag(TAG6, "===> handleMessage");
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_QUERY_PROGRESS, msg.obj), 3000);
                        return;
                    }
                    queryRecordProgress((String) msg.obj);
                    break;
                case MSG_HIDE_SIGNAL_TIP:
                    signalText.setVisibility(View.GONE);
                    break;
                default:
            }
        }
    }

    /**
     * applyMenu runs before the two 4G flags are refreshed from the new menu.
     */
    @Override
    protected void onMenuLoaded(HisiMenu menu) {
        this.menu = menu;
        applyMenu(menu);

        this.supportTakePhoto4G = menu.getSupport_take_photo_4g();
        this.supportStopRecord4G = menu.getSupportStopRecord4G();
    }

    public abstract void applyMenu(HisiMenu menu);

    /**
     * Reads the view model rather than the local flag; null counts as not recording.
     */
    public boolean isRecording() {
        return viewModel.recordingState.getValue() != null && viewModel.recordingState.getValue();
    }

    /**
     * The handler is created first because the player status listener posts to it, and the temp
     * downloader must exist before any status change can start a download.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_p2p_monitor, container);
        messageHandler = new MonitorHandler(Looper.getMainLooper());
        initTempDownloader();
        initViews(rootView);
        // Each player status change posts a runnable to the main thread. It asks for storage
        // permission and then starts a test download, unless one is already in progress.
        player.setStatusListener(currentPlayTry -> messageHandler.post(new Runnable() {

            // 下载测试文件, 根据耗时提示信号情况
            private void prepareDownload() throws Exception {
                // The listener is created lazily once and then reused, so its downloading flag
                // carries over between status changes.
                if (downloadListener == null) {
                    downloadListener = new TempDownloadListener();
                }

                if (downloadListener.isDownloadActive()) {
                    return;
                }

                downloadListener.resetDownload();
                tempDownloader.download(RouterUtils.getService(IConfigProvide.class).getAppKey(), null, downloadListener, false);
            }

            private void requestStoragePermission() {
                if (getP2PActivity() == null) {
                    return;
                }

                getP2PActivity().requestPermissions(() -> prepareDownload(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void run() {
                requestStoragePermission();
            }
        }));
    }

    protected void openMenuPage() {
        if (handleBack()) {
            return;
        }
        // The menu is sent as JSON; the edited copy comes back through onFragmentResult under
        // REQUEST_CODE_MENU.
        extraTransaction().startForResult(P2PSettingFragment.newInstance(JsonUtils.toJson(menu)), REQUEST_CODE_MENU);
    }

    @Override
    public void onClick(final View v) {
    }

    /**
     * Does nothing when no dialog exists, and clears the reference so the next showLoadingDialog
     * starts fresh.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void hideStatusPanel() {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels an unfinished snapshot so its observer no longer calls into this fragment after
        // the view is gone.
        if (this.disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MENU:
                // Only resultCode 1 with a non-empty "menu" JSON replaces the menu. The 4G flags
                // stay as set by onMenuLoaded, and applyMenu is not run again here.
                if (resultCode == 1) {
                    if (data == null) {
                        return;
                    }
                    String str = data.getString("menu");
                    if (!TextUtils.isEmpty(str)) {
                        menu = JsonUtils.fromString(str, HisiMenu.class);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The status view is bound again by onSnapshotSuccess or onStreamStartFallback.
        dvrStatusView.unbindDevice();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
        }
        dvrStatusView.reset();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Hiding the loading state also hides the signal tip and cancels its pending hide.
        super.setLoadingVisible(visible);
        updateStatusLayout(visible);
        if (!visible) {
            signalText.setVisibility(View.GONE);
            messageHandler.removeMessages(MSG_HIDE_SIGNAL_TIP);
        }
    }

    @Override
    public void onSnapshotSuccess() {
        // The stream is up: the spinner panel goes away, the controls are enabled, and the status
        // view is bound to the device.
        hideStatusPanel();
        setControlsEnabled(true);
        dvrStatusView.bindDevice(getP2PActivity().getPluginName());
    }

    @Override
    protected void onStreamStartFallback() {
        dvrStatusView.bindDevice(getP2PActivity().getPluginName());
    }

    public void setControlsEnabled(boolean enabled) {
        // Whenever isActivityReady returns true, the controls end up disabled whatever was passed
        // in.
        if (isActivityReady()) {
            enabled = false;
        }
        if (shortRecordButton != null) {
            shortRecordButton.setEnabled(enabled);
        }
        if (takePhotoButton != null) {
            takePhotoButton.setEnabled(enabled);
        }
        getP2PActivity().setMoreEnabled(enabled);
    }

    @Override
    public void showRetryAction(View.OnClickListener retryListener) {
        // Turns the status panel into a retry button: a still refresh icon whose tap calls
        // retryListener. The controls are disabled and the status view is unbound.
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(retryListener);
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
        // If an animation is already set, the spinner is left running and the method returns
        // early, which also skips unbindDevice.
        Animation operatingAnim = statusIcon.getAnimation();
        if (null != operatingAnim) {
            return;
        }
        // Turns once a second around the icon center and repeats until clearAnimation in
        // hideStatusPanel or showRetryAction.
        Animation rotateAnim = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(rotateAnim);
        dvrStatusView.unbindDevice();
    }

    public void showLoadingDialog(String msg) {
        // Any open dialog is replaced. Back cannot cancel the new one, so it closes only through
        // dismissLoadingDialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new ProgressDialog(getP2PActivity());
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
}
