/*
 * Drives the camera-switch buttons of a dashcam live preview and keeps the player's stream in step
 * with the selected sensor. Two toggle image views share one click listener. Their enabled state
 * comes from cameraToggleEnabled, which depends on the menu's inner-recording flag, front-camera
 * mode and inside-camera support. DVR state updates are throttled, then update rearMode,
 * cameraMode and the picture and record controls. A tap asks DvrStatusManager for the next sensor,
 * and the reply either reloads the player from the new rearMode or restores the old one. bindViews
 * must run before initImageViews, and supportsInsideCamera is read only at the end of onCreate.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai6500HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.DisabledCanClickImageView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.VisibilityModel;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import callback.ResponseCallback2;

import callback.Consumer2;

public class HisiMainLoadCommonRearPres extends HisiMainLoadCommonPres implements DvrStateListener, View.OnClickListener {

    private static final String TAG = "HisiMainLoadCommonRear";

    public HisiMainLoadCommonRearPres(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam) {
        super(activity, player, previewContainer, dashCam);
    }

    /**
     * Both toggle views are also held in imageViews, so forEachImageView reaches them together.
     */
    private DisabledCanClickImageView commonToggleCameraView;
    private DisabledCanClickImageView landscapeToggleCameraView;
    /**
     * One listener instance, attached to each view again on every setFullscreenToggle call.
     */
    private final View.OnClickListener toggleClickListener = v -> onToggleClick(v);
    /**
     * Computed in updateToggleState and combined with the caller's flag in updateEnabledState.
     */
    private boolean cameraToggleEnabled;
    /**
     * Holds the last non-null sensor seen by updateSensor, so a switch into "1" can be detected.
     */
    private String previousSensor = "0";
    private String currentSensor = "1";
    /**
     * Posted one second after a successful switch and removed at the start of each request, so
     * only the latest request's refresh runs.
     */
    private final Runnable hideToggleRunnable = () -> refreshPtzIcon();
    /**
     * Set while a sensor request is pending; DVR states that arrive then are dropped, and onStop
     * clears it in case no reply comes.
     */
    private boolean switchingCamera = false;
    /**
     * Static, so the throttle is shared by all instances; for example, states at 1000 ms, 1500 ms
     * and 2000 ms give accept, drop, accept.
     */
    private static long lastDvrStateTime = 0;
    private static final int MIN_STATE_INTERVAL_MS = 1000;

    /**
     * Must run before initImageViews, which copies these fields into imageViews.
     */
    private void bindViews() {
        commonToggleCameraView = (DisabledCanClickImageView) activity.findViewById(R.id.common_toggle_camera_iv);
        landscapeToggleCameraView = activity.findViewById(R.id.landscape_toggle_camera_iv);
        commonToggleCameraView.setListener(this::showSwitchCameraDisabledTip);
        landscapeToggleCameraView.setListener(this::showSwitchCameraDisabledTip);
    }

    /**
     * Re-enables both toggles whatever cameraToggleEnabled holds; used after a settings change
     * finishes, either way.
     */
    private void refreshRearCamera() {
        setPlaying(true);
        previewContainer.showLoading();
        forEachImageView(this::enableRearView);
    }

    // 展示切换摄像头时不可点击的提示
    private void showSwitchCameraDisabledTip(View view) {
        // No tip while a switch is pending or the preview is not playing; the message depends on
        // inside-camera support.
        if (!switchingCamera && isPlayingSuccess()) {
            activity.showSnackById(supportsInsideCamera? R.string.dc_open_inside_record_or_access_rear : R.string.dc_switch_camera_disabled);
        }
    }

    // 获取屏幕方向
    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Stays false until the end of onCreate, so until then getNextCameraMode uses the two-way
     * alternation.
     */
    private boolean supportsInsideCamera = false;

    /**
     * With the inside camera and inner recording open, the order is "0" → "2" → "1" (if
     * isFrontCameraMode) → "0". Without the inside camera it alternates "0" ↔ "1". Unknown values,
     * null included, go to "0".
     */
    private String getNextCameraMode() {
        if (supportsInsideCamera && rearMode != null) {
            switch (rearMode) {
                case "0":
                    // With inner recording closed, "0" goes to "1" only in front-camera mode;
                    // otherwise the mode stays at "0".
                    return innerRecordOpen ? "2" : (isFrontCameraMode() ? "1" : "0");
                case "1":
                    return "0";
                case "2":
                    return isFrontCameraMode() ? "1" : "0";
                default:
                    return "0".equals(rearMode) ? "1" : "0";
            }
        } else {
            return "0".equals(rearMode) ? "1" : "0";
        }
    }

    /**
     * Index 0 is the common toggle and index 1 the landscape toggle, filled in initImageViews.
     */
    private final ImageView[] imageViews = new ImageView[2];

    // 初始化图片视图
    private void initImageViews() {
        imageViews[0] = commonToggleCameraView;
        imageViews[1] = landscapeToggleCameraView;
        commonToggleCameraView.setVisibility(View.VISIBLE);
        // Both toggles start disabled until the menu or DVR state enables them.
        forEachImageView(this::disableRearView);
    }

    // 启用后置摄像头视图
    private void enableRearView(ImageView imageView) throws Exception {
        setFullscreenToggle(true, imageView);
    }

    // 重新加载后置摄像头流
    private void reloadRearStream() {
        // The URL is rebuilt from the current rearMode, so a backcam change reported by the device
        // is picked up.
        player.stop();
        player.setMediaUrl(getPreviewUrl());
        player.reLoad();
    }

    // 切换摄像头点击事件
    private void onToggleClick(View v) {
        // Rapid taps are dropped; the preview is stopped before the device is asked to switch.
        if (ClickGuard.isRapidClick()) return;
        player.onStop();
        requestToggleCamera(getNextCameraMode());
    }

    // 刷新PTZ图标
    private void refreshPtzIcon() {
        // Acts only when the rotate icon is visible and selected and the rear mode is "1".
        if (rotateCameraImage.getVisibility() == View.VISIBLE && rotateCameraImage.isSelected() && "1".equals(rearMode)) {
            activity.ptzIconClick(rotateCameraImage);
        }
    }

    private boolean cameraActive = false;
    private boolean innerRecordOpen = true;

    // 应用切换状态
    private void applyToggleState(ImageView imageView) throws Exception {
        setFullscreenToggle(cameraToggleEnabled, imageView);
    }

    // 遍历图片视图
    private void forEachImageView(Consumer2<ImageView> consumer) {
        // Each view gets its own try block, so a failure on one view does not skip the other.
        for (ImageView imageView : imageViews) {
            try {
                consumer.accept(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新启用状态
    private void updateEnabledState(boolean enabled) {
        updateControls(enabled);
        // Only the common toggle is set here; the landscape toggle keeps the state from
        // setFullscreenToggle.
        setNullSafeEnabled(commonToggleCameraView, enabled && cameraToggleEnabled);
    }

    // 设置非空安全的启用状态
    private void setNullSafeEnabled(ImageView imageView, boolean enabled) {
        if (imageView != null) imageView.setEnabled(enabled);
    }

    // 应用启用状态
    private void applyEnabled(boolean enabled, ImageView imageView) {
        imageView.setEnabled(enabled);
    }

    // 设置全屏切换
    private void setFullscreenToggle(boolean enabled, ImageView imageView) {
        applyEnabled(enabled, imageView);
        // The landscape icon is set whichever view is passed, so the last view handled decides the
        // icon.
        landscapeToggleCameraView.setImageResource(enabled ? R.mipmap.ic_fullscreen_toggle : R.mipmap.ic_fullscreen_toggle_disable);
        imageView.setOnClickListener(toggleClickListener);
    }

    @Override
    void onMenuLoaded(HisiMenu hisiSettings) {
        if (hisiSettings != null) {
            // A null menu keeps the previous innerRecordOpen value.
            this.innerRecordOpen = DashCamConstants.VersionDefaultOne.equals(hisiSettings.getInternal_record_enable());
        }
        refreshVoiceIcon();
        updateToggleState(isFrontCameraMode());
    }

    @Override
    public void onDvrStateChanged(DvrState state) {
        long currentTime = System.currentTimeMillis();
        // Throttle check: a state less than 1000 ms after the last accepted one is ignored.
        if (currentTime - lastDvrStateTime < MIN_STATE_INTERVAL_MS) {
            return;
        }
        if (switchingCamera) return;
        // The timestamp is stored only after the switching check, so states dropped during a
        // switch do not use up the window.
        lastDvrStateTime = currentTime;
        
        String sensor = state.getSensor();
        String cameraMode = state.getBackcam();
        
        // The toast and reload need a loaded stream, a non-null and non-empty previous mode and a
        // real change; the toast flag is true when the new mode is not "0".
        if (mediaLoaded && cameraMode != null && this.cameraMode != null && !this.cameraMode.equals(cameraMode) && !this.cameraMode.isEmpty()) {
            DashCamUtils.showRearCameraToast(activity, activity.getPluginName(), !"0".equals(cameraMode));
            if (isPlaying2()) {
                activity.handler.postDelayed(this::reloadRearStream, 100);
            }
        }
        // The fields are overwritten only after the comparison above, which needs the old
        // cameraMode.
        this.cameraMode = cameraMode;
        this.innerRecordOpen = state.innerCamIsOpen();
        this.rearMode = sensor;
        // The sensor, picture, toggle and rear-button controls are refreshed only while playing.
        if (isPlaying2()) {
            updateSensor(state);
            activity.rtspMediaController.setLandScapePicStatus("0".equals(sensor));
            updateToggleState(isFrontCameraMode());
            updateRearCameraButton("0".equals(rearMode));
        }
    }

    @Override
    public void onStreamStateChanged(VisibilityModel visibilityModel) {
        // While controls are hidden, both the picture button and the landscape toggle are hidden.
        if (visibilityModel.isControlsHidden()) {
            activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
            landscapeToggleCameraView.setVisibility(View.GONE);
        } else if (visibilityModel.getVisibility() == View.VISIBLE) {
            landscapeToggleCameraView.setVisibility(View.VISIBLE);
            int visibility = View.VISIBLE;
            // On sensor "1" the picture button shows only if the device supports rear photos.
            if (null != currentSensor && currentSensor.equals("1")) {
                visibility = dashCam.supportRearCamPhoto() && visibilityModel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            }
            activity.rtspMediaController.getmPictureBtn().setVisibility(visibility);
        } else {
            landscapeToggleCameraView.setVisibility(View.GONE);
            int visibility = visibilityModel.getVisibility();
            // This branch never has VISIBLE here, so on sensor "1" the picture button is always
            // GONE.
            if (null != currentSensor && currentSensor.equals("1")) {
                visibility = dashCam.supportRearCamPhoto() && visibilityModel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            }
            activity.rtspMediaController.getmPictureBtn().setVisibility(visibility);
        }
    }

    public void disableRearView(ImageView imageView) {
        setFullscreenToggle(false, imageView);
    }

    public void onModifyFailed() {
        activity.hideProgressDialog();
        // The toggles are re-enabled even after a failure, so the user can retry.
        refreshRearCamera();
        activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    public void onModifySucceeded() {
        activity.hideProgressDialog();
        refreshRearCamera();
    }

    protected void requestToggleCamera(String value) {
        AppLogger.debug("requestToggleCamera ===> value：" + value);
        
        handler.removeCallbacks(hideToggleRunnable);
        switchingCamera = true;
        // Kept so that onError can restore the mode that was active before the request.
        String originalRearMode = rearMode;
        
        DvrStatusManager.getInstance(activity, activity.getPluginName()).requestSensor(value, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean res) {
                switchingCamera = false;
                // Set before getPreviewUrl(), which builds the URL from rearMode.
                rearMode = value;

                player.setMediaUrl(getPreviewUrl());
                player.reLoad();

                // 延迟1秒刷新PTZ图标
                handler.postDelayed(hideToggleRunnable, 1000);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Restores the old mode and reloads the stream it already points to.
                rearMode = originalRearMode;
                switchingCamera = false;
                player.reLoad();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }

    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);

        // Order matters: views are bound, copied into imageViews and disabled before inside-camera
        // support is read.
        bindViews();
        initImageViews();
        updateEnabledState(false);
        supportsInsideCamera = activity.getDashCam().supportInsideCamera();
    }
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause(owner);
        // Only this dash cam model releases sensor tracking on pause.
        if (activity.getDashCam() instanceof Mai6500HisiDashCam) {
            DvrStatusManager.getInstance(activity, activity.getPluginName()).clearSensor();
        }
    }
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        if (activity.getDashCam() instanceof Mai6500HisiDashCam) {
            // On resume the mode is reset to "0" before sensor tracking starts again, so the
            // preview URL points at the main stream.
            rearMode = "0";
            DvrStatusManager.getInstance(activity, activity.getPluginName()).initSensor();
        }
    }
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        super.onStop(owner);
        switchingCamera = false;
        // Resetting the throttle lets the first state after a restart through at once.
        lastDvrStateTime = 0;
    }

    public void updateSensor(DvrState state) {
        currentSensor = state.getSensor();
        //横屏才处理图标显隐
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && currentSensor != null && currentSensor.equals("1") && previousSensor != null && !previousSensor.equals(currentSensor) && !dashCam.supportRearCamPhoto()) {
            activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
        }
        // Evaluated as (sensor is "0") or rear-photo support; a null sensor depends only on
        // rear-photo support.
        boolean enabled = currentSensor != null && currentSensor.equals("0") || dashCam.supportRearCamPhoto();
        shortRecordView2.setEnabled(isPlaying2() && enabled);
        if (currentSensor != null) {
            previousSensor = currentSensor;
        }
    }

    @Override
    public String getPreviewUrl() {
        // Passes true when rearMode is null or "0"; a switch to "1" or "2" passes false.
        return AppConstants.buildMediaUrl(rearMode == null || rearMode.equals("0"), dashCam.getPlugin());
    }

    public void updateToggleState(boolean enabled) {
        if (supportsInsideCamera) {
            // With the inside camera, open inner recording enables the toggle even outside
            // front-camera mode.
            cameraToggleEnabled = innerRecordOpen || enabled;
        } else {
            cameraToggleEnabled = enabled;
        }
        forEachImageView(this::applyToggleState);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        cameraActive = visible;
        super.setControlsVisible(visible);
        // Toggles follow whether playback is running, not the visibility flag passed in.
        updateEnabledState(isPlaying2());
    }
}
