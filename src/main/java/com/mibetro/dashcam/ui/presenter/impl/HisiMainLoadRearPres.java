/*
 * Drives the rear-camera switch controls on the Hisi DVR main screen: a toggle view and a
 * landscape toggle view that share one click listener and one set of icons. Each DvrState update
 * records the back camera and sensor, restarts the player 100 ms later if the back camera changed
 * after media loaded, picks the camera a tap will request, and applies the enabled or disabled
 * look. A tap on an allowed toggle disables both views, shows a switching tip, stops the player
 * and sends HisiCameraSwitchRequest. A success reloads the player after 3 s, and a failure reloads
 * it at once and shows a snack. Stream-state updates sync the picture button and the landscape
 * toggle with the controller's visibility. onCreate must run first, because every other method
 * uses the views it looks up.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCameraSwitchRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.ui.view.rtspMediaController.VisibilityModel;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import callback.ResponseCallback;

import callback.Consumer;

public class HisiMainLoadRearPres extends HisiMainLoadSuperPresenter implements DvrStateListener {

    /**
     * Slot 0 is the toggle view and slot 1 the landscape toggle; they are filled in onCreate, and
     * until then both slots are null.
     */
    private final ImageView[] cameraViews = new ImageView[2];
    /**
     * True only when the last applied back-camera value was exactly "1"; it picks icons and click
     * listener for both toggles.
     */
    private boolean rearEnabled;

    private ImageView toggleCameraView;
    private ImageView landscapeToggleView;

    /**
     * applyToggleState puts one of these two listeners on each toggle view: a switch request when
     * allowed, a disconnect snack otherwise.
     */
    private final View.OnClickListener toggleClickListener = v -> stopAndSwitchCamera(v);
    private final View.OnClickListener disconnectClickListener = v -> showCameraDisconnected(v);

    /**
     * Last back-camera value seen; starting at "0" means a first state reporting "1" after media
     * loaded triggers a player restart.
     */
    private String backcam = "0";
    private boolean landscapeEnabled = false;
    /**
     * Sensor value from the previous update, compared with the new one to detect a transition.
     */
    private String previousSensor = "0";
    private String sensorValue = "1";
    /**
     * Stays true until a stream-state update with visible controls schedules its clearing 500 ms
     * later.
     */
    private boolean reloadPending = true;
    /**
     * Camera id sent by the next switch request: "1" when the sensor is "0", otherwise "0".
     */
    private String rearToggleState = "1";

    public HisiMainLoadRearPres(MainActivity activity, AbstractPreviewPlayer viewer, VideoPreviewContainer container,
                                DashCam dashCam) {
        super(activity, viewer, container, dashCam);
    }

    private void applyToggleState(boolean allow, ImageView view) {
        // The passed view is always enabled here whatever allow is; allow only picks both toggles'
        // icons and this view's listener. For example, allow=false leaves the view tappable but a
        // tap shows the disconnect snack.
        setViewEnabled(true, view);

        toggleCameraView.setImageResource(allow ? R.mipmap.ic_toggle : R.mipmap.ic_toggle_disable);
        landscapeToggleView
                .setImageResource(allow ? R.mipmap.ic_fullscreen_toggle : R.mipmap.ic_fullscreen_toggle_disable);

        view.setOnClickListener(allow ? toggleClickListener : disconnectClickListener);
    }

    /**
     * Failure path: hides the loading UI, re-enables both toggles in the allowed look, then
     * reports modify_fail.
     */
    public void onModifyFailed() {
        activity.dismissLoading();
        restoreCameraViews();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Both toggles come back in the allowed look; the next DvrState update through applyRearState
     * reapplies the real rear state.
     */
    public void onModifySuccess(Boolean success, String backcam) {
        activity.dismissLoading();
        restoreCameraViews();
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Must run after both findViewById calls in onCreate, or the array keeps nulls.
     */
    private void collectCameraViews() {
        cameraViews[0] = toggleCameraView;
        cameraViews[1] = landscapeToggleView;

    }

    private void restartPlayer() {
        player.stop();
        player.reLoad();
    }

    private void clearReloadPending() {
        reloadPending = false;
        refreshPreviewControls();
    }

    private void reloadPlayback() {
        player.stop();
        player.reLoad();
    }

    private void endReloadPending() {
        reloadPending = false;
        refreshPreviewControls();
    }

    /**
     * Success waits 3000 ms on the preview container before reloading the player and restoring the
     * views. Failure reloads at once and restores through onModifyFailed.
     */
    protected void requestCameraSwitch(final String toCamera) {
        new HisiCameraSwitchRequest(activity, new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                previewContainer.postDelayed(() -> {
                    player.reLoad();
                    onModifySuccess(response, toCamera);
                }, 3000);
            }

            @Override
            public void onFailure(int code, String msg) {
                player.reLoad();
                onModifyFailed();
            }
        }).switchTo(toCamera);
    }

    private void stopAndSwitchCamera(View view) {
        // Disables both toggles and shows the switching tip before stopping the player, so no
        // second tap can start another request while this one is pending.
        forEachCameraView(this::onRearCameraDisconnected);

        player.onStop();

        requestCameraSwitch(rearToggleState);
    }

    private void showCameraDisconnected(View view) {
        activity.showSnack(activity.getString(R.string.dc_switch_camera_disconnect));
    }

    /**
     * Visits the views in slot order; an exception from one is printed and the loop still reaches
     * the other.
     */
    private void forEachCameraView(Consumer<ImageView> consumer) {
        for (ImageView cameraView : cameraViews) {
            try {
                consumer.accept(cameraView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewEnabled(boolean enable, ImageView view) {
        view.setEnabled(enable);
    }

    private void showToggleOn(ImageView imageView) throws Exception {
        applyToggleState(true, imageView);
    }

    private void restoreCameraViews() {
        loadingView.hide();
        forEachCameraView(this::showToggleOn);
    }

    private void onRearCameraDisconnected(ImageView view) throws Exception {
        showDisconnectedCamera(view);
    }

    private void showDisconnectedCamera(ImageView view) {
        setViewEnabled(false, view);
        // The tip is built from rearToggleState, the camera being switched to.
        loadingView.show(com.mibetro.dashcam.utils.DashCamUtils.getSwitchingTip(activity, rearToggleState));
    }

    public void applyRearState(String backcam) {
        // Only the exact string "1" counts as enabled; null or any other value disables both
        // toggles.
        rearEnabled = "1".equals(backcam);
        forEachCameraView(this::applyRearToggle);
    }

    private void applyRearToggle(ImageView view) throws Exception {
        applyToggleState(rearEnabled, view);
    }

    public void resetToggle(ImageView view) {
        applyToggleState(false, view);
    }

    private void toggleOrientation(View view) {
        // Every tap on the fullscreen view passes false, whatever the current orientation is.
        player.setOrientation(false);
    }

    public void updateSensorState(DvrState state) {
        sensorValue = state.getSensor();
        // Hides the picture button only on the update where a landscape screen's sensor turns to
        // "1". For example, previous "0" and new "1" hide it; "1" followed by "1" does nothing.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                && sensorValue.equals("1")
                && !previousSensor.equals(sensorValue)) {
            activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
        }
        // The short-record view is enabled only in landscape mode with sensor "0".
        if (landscapeEnabled && sensorValue.equals("0")) {
            shortRecordView.setEnabled(true);
        } else {
            shortRecordView.setEnabled(false);
        }
        // Saved last, so the next update compares against this one.
        previousSensor = sensorValue;
    }

    @Override
    public void onLandscapeChanged(boolean landscape) {
        super.onLandscapeChanged(landscape);
        landscapeEnabled = landscape;
        // Enabled only in landscape; a later applyToggleState call re-enables the toggle views
        // regardless.
        toggleCameraView.setEnabled(landscape);
        landscapeToggleView.setEnabled(landscape);
        fullscreenView.setEnabled(landscape);
    }

    @Override
    public void onDvrStateChanged(DvrState state) {
        String newBackcam = state.getBackcam();
        // backcam is updated immediately, so a repeated state with the same value posts no second
        // restart.
        if (mediaLoaded && !backcam.equals(newBackcam)) {
            backcam = newBackcam;
            activity.handler.postDelayed(() -> {
                restartPlayer();
            }, 100);
        }
        String newSensor = state.getSensor();
        updateSensorState(state);
        // Example: sensor "0" gives target "1" and landscape picture status true; sensor "1" gives
        // target "0" and status false.
        rearToggleState = "0".equals(newSensor) ? "1" : "0";
        activity.rtspMediaController.setLandScapePicStatus("0".equals(newSensor));
        // Reads the back camera straight from the state, so toggles update even before media has
        // loaded.
        applyRearState(state.getBackcam());
    }

    @Override
    public void onStreamStateChanged(VisibilityModel state) {
        boolean isHidden = state.isControlsHidden();
        int pictureBtnVisibility = state.getVisibility();

        activity.rtspMediaController.setBottomVisible(!isHidden);

        if (isHidden) {
            activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
            landscapeToggleView.setVisibility(View.GONE);
        } else {
            // The landscape toggle shows only when the controller reports VISIBLE and the rear
            // camera is enabled.
            if (pictureBtnVisibility == View.VISIBLE && rearEnabled) {
                landscapeToggleView.setVisibility(View.VISIBLE);
            } else {
                landscapeToggleView.setVisibility(View.GONE);
            }
            // The picture button follows the controller's visibility only while the sensor is "0".
            if (sensorValue.equals("0")) {
                activity.rtspMediaController.getmPictureBtn().setVisibility(pictureBtnVisibility);
            } else {
                activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
            }
        }
        // While still pending, each visible-controls update posts another clear, so it can be
        // scheduled more than once before the first runs.
        if (reloadPending && !isHidden) {
            activity.handler.postDelayed(this::clearReloadPending, 500);
        }
        // Hiding the controls also hides an open panel and refreshes it.
        if (isHidden && isPanelShowing()) {
            hidePanel();
            refreshPanel();
        }
    }

    /**
     * Same steps as onDvrStateChanged, with the restart posted as reloadPlayback.
     */
    public void handleDvrState(DvrState state) {
        String newBackcam = state.getBackcam();
        if (mediaLoaded && !backcam.equals(newBackcam)) {
            backcam = newBackcam;
            activity.handler.postDelayed(this::reloadPlayback, 100);
        }
        String newSensor = state.getSensor();
        updateSensorState(state);
        rearToggleState = "0".equals(newSensor) ? "1" : "0";
        activity.rtspMediaController.setLandScapePicStatus("0".equals(newSensor));
        applyRearState(state.getBackcam());
    }

    /**
     * Same steps as onStreamStateChanged, with the pending flag cleared through endReloadPending.
     */
    public void handleRtspState(VisibilityModel state) {
        boolean isHidden = state.isControlsHidden();
        int pictureBtnVisibility = state.getVisibility();

        activity.rtspMediaController.setBottomVisible(!isHidden);

        if (isHidden) {
            activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
            landscapeToggleView.setVisibility(View.GONE);
        } else {
            if (pictureBtnVisibility == View.VISIBLE && rearEnabled) {
                landscapeToggleView.setVisibility(View.VISIBLE);
            } else {
                landscapeToggleView.setVisibility(View.GONE);
            }
            if (sensorValue.equals("0")) {
                activity.rtspMediaController.getmPictureBtn().setVisibility(pictureBtnVisibility);
            } else {
                activity.rtspMediaController.getmPictureBtn().setVisibility(View.GONE);
            }
        }
        if (reloadPending && !isHidden) {
            activity.handler.postDelayed(this::endReloadPending, 500);
        }
        if (isHidden && isPanelShowing()) {
            hidePanel();
            refreshPanel();
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        toggleCameraView = activity.findViewById(R.id.toggle_camera_iv);

        landscapeToggleView = activity.findViewById(R.id.landscape_toggle_camera_iv);

        collectCameraViews();

        toggleCameraView.setVisibility(View.VISIBLE);

        // Both toggles start enabled but in the disallowed look until the first DvrState update.
        forEachCameraView(this::resetToggle);

        fullscreenView = activity.findViewById(R.id.fullscreen_iv);
        fullscreenView.setOnClickListener(this::toggleOrientation);
    }

    @Override
    void onPreviewReady() {
    }

    /**
     * Assigned in onCreate; onLandscapeChanged dereferences it, so it must not run before
     * creation.
     */
    private ImageView fullscreenView;
}
