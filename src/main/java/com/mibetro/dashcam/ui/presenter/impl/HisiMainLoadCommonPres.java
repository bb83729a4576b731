/*
 * Drives the main preview screen's controls from RTSP playback state: the snapshot button, the
 * audio-mute toggle, the rear camera button and the "more" entry. onCreate binds the views,
 * disables the controls and subscribes to the "live_con_status" bus. Each status then flows
 * through onPlayStatusChanged, setControlsVisible and setPlaying, which enables or disables the
 * controls and the main fragment's panel, and reposts the result on "playing_state". The audio
 * toggle sends a new value through HisiOptionSetterA and writes it into the inherited menu only
 * when the device confirms.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

import callback.ResponseCallback;

public class HisiMainLoadCommonPres extends HisiMainLoadSuperPresenter implements View.OnClickListener {

    /**
     * Snapshot control bound to R.id.short_record; hidden with its parent when RTSP photo is
     * unsupported.
     */
    protected View shortRecordView2;
    protected ImageView recordImage;
    protected ImageView rotateCameraImage;
    protected String cameraMode = "";
    /**
     * Starts null; only the value "0" enables the rear camera button on category 3 devices, and
     * the snapshot button on rear-camera devices without rear photo support.
     */
    protected String rearMode = null;
    /**
     * Set by setControlsVisible, so it is true only after the last status was playSuccess.
     */
    private boolean recording = false;
    private VideoPlayStatus playStatus = VideoPlayStatus.playDisconnect;

    public HisiMainLoadCommonPres(MainActivity activity, AbstractPreviewPlayer previewPlayer, VideoPreviewContainer thumbnailQueryView, DashCam dashCam) {
        super(activity, previewPlayer, thumbnailQueryView, dashCam);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Controls start disabled and stay so until a playSuccess status arrives.
        activity.rtspMediaController.setBottomVisible(false);
        bindViews();
        updateControls(false);

        shortRecordView2.setOnClickListener(this);
        if (recordImage != null) {
            recordImage.setOnClickListener(this);
        }

        if (!DashCamUtils.isSupportedCode(activity.getType2(), activity.getModule())) {
            activity.setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_home_more, this::onMoreClicked);
        }
        // Observed with the activity as lifecycle owner, so delivery follows the activity's
        // lifecycle.
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class)
        .observe(activity, this::onPlayStatusChanged);

        if (!activity.getDashCam().supportRTSPRecord() && recordImage != null) {
            recordImage.setVisibility(View.GONE);
        }
        if (!activity.getDashCam().supportRTSPTakePhoto()) {
            shortRecordView2.setVisibility(View.GONE);
            ((View)shortRecordView2.getParent()).setVisibility(View.GONE);
            activity.rtspMediaController.setLandScapePicStatus(false);
        }

    }

    private int getColorOf(@ColorRes int id) {
        return activity.getResources().getColor(id);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
    }

    /**
     * The first setPlaying uses the new status with the old flag, and setControlsVisible then
     * corrects it. For example, from disconnected to playSuccess, the first call passes false and
     * the second passes true.
     */
    private void onPlayStatusChanged(VideoPlayStatus status) {
        playStatus = status;
        setPlaying(isPlaying2());
        setControlsVisible(status == VideoPlayStatus.playSuccess);
        activity.rtspMediaController.setBottomVisible(status == VideoPlayStatus.playSuccess);
    }

    public void setControlsVisible(boolean visible) {
        recording = visible;
        setPlaying(isPlaying2());
    }

    /**
     * True only when playback succeeded and the controls flag is set.
     */
    public boolean isPlaying2() {
        return recording && isPlayingSuccess();
    }

    public boolean isFrontCameraMode() {
        return DashCamConstants.ProtocolVersionOneString.equals(cameraMode);
    }

    protected boolean isPlayingSuccess() {
        return VideoPlayStatus.playSuccess == playStatus;
    }

    /**
     * 根据录音开关状态更新声音图标
     */
    protected void refreshVoiceIcon() {
        // Does nothing before the menu loads or when the mute value is empty. The icon shows voice
        // on when the value equals the first Hisi value of AUDIO_N.
        if (this.menu == null) {
            return;
        }
        String audioin_mute = this.menu.getAudioin_mute();
        if (!TextUtils.isEmpty(audioin_mute)) {
            updateVoiceIcon(SettingMenu.AUDIO_N.getHisiValues()[0].equals(audioin_mute));
        }
    }

    public void setPlaying(boolean playing) {
        updateRecordingPanel(playing);
        updateControls(playing);

        // Every playing-state change is also posted on the "playing_state" bus channel.
        LiveDataBus.getInstance().with("playing_state", Boolean.class).postValue(playing);
    }

    /**
     * Each control follows the same enabled flag, except that snapshot and rear camera may be
     * further restricted by camera support and rearMode.
     */
    public void updateControls(boolean isEnable) {
        updateShortRecordEnabled(isEnable);
        setVoiceEnabled(isEnable);
        updateRearCameraButton(isEnable);
        // 设置更多是否可以点击
        setActivityFlag(isEnable);
    }

    private void setActivityFlag(boolean isEnable) {
        if (activity != null) activity.setMoreEnabled(isEnable);
    }

    protected void setVoiceEnabled(boolean enabled) {
        if (recordImage != null) {
            recordImage.setEnabled(enabled);
        }
    }

    protected void updateRearCameraButton(boolean enable) {
        if (rotateCameraImage != null) {
            // On category 3 devices with a rear camera, the button needs both enable and rearMode
            // "0"; otherwise it follows enable alone.
            if (this.activity != null
                    && this.activity.getDashCam().supportRearCamera()
                    && 3 == this.dashCam.getDashCamCategory()) {
                rotateCameraImage.setEnabled(enable && (rearMode != null && "0".equals(rearMode)));
            } else {
                rotateCameraImage.setEnabled(enable);
            }
        }
    }

    @Override
    void onMenuLoaded(HisiMenu hisiMenu) {
        refreshVoiceIcon();
    }

    private void onMoreClicked(View view) {
        MainActivity activity = this.activity;
        // Rapid repeated taps are dropped before opening settings.
        if (ClickGuard.isRapidClick()) {
            return;
        }
        this.openSettings(activity);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.short_record) {
            snapshot();
        } else if (id == R.id.record_iv) {
            // Ignored until the menu is loaded, or while the button is disabled, as it is while a
            // toggle request is in flight.
            if (this.menu == null || !view.isEnabled()) {
                return;
            }
            toggleAudioMute();
        }
    }

    /**
     * Disables the button and shows progress until the device answers. The new value comes from
     * the current mute value. On a true response it is stored in the menu, and the message is
     * "open record" when it equals VersionDefaultZero. A false response or an error only
     * re-enables the button.
     */
    private void toggleAudioMute() {
        setVoiceEnabled(false);
        activity.showProgressDialog();

        String s = DashCamUtils.getAltTagPrimary(menu.getAudioin_mute());

        HisiOptionSetterA setter = new HisiOptionSetterA(
                activity,
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        setVoiceEnabled(true);
                        activity.hideProgressDialog();
                        if (response) {
                            menu.setAudioin_mute(s);
                            showSnackMessage(DashCamConstants.VersionDefaultZero.equals(
                                    s) ? R.string.dc_open_record : R.string.dc_close_record);
                            refreshVoiceIcon();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        setVoiceEnabled(true);
                        activity.hideProgressDialog();
                    }
                }
        );
        setter.applyOptionA(s);
    }

    private void showText(String text) {

        activity.showMessage(text);
    }

    private void updateRecordingPanel(boolean isPlaying) {
        if (activity != null && activity.getMainFragment() instanceof BooleanReceiver) {
            ((BooleanReceiver) activity.getMainFragment()).setEnabledState(isPlaying);
        }
    }

    private void updateVoiceIcon(boolean enabled) {
        if (recordImage != null)
            recordImage.setImageResource(enabled ? R.drawable.dc_ic_main_voice : R.drawable.dc_ic_main_voice_close);
    }

    private void updateShortRecordEnabled(boolean enable) {
        setShortRecordEnabled(enable);
    }

    private void setShortRecordEnabled(boolean enabled) {
        // Only narrows: a false request stays false, while true survives for single-camera
        // devices, rear photo support, or rearMode "0".
        if (enabled) {
            //单目, 或支持后路拍照, 或后路模式为"0"时可拍照
            if (!activity.getDashCam().supportRearCamera() || activity.getDashCam().supportRearCamPhoto() || "0".equals(rearMode)) {
                enabled = true;
            } else {
                enabled = false;
            }
        }

        if (shortRecordView2 != null) {
            shortRecordView2.setEnabled(enabled);
        }
    }

    private void showSnackMessage(@StringRes int message) {
        activity.showSnack(activity.getString(message));
    }

    /**
     * recordImage and rotateCameraImage are null-checked wherever used, but onCreate uses
     * shortRecordView2 directly, so the layout must contain R.id.short_record.
     */
    private void bindViews() {
        shortRecordView2 = activity.findViewById(R.id.short_record);
        recordImage = activity.findViewById(R.id.record_iv);
        rotateCameraImage = activity.findViewById(R.id.rotate_camera_iv);
        activity.findViewById(R.id.rootRl).setBackgroundColor(getColorOf(R.color.dc_bg_color_f7f7f7));

        activity.rtspMediaController.enableAlwaysShow();
    }
}
