/*
 * Drives a remotely rotated camera from a live-preview screen: press, long-press and release
 * events from two on-screen control views become angle requests sent through PTZHelper, and the
 * returned angle moves a slider view and enables or disables each direction button. Two listeners,
 * one for direction code "0" and one for "1", are shared by the normal panel control and the
 * fullscreen control, so each state change is applied to both views together. During a long press,
 * a one-second timer steps a simulated angle by 25 until the release event disposes it or a limit
 * is reached. Angle limits come from onMenuLoaded, calibration results and move responses.
 * Recording blocks press, long press, calibration and save.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandEight;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.dashcam.ui.view.DisabledCanClickImageView;
import com.mibetro.dashcam.ui.view.DisabledCanClickTextView;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import callback.ResponseCallback2;

/**
 * description ： 旋转摄像头
 */
public class PtzControlFragment extends P2PMonitorFragment {

    private static final String LOG_TAG = "P2PMonitorPTZV2Fragment";

    private DisabledCanClickImageView ptzToggleView;
    private DisabledCanClickTextView adjustButton;
    private DisabledCanClickTextView saveButton;
    private View ptzActContainer;
    /**
     * Normal panel control and fullscreen overlay control; every PTZHelper call here takes both,
     * so their button states are updated together.
     */
    private PTZControlView normalPtzView;
    private PTZControlView fullscreenPtzView;
    private PTZSlidingView ptzSlidingView;

    /**
     * 定时器
     */
    private Disposable timerDisposable;
    //调整角度后传入的角度
    private float currentAngle = -1;
    // 当前传入的最大角度
    private float maxAngle = -1;
    /**
     * Simulated angle during a long press: seeded from currentAngle in startSlideAnimation,
     * stepped by the timer and clamped to 0..max. currentAngle itself is not changed by the
     * simulation, so a save after a long press sends the last angle reported rather than this one.
     */
    private float slideStartAngle;
    /**
     * Set by setLoadingVisible to the inverse of its argument, and read in onRtspVisibilityChanged
     * to decide whether the fullscreen control may show.
     */
    private boolean isLandscape = false;
    // True from the start request of a long press until its end request.
    private boolean longPressing = false;


    /**
     * Handles the direction sent as "0": press requests action "0", long press "1" and release
     * "2". The release path first disposes the simulated-slide timer, so no further ticks move the
     * slider after the finger lifts.
     */
    private final PTZControlView.ControlListener primaryPtzListener = new PTZControlView.ControlListener() {

        @Override
        public void onRelease(LongClickImageView longClickImageView) {
            if (null != timerDisposable && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            ptzSlidingView.resetToIdle();
            PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, true, false);
            // The callback re-enables the side passed as true only if the returned angle is in
            // range, and always re-enables the other side.
            requestPtzMove("0", "2", result -> applyPressResult(result));
        }

        @Override
        public void onLongPress(LongClickImageView longClickImageView) {
            // Recording blocks starting a move, but release is not blocked, so a move that is
            // already running can still be ended.
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, false, false);
            ptzSlidingView.setShowIdleDrawable(false);
            // This callback runs on every timer tick through startSlideAnimation, not once. A
            // false result (a limit reached) clears the flags, shows the cannot-turn toast and
            // resets the slider.
            requestPtzMove("0", "1", result -> applyReleaseResult(result));
        }

        @Override
        public void onPress(LongClickImageView longClickImageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            // All flags on both sides are cleared until the response arrives; requestPtzMove sets
            // them back on both success and failure.
            PTZHelper.setAllFlags(normalPtzView, fullscreenPtzView, false);
            requestPtzMove("0", "0", result -> applyLongPressResult(result));
        }

        private void applyPressResult(Boolean result) {
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, result);
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, true);
        }

        private void applyReleaseResult(Boolean result) {
            if (!result) {
                PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, true, false);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, result);
            // 重置状态
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, true);
        }

        // Called once with whether the angle after a single press is in range. When it is out of
        // range, it shows the toast and disables this listener's side; the opposite side is
        // re-enabled either way.
        private void applyLongPressResult(Boolean result) {
            if (!result) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, result);
            // 重置状态
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, true);
        }
    };

    /**
     * Same flow as primaryPtzListener for direction "1", with the side arguments of each PTZHelper
     * call chosen for the other button.
     */
    private final PTZControlView.ControlListener secondaryPtzListener = new PTZControlView.ControlListener() {
        @Override
        public void onRelease(LongClickImageView longClickImageView) {
            if (null != timerDisposable && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, true, true);
            ptzSlidingView.resetToIdle();
            requestPtzMove("1", "2", result -> applyPressResult(result));
        }

        @Override
        public void onLongPress(LongClickImageView longClickImageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, false, true);
            ptzSlidingView.setShowIdleDrawable(false);
            requestPtzMove("1", "1", result -> applyReleaseResult(result));
        }

        @Override
        public void onPress(LongClickImageView longClickImageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setAllFlags(normalPtzView, fullscreenPtzView, false);
            requestPtzMove("1", "0", result -> applyLongPressResult(result));
        }

        private void applyPressResult(Boolean result) {
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, result);
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, true);
        }

        private void applyReleaseResult(Boolean result) {
            if (!result) {
                PTZHelper.setLeftOrRightFlags(normalPtzView, fullscreenPtzView, true, true);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, result);
            // 重置状态
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, true);
        }

        private void applyLongPressResult(Boolean result) {
            if (!result) {
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, result);
            // 重置状态
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, true);
        }
    };

    public static PtzControlFragment newInstance() {
        PtzControlFragment fragment = new PtzControlFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onMenuLoaded(HisiMenu menu) {
        super.onMenuLoaded(menu);
        // Controls stay disabled from initViews until the menu is loaded here.
        setControlsEnabled(true);
        // Seeds maxAngle and currentAngle from the camera. At or above the maximum, the side
        // passed as true is disabled; at or below zero, the other side is disabled. The slider is
        // then placed without animation. Example: max 180, current 0 disables only the false side.
        PTZHelper.fetchCurrentAngle(new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onError(String errorMsg) {
                AppLogger.debugTag(LOG_TAG, "getPTZAngle onFailure: " + errorMsg);
            }

            @Override
            public void onSuccess(PTZAngle response) {
                maxAngle = response.getAngle_max();
                float currentAngle1 = response.getCurrent_angle();
                currentAngle = currentAngle1;
                int gsensor_status = response.getGsensor_status();
                if (currentAngle1 >= maxAngle) {
                    PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, false);
                } else if (currentAngle1 <= 0) {
                    PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, false);
                }
                // A G-sensor status of 1 is passed to the slider as its orientation flag, as in
                // every slider update in this class.
                ptzSlidingView.updateOffsetByProgress(currentAngle1, maxAngle, gsensor_status == 1);
            }
        });
    }

    /**
     * 对遥控界面可见性变化做相应的处理
     */
    @Override
    protected void onRtspVisibilityChanged(int visibility) {
        super.onRtspVisibilityChanged(visibility);
        AppLogger.debugTag(LOG_TAG, "controllerVisibilityChanged   " + visibility + " isF " + isLandscape + " " + frontCamera);
        // While visible, the fullscreen control shows only in landscape with the front camera.
        // When not visible, it is hidden unless one of its buttons is still pressed, so a held
        // press is not cut off mid-move.
        if (visibility == View.VISIBLE) {
            //根据状态来显示遥控
            if (isLandscape && frontCamera) {
                fullscreenPtzView.setVisibility(View.VISIBLE);
            } else {
                fullscreenPtzView.setVisibility(View.GONE);
            }
        } else if (!fullscreenPtzView.isAnyPressed()) {
            //隐藏遥控
            fullscreenPtzView.setVisibility(View.GONE);
        }
    }

    /**
     * 对当前录像状态更新 UI
     */
    @Override
    protected void onDvrStateChanged(DvrState dvrState) {
        super.onDvrStateChanged(dvrState);
        // The toggle is usable only with the front camera and while not recording. Leaving the
        // front camera also deselects the toggle and folds the panel, so the panel cannot stay
        // open.
        ptzToggleView.setEnabled(frontCamera && !recording);
        if (!frontCamera) {
            ptzToggleView.setSelected(false);
            hidePtzPanel();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initSlidingView dereferences the control and slider views assigned in initViews, so
        // those fields must already be set when it runs.
        super.createView(inflater, container, savedInstanceState);
        //初始化手势处理 view
        initSlidingView();
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);
        ptzToggleView = view.findViewById(R.id.iv_ptz);
        ptzToggleView.setVisibility(View.VISIBLE);
        ptzActContainer = view.findViewById(R.id.ptz_act_container);
        adjustButton = view.findViewById(R.id.tv_ptz_adjust);
        saveButton = view.findViewById(R.id.tv_ptz_save);
        ptzSlidingView = view.findViewById(R.id.ptzSlidingView);
        fullscreenPtzView = view.findViewById(R.id.ptzControlViewFullscreen);
        // The fullscreen control uses the selector background and is set to hide itself when a
        // touch ends.
        fullscreenPtzView.setBgSelector(true);
        fullscreenPtzView.setNeedGoneInTouchUp(true);
        normalPtzView = view.findViewById(R.id.ptzControlViewNormal);
        // 确保旋转根节点不变，故移除
        mediaController.hideImmediately();
        if (mediaController.getParent() instanceof ViewGroup) {
            ((ViewGroup) mediaController.getParent()).removeView(mediaController);
        }

        // Stays disabled until onMenuLoaded or showConnecting turns the controls on.
        setControlsEnabled(false);
        // The observer callback is an empty static method, so this observer has no effect on the
        // UI.
        viewModel.recordingState.observe(getViewLifecycleOwner(), recording -> onRecordStateChanged(recording));

        // The tags set here are the keys that onClick switches on.
        ptzToggleView.setTag("ptz");
        ptzToggleView.setOnClickListener(this);
        saveButton.setTag("save");
        saveButton.setOnClickListener(this);
        adjustButton.setTag("adjust");
        adjustButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Routes by the string tag set in initViews; any other tag is handled by super.onClick
        // only.
        String actionTag = (String) view.getTag();
        AppLogger.debugTag(LOG_TAG, " onClick " + actionTag);
        switch (actionTag) {
            case "save":
                onSaveClick();
                break;
            case "adjust":
                startCalibration();
                break;
            case "ptz":
                togglePtzPanel();
                break;
        }
    }

    /**
     * 初始化 ptzSlidingView 的回调
     */
    private void initSlidingView() {
        // Both controls share the same two listeners, so a press on either view goes through the
        // same requests and the same fields.
        normalPtzView.setControlListeners(primaryPtzListener, secondaryPtzListener);
        fullscreenPtzView.setControlListeners(primaryPtzListener, secondaryPtzListener);
        ptzSlidingView.setOnHideViewCallback(new PTZSlidingView.OnHideViewCallback() {
            @Override
            public void onHideStart() {
                // Both hide callbacks return early when the fragment is invalid or destroyed.
                // Otherwise the slider is made visible when hiding starts and removed only when
                // hiding ends.
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                ptzSlidingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideEnd() {
                if (isInValid() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                AppLogger.debugTag(LOG_TAG, " ptzSlidingView onHide ");
                ptzSlidingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the simulated-slide timer so its ticks cannot update the slider after the views
        // are destroyed.
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the idle drawable that onLongPress hides.
        ptzSlidingView.setShowIdleDrawable(true);
        AppLogger.debugTag(LOG_TAG, "resume isRecord " + viewModel.recordingState.getValue());

    }

    /**
     * 根据横竖屏显示/隐藏相关控件
     */
    @Override
    public void setLoadingVisible(boolean shown) {
        super.setLoadingVisible(shown);
        // Landscape is taken to be the state in which loading is hidden.
        isLandscape = !shown;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptzSlidingView.getLayoutParams();
        // When loading is shown, the slider is centred with a 13dp bottom margin. When it is
        // hidden, the slider is aligned to the preview's start edge with 46dp left and 68dp bottom
        // margins.
        if (shown) {
            params.removeRule(RelativeLayout.ALIGN_START);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = DashCamUtils.dpToPx(13);
        } else {
            params.addRule(RelativeLayout.ALIGN_START, R.id.camera_preview);
            params.leftMargin = DashCamUtils.dpToPx(46);
            params.bottomMargin = DashCamUtils.dpToPx(68);
        }
        ptzSlidingView.setLayoutParams(params);
        AppLogger.debugTag(LOG_TAG, " switchPlayScreen portrait " + frontCamera + " " + frontCamera);
        // The fullscreen control is visible only when loading is hidden and the front camera is
        // active, and hidden otherwise.
        fullscreenPtzView.setVisibility(!shown && frontCamera ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        ptzToggleView.setEnabled(enabled);
        // Adjust and save are enabled only when enabled is true and isActivityReady() returns
        // false; the toggle follows enabled directly.
        adjustButton.setEnabled(!isActivityReady() && enabled);
        saveButton.setEnabled(!isActivityReady() && enabled);
        super.setControlsEnabled(enabled);
    }

    /**
     * 旋转控制成功后通知 UI 去获取舵机角度和 G-sensor 状态
     *
     * @param direction 左右方向
     * @param action    动作
     */
    private void requestPtzMove(final String direction, final String action, final Consumer<Boolean> consumer) {
        // Press ("0") leaves longPressing unchanged, long press ("1") sets it and release ("2")
        // clears it. A release sent before the long-press response arrives therefore stops that
        // response from starting the slide timer.
        if (!"0".equals(action)) {
            longPressing = "1".equals(action);
        }
        PTZHelper.fetchCameraAngle(direction, action, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onError(String msg) {
                // Failure re-enables all flags on both views, so the buttons cleared by onPress
                // become usable again. Callbacks that arrive after the view is gone are dropped.
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                PTZHelper.setAllFlags(normalPtzView, fullscreenPtzView, true);
                getP2PActivity().showSnack(getP2PActivity().getString(com.mibetro.midrive.base.R.string.modify_fail));
            }

            @Override
            public void onSuccess(PTZAngle response) {
                if (isInValid() || getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // Only currentAngle is stored. The maxAngle below is a local that shadows the
                // field, so the field keeps its value from onMenuLoaded or calibration.
                currentAngle = response.getCurrent_angle();
                int gSensorStatus = response.getGsensor_status();
                float maxAngle = response.getAngle_max();
                // Press: the slider animates to the reported angle, and the consumer gets whether
                // that angle lies in range according to PTZHelper.isInRange.
                if ("0".equals(action)) {
                    PTZHelper.setAllFlags(normalPtzView, fullscreenPtzView, true);
                    ptzSlidingView.updateOffsetWithAnimation(currentAngle, maxAngle, gSensorStatus == 1);
                    consumer.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                } else if ("2".equals(action)) {
                    AppLogger.debugTag(LOG_TAG, " slideAngle : " + slideStartAngle + "     serverAngle: " + currentAngle);
                    if ("0".equals(direction)) {
                        ptzSlidingView.updateOffsetByProgress(currentAngle, maxAngle, gSensorStatus == 1);
                    } else if ("1".equals(direction)) {
                        ptzSlidingView.updateOffsetByProgress(currentAngle, maxAngle, gSensorStatus == 1);
                    }
                    consumer.accept(PTZHelper.isInRange(currentAngle, maxAngle));
                } else if (longPressing) {
                    //模拟角度自增
                    startSlideAnimation(direction, gSensorStatus, maxAngle, consumer);
                }
            }

        });
    }

    private static void onRecordStateChanged(Boolean isRecord) {
    }

    /**
     * 唤起 PTZ 快速校准界面
     */
    private void startCalibration() {
        // Calibration is refused while recording; its result comes back through applyPtzAngle.
        if (isRecording()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }
        getP2PActivity().runPtzCalibration(1, null, getP2PActivity().getString(R.string.dc_ptz_calibration_in_progress),
                angle -> applyPtzAngle(angle));
    }

    /**
     * 保存 PTZ 参数
     */
    private void savePtzSettings() {
        // Sends currentAngle as a string. It is the last angle from a move response, onMenuLoaded
        // or calibration, not the simulated slide angle, and it is -1 before any of these arrive.
        // Progress is hidden on both outcomes.
        showCircleProgress(R.string.saving);
        new SetBooleanCommandEight(getP2PActivity(),
                new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean resultData) {
                        hideCircleProgress();
                        getP2PActivity().showToast(R.string.dc_save_success);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        hideCircleProgress();
                        getP2PActivity().showToast(R.string.dc_save_error);
                    }
                }).sendCommandEight(null, String.valueOf(currentAngle));
    }

    private void onSaveClick() {
        // Saving is refused while recording; otherwise the user must confirm first.
        if (isRecording()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }
        showSaveConfirmDialog();
    }

    private void showSaveConfirmDialog() {
        MessageDialog messageDialog = new MessageDialog(getP2PActivity());
        messageDialog.setMessage(getP2PActivity().getString(R.string.dc_ptz_save_tip));
        // Cancel has no listener; only the confirm button calls savePtzSettings.
        messageDialog.setLeftButton(getP2PActivity().getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(getP2PActivity().getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePtzSettings();
            }
        });
        messageDialog.show();
    }

    private void togglePtzPanel() {
        // The toggle's selected state is the panel's open flag: selected opens the panel,
        // unselected folds it.
        ptzToggleView.setSelected(!ptzToggleView.isSelected());
        if (ptzToggleView.isSelected()) {
            showPtzPanel();
        } else {
            hidePtzPanel();
        }
    }

    private void hidePtzPanel() {
        ptzActContainer.setVisibility(View.GONE);
        adjustButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        // Collapses the container to its content height with no bottom margin; showPtzPanel makes
        // it fill the parent with a 16dp margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.bottomMargin = 0;
        normalPtzView.setVisibility(View.GONE);
    }

    private void showPtzPanel() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.bottomMargin = DensityUtils.dp2px(16);
        ptzActContainer.setVisibility(View.VISIBLE);
        adjustButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        normalPtzView.setVisibility(View.VISIBLE);
    }

    private void startSlideAnimation(final String direction, final int gSensorStatus, float maxAngle, Consumer<Boolean> consumer) {
        // The simulation starts from the angle carried in the long-press response.
        slideStartAngle = currentAngle;
        // Any earlier timer is cancelled, so only the newest timer keeps stepping the angle.
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // Observable.interval first emits one second after subscription, then once every second.
        // Each tick moves the angle by 25: G-sensor status 2 subtracts for direction "0" and adds
        // for "1"; status 1 reverses that; any other status leaves the angle unchanged.
        Observable.interval(1, TimeUnit.SECONDS).map(new Function<Long, Float>() {
            @Override
            public Float apply(@NonNull Long aLong) throws Exception {
                if (gSensorStatus == 2) {
                    slideStartAngle = direction.equals("0") ? slideStartAngle - 25 : slideStartAngle + 25;
                } else if (gSensorStatus == 1) {
                    slideStartAngle = direction.equals("0") ? slideStartAngle + 25 : slideStartAngle - 25;
                }
                return slideStartAngle;
            }
        }).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Observer<Float>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so that release, a new long press or onDestroyView can stop the
                        // timer.
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Float aLong) {
                        // Clamps to 0..maxAngle; reaching either end disposes the timer and
                        // reports false. Example: start 100, max 180, status 1, direction "0": the
                        // ticks give 125, 150 and 175, each reporting true. The next value, 200,
                        // is clamped to 180, the timer stops and false is reported.
                        if (aLong <= 0) {
                            aLong = 0.0f;
                            timerDisposable.dispose();
                            consumer.accept(false);
                        } else if (aLong >= maxAngle) {
                            aLong = maxAngle;
                            timerDisposable.dispose();
                            consumer.accept(false);
                        } else {
                            consumer.accept(true);
                        }
                        // Stores the clamped value so the next tick steps from it.
                        slideStartAngle = aLong;
                        ptzSlidingView.updateOffsetWithAnimation(slideStartAngle, maxAngle, gSensorStatus == 1);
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
     * 根据当前角度更新遥控按钮是否可用
     */
    private void updatePtzEnabledState() {
        // Limits apply only once maxAngle is positive; before that (initially -1), both controls
        // are simply enabled. Example: max 180, current 180 disables the true side and enables the
        // false side; current 0 does the reverse.
        if (currentAngle >= maxAngle && maxAngle > 0) {
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, false);
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, true);
        } else if (currentAngle <= 0 && maxAngle > 0) {
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, false, false);
            PTZHelper.setLeftOrRightEnable(normalPtzView, fullscreenPtzView, true, true);
        } else {
            fullscreenPtzView.setEnable(true);
            normalPtzView.setEnable(true);
        }
    }

    private void applyPtzAngle(PTZAngle angle) {
        // A null calibration result is ignored and leaves the stored angles unchanged.
        if (angle == null) {
            return;
        }
        float maxAngle1 = angle.getAngle_max();
        float currentAngle1 = angle.getCurrent_angle();
        int gsensorStatus = angle.getGsensor_status();
        // Unlike requestPtzMove, calibration also updates the stored maxAngle, which
        // updatePtzEnabledState then uses.
        this.maxAngle = maxAngle1;
        this.currentAngle = currentAngle1;
        ptzSlidingView.updateOffsetWithAnimation(currentAngle1, maxAngle1, gsensorStatus == 1);
        updatePtzEnabledState();
    }

    @Override
    public void showConnecting() {
        super.showConnecting();
        // Controls are enabled as soon as connecting starts.
        setControlsEnabled(true);
    }

    @Override
    protected void updateRecordUi() {
        super.updateRecordUi();
        AppLogger.debugTag(LOG_TAG, "updateRecordeStatus " + recording + "max " + maxAngle + " se " + currentAngle);
        // Same toggle rule as onDvrStateChanged. Recording disables every button on both controls;
        // otherwise enablement is rebuilt from the stored angles.
        ptzToggleView.setEnabled(frontCamera && !recording);
        if (recording) {
            fullscreenPtzView.setEnable(false);
            normalPtzView.setEnable(false);
        } else {
            updatePtzEnabledState();
        }
    }
}
