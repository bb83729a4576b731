/*
 * Lets the user turn a pan-tilt camera over a live preview and store the result as the setting
 * chosen by angleType. Both PTZControlView instances send direction "0" to normalControlListener
 * and direction "1" to fullScreenControlListener. A press asks requestAngle for mode "2" and
 * places the slider by progress, a release asks for mode "1" and starts a one-second slide timer,
 * and a long press asks for mode "0" and animates the slider; each result re-enables the buttons.
 * serverAngle holds the latest device reading and enterAngle the saved baseline, so
 * hasAngleChanged decides whether back needs confirmation and saveAngle moves the baseline
 * forward. In guide mode the page also follows DVR status and live-connection events to switch
 * cameras and reload the preview.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.CamAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.helper.VideoCodecTipHelper;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.CustomRtspMediaController;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

import callback.ResponseCallback;

/**
 * ptz开机位置：angleType = 0
 * ptz停止位置：angleType = 1
 */
public class AdjustDefaultPositionFragment extends BaseFragment implements VideoPlayerCallback {
    private String guideTitle;

    private final static String TAG = "AdjustDefaultPositionFragment";
    /**
     * Static, so the one-second throttle in onDvrStatus is shared by every instance of this
     * fragment and is not reset when a new page opens.
     */
    private static long lastRefreshTime;
    /**
     * Stays -1 when no arguments were given; in that case onVisible sets no title and saveAngle
     * sends -1 as the setting type.
     */
    private int angleType = -1;  //当前配置的选项。0=开机位置，1=停止位置
    /**
     * The inverse of the flag passed to setLoadingVisible, so it is true while the full-screen
     * layout is active. onControlVisibilityChanged and the slider hide callback read it to decide
     * whether ptzControlFullScreen may show.
     */
    private boolean fullScreen = false;

    private ConstraintLayout rotateCameraLayout;
    private Group normalGroup, fullscreenGroup, groupNormalConfig, groupCameraConfig;
    /**
     * Latest angle the device reported after a move request. It stays null until the first
     * successful requestAngle, and hasAngleChanged treats null as no change.
     */
    private Float serverAngle;
    private TextView changeButton;
    private PTZControlView ptzControlNormal, ptzControlFullScreen;
    private PTZSlidingView slidingView;
    private ProgressDialog progressDialog;
    private TextView middleDescText, tvWarning, tvWarning2, middleDesc2Text, middleDesc3Text;
    private ImageView rotateCameraIv, toggleCameraIv;
    private AbstractPreviewPlayer previewPlayer;
    /**
     * Angle read when the page loaded or when a save last succeeded; it is the baseline compared
     * against serverAngle.
     */
    private float enterAngle;
    /**
     * Working angle for the slide timer, seeded from serverAngle and moved 25 per tick.
     */
    private float slideAngle;
    /**
     * Subscription of the running slide timer. Every press disposes it first, so ticks from an
     * earlier move cannot keep moving the slider.
     */
    private Disposable angleDisposable;
    private View leftMaskView, rightMaskView;
    private AdjustPositionModel model;
    private boolean guideMode;
    private Runnable dismissCallback;
    private FlowContainerDialog flowDialog;
    private VideoCodecTipHelper codecTipHelper;
    private String deviceModel;
    private boolean tipShown;
    private int screenWidth;
    private BaseActivity activity;
    private MessageDialog adasDialog;
    private VideoPreviewContainer previewContainer;
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * Starts empty, so the first DVR status only records the rear-camera value and never triggers
     * a reload.
     */
    private String lastBackcam = "";
    /**
     * "0" while the front camera feeds the preview and "1" otherwise; updateCameraToggle shows the
     * rotate controls only for "0".
     */
    private String cameraIndex = "0";
    private boolean backCamEnabled;
    private VideoPlayStatus playStatus;
    /**
     * Filled in initViews from the host activity; onDvrStatus skips the rear-camera toast while it
     * is null.
     */
    private String pluginName = null;

    private void onExitConfirmed(View v) {
        exitPage();
    }

    private void showPreviewContainer() {
        previewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the player's controller, points the player at the live preview URL and loads it; the
     * codec tip check runs after each load.
     */
    private void loadPreviewStream() {
        previewPlayer.showController(false);
        previewPlayer.setMediaUrl(AppConstants.getLivePreviewUrl());
        previewPlayer.load();
        showCodecDialog();
    }

    /**
     * Sets the visibility of the full-screen PTZ buttons from a bus event carrying a hide flag and
     * a requested visibility. In full screen with the slider showing, the buttons stay visible
     * whatever the event says. Otherwise a true first value hides them and a false one applies the
     * second value, so (false, View.INVISIBLE) gives INVISIBLE.
     */
    private void onControlVisibilityChanged(Pair<Boolean, Integer> pair) {
        AppLogger.errorTag("888", "onViewCreated: " + pair.first + "   " + pair.second);
        int visibility = fullScreen && slidingView.getVisibility() == View.VISIBLE ? View.VISIBLE
                : pair.first ? View.GONE : pair.second;
        ptzControlFullScreen.setVisibility(visibility);
    }

    /**
     * Runs dismissCallback once the ADAS tip dialog closes, so the caller goes on only after the
     * user acknowledges the tip.
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    /**
     * The model travels in the arguments bundle under "key_param1" and is read back in onCreate;
     * the dismiss callback is kept on an instance field instead.
     */
    public static AdjustDefaultPositionFragment newInstance(AdjustPositionModel model, Runnable dismissCallback) {
        Bundle args = new Bundle();
        AdjustDefaultPositionFragment fragment = new AdjustDefaultPositionFragment();
        args.putParcelable("key_param1", model);
        fragment.setArguments(args);
        fragment.setDismissCallback(dismissCallback);
        return fragment;
    }

    /**
     * Moves the slider in steps of 25 once per second, starting from serverAngle, which
     * requestAngle sets just before calling here. With gsensor_status 2, cmd "0" subtracts and any
     * other cmd adds; with status 1 the signs flip; any other status leaves the angle unchanged on
     * each tick. Example: serverAngle 100, status 2 and cmd "0" give 75, 50, 25, 0, and the fourth
     * tick stops the timer.
     */
    @SuppressLint("CheckResult")
    private void startSlideTimer(final String cmd, final int gsensor_status, final float angleMax, Consumer<Boolean> booleanConsumer) {
        slideAngle = serverAngle;
        // Ends any earlier timer, so only one sequence updates slideAngle at a time.
        if (angleDisposable != null && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }
        // The first tick arrives one second after subscribing. The stream never completes on its
        // own and ends only through the dispose calls in onNext or a later press.
        Observable.interval(1L, TimeUnit.SECONDS)
                .map(new Function<Long, Float>() {
                    @Override
                    public Float apply(@NonNull Long aLong) throws Exception {
                        if (gsensor_status == 2) {
                            slideAngle = cmd.equals("0") ? slideAngle - 25f : slideAngle + 25f;
                        } else {
                            if (gsensor_status == 1) {
                                slideAngle = cmd.equals("0") ? slideAngle + 25f : slideAngle - 25f;
                            }
                        }
                        return slideAngle;
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        angleDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Float attr) {
                        // Reaching either limit clamps the value, stops the timer and reports
                        // false. Inside the range it reports true on every tick. Example: with
                        // angleMax 180, a value of 205 is stored as 180.
                        if (attr <= 0) {
                            attr = 0f;
                            angleDisposable.dispose();
                            booleanConsumer.accept(false);
                        } else if (attr >= angleMax) {
                            attr = angleMax;
                            angleDisposable.dispose();
                            booleanConsumer.accept(false);
                        } else {
                            booleanConsumer.accept(true);
                        }
                        slideAngle = attr;
                        // gsensor_status 1 is passed as the slider's orientation flag, which
                        // matches the sign flip applied in map.
                        slidingView.updateOffsetWithAnimation(slideAngle, angleMax, gsensor_status == 1);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets the slider's normal, non-full-screen constraints once at setup; setLoadingVisible(true)
     * applies the same values. endToEnd 0 is ConstraintLayout's parent id, so the slider is bound
     * to the parent on both sides.
     */
    private void adjustSlidingLayout() {
        ConstraintLayout.LayoutParams slidingParams = (ConstraintLayout.LayoutParams) slidingView.getLayoutParams();
        screenWidth = DashCamUtils.getRealScreenWidth(activity);
        slidingParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        slidingParams.endToEnd = 0;
        slidingParams.bottomMargin = DashCamUtils.dpToPx(13);

        slidingView.setLayoutParams(slidingParams);
    }

    /**
     * Stores the angle through PTZHelper.sendBoolSetting, keyed by angleType. It sends
     * serverAngle, or enterAngle when no move has been read yet, as the float's string form, so
     * 90.5 is sent as "90.5". onChangeClick disables the button before this runs, and the success
     * path (when it gets past the isInValid check) and the error path both enable it again.
     */
    private void saveAngle() {
        // In the ADAS flow a blocking progress dialog covers the save. Outside it nothing is
        // shown, and hideCircleProgress in the callbacks does nothing when no dialog is held.
        if (model.isShowAdasDialog()) {
            showAdasCalibrating();
        }
        PTZHelper.sendBoolSetting(angleType, (serverAngle == null ? enterAngle : serverAngle) + "", new PTZHelper.PTZResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean bn) {
                // Returns early when isInValid reports true, so none of the UI steps below run,
                // including re-enabling the button.
                if (isInValid()) {
                    return;
                }
                hideCircleProgress();
                // Moving the baseline to the saved angle makes hasAngleChanged false, so a later
                // back press leaves without the unsaved-changes dialog.
                enterAngle = serverAngle == null ? enterAngle : serverAngle;
                activity.showSnackById(R.string.dc_save_success);
                // In the ADAS flow dismissCallback waits until the tip dialog is dismissed (see
                // onDialogDismiss); otherwise it runs right away.
                if (model.isShowAdasDialog()) {
                    showAdasAngleTip();
                    changeButton.setEnabled(true);
                    return;
                }

                if (dismissCallback != null) {
                    dismissCallback.run();
                }
                changeButton.setEnabled(true);
            }

            @Override
            public void onError(String msg) {
                hideCircleProgress();
                changeButton.setEnabled(true);
                activity.showSnackById(R.string.dc_save_error);
            }
        });
    }

    private void setDismissCallback(Runnable callback) {
        dismissCallback = callback;
    }

    private void showMaskViews() {
        leftMaskView.setVisibility(View.VISIBLE);
        rightMaskView.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the toggle while a switch is in flight. It shows the connecting text for the camera
     * being switched to, which is the opposite of cameraIndex.
     */
    private void showConnectingStatus() {
        updateCameraToggle(false);
        previewContainer.showStatusText(DashCamUtils.getConnectingText(activity, getOppositeCameraIndex()));
    }

    /**
     * Touching outside does not close this dialog. Its single button closes it, and the dismiss
     * listener then runs dismissCallback.
     */
    private void showAdasAngleTip() {
        adasDialog = new MessageDialog(activity);
        adasDialog.setMessage(activity.getString(R.string.dc_adas_angle_tip));
        adasDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), null);
        adasDialog.setCanceledOnTouchOutside(false);
        adasDialog.setOnDismissListener(this::onDialogDismiss);
        adasDialog.show();
    }

    private final View.OnClickListener toggleCameraListener = this::onToggleCameraClick;

    /**
     * The toggle gets a click listener only when enabled, so a disabled toggle also ignores
     * clicks. The rotate controls and the second warning follow cameraIndex rather than the
     * enabled flag: they are shown and selected for "0" and hidden for any other value.
     */
    private void updateCameraToggle(boolean enabled) {
        toggleCameraIv.setEnabled(enabled);
        toggleCameraIv.setOnClickListener(enabled ?
                toggleCameraListener : null);

        if ("0".equals(cameraIndex)) {
            rotateCameraIv.setEnabled(true);
            rotateCameraIv.setSelected(true);
            tvWarning2.setVisibility(View.VISIBLE);
        } else {
            rotateCameraIv.setEnabled(false);
            rotateCameraIv.setSelected(false);
            tvWarning2.setVisibility(View.GONE);
        }

        rotateCameraLayout.setVisibility("0".equals(cameraIndex) ? View.VISIBLE : View.GONE);
    }

    @Override
    public String translate(String s) {
        return null;
    }

    /**
     * Asks the device to move in direction "0" or "1" using mode, then routes the reported angle.
     * Mode "0" animates the slider and sets all flags back on, mode "2" places the slider by
     * progress, and any other mode starts the slide timer, which calls booleanConsumer on every
     * tick. For modes "0" and "2" the consumer gets the PTZHelper.isInRange result once.
     */
    private void requestAngle(final String direction, final String mode, Consumer<Boolean> booleanConsumer) {
        PTZHelper.fetchCameraAngle(direction, mode, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                // Results that arrive after the page has left the RESUMED state are ignored, so a
                // backgrounded page gets no slider update and no consumer call.
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                serverAngle = ptzAngle.getCurrent_angle();
                float angleMax = ptzAngle.getAngle_max();
                int gsensor_status = ptzAngle.getGsensor_status();
                AppLogger.errorTag("888", "adjustAngle: serverAngle-->" + serverAngle);
                if ("0".equals(mode)) {
                    PTZHelper.setAllFlags(ptzControlNormal, ptzControlFullScreen, true);
                    slidingView.updateOffsetWithAnimation(serverAngle, angleMax, gsensor_status == 1);
                    booleanConsumer.accept(PTZHelper.isInRange(serverAngle, angleMax));
                } else {
                    if ("2".equals(mode)) {
                        AppLogger.debugTag(TAG, " slideAngle : " + slideAngle + "     serverAngle: " + serverAngle);
                        // Both direction values lead to the same slider call; any other direction
                        // leaves the slider as it is but still reports the range check.
                        if ("0".equals(direction)) {
                            slidingView.updateOffsetByProgress(serverAngle, angleMax, gsensor_status == 1);
                        } else if ("1".equals(direction)) {
                            slidingView.updateOffsetByProgress(serverAngle, angleMax, gsensor_status == 1);
                        }
                        booleanConsumer.accept(PTZHelper.isInRange(serverAngle, angleMax));
                    } else {
                        startSlideTimer(direction, gsensor_status, angleMax, booleanConsumer);
                    }
                }

            }

            @Override
            public void onError(String msg) {
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                // Sets every flag back to true, undoing the setAllFlags(false) that a long press
                // makes before its request, and reports the failure in a snack.
                PTZHelper.setAllFlags(ptzControlNormal, ptzControlFullScreen, true);
                activity.showSnackById(R.string.dc_setting_passport_error);
            }
        });
    }

    /**
     * Runs after a camera switch succeeds or fails. It clears the activity's progress, shows the
     * loading state and re-applies the toggle for the current backCamEnabled value.
     */
    private void restartPreview() {
        activity.hideProgressDialog();
        previewContainer.showLoading();
        updateCameraToggle(backCamEnabled);
    }

    /**
     * Inside DeviceGuideActivity the page is popped from the fragment stack, but only when it is
     * visible and the stack allows a pop; any other host runs the activity's own back handling.
     */
    private void exitPage() {
        if (activity instanceof DeviceGuideActivity) {
            if (getSupportDelegate().isSupportVisible() && getSupportDelegate().canPop()) {
                getSupportDelegate().pop();
            }
        } else {
            activity.onBackPressedSupport();
        }
    }

    /**
     * Shows the codec tip at most once until onInvisible resets tipShown. Nothing is shown before
     * setDeviceModel supplies a model, when the helper returns no dialog, or when the helper
     * reports the tip as already dismissed. The dialog's callback reloads the player through
     * scheduleReload.
     */
    private void showCodecDialog() {
        if (tipShown) {
            return;
        }

        if (deviceModel == null) {
            return;
        }

        flowDialog = codecTipHelper.createCodecTipView(deviceModel, this::scheduleReload);

        if (flowDialog == null || codecTipHelper.isCodecTipDismissed()) {
            return;
        }

        flowDialog.show();
        tipShown = true;
    }

    @Override
    public void onPlayerReady() {

    }

    /**
     * Handles DVR status events in guide mode. An event less than one second after the last
     * handled one, or one that arrives while the page is not resumed, is dropped without updating
     * any state.
     */
    private void onDvrStatus(DvrState state) {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime < REFRESH_INTERVAL_MS || !isResumed()) {
            return;
        }
        lastRefreshTime = now;

        String current = state.getBackcam();
        // Reloads only when the stream is playing and the rear-camera value changed from a known,
        // non-empty one. Example: lastBackcam "0" and current "1" show the toast with true and
        // reload after 100 ms, while lastBackcam "" just records "1".
        if (playStatus == VideoPlayStatus.playSuccess &&
                current != null && lastBackcam != null &&
                !lastBackcam.equals(current) && !lastBackcam.isEmpty()) {
            if (pluginName != null) {
                DashCamUtils.showRearCameraToast(activity, pluginName, !"0".equals(current));
            }
            mSafeHandler.postDelayed(this::reloadPlayer, 100);
        }

        // cameraIndex, backCamEnabled and the toggle are refreshed on every handled event, even
        // when no reload happened.
        cameraIndex = state.isFrontCamera() ? "0" : "1";
        backCamEnabled = "1".equals(current);
        updateCameraToggle(backCamEnabled);
        lastBackcam = current;
    }

    /**
     * Reads the angle the device is at, stores it as enterAngle and places the slider. At or above
     * angle_max, the side that direction "0" enables with true is turned off; at zero or below,
     * the other side is; inside the range nothing is changed. An error only closes the progress
     * dialog.
     */
    private void loadCurrentAngle() {
        showCircleProgress();
        PTZHelper.fetchCurrentAngle(new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                hideCircleProgress();
                enterAngle = ptzAngle.getCurrent_angle();
                AppLogger.errorTag("888", "getAngle: enterAngle--> " + enterAngle);
                float angleMax = ptzAngle.getAngle_max();
                int gsensorStatus = ptzAngle.getGsensor_status();
                if (enterAngle >= angleMax) {
                    PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, false);
                } else if (enterAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, false);
                }
                slidingView.updateOffsetByProgress(enterAngle, angleMax, gsensorStatus == 1);
            }

            @Override
            public void onError(String msg) {
                hideCircleProgress();
            }
        });
    }

    /**
     * Builds the full-screen media controller around ptzControlFullScreen. When the host's device
     * object is a Mai4800HisiDashCam, reached through either DeviceGuideActivity or
     * BaseDeviceActivity, the bottom bar is hidden.
     */
    @NonNull
    private CustomRtspMediaController createController() {
        CustomRtspMediaController controller = new CustomRtspMediaController(_mActivity);
        controller.setPtzControlView(ptzControlFullScreen);
        if (activity instanceof DeviceGuideActivity) {
            DeviceGuideActivity guideActivity = (DeviceGuideActivity) activity;
            if (guideActivity.getDashCam() instanceof Mai4800HisiDashCam) {
                controller.setBottomVisible(false);
            }
        } else if (activity instanceof BaseDeviceActivity) {
            BaseDeviceActivity deviceActivity = (BaseDeviceActivity) activity;
            if (deviceActivity.getDashCam() instanceof Mai4800HisiDashCam) {
                controller.setBottomVisible(false);
            }
        }
        return controller;
    }

    /**
     * Maps "0" to "1" and any other value, including "1", to "0".
     */
    private String getOppositeCameraIndex() {
        return "0".equals(cameraIndex) ? "1" : "0";
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot set to true, so the layout is added straight into container.
        inflater.inflate(R.layout.dc_fragment_default_position, container, true);
    }

    /**
     * Does nothing when no dialog is held. Clearing the field lets showCircleProgress and
     * showAdasCalibrating tell whether a dialog is open.
     */
    @Override
    public void hideCircleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onLoadingStart() {
        if (previewPlayer != null) {
            previewPlayer.onBackPressed();
        }
    }

    /**
     * Outside guide mode the angle is read once here on the first lazy init; guide mode reads it
     * in onVisible instead, each time the page becomes visible.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        if (!guideMode) {
            loadCurrentAngle();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /**
     * In the ADAS flow back always goes to the default handling. Otherwise a changed angle
     * consumes the event: guide mode leaves at once without asking, and other hosts get a dialog
     * whose confirm button calls exitPage, while cancel only closes it.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (model.isShowAdasDialog()) {
            return super.onBackPressedSupport();
        }
        if (hasAngleChanged()) {
            if (guideMode) {
                exitPage();
            } else {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(getString(R.string.dc_changes_do_not_save));
                messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), this::onExitConfirmed);
                messageDialog.show();
            }

            return true;
        } else {
            return super.onBackPressedSupport();
        }

    }

    /**
     * model, angleType and guideMode are read here, before any view exists, because initViews and
     * the later setup steps depend on them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            model = arguments.getParcelable("key_param1");
            angleType = model.getAngleType();
            guideMode = model.isGuideAdjustPosition();
        }
    }

    /**
     * Closing the tip dialog while the page is hidden also clears tipShown, so showCodecDialog may
     * show it again on the next preview load.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (flowDialog != null && flowDialog.isShowing()) {
            flowDialog.dismissAll();
            tipShown = false;
        }
    }

    /**
     * Each resume hides the slider until its hide callback shows it again, and queues the preview
     * load 100 ms later on mSafeHandler. In guide mode the network-error state is shown at once
     * and the container is made visible 300 ms later. DeviceGuideActivity hosts get the home icon
     * and lose the Next button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (slidingView != null && slidingView.getVisibility() == View.VISIBLE) {
            slidingView.setVisibility(View.GONE);
        }

        ((BaseProjectActivity) _mActivity).setTitleBarColors(this.getResources().getColor(R.color.dc_bg_color_f7f7f7));

        if (guideMode) {
            previewContainer.postDelayed(this::showPreviewContainer, 300);
            previewContainer.showNetError();
        }

        if (previewPlayer != null) {
            mSafeHandler.postDelayed(this::loadPreviewStream, 100);
        }

        if (activity instanceof DeviceGuideActivity) {
            activity.setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_home);
            activity.hideNext();
        }
    }

    /**
     * Asks the DVR to switch the sensor to camera using the host's plugin name. Only
     * DeviceGuideActivity and CamAngleCheckActivity supply one; with any other host the method
     * returns without a request. On success the player reloads and cameraIndex moves to the new
     * camera one second later; on failure the player reloads, cameraIndex is kept and an error
     * snack is shown.
     */
    protected void sendCameraSetting(String camera) {
        // This local shadows the pluginName field, so the value set in initViews is not used here.
        String pluginName = null;
        if (_mActivity instanceof DeviceGuideActivity) {
            pluginName = ((DeviceGuideActivity) _mActivity).getPluginName();
        } else if (_mActivity instanceof CamAngleCheckActivity) {
            pluginName = ((CamAngleCheckActivity) _mActivity).getPluginName();
        }

        if (pluginName == null) return;

        DvrStatusManager.getInstance(_mActivity, pluginName).requestSensor(camera, new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(final Boolean aBoolean) {
                previewPlayer.reLoad();
                // cameraIndex changes only after this delay, so the rotate controls keep the old
                // camera's state for one second.
                mSafeHandler.postDelayed(() -> updateCameraIndex(camera), 1000);
            }

            @Override
            public void onFailure(int errNo, String message) {
                // restartPreview re-enables the toggle with the unchanged cameraIndex, so the page
                // returns to the camera it had before the click.
                previewPlayer.reLoad();
                restartPreview();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
            }
        });
    }

    private void updateCameraIndex(String camera) {
        cameraIndex = camera;
        restartPreview();
    }

    public void setDeviceModel(String model) {
        this.deviceModel = model;
    }

    /**
     * Shows the connecting state and stops the player before asking for the opposite camera;
     * sendCameraSetting reloads the player in both outcomes.
     */
    private void onToggleCameraClick(View v) {
        showConnectingStatus();
        previewPlayer.onStop();
        sendCameraSetting(getOppositeCameraIndex());
    }

    /**
     * Views must be found in initViews before bindInfoTexts and setupListeners use them. The PTZ
     * bus observer is tied to the view lifecycle, so it stops with the view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleBarColors(this.getResources().getColor(R.color.dc_bg_color_f7f7f7));
        initViews(view);
        bindInfoTexts();
        setupListeners();
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class)
                .observe(getViewLifecycleOwner(), this::onControlVisibilityChanged);
    }

    /**
     * Looks up the views and picks the guide or normal layout groups from guideMode. The plugin
     * name, device type and device id come from BaseDeviceActivity or DeviceGuideActivity; any
     * other host leaves them null. The preview player is added as a child fragment only outside
     * guide mode. In guide mode the preview container attaches the player instead, and the toggle
     * starts disabled.
     */
    private void initViews(@NonNull View view) {
        groupNormalConfig = view.findViewById(R.id.group_normal_config_layout);
        groupCameraConfig = view.findViewById(R.id.group_camera_config_layout);
        tvWarning2 = view.findViewById(R.id.tvWarning2);
        tvWarning = view.findViewById(R.id.tvWarning);

        rotateCameraIv = view.findViewById(R.id.rotate_camera_iv);
        toggleCameraIv = view.findViewById(R.id.common_toggle_camera_iv);
        rotateCameraLayout = view.findViewById(R.id.layout_rotate_camera);

        groupNormalConfig.setVisibility(guideMode ? View.GONE : View.VISIBLE);
        groupCameraConfig.setVisibility(guideMode ? View.VISIBLE : View.GONE);

        normalGroup = view.findViewById(R.id.normalGroup);
        fullscreenGroup = view.findViewById(R.id.fullscreenGroup);

        changeButton = view.findViewById(R.id.tvChange);

        slidingView = view.findViewById(R.id.normalSlidingView);
        previewContainer = view.findViewById(R.id.video_preview_container);

        leftMaskView = view.findViewById(R.id.ptz_left_mask_view);
        rightMaskView = view.findViewById(R.id.ptz_right_mask_view);
        ImageView checkLine = view.findViewById(R.id.check_line);
        // The check line is shown only in guide mode within the ADAS flow.
        checkLine.setVisibility(guideMode && model.isShowAdasDialog() ? View.VISIBLE : View.GONE);

        String deviceId = null;
        Integer type2 = null;

        if (activity instanceof BaseDeviceActivity) {
            BaseDeviceActivity deviceActivity = (BaseDeviceActivity) activity;
            pluginName = deviceActivity.getPluginName();
            type2 = deviceActivity.getType2();
            deviceId = deviceActivity.deviceId;
        } else if (activity instanceof DeviceGuideActivity) {
            DeviceGuideActivity guideActivity = (DeviceGuideActivity) activity;
            pluginName = guideActivity.getPluginName();
            type2 = guideActivity.getDeviceType();
            deviceId = guideActivity.getCurrentDeviceId();
        }

        // A device type of 86 or above clears and hides both warning texts; a null type keeps
        // them.
        if (type2 != null && type2 >= 86) {
            tvWarning2.setText("");
            tvWarning.setText("");
            tvWarning2.setVisibility(View.GONE);
            tvWarning.setVisibility(View.GONE);
        }

        // Runs once, after the first layout pass, and then removes itself. A width-to-height ratio
        // within 0.5 of 16/9 gives the check line a 34 dp bottom margin, and anything else gives
        // 46 dp. Example: 1920 by 1080 gives 1.78, so the margin is 34 dp.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = previewContainer.getMeasuredWidth();
                int height = previewContainer.getMeasuredHeight();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) checkLine.getLayoutParams();
                float whRatio = 1f * width / height;
                if (Math.abs(whRatio - 16 / 9f) < 0.5f) {
                    params.bottomMargin = DashCamUtils.dpToPx(34);
                } else if (Math.abs(whRatio - 4 / 3f) < 0.5f) {
                    params.bottomMargin = DashCamUtils.dpToPx(46);
                } else {
                    params.bottomMargin = DashCamUtils.dpToPx(46);
                }
                checkLine.setLayoutParams(params);
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        codecTipHelper = new VideoCodecTipHelper(activity, pluginName, deviceId);
        previewPlayer = DashCamUtils.createCameraViewer(activity, pluginName);
        if (!guideMode) {
            getChildFragmentManager().beginTransaction().add(R.id.video_preview_container, previewPlayer).commit();
        }

        ptzControlNormal = view.findViewById(R.id.ptzControlViewNormal);
        ptzControlFullScreen = view.findViewById(R.id.fullScreenLeftRightControl);

        // The controller is created only after ptzControlFullScreen is found, because
        // createController hands that view to it.
        CustomRtspMediaController controller = createController();
        previewPlayer.setMediaController(controller);

        middleDescText = view.findViewById(R.id.middle_desc_tv);
        middleDesc2Text = view.findViewById(R.id.camera_adjudst_pos_info_tv2);
        middleDesc3Text = view.findViewById(R.id.camera_adjudst_pos_info_tv3);

        ptzControlFullScreen.setBgSelector(true);
        previewPlayer.setVideoPalyerActivity(this);

        if (guideMode) {
            previewContainer.attachPreviewInChild(this, previewPlayer);
            updateCameraToggle(false);
        }

        adjustSlidingLayout();
        if (model.isShowAdasDialog()) {
            showMaskViews();
        }
    }

    /**
     * Unboxes serverAngle for an exact float comparison; a null serverAngle, before any move,
     * counts as unchanged. Example: enterAngle 90 and serverAngle 115 give true.
     */
    private boolean hasAngleChanged() {
        return serverAngle != null && enterAngle != serverAngle;
    }

    /**
     * Each model text is applied only when non-empty; otherwise the layout's defaults stay.
     * middleDesc is hidden in guide mode even when set. middleDesc3 is appended to middleDesc2Text
     * rather than shown in its own view, so desc2 "A" and desc3 "B" display "AB"; with desc2 empty
     * the appended text is set, but the view's visibility is not changed here.
     */
    private void bindInfoTexts() {
        if (!TextUtils.isEmpty(model.getMiddleDesc())) {
            middleDescText.setVisibility(guideMode ? View.GONE : View.VISIBLE);
            middleDescText.setText(model.getMiddleDesc());
        }

        if (!TextUtils.isEmpty(model.getButtonText())) {
            changeButton.setText(model.getButtonText());
        }

        if (!TextUtils.isEmpty(model.getMiddleDesc2())) {
            middleDesc2Text.setVisibility(View.VISIBLE);
            middleDesc2Text.setText(model.getMiddleDesc2());
        }

        if (!TextUtils.isEmpty(model.getMiddleDesc3())) {
            middleDesc2Text.setText(middleDesc2Text.getText() + model.getMiddleDesc3());
        }
    }

    /**
     * Only guide mode listens for live-connection and DVR status. The play-status observer uses
     * the fragment as its owner, while the DVR observer uses the view lifecycle. Both control
     * views get the same pair of listeners: the first handles direction "0" and the second
     * direction "1".
     */
    private void setupListeners() {
        if (guideMode) {
            LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).observe(this, this::onPlayStatus);
            LiveDataBus.getInstance().with("dvr_status", DvrState.class).observe(getViewLifecycleOwner(), this::onDvrStatus);
        }

        ptzControlNormal.setControlListeners(normalControlListener, fullScreenControlListener);
        ptzControlFullScreen.setControlListeners(normalControlListener, fullScreenControlListener);
        changeButton.setOnClickListener(this::onChangeClick);

        // The slider reports its own show and hide steps. The full-screen buttons are shown with
        // it only in full screen, and are hidden with it whenever they are visible. Both callbacks
        // ignore calls while the page is not resumed.
        slidingView.setOnHideViewCallback(new PTZSlidingView.OnHideViewCallback() {
            @Override
            public void onHideStart() {
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                slidingView.setVisibility(View.VISIBLE);
                if (fullScreen) {
                    ptzControlFullScreen.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideEnd() {
                if (isInValid() || getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                slidingView.setVisibility(View.GONE);
                if (ptzControlFullScreen.getVisibility() == View.VISIBLE) {
                    ptzControlFullScreen.setVisibility(View.GONE);
                }
            }
        });
    }

    private void restartPlayer() {
        previewPlayer.stop();
        previewPlayer.reLoad();
    }

    /**
     * Called back by the codec tip dialog. The reload is skipped when the page is not resumed and
     * is otherwise queued 100 ms later.
     */
    private void scheduleReload() {
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;

        mSafeHandler.postDelayed(this::restartPlayer, 100);
    }

    private void reloadPlayer() {
        previewPlayer.stop();
        previewPlayer.reLoad();
    }

    /**
     * Records the latest status for the reload check in onDvrStatus; every status event also puts
     * the container back into its loading state.
     */
    private void onPlayStatus(VideoPlayStatus status) {
        playStatus = status;
        previewContainer.showLoading();
    }

    /**
     * ClickGuard drops rapid repeats, and the button stays disabled until a save callback enables
     * it again.
     */
    private void onChangeClick(View v) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        changeButton.setEnabled(false);
        saveAngle();
    }

    /**
     * Title shown in place of the position title while the page runs inside the first-use guide.
     */
    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }

    /**
     * The title is left unchanged in the ADAS flow. A guide title, when set, is shown as it is;
     * otherwise angleType 0 and 1 pick the boot and stop titles.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        // Guide mode re-reads the starting angle each time the page becomes visible, which also
        // resets enterAngle and the slider.
        if (guideMode) {
            loadCurrentAngle();
        }
        if (model.isShowAdasDialog()) {
            return;
        }
        if (guideTitle != null) {
            activity.setTitle(guideTitle);
            return;
        }
        if (angleType == 0) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_boot_position));
        } else if (angleType == 1) {
            activity.setTitle(getString(R.string.dc_ptz_adjust_stop_position));
        }
    }

    /**
     * A true bn restores the normal layout with the change button; false switches to full screen
     * and hides the normal group and the button. In full screen the slider's end constraint is
     * unset (-1), and it sits 46 dp in from the start side, on the right margin for RTL and the
     * left otherwise, and 68 dp from the bottom, while the preview loses its margins.
     */
    @Override
    public void setLoadingVisible(boolean bn) {
        fullScreen = !bn;
        DashCamUtils.setFullScreen(activity, bn);
        if (bn) {
            normalGroup.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
            fullscreenGroup.setVisibility(View.GONE);
        } else {
            normalGroup.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            fullscreenGroup.setVisibility(View.VISIBLE);
        }

        ConstraintLayout.LayoutParams preViewLp = (ConstraintLayout.LayoutParams) previewContainer.getLayoutParams();
        ConstraintLayout.LayoutParams slidingParams = (ConstraintLayout.LayoutParams) slidingView.getLayoutParams();
        slidingParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        boolean rtl = SystemUtils.isRtl();
        if (bn) {
            slidingParams.endToEnd = 0;
            slidingParams.bottomMargin = DashCamUtils.dpToPx(13);
            preViewLp.setMargins(DashCamUtils.dpToPx(16), DashCamUtils.dpToPx(12), DashCamUtils.dpToPx(16), 0);
        } else {
            slidingParams.endToEnd = -1;
            if (rtl) {
                slidingParams.rightMargin = DashCamUtils.dpToPx(46);
            } else {
                slidingParams.leftMargin = DashCamUtils.dpToPx(46);
            }
            slidingParams.bottomMargin = DashCamUtils.dpToPx(68);
            preViewLp.setMargins(0, 0, 0, 0);
        }
        slidingView.setLayoutParams(slidingParams);
        previewContainer.setLayoutParams(preViewLp);
    }


    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    @Override
    public void onPlayError() {
        if (previewPlayer != null) {
            previewPlayer.onBackPressed();
        }
    }

    /**
     * Replaces any open dialog before showing a new one that cannot be cancelled, so
     * progressDialog holds at most one dialog; showAdasCalibrating does the same with the ADAS
     * message.
     */
    @Override
    public void showCircleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.dc_ptz_calibrating));
        progressDialog.show();
    }

    public void showAdasCalibrating() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.dc_adas_angle_caling));
        progressDialog.show();
    }

    /**
     * Handles direction "0". A press stops any slide timer, resets the slider and asks for mode
     * "2". Afterwards the pressed side is enabled only when the new angle passes
     * PTZHelper.isInRange, and the other side is always enabled.
     */
    public PTZControlView.ControlListener normalControlListener = new PTZControlView.ControlListener() {
        @Override
        public void onPress(LongClickImageView view) {
            if (angleDisposable != null && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }
            slidingView.resetToIdle();
            PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, true, false);
            requestAngle("0", "2",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean bn) {
                            onPressResult(bn);
                        }

                        private void onPressResult(Boolean bn) {
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, bn);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, true);
                        }
                    });
        }

        @Override
        public void onRelease(LongClickImageView view) {
            // A release asks for mode "1", which starts the timed slide. Because the timer calls
            // this consumer on every tick, a tick at a limit shows the not-turn snack, resets the
            // slider and disables this side.
            PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, false, false);
            slidingView.setShowIdleDrawable(false);
            requestAngle("0", "1",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean bn) {
                            onReleaseResult(bn);
                        }

                        private void onReleaseResult(Boolean bn) {
                            if (!bn) {
                                PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, true, false);
                                activity.showSnackById(R.string.dc_ptz_not_turn);
                                slidingView.resetToIdle();
                            }
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, bn);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, true);
                        }
                    });
        }

        @Override
        public void onLongPress(LongClickImageView view) {
            // A long press turns all flags off and asks for mode "0", the animated move; on
            // success requestAngle sets all flags back on before this consumer runs.
            PTZHelper.setAllFlags(ptzControlNormal, ptzControlFullScreen, false);
            requestAngle("0", "0",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            onLongPressResult(aBoolean);
                        }

                        private void onLongPressResult(Boolean aBoolean) {
                            if (!aBoolean) {
                                activity.showSnackById(R.string.dc_ptz_not_turn);
                            }
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, aBoolean);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, true);
                        }
                    });
        }
    };

    /**
     * Handles direction "1" the same way normalControlListener handles "0", with the true and
     * false side arguments swapped in every enable call and true passed as the second flag
     * argument.
     */
    public PTZControlView.ControlListener fullScreenControlListener = new PTZControlView.ControlListener() {
        @Override
        public void onPress(LongClickImageView view) {
            if (angleDisposable != null && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, true, true);
            slidingView.resetToIdle();
            requestAngle("1", "2",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean bn) {
                            onPressResult(bn);
                        }

                        private void onPressResult(Boolean bn) {
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, bn);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, true);
                        }
                    });
        }

        @Override
        public void onRelease(LongClickImageView view) {
            // Mirrors the release handling for direction "0": the slide timer's ticks reach this
            // consumer, and one at a limit disables the false side.
            PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, false, true);
            slidingView.setShowIdleDrawable(false);
            requestAngle("1", "1",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean bn) {
                            onReleaseResult(bn);
                        }

                        private void onReleaseResult(Boolean bn) {
                            if (!bn) {
                                PTZHelper.setLeftOrRightFlags(ptzControlNormal, ptzControlFullScreen, true, true);
                                activity.showSnackById(R.string.dc_ptz_not_turn);
                                slidingView.resetToIdle();
                            }
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, bn);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, true);
                        }
                    });

        }

        @Override
        public void onLongPress(LongClickImageView view) {
            // Mirrors the long press for direction "0"; only the side disabled on an out-of-range
            // result differs.
            PTZHelper.setAllFlags(ptzControlNormal, ptzControlFullScreen, false);
            requestAngle("1", "0",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            onLongPressResult(aBoolean);
                        }

                        private void onLongPressResult(Boolean aBoolean) {
                            if (!aBoolean) {
                                activity.showSnackById(R.string.dc_ptz_not_turn);
                            }
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, false, aBoolean);
                            PTZHelper.setLeftOrRightEnable(ptzControlNormal, ptzControlFullScreen, true, true);
                        }
                    });

        }
    };
}
