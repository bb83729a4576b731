/*
 * Drives a pan camera's remote monitor screen. Two direction listeners, shared by the normal and
 * fullscreen control views, turn press, release and long-press gestures into angle requests
 * through PTZHelper. Each reply moves the sliding angle indicator and enables or disables each
 * direction button. serverAngle holds the device's last reported angle, and slideAngle holds the
 * indicator target that slideAndSend steps after a one-second timer; that timer's Disposable sits
 * in angleDisposable so a new press or view destruction can cancel it. Controls start disabled and
 * are enabled on connect or when applyMenu runs, which also reads the starting angle. While the
 * view model reports recording, release, long press and calibration are refused.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

@Deprecated
public class P2PMonitorPTZFragment extends CellularRemoteMonitorFragment {
    private static final String TAG7 = "P2PMonitorPTZFragment";
    /**
     * Subscription of the pending slide timer started by slideAndSend; disposed before each new
     * press, each new step and on view destruction, so at most one step is pending.
     */
    private Disposable angleDisposable;
    private PTZSlidingView ptzSlidingView;
    private ImageView recordIconView;
    private View ptzAdjustView;
    private PTZControlView normalPtzControlView;
    private PTZControlView fullscreenPtzControlView;
    /**
     * Angle last returned by the device in requestPtzAngle; slideAndSend starts stepping from it.
     */
    private float serverAngle;
    /**
     * Indicator target, written by the timer step and then replaced by its clamped value in
     * onNext.
     */
    private float slideAngle;
    /**
     * Set to the inverse of the loading state in setLoadingVisible; when true, onHideStart also
     * shows the fullscreen control.
     */
    private boolean ptzHidden = false;


    /**
     * 发命令 and 滑动
     */
    private void requestPtzAngle(String direction, String action, Consumer<Boolean> error) {
        // direction is "0" from the first listener and "1" from the second; action is "2" on
        // press, "1" on release and "0" on long press. error receives whether the new angle is
        // still within range.
        PTZHelper.fetchCameraAngle(direction, action, new PTZHelper.PTZResultCallback<PTZAngle>() {

            @Override
            public void onSuccess(PTZAngle o) {
                // Both guards drop the reply when the fragment is invalid or its view lifecycle is
                // destroyed, so no view is touched then.
                if (isInValid()) return;
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                serverAngle = o.getCurrent_angle();
                float angleMax = o.getAngle_max();
                int gsensorStatus = o.getGsensor_status();

                // Reached from onLongPress: every flag cleared before the request is set true
                // again, and the indicator animates to the device angle.
                if ("0".equals(action)) { // 左右移动松开
                    PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, true);
                    ptzSlidingView.updateOffsetWithAnimation(serverAngle, angleMax, gsensorStatus == 1);
                    error.accept(PTZHelper.isInRange(serverAngle, angleMax));
                } else if ("2".equals(action)) { // 点击发命令
                    AppLogger.debugTag(TAG7, " slideAngle : " + slideAngle + "     " + "serverAngle: " + serverAngle);
                    if ("0".equals(direction)) {
                        ptzSlidingView.updateOffsetByProgress(serverAngle, angleMax, gsensorStatus == 1);

                    } else if ("1".equals(direction)) {
                        ptzSlidingView.updateOffsetByProgress(serverAngle, angleMax, gsensorStatus == 1);

                    }
                    error.accept(PTZHelper.isInRange(serverAngle, angleMax));
                } else { // 长按negativeUp negativeDown
                    slideAndSend(direction, gsensorStatus, angleMax, error);
                }
            }

            @Override
            public void onError(String msg) {
                if (isInValid()) return;
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
                    return;
                // On failure every flag is reset to true and a snack reports the failed change;
                // error is not called, so the per-gesture enable updates are skipped.
                PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, true);
                getP2PActivity().showSnack(getP2PActivity().getString(com.mibetro.midrive.base.R.string.modify_fail));
            }
        });
    }

    /**
     * mode is the device's gsensor status. It decides the sign of each 25-degree step and, when it
     * is 1, sets the third argument passed to the sliding view.
     */
    private void slideAndSend(String direction, int mode, float angleMax, Consumer<Boolean> error) {
        // Start from the device angle, then cancel any earlier step so an older timer cannot still
        // fire and overwrite slideAngle.
        slideAngle = serverAngle;
        if (null != angleDisposable && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }
        // The timer emits once after one second. Example: serverAngle 100 with direction "0" gives
        // 125 in mode 1 and 75 in mode 2; any other mode leaves 100.
        Observable.timer(1, TimeUnit.SECONDS)
                .map(new Function<Long, Float>() {
                    @Override
                    public Float apply(@NonNull Long aLong) throws Exception {
                        if (mode == 2) {
                            if (direction.equals("0")) {
                                slideAngle = slideAngle - 25f;
                            } else {
                                slideAngle = slideAngle + 25f;
                            }

                        } else if (mode == 1) {
                            if (direction.equals("0")) {
                                slideAngle = slideAngle + 25f;
                            } else {
                                slideAngle = slideAngle - 25f;
                            }
                        }

                        return slideAngle;
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Observer<Float>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so onPress, a later slideAndSend and onDestroyView can cancel this
                        // step.
                        angleDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Float aFloat) {
                        float slideAngle = aFloat;
                        // Clamp to 0..angleMax; reaching a bound reports false, which the result
                        // handlers turn into a can't-turn toast. Example: angleMax 120 and a step
                        // to 125 stores 120 and reports false.
                        if (slideAngle <= 0f) {
                            slideAngle = 0f;
                            angleDisposable.dispose();
                            error.accept(false);
                        } else if (slideAngle >= angleMax) {
                            slideAngle = angleMax;
                            angleDisposable.dispose();
                            error.accept(false);
                        } else {
                            error.accept(true);
                        }

                        // The local variable shadows the field, so the qualified name writes the
                        // clamped value back.
                        P2PMonitorPTZFragment.this.slideAngle = slideAngle;
                        ptzSlidingView.updateOffsetWithAnimation(P2PMonitorPTZFragment.this.slideAngle, angleMax, mode == 1);
                    }

                    // Errors and completion are ignored, leaving the indicator where it was.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Listener that sends direction "1". Each result handler gives the false-keyed side of
     * setLeftOrRightEnable the in-range result and re-enables the true-keyed side.
     */
    private final PTZControlView.ControlListener normalPtzListener = new PTZControlView.ControlListener() {
        private void onPressResult(Boolean res) {
            // false means the angle reached a limit, shown as a can't-turn toast.
            if (!res)
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);

            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, res);// 可滑动
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);
        }

        private void onReleaseResult(Boolean res) {
            // Out of range on release: restore the flags with the same arguments onPress used, and
            // put the indicator back to idle.
            if (!res) {
                PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, true);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, res);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);
        }

        private void onLongPressResult(Boolean res) {
            if (!res)
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, res);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, true);
        }

        /**
         * 按下去
         */
        @Override
        public void onPress(LongClickImageView imageView) {
            // Cancel a pending slide step before the new request so it cannot overwrite the
            // indicator with a stale target.
            if (null != angleDisposable && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }

            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, true);
            ptzSlidingView.resetToIdle();
            requestPtzAngle("1", "2", (Boolean res) -> onPressResult(res));
        }


        @Override
        public void onRelease(LongClickImageView imageView) {
            // Release and long press are refused while recording; press is not.
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, false, true);
            // Hide the idle drawable while stepping; onResume turns it back on.
            ptzSlidingView.setShowIdleDrawable(false);
            requestPtzAngle("1", "1", (Boolean res) -> onReleaseResult(res));
        }

        @Override
        public void onLongPress(LongClickImageView imageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            // Clear every flag before the request; the action "0" reply in requestPtzAngle sets
            // them all true again, as does any request failure.
            PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, false);
            requestPtzAngle("1", "0", (Boolean res) -> onLongPressResult(res));
        }
    };

    /**
     * Listener that sends direction "0". It mirrors the other listener with the boolean side keys
     * swapped, so its results land on the true-keyed side of setLeftOrRightEnable.
     */
    private final PTZControlView.ControlListener fullscreenPtzListener = new PTZControlView.ControlListener() {
        /**
         * 按下去
         */
        private void onPressResult(Boolean res) {
            if (!res)
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, res);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        private void onReleaseResult(Boolean res) {
            if (!res) {
                // Out of range on release: restore the flags onPress set with (true, false), and
                // put the indicator back to idle.
                PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, false);
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
                ptzSlidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, res);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        private void onLongPressResult(Boolean res) {
            if (!res)
                getP2PActivity().showToast(R.string.dc_ptz_not_turn);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, res);
            PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, true);
        }

        @Override
        public void onPress(LongClickImageView imageView) {
            if (null != angleDisposable && !angleDisposable.isDisposed()) {
                angleDisposable.dispose();
            }
            ptzSlidingView.resetToIdle();
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, true, false);

            requestPtzAngle("0", "2", (Boolean res) -> onPressResult(res));
        }

        @Override
        public void onRelease(LongClickImageView imageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setLeftOrRightFlags(normalPtzControlView, fullscreenPtzControlView, false, false);

            ptzSlidingView.setShowIdleDrawable(false);
            requestPtzAngle("0", "1", (Boolean res) -> onReleaseResult(res));
        }

        @Override
        public void onLongPress(LongClickImageView imageView) {
            if (isRecording()) {
                getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
                return;
            }
            PTZHelper.setAllFlags(normalPtzControlView, fullscreenPtzControlView, false);
            requestPtzAngle("0", "0", (Boolean res) -> onLongPressResult(res));
        }
    };

    private void initPtzListeners() {
        ptzAdjustView.setOnClickListener(this::onCalibrateClick);
        // Both control views receive the same pair, with the direction-"0" listener first, so a
        // button's direction does not depend on which view it sits in.
        normalPtzControlView.setControlListeners(fullscreenPtzListener, normalPtzListener);
        fullscreenPtzControlView.setControlListeners(fullscreenPtzListener, normalPtzListener);
        ptzSlidingView.setOnHideViewCallback(new PTZSlidingView.OnHideViewCallback() {
            @Override
            public void onHideStart() {
                // Skip when the fragment is invalid or destroyed, because this callback changes
                // view visibility.
                if (isInValid()) return;
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                ptzSlidingView.setVisibility(View.VISIBLE);
                // ptzHidden is true when loading is hidden, so only then does the fullscreen
                // control reappear with the indicator.
                if (ptzHidden) {
                    fullscreenPtzControlView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideEnd() {
                if (isInValid()) return;
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                ptzSlidingView.setVisibility(View.GONE);
                // Hide the fullscreen control together with the indicator.
                if (fullscreenPtzControlView.getVisibility() == View.VISIBLE) {
                    fullscreenPtzControlView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onAngleCalibrated(PTZAngle ptzAngle) {
        // A null result from calibration leaves the indicator unchanged.
        if (ptzAngle == null)
            return;
        float maxAngle = ptzAngle.getAngle_max();
        float currentAngle = ptzAngle.getCurrent_angle();
        int gSensorStatus = ptzAngle.getGsensor_status();
        ptzSlidingView.updateOffsetWithAnimation(currentAngle, maxAngle, gSensorStatus == 1);
    }

    public static P2PMonitorPTZFragment newInstance() {
        P2PMonitorPTZFragment fragment = new P2PMonitorPTZFragment();
        // No values are stored; the empty Bundle only makes getArguments non-null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void onCalibrateClick(View view) {
        // Calibration is refused while recording; runPtzCalibration reports its angle to
        // onAngleCalibrated.
        if (isRecording()) {
            getP2PActivity().showToast(R.string.dc_remote_recording_can_not_execute);
            return;
        }
        getP2PActivity().runPtzCalibration(1, null, getP2PActivity().getString(R.string.dc_ptz_calibration_in_progress), (ptzAngle) -> onAngleCalibrated(ptzAngle));
    }

    private void updateRecordState(Boolean isRecording) {
        // Observed from the view model: the text switches between stop and short record, with red
        // text and the recording icon while recording.
        recordText.setText(getString(isRecording ? R.string.dc_stop : com.mibetro.dashcam.R.string.dc_short_record));
        if (isRecording) {
            AppLogger.errorTag(TAG7, "initView: recording....");
            recordText.setTextColor(Color.parseColor("#ffff6a6a"));
            if (recordIconView != null)
                recordIconView.setImageResource(R.mipmap.dc_ic_ptz_recording);
        } else {
            AppLogger.errorTag(TAG7, "initView: record stop");
            recordText.setTextColor(getResources().getColorStateList(R.color.dc_ptz_text_color_selector));
            if (recordIconView != null)
                recordIconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_remote_recording, null));
        }
    }

    private void onMoreClick(View v) {
        openMenuPage();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first because initViews relies on rootView, mediaController, player and
        // viewModel from the parent. Listeners are attached only after initViews has found the
        // views.
        super.createView(inflater, container, savedInstanceState);
        initViews(rootView);
        initPtzListeners();
    }


    private void initViews(View view) {
        ptzSlidingView = (PTZSlidingView) view.findViewById(R.id.ptzSlidingView);
        fullscreenPtzControlView = (PTZControlView) view.findViewById(R.id.ptzControlViewFullscreen);
        fullscreenPtzControlView.setBgSelector(true);
        ptzAdjustView = view.findViewById(R.id.ptzAdjust);
        normalPtzControlView = (PTZControlView) view.findViewById(R.id.ptzControlViewNormal);

        // Hand the fullscreen control to the media controller before the controller is attached to
        // the player.
        mediaController.setPtzControlView(fullscreenPtzControlView);
        player.setMediaController(mediaController);

        // Start disabled; showConnecting and applyMenu enable the controls.
        setControlsEnabled(false);
        // Bound to the view lifecycle, so updates stop with the view.
        viewModel.recordingState.observe(getViewLifecycleOwner(), this::updateRecordState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancel a pending slide step so it does not animate a destroyed view.
        if (null != angleDisposable && !angleDisposable.isDisposed()) {
            angleDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The more icon appears only when the cam supports P2P settings.
        if (getP2PActivity().getDashCam().supportP2PSetting()) {
            getP2PActivity().setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_more, this::onMoreClick);
        }
        // Restore the idle drawable that a release hid.
        ptzSlidingView.setShowIdleDrawable(true);
        AppLogger.debugTag(TAG7, "===> resume isRecord " + viewModel.recordingState.getValue());
        // getValue may be null before any value is set, so it is checked before unboxing; only the
        // recording look is reapplied here.
        if (viewModel.recordingState.getValue() != null && viewModel.recordingState.getValue()) {
            recordText.setTextColor(Color.parseColor("#ffff6a6a"));
            if (recordIconView != null)
                recordIconView.setImageResource(R.mipmap.dc_ic_ptz_recording);
        }
    }

    @Override
    public void setLoadingVisible(boolean loadingVisible) {
        super.setLoadingVisible(loadingVisible);
        // Read by onHideStart to decide whether the fullscreen control reappears.
        ptzHidden = !loadingVisible;
        RelativeLayout.LayoutParams ptzSlidingViewLayoutParams = (RelativeLayout.LayoutParams) ptzSlidingView.getLayoutParams();
        // While loading, center the indicator with a 13dp bottom margin; otherwise align it to the
        // camera preview's left edge with a 46dp left margin and a 68dp bottom margin, and show
        // the fullscreen control.
        if (loadingVisible) {
            ptzSlidingViewLayoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            ptzSlidingViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptzSlidingViewLayoutParams.bottomMargin = DashCamUtils.dpToPx(13f);
        } else {
            ptzSlidingViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            ptzSlidingViewLayoutParams.leftMargin = DashCamUtils.dpToPx(46f);
            ptzSlidingViewLayoutParams.bottomMargin = DashCamUtils.dpToPx(68f);
        }
        ptzSlidingView.setLayoutParams(ptzSlidingViewLayoutParams);
        fullscreenPtzControlView.setVisibility(loadingVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void applyMenu(HisiMenu hisiMenu) {
        AppLogger.infoTag(TAG7, "onGetAllMenu");
        setControlsEnabled(true);
        // Read the starting angle once the menus are applied.
        PTZHelper.fetchCurrentAngle(new PTZHelper.PTZResultCallback<PTZAngle>() {

            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                float maxAngle = ptzAngle.getAngle_max();
                float currentAngle = ptzAngle.getCurrent_angle();
                int gSensorStatus = ptzAngle.getGsensor_status();

                // At or above the maximum the true-keyed side is disabled; at or below 0 the
                // false-keyed side is. Example: max 180 and current 180 disables the true-keyed
                // side, while 90 leaves both sides as they are.
                if (currentAngle >= maxAngle) {
                    PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, true, false);
                } else if (currentAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(normalPtzControlView, fullscreenPtzControlView, false, false);
                }
                // Place the indicator without animation.
                ptzSlidingView.updateOffsetByProgress(currentAngle, maxAngle, gSensorStatus == 1);
            }

            @Override
            public void onError(String msg) {
                AppLogger.debugTag(TAG7, "getPTZAngle onFailure: " + msg);
            }
        });
    }

    @Override
    public void showConnecting() {
        super.showConnecting();
        // Controls become usable while the connection is still being made.
        setControlsEnabled(true);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        // When the activity is ready and enabling, the short-record button is left untouched; in
        // every other case it follows enabled along with the other controls. Example: enabled true
        // before the activity is ready also enables the record button.
        if (isActivityReady() && enabled) {
            ptzAdjustView.setEnabled(true);
            normalPtzControlView.setEnable(true);
            fullscreenPtzControlView.setEnable(true);
        } else {
            shortRecordButton.setEnabled(enabled);
            ptzAdjustView.setEnabled(enabled);
            normalPtzControlView.setEnable(enabled);
            fullscreenPtzControlView.setEnable(enabled);
        }
    }
}
