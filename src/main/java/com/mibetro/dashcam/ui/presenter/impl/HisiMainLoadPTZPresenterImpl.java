/*
 * Drives a dashcam's pan-tilt (PTZ) controls from the main preview screen: left and right buttons,
 * a sliding angle bar, a calibration button and full-screen layout changes. Each button press,
 * release or long press goes through fetchServerAngle, which asks PTZHelper for the camera angle
 * and then updates the sliding bar and the buttons' enabled state. A release starts
 * runSlideInterval, which moves a local angle 25 degrees per second until it reaches a bound or a
 * new press disposes it. onResume disables the controls, and onMenuLoaded re-enables them, sends
 * the account birthday to the device and loads the starting angle.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSpeedUnitFlag;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;
import com.mibetro.dashcam.ui.view.LongClickImageView;
import com.mibetro.dashcam.ui.view.PTZControlView;
import com.mibetro.dashcam.ui.view.PTZSlidingView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import callback.Function;
import callback.ResponseCallback2;

/**
 * @condition 有ptz调节的海思
 */
@Deprecated
public class HisiMainLoadPTZPresenterImpl extends HisiMainLoadSuperPresenter {
    private final static String TAG = "HisiMainLoadPTZPresenterImpl";

    private PTZSlidingView slidingView;
    private PTZControlView controlView;
    private View ptzAdjustView;
    /**
     * Handle for the running slide interval; a new press, a new interval and onDestroy each
     * dispose it, so at most one interval runs.
     */
    private Disposable intervalDisposable;
    /**
     * Angle read by loadDefaultAngle; it is stored but only read inside that callback.
     */
    private float defaultAngle;
    /**
     * Last current_angle reported to fetchServerAngle; runSlideInterval starts stepping from this
     * value.
     */
    private float serverAngle;
    /**
     * Running angle stepped and clamped by the slide interval.
     */
    private float slideAngle;
    /**
     * Holds the negation of the flag last passed to setLoading; it decides whether the activity's
     * control view appears beside the sliding bar.
     */
    private boolean fullScreen = false;

    public HisiMainLoadPTZPresenterImpl(MainActivity activity, final AbstractPreviewPlayer mediaPlayer,
                                        VideoPreviewContainer videoListener, DashCam dashCam) {
        super(activity, mediaPlayer, videoListener, dashCam);
    }


    /**
     * Left button handlers send direction "0"; press sends action "2", release "1" and long press
     * "0". The rightListener below mirrors them with direction "1".
     */
    private final PTZControlView.ControlListener leftListener = new PTZControlView.ControlListener() {

        @Override
        public void onPress(LongClickImageView v) {
            // A new press stops any stepping left running by an earlier release.
            if (intervalDisposable != null && !intervalDisposable.isDisposed())
                intervalDisposable.dispose();
            slidingView.resetToIdle();
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, false);
            // The result handler receives whether the angle reported by the camera is still inside
            // the allowed range.
            fetchServerAngle("0", "2", enabled ->
                    onLeftPressResult(enabled));

        }

        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, false, false);
            slidingView.setShowIdleDrawable(false);
            fetchServerAngle("0", "1", enabled ->
                    onLeftReleaseResult(enabled));
        }

        @Override
        public void onLongPress(LongClickImageView v) {
            PTZHelper.setAllFlags(controlView, activity.ptzControlView, false);
            fetchServerAngle("0", "0", enabled ->
                    onLeftLongPressResult(enabled));
        }

        // The result is passed to the same-side enable call, and the other side is always
        // re-enabled, so only the button just used can end up disabled.
        private void onLeftPressResult(Boolean success) {
            if (!success) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, true);
        }

        // A failed release also restores the pressed flags and resets the bar to idle, so the UI
        // does not look as if it is still moving.
        private void onLeftReleaseResult(Boolean success) {
            if (!success) {
                PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, false);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, true);
        }

        private void onLeftLongPressResult(Boolean success) {
            if (!success) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, true);
        }

    };

    /**
     * Same flow as leftListener with direction "1"; the enable calls pass false where the left
     * handlers pass true.
     */
    private final PTZControlView.ControlListener rightListener = new PTZControlView.ControlListener() {

        @Override
        public void onPress(LongClickImageView v) {
            if (intervalDisposable != null && !intervalDisposable.isDisposed())
                intervalDisposable.dispose();
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, true);
            slidingView.resetToIdle();
            fetchServerAngle("1", "2", enabled ->
                    onRightPressResult(enabled));
        }

        @Override
        public void onRelease(LongClickImageView v) {
            PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, false, true);
            slidingView.setShowIdleDrawable(false);
            fetchServerAngle("1", "1", enabled ->
                    onRightReleaseResult(enabled)
            );
        }

        @Override
        public void onLongPress(LongClickImageView v) {
            PTZHelper.setAllFlags(controlView, activity.ptzControlView, false);
            fetchServerAngle("1", "0", enabled ->
                    onRightLongPressResult(enabled));
        }

        private void onRightPressResult(Boolean success) {
            if (!success) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, true);
        }

        // On failure the flags are set back as in onPress and the bar is reset to idle.
        private void onRightReleaseResult(Boolean success) {
            if (!success) {
                PTZHelper.setLeftOrRightFlags(controlView, activity.ptzControlView, true, true);
                activity.showSnackById(R.string.dc_ptz_not_turn);
                slidingView.resetToIdle();
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, true);
        }

        private void onRightLongPressResult(Boolean success) {
            if (!success) {
                activity.showSnackById(R.string.dc_ptz_not_turn);
            }
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, success);
            PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, true);
        }

    };

    /**
     * Routes the PTZHelper result by action: "0" animates the bar to the reported angle, "2" moves
     * the bar without animation, and any other action starts the slide interval. The callback gets
     * the in-range result, or the interval's per-tick result.
     */
    private void fetchServerAngle(String direction, String action, Consumer<Boolean> enabledCallBack) {
        PTZHelper.fetchCameraAngle(direction, action, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(PTZAngle ptzAngle) {
                // Results arriving after the activity is destroyed are dropped, so no destroyed
                // views are touched.
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                serverAngle = ptzAngle.getCurrent_angle();
                final float mMaxAngle = ptzAngle.getAngle_max();
                int mGSensorStatus = ptzAngle.getGsensor_status();
                Logger2.errorTag("888", "onSuccess: " + serverAngle + "   mGSensorStatus:::" + mGSensorStatus);
                // Long press: flags are re-enabled before the bar animates to the reported angle.
                if ("0".equals(action)) {
                    PTZHelper.setAllFlags(controlView, activity.ptzControlView, true);
                    slidingView.updateOffsetWithAnimation(serverAngle, mMaxAngle, mGSensorStatus == 1);
                    enabledCallBack.accept(PTZHelper.isInRange(serverAngle, mMaxAngle));
                } else if ("2".equals(action)) {
                    Logger2.debugTag(TAG, " slideAngle : " + slideAngle + "     serverAngle: " + serverAngle);
                    // Both directions make the same call; the direction only changes which server
                    // request was sent.
                    if ("0".equals(direction)) {
                        slidingView.updateOffsetByProgress(serverAngle, mMaxAngle, mGSensorStatus == 1);
                    } else if ("1".equals(direction)) {
                        slidingView.updateOffsetByProgress(serverAngle, mMaxAngle, mGSensorStatus == 1);
                    }
                    enabledCallBack.accept(PTZHelper.isInRange(serverAngle, mMaxAngle));
                } else {
                    // Any action other than "0" or "2", which here is release "1", leads to
                    // per-second stepping instead of a single update.
                    runSlideInterval(direction, mGSensorStatus, mMaxAngle, enabledCallBack);
                }

            }

            @Override
            public void onError(String message) {
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // On error all flags come back on and a failure message is shown, but
                // enabledCallBack is not invoked, so the result handlers do not run.
                PTZHelper.setAllFlags(controlView, activity.ptzControlView, true);
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
            }
        });
    }

    /**
     * 每秒按 25 度步进滑动角度，到达 0 或最大角度时停止
     */
    private void runSlideInterval(String direction, int mGSensorStatus, float mMaxAngle, Consumer<Boolean> serverCallback) {
        // Seeds the stepped angle from the value fetchServerAngle just stored, then replaces any
        // earlier interval.
        slideAngle = serverAngle;
        if (null != intervalDisposable && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        // The first tick comes after one second, so the first move is one second after release.
        Observable.interval(1, TimeUnit.SECONDS).map(new Function<Long, Float>() {
            @Override
            public Float apply(@NonNull Long aLong) throws Exception {
                // The g-sensor status sets the sign: with status 2 direction "0" subtracts 25,
                // with status 1 it adds 25, and any other status leaves the angle unchanged on
                // every tick.
                if (mGSensorStatus == 2) {
                    slideAngle = direction.equals("0") ? slideAngle - 25 : slideAngle + 25;
                } else if (mGSensorStatus == 1) {
                    slideAngle = direction.equals("0") ? slideAngle + 25 : slideAngle - 25;
                }
                return slideAngle;
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Observer<Float>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The handle is captured at subscription so presses and onDestroy can stop this
                // stream.
                intervalDisposable = d;
            }

            @Override
            public void onNext(@NonNull Float integer) {
                // Example: start 60, max 120, status 2, direction "1" gives 85, then 110, then
                // 135, which is clamped to 120; the interval is disposed and the callback gets
                // false.
                if (integer <= 0) {
                    integer = 0f;
                    intervalDisposable.dispose();
                    serverCallback.accept(false);
                    Logger2.errorTag("888", "onNext: integer<=0");
                } else if (integer >= mMaxAngle) {
                    // The upper bound clamps the same way as the lower bound at 0; both stop the
                    // interval and report false.
                    integer = mMaxAngle;
                    intervalDisposable.dispose();
                    serverCallback.accept(false);
                    Logger2.errorTag("888", "onNext: integer>=mMaxAngle");
                } else {
                    // While inside the range each tick reports true, so the handler re-enables the
                    // buttons again every second.
                    serverCallback.accept(true);
                }
                // The clamped value is written back so that the bar and any later reads never go
                // past 0 or the maximum.
                slideAngle = integer;
                Logger2.errorTag("888", "onNext: " + slideAngle + "   mGSensorStatus::: " + mGSensorStatus);
                // The bar mirrors the stepped angle, with the same status-1 flag used elsewhere.
                slidingView.updateOffsetWithAnimation(slideAngle, mMaxAngle, mGSensorStatus == 1);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger2.errorTag("888", "onError: interval " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Logger2.errorTag("888", "onComplete: interval");
            }
        });
    }

    /**
     * Reads the camera angle once the menu is loaded, disables the side that sits at a bound and
     * places the bar there without animation.
     */
    private void loadDefaultAngle() {
        PTZHelper.fetchCurrentAngle(new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                final float mMaxAngle = ptzAngle.getAngle_max();
                defaultAngle = ptzAngle.getCurrent_angle();
                int mGSensorStatus = ptzAngle.getGsensor_status();
                Logger2.errorTag("888", "onSuccess: 默认角度 " + defaultAngle + "  maxAngle: " + mMaxAngle);
                // Only disabling happens here; if the angle is strictly inside the range, both
                // sides keep the state set by setPtzEnabled.
                if (defaultAngle >= mMaxAngle) {
                    PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, true, false);
                } else if (defaultAngle <= 0) {
                    PTZHelper.setLeftOrRightEnable(controlView, activity.ptzControlView, false, false);
                }
                slidingView.updateOffsetByProgress(defaultAngle, mMaxAngle, mGSensorStatus == 1);
            }

            @Override
            public void onError(String message) {
                Logger2.debug("===> 获取默认值失败");
            }
        });
    }

    /**
     * Switches all PTZ inputs, the short-record view, browsing and the more menu together; the
     * loading indicator is dismissed only when enabling.
     */
    private void setPtzEnabled(Boolean enabled) {
        ptzAdjustView.setEnabled(enabled);
        controlView.setEnable(enabled);
        activity.ptzControlView.setEnable(enabled);
        shortRecordView.setEnabled(enabled);
        setBrowserEnabled(enabled);
        activity.setMoreEnabled(enabled);
        if (enabled) {
            activity.dismissLoading();
        }
    }

    /**
     * Runs after the menu has loaded: it undoes the disabling done in onResume, then sends the
     * birthday and loads the starting angle.
     */
    @Override
    void onMenuLoaded(HisiMenu menu) {
        Logger2.errorTag("888", "onAfterGetMenuSetting: ");
        setPtzEnabled(true);
        uploadBirthday();
        loadDefaultAngle();
    }

    private void uploadBirthday() {
        // The account name is parsed as a JSON object that may carry a birthday in epoch
        // milliseconds.
        String userInfo = BaseApplication.fromContext(activity).getAccountName();
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            // optLong returns 0 when the key is missing, and the check below then skips the
            // upload.
            long birthDay = jsonObject.optLong("birthday");
            if (birthDay == 0) {
                return;
            }
            Calendar birthdayCalendar = Calendar.getInstance();
            birthdayCalendar.setTimeInMillis(birthDay);
            // Calendar months start at 0, so a birthday in March gives 2 + 1 = 3, and day 5 is
            // sent as the strings "3" and "5".
            int month = birthdayCalendar.get(Calendar.MONTH) + 1;
            int day = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
            // The request is built on the io scheduler; the emitter is passed along but never used
            // to emit.
            Observable.create(emitter -> requestBirthdayBind(month, day, emitter)).subscribeOn(Schedulers.io()).subscribe();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends month and day through SetSpeedUnitFlag; both outcomes are only logged.
     */
    private void requestBirthdayBind(int month, int day, ObservableEmitter emitter) throws Exception {
        new SetSpeedUnitFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                Logger2.errorTag("888", "===> : setUserInfo  bind birthday error " + message);
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                Logger2.errorTag("888", "===> : setUserInfo  bind birthday success ");
            }
        }).send(String.valueOf(month), String.valueOf(day));
    }

    /**
     * The calibration button is handled here, and every other click goes to the super class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ptzAdjust) {
            //开始矫正
            startCalibration();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Requests the angle at index 0, then shows the result and sets the buttons from the returned
     * angle.
     */
    private void startCalibration() {
        activity.showSnackById(R.string.dc_ptz_calibration_in_progress);
        PTZHelper.fetchAngleByIndex(0, null, new PTZHelper.PTZResultCallback<PTZAngle>() {
            @Override
            public void onSuccess(PTZAngle ptzAngle) {
                if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                final float mMaxAngle = ptzAngle.getAngle_max();
                final float currentAngle = ptzAngle.getCurrent_angle();
                activity.showSnackById(R.string.dc_ptz_calibrate_success);
                // Moves the bar to the returned angle without animation, with the same status-1
                // flag as the other updates.
                slidingView.updateOffsetByProgress(currentAngle, mMaxAngle, 1 == ptzAngle.getGsensor_status() ? true : false);
                Logger2.debugTag("===>", "onSuccess: currentAngle ::" + currentAngle);
                // These comparisons are exact: left is disabled only at exactly 0, and right only
                // at exactly the maximum, so 0.5 leaves left enabled.
                controlView.setLeftEnable(currentAngle == 0 ? false : true);
                activity.ptzControlView.setLeftEnable(currentAngle == 0 ? false : true);
                controlView.setRightEnable(currentAngle == mMaxAngle ? false : true);
                activity.ptzControlView.setRightEnable(currentAngle == mMaxAngle ? false : true);
            }

            @Override
            public void onError(String message) {
                activity.showSnackById(R.string.dc_ptz_calibrate_fail);
            }
        });
    }

    /**
     * Binds the PTZ views and attaches both listener objects to both the embedded control and the
     * activity's control view, so the two share one state.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        ptzAdjustView = activity.findViewById(R.id.ptzAdjust);
        slidingView = activity.findViewById(R.id.ptzSlidingView);
        controlView = activity.findViewById(R.id.ptzControl);
        ptzAdjustView.setOnClickListener(this);
        // For general device types the three description labels are hidden.
        if (DashCamUtils.isGeneralDeviceType()) {
            activity.findViewById(R.id.tvPtzAlbumDesc).setVisibility(View.GONE);
            activity.findViewById(R.id.tvTakePhotoDesc).setVisibility(View.GONE);
            activity.findViewById(R.id.tvPtzAdjustDesc).setVisibility(View.GONE);
        }
        controlView.setControlListeners(leftListener, rightListener);
        activity.ptzControlView.setControlListeners(leftListener, rightListener);
        // 设置滑动动画结束后，滑动Bar动画结束后，是否隐藏滑动Bar
        slidingView.setOnHideViewCallback(new PTZSlidingView.OnHideViewCallback() {
            // The bar is shown when its hide animation starts; the activity's control view appears
            // too only in full-screen mode.
            @Override
            public void onHideStart() {// 显示滑动Bar
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                slidingView.setVisibility(View.VISIBLE);
                if (fullScreen) {
                    activity.ptzControlView.setVisibility(View.VISIBLE);
                }
            }

            // When the hide animation ends, the bar and the activity's control view are both
            // removed from layout.
            @Override
            public void onHideEnd() { // 隐藏滑动Bar
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                slidingView.setVisibility(View.GONE);
                activity.ptzControlView.setVisibility(View.GONE);
            }
        });
        // Bus events carry a Pair whose first item is a Boolean and whose second is a visibility
        // value; they are received only while the owner is alive.
        LiveDataBus.getInstance().with("key_control_ptz_view", Pair.class).observe(owner, (pair) -> onPtzVisibilityChanged(owner, pair));
    }

    /**
     * Ignores events unless the screen is resumed, then decides the visibility of the activity's
     * control view.
     */
    private void onPtzVisibilityChanged(LifecycleOwner owner, Pair pair) {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
            return;
        Logger2.errorTag("888", "onCreate: " + pair.first + "    " + pair.second);
        // A visible bar in full-screen mode keeps the control view shown, whatever the event says.
        if (slidingView.getVisibility() == View.VISIBLE && fullScreen) {
            activity.ptzControlView.setVisibility(View.VISIBLE);
        } else {
            // Otherwise a true first item hides the view, and a false one applies the visibility
            // given as the second item.
            activity.ptzControlView.setVisibility(((Boolean) pair.first) ? View.GONE : (Integer) pair.second);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        // Stops the slide interval so no more ticks reach views after the screen is destroyed.
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
    }

    /**
     * Each resume shows the idle drawable and disables every PTZ input until onMenuLoaded turns
     * them back on.
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        slidingView.setShowIdleDrawable(true);
        setPtzEnabled(false);
    }

    @Override
    public void setLoading(boolean full) {
        super.setLoading(full);
        // fullScreen is set to the opposite of full, and the layout branches below follow full.
        fullScreen = !full;
        Logger2.errorTag("888", "switchPlayScreen: " + (fullScreen ? "全屏" : "正常"));
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
        // With full set, the bar is centered 13dp above the bottom; otherwise it is aligned to the
        // camera preview's left edge with margins of 46dp and 68dp.
        if (full) {
            mLayoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLayoutParams.bottomMargin = DashCamUtils.dpToPx(13);
        } else {
            mLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.camera_preview);
            mLayoutParams.leftMargin = (DashCamUtils.dpToPx(46));
            mLayoutParams.bottomMargin = (DashCamUtils.dpToPx(68));
        }
        slidingView.setLayoutParams(mLayoutParams);
        // The activity's control view is hidden whenever full is true.
        activity.ptzControlView.setVisibility(full ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the calibration button and the embedded control follow visibility; the activity's
     * control view is left as it is.
     */
    @Override
    public void updateControls(boolean visible) {
        super.updateControls(visible);
        ptzAdjustView.setEnabled(visible);
        controlView.setEnable(visible);
    }
}
