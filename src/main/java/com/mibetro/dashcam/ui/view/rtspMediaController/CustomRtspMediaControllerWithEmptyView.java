/*
 * No-op media controller: every overridden callback ignores its input, and isShowing reports
 * false. It can stand in wherever an IMediaController is required but no controls should be shown
 * or react to playback.
 */
package com.mibetro.dashcam.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

/**
 * 不需要加载.
 */
public class CustomRtspMediaControllerWithEmptyView extends IMediaController {

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet set) {
        super(context, set);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * The player is discarded, so nothing in this class can ever control playback.
     */
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }

    @Override
    public void setActivityListener(MediaController.ControllerListener controllerListener) {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerStopped() {

    }

    @Override
    public boolean isShowing() {
        // Always false, so callers never treat these controls as on screen.
        return false;
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    /**
     * Live status is ignored, unlike the other controllers, which change their controls on it.
     */
    @Override
    public void setLiveStatus(boolean liveStatus) {

    }

    @Override
    public void release() {

    }

    @Override
    public void pause2() {

    }

    @Override
    public void startUpdate() {

    }

    @Override
    public void hideControls() {

    }

    @Override
    public void setTimeout(int deviationTimeout) {

    }
}
