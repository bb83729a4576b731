/*
 * Drives the pan-tilt control UI: the two button listeners, the sliding angle indicator and the
 * calibration button. Button events ask PTZHelper.fetchCameraAngle for an action ("2" on press,
 * "1" on release, "0" on long press) on side "0" or "1". The result updates the sliding view and
 * reports in-range state back to the listener, which enables or disables the buttons. A release
 * starts a one-second interval that steps a local angle until it hits a bound or is disposed by
 * the next press. LiveDataBus events for preview, DVR state and PTZ visibility adjust enablement
 * and control-view visibility, depending on the full-screen flag and the stored sensor state.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;


import callback.Function;

public class PtzRotatePresenter implements View.OnClickListener {

    private static final String TAG = "HisiCommonRotatePres";
    private final MainActivity activity;

    private PTZSlidingView slidingView;
    private PTZControlView controlView;
    private View ptzAdjustView;

    /**
     * Set only through applyPlayScreenLayout, as the negation of its argument.
     */
    private boolean isFullScreen = false;

    /**
     * Last current_angle returned by fetchCameraAngle. It seeds slideAngle when a slide starts.
     */
    private float serverAngle;
    /**
     * Running angle of the current slide, written both by the interval's map step and by onNext
     * after clamping.
     */
    private float slideAngle;
    /**
     * Angle from the last loadDefaultAngle success. It is stored here but not read elsewhere in
     * this class.
     */
    private float defaultAngle;
    /**
     * Holds the active slide interval so a new press or a new slide can stop it first.
     */
    private Disposable intervalDisposable;
    /**
     * Sensor value from the last DVR state event; "1" hides the full-screen control view and "0"
     * shows it.
     */
    private String sensorState = "0";

    /**
     * Guards startCalibrate so only one calibration request runs at a time, cleared in doFinally.
     */
    private final AtomicBoolean calibrating = new AtomicBoolean(false);

    /**
     * Views are bound before observers are registered because every observer callback reads
     * slidingView or controlView.
     */
    public PtzRotatePresenter(MainActivity activity, View view) {
        this.activity = activity;
        bindViews(view);
        bindObservers();
    }

    /**
     * All observers are tied to the activity lifecycle, so they stop delivering when it is
     * destroyed.
     */
    private void bindObservers() {
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class)
                .observe(activity, this::onPtzEvent);
        LiveDataBus.getInstance().with("preview_snapshot", Boolean.class).observe(activity, this::onPreviewReady);
        // DVR state is followed only on cameras with a rear camera; otherwise sensorState stays at
        // its initial "0".
        if (activity.getDashCam().supportRearCamera()) {
            LiveDataBus.getInstance().with("dvr_status", DvrState.class)
                    .observe(activity, this::onDvrStateChanged);
        }
    }

    // Control button callbacks for side "0"
    public final PTZControlView.ControlListener primaryControlListener = new PTZControlView.ControlListener() {
        @Override
        public void onPress(LongClickImageView view) {
            // A press cancels any slide still running from an earlier release, so the stepping
            // angle cannot keep overwriting the indicator.
            if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
                intervalDisposable.dispose();
            }
            slidingView.resetToIdle();
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, false);

            // Action "2" moves the indicator to the device angle without animation and reports
            // whether that angle is in range.
            requestAngleAndApply("0", "2", this::handlePressResult);
        }

        // This side's buttons are enabled only while the angle is in range; the other side's value
        // is always re-enabled.
        private void handlePressResult(Boolean isInRange) {
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    true);
        }

        @Override
        public void onRelease(LongClickImageView view) {
            // On release, the flags for this side are cleared and the idle drawable hidden before
            // the slide starts.
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, false, false);
            slidingView.setShowIdleDrawable(false);

            // Action "1" falls into startSlide, so handleReleaseResult runs once per interval tick
            // rather than once per request.
            requestAngleAndApply("0", "1", this::handleReleaseResult);
        }

        private void handleReleaseResult(Boolean isInRange) {
            // A false result means the slide hit 0 or the maximum: flags are restored, a "cannot
            // turn" snack shows and the indicator returns to idle.
            if (!isInRange) {
                PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, false);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    true);
        }

        @Override
        public void onLongPress(LongClickImageView view) {
            // All flags are cleared while the long-press request is in flight; the action "0"
            // branch sets them back on success.
            PTZHelper.setAllFlags(controlView, activity.ptzControlView, false);

            requestAngleAndApply("0", "0", this::handleLongPressResult);
        }

        // Unlike release, an out-of-range long press only shows the snack and leaves the indicator
        // as animated.
        private void handleLongPressResult(Boolean isInRange) {
            if (!isInRange) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    true);
        }
    };

    // Control button callbacks for side "1"
    public final PTZControlView.ControlListener secondaryControlListener = new PTZControlView.ControlListener() {
        @Override
        public void onPress(LongClickImageView view) {
            if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
                intervalDisposable.dispose();
            }
            // Same sequence as the primary press but with the opposite flag value, so the two
            // listeners act on opposite sides.
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, true);
            slidingView.resetToIdle();

            // Side "1" uses the same action codes; only the side argument and the side flag differ
            // from the primary listener.
            requestAngleAndApply("1", "2", this::handlePressResult);
        }

        // The roles are mirrored: the false side follows isInRange and the true side is always
        // enabled.
        private void handlePressResult(Boolean isInRange) {
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    true);
        }

        @Override
        public void onRelease(LongClickImageView view) {
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, false, true);
            slidingView.setShowIdleDrawable(false);

            requestAngleAndApply("1", "1", this::handleReleaseResult);
        }

        // Mirrors the primary release handling with the side flag swapped.
        private void handleReleaseResult(Boolean isInRange) {
            if (!isInRange) {
                PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, true);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    true);
        }

        @Override
        public void onLongPress(LongClickImageView view) {
            PTZHelper.setAllFlags(controlView, activity.ptzControlView, false);

            requestAngleAndApply("1", "0", this::handleLongPressResult);
        }

        // Mirrors the primary long-press handling with the side flag swapped.
        private void handleLongPressResult(Boolean isInRange) {
            if (!isInRange) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    false,
                    isInRange);
            PTZHelper.setLeftOrRightEnable(
                    controlView,
                    activity.ptzControlView,
                    true,
                    true);
        }
    };

    /**
     * The event pair is cast as (Boolean, int): a hide request and a requested View visibility for
     * the activity's control view.
     */
    private void onPtzEvent(Pair event) {
        // Events that arrive while the activity is not resumed are dropped, not queued.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        AppLogger.errorTag("888", "onCreate: " + event.first + "    " + event.second);
        // In full screen with the sliding view visible, the control view is always shown, whatever
        // the event asks.
        if (slidingView.getVisibility() == View.VISIBLE && isFullScreen) {
            activity.ptzControlView.setVisibility(View.VISIBLE);
        } else if (!isFullScreen) {
            return;
        } else if ((Boolean) event.first || (int) event.second != View.VISIBLE || !"1".equals(sensorState)) {
            activity.ptzControlView.setVisibility((Boolean) event.first ? View.GONE : (int) event.second);
        }
    }

    /**
     * The flag value is ignored: any preview-ready event enables the controls, dismisses loading
     * and reloads the current angle.
     */
    private void onPreviewReady(Boolean isPlaying) {
        setControlsEnabled(true);
        loadDefaultAngle();
    }

    /**
     * Shared by both listeners: side picks the button side, action picks the branch, and callback
     * receives whether the resulting angle is inside the range.
     */
    private void requestAngleAndApply(String side, String action, Consumer<Boolean> callback) {
        PTZHelper.fetchCameraAngle(side, action, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onError(String error) {
                // Callbacks may arrive after the activity is destroyed; those results are dropped.
                // On error all flags are restored so the buttons are not left locked.
                if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    PTZHelper.setAllFlags(controlView, activity.ptzControlView, true);
                    activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void onSuccess(PTZAngle data) {
                if (activity != null && activity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    // serverAngle is stored before branching because startSlide reads it as the
                    // slide's starting point.
                    serverAngle = data.getCurrent_angle();
                    final float maxAngle = data.getAngle_max();
                    int gSensorStatus = data.getGsensor_status();

                    AppLogger.errorTag("888", "onSuccess: " + serverAngle + "   mGSensorStatus:::" + gSensorStatus);
                    // Action "0" animates straight to the device angle and restores all flags.
                    if ("0".equals(action)) {
                        PTZHelper.setAllFlags(controlView, activity.ptzControlView, true);
                        slidingView.updateOffsetWithAnimation(serverAngle, maxAngle, gSensorStatus == 1);
                        callback.accept(PTZHelper.isInRange(serverAngle, maxAngle));
                    } else if ("2".equals(action)) {
                        AppLogger.debugTag(TAG, " slideAngle : " + slideAngle + "     serverAngle: " + serverAngle);
                        if ("0".equals(side)) {
                            slidingView.updateOffsetByProgress(serverAngle, maxAngle, gSensorStatus == 1);
                        } else if ("1".equals(side)) {
                            slidingView.updateOffsetByProgress(serverAngle, maxAngle, gSensorStatus == 1);
                        }
                        callback.accept(PTZHelper.isInRange(serverAngle, maxAngle));
                    } else {
                        // Any action other than "0" or "2" starts a local slide instead of using
                        // the returned angle directly.
                        startSlide(side, gSensorStatus, maxAngle, callback);
                    }
                }
            }
        });
    }

    /**
     * Steps slideAngle by 25 every second from serverAngle and moves the indicator each tick. It
     * stops at 0 or maxAngle, or when a press or a later slide disposes it.
     */
    private void startSlide(String side, int gSensorStatus, float maxAngle, Consumer<Boolean> callback) {
        final int mOnceInfoDecrease = 25;
        final int mGSensorStatus = gSensorStatus;
        slideAngle = serverAngle;
        // Only one slide may run; a previous interval is stopped so two tickers cannot step the
        // same field.
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        // The first tick comes after one second, so nothing moves immediately on release.
        Observable.interval(1, TimeUnit.SECONDS).map(new Function<Long, Float>() {
            @Override
            public Float apply(@NonNull Long aLong) throws Exception {
                // Step direction depends on the side and the sensor orientation
                if (mGSensorStatus == 2) {
                    // With status 2, side "0" decreases and side "1" increases; status 1 reverses
                    // this, and any other status leaves the angle unchanged on each tick.
                    slideAngle = side.equals("0") ? slideAngle - mOnceInfoDecrease : slideAngle + mOnceInfoDecrease;
                } else if (mGSensorStatus == 1) {
                    slideAngle = side.equals("0") ? slideAngle + mOnceInfoDecrease : slideAngle - mOnceInfoDecrease;
                }
                return slideAngle;
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Observer<Float>() {

            @Override
            public void onNext(@NonNull Float integer) {
                // 范围区间判断
                if (integer <= 0) {
                    // Example: from 60 with maxAngle 180, status 2 and side "0" the ticks give 35,
                    // 10, then -15, which is clamped to 0, stops the interval and reports false.
                    integer = 0f;
                    intervalDisposable.dispose();
                    callback.accept(false);
                    AppLogger.errorTag("888", "onNext: integer<=0");
                } else if (integer >= maxAngle) {
                    integer = maxAngle;
                    intervalDisposable.dispose();
                    callback.accept(false);
                    AppLogger.errorTag("888", "onNext: integer>=mMaxAngle");
                } else {
                    callback.accept(true);
                }
                // Writing the clamped value back keeps slideAngle within 0..maxAngle for the
                // indicator update below.
                slideAngle = integer;
                AppLogger.errorTag("888", "onNext: " + slideAngle + "   mGSensorStatus::: " + mGSensorStatus);
                slidingView.updateOffsetWithAnimation(slideAngle, maxAngle, mGSensorStatus == 1);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                AppLogger.errorTag("888", "onError: interval " + e.getMessage());
            }

            @Override
            public void onComplete() {
                AppLogger.errorTag("888", "onComplete: interval");
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The disposable is stored here, before any onNext, so the bound checks in onNext
                // can dispose it; it is also handed to the activity's disposables.
                intervalDisposable = d;
                activity.addDisposable(d);
            }
        });
    }

    /**
     * Applies one enabled state to the calibrate view, both control views and the activity's more
     * action; loading is dismissed only when enabling.
     */
    private void setControlsEnabled(boolean enabled) {
        ptzAdjustView.setEnabled(enabled);
        controlView.setEnable(enabled);
        activity.ptzControlView.setEnable(enabled);
        activity.setMoreEnabled(enabled);
        if (enabled) activity.dismissLoading();
    }

    /**
     * Outside full screen the sensor value is only recorded, so the control view is set later by
     * applyPlayScreenLayout.
     */
    private void onDvrStateChanged(DvrState state) {
        if (!isFullScreen) {
            sensorState = state.getSensor();
            return;
        }

        // In full screen visibility changes only when the rear camera is active and the sensor
        // value actually differs from the stored one.
        if ("1".equals(state.getBackcam())
                && !sensorState.equals(state.getSensor())) {
            sensorState = state.getSensor();
            activity.ptzControlView.setVisibility("1".equals(sensorState)
                    ? View.GONE : View.VISIBLE);
            // Switching back to sensor "0" also refreshes the RTSP media controller.
            if ("0".equals(sensorState)) {
                activity.rtspMediaController.refresh();
            }
        }
    }

    /**
     * The sliding view is looked up in the activity, while the other two views come from the
     * passed view.
     */
    private void bindViews(View view) {
        ptzAdjustView = view.findViewById(R.id.ptzAdjust);
        slidingView = activity.findViewById(R.id.ptzSlidingView);
        controlView = view.findViewById(R.id.ptzControl);
    }

    /**
     * Resolves a color resource through the activity's resources.
     */
    private int getColorOf(@ColorRes int colorRes) {
        return activity.getResources().getColor(colorRes);
    }

    /**
     * Reads the current angle and disables a side already at a bound before placing the indicator
     * without animation.
     */
    private void loadDefaultAngle() {
        PTZHelper.fetchCurrentAngle(new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onError(String error) {
                // A failure only logs; button states stay as setControlsEnabled left them.
                AppLogger.debug("===> 获取默认值失败");
            }

            @Override
            public void onSuccess(PTZAngle data) {
                final float maxAngle = data.getAngle_max();
                defaultAngle = data.getCurrent_angle();
                int gSensorStatus = data.getGsensor_status();
                AppLogger.errorTag("888", "onSuccess: 默认角度 " + defaultAngle + "  maxAngle: " + maxAngle);
                // At or above the maximum the true side is disabled; at or below 0 the false side
                // is; in between nothing is changed.
                if ( defaultAngle >= maxAngle) {
                    PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, false);
                } else if (defaultAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, false);
                }
                slidingView.updateOffsetByProgress(defaultAngle, maxAngle, gSensorStatus == 1);
            }
        });
    }

    /**
     * compareAndSet makes repeated taps while a calibration runs return at once instead of sending
     * another request.
     */
    public void startCalibrate() {
        if (!calibrating.compareAndSet(false, true)) {
            return;
        }
        // The request is made on the io scheduler and results are handled on the main thread.
        // doFinally clears the guard on success, failure or disposal.
        activity.addDisposable(createCalibrateSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showCalibrating)
                .doFinally(this::resetCalibrating)
                .subscribe(this::onCalibrateSuccess, this::showCalibrateFailed));
    }

    /**
     * Single.create defers the request until subscription, so it starts only after the
     * doOnSubscribe snack has been shown.
     */
    private Single<PTZAngle> createCalibrateSingle() {
        return Single.create(this::requestAngle);
    }

    /**
     * Index 0 with a null second argument is the request this class uses for calibration.
     */
    private void requestAngle(SingleEmitter<PTZAngle> emitter) throws Exception {
        PTZHelper.fetchAngleByIndex(0, null, new AngleSingleCallback(emitter));
    }

    private void showCalibrating(Disposable disposable) throws Exception {
        activity.showSnackById(R.string.dc_ptz_calibration_in_progress);
    }

    private void resetCalibrating() throws Exception {
        calibrating.set(false);
    }

    /**
     * Moves the indicator to the calibrated angle, then enables each side unless the angle sits
     * exactly on that side's bound.
     */
    private void onCalibrateSuccess(PTZAngle data) {
        final float maxAngle = data.getAngle_max();
        final float currentAngle = data.getCurrent_angle();
        activity.showSnackById(R.string.dc_ptz_calibrate_success);
        int gSensorStatus = data.getGsensor_status();
        boolean isDown = 1 == gSensorStatus;

        slidingView.updateOffsetByProgress(currentAngle, maxAngle, isDown);
        AppLogger.debugTag("===>", "onSuccess: currentAngle ::" + currentAngle + " isDown:" + isDown + "  angleMax:" + maxAngle);
        // Example: maxAngle 180, angle 0, status not 1 gives left disabled and right enabled; with
        // status 1 the same angle gives left enabled and right disabled. The checks compare floats
        // exactly.
        controlView.setLeftEnable(currentAngle != (isDown ? maxAngle : 0));
        activity.ptzControlView.setLeftEnable(currentAngle != (isDown ? maxAngle : 0));
        controlView.setRightEnable(currentAngle != (isDown ? 0 : maxAngle));
        activity.ptzControlView.setRightEnable(currentAngle  != (isDown ? 0 : maxAngle));
    }

    private void showCalibrateFailed(Throwable error) throws Exception {
        activity.showSnackById(R.string.dc_ptz_calibrate_fail);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
        // Rapid repeated clicks are ignored before any action is taken; only the calibrate view
        // starts a calibration.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        if (view.getId() == R.id.ptzAdjust) {
            startCalibrate();
        }
    }

    /**
     * Passes the inverted flag, so isFullScreen ends up equal to flag.
     */
    public void setFullScreen(boolean flag) {
        applyPlayScreenLayout(!flag);
    }

    /**
     * The argument works inverted: true sets isFullScreen to false and centers the sliding view
     * with a 13dp bottom margin; false aligns it to camera_preview with 46dp left and 68dp bottom
     * margins.
     */
    public void applyPlayScreenLayout(boolean fullScreen) {
        isFullScreen = !fullScreen;
        AppLogger.errorTag("888", "switchPlayScreen: " + (isFullScreen ? "全屏" : "正常"));
        // The cast assumes the sliding view sits inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
        if (fullScreen) {
            layoutParams.removeRule(RelativeLayout.ALIGN_START);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = DashCamUtils.dpToPx(13);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.camera_preview);
            layoutParams.leftMargin = DashCamUtils.dpToPx(46);
            layoutParams.bottomMargin = DashCamUtils.dpToPx(68);
        }
        slidingView.setLayoutParams(layoutParams);

        // The activity's control view is shown only when isFullScreen is true and the sensor state
        // is "0"; otherwise it is hidden.
        activity.ptzControlView.setVisibility(!fullScreen && "0".equals(sensorState) ? View.VISIBLE : View.GONE);
    }

}
