/*
 * A media controller with no visible controls. Every overridden IMediaController method is a
 * no-op, so player calls to show, update, time out or release controls have no effect. The three
 * constructors only pass their arguments through to the base view.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

/**
 * 空的视频控制条，去掉默认控制栏
 */
public class CustomRtspMediaControllerWithEmptyView extends IMediaController {
    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void hideControls() {

    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void onPlayerReady() {

    }

    /**
     * Always reports false, so callers see the controls as never showing.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void startUpdate() {

    }

    @Override
    public void setActivityListener(MediaController.ControllerListener listener) {

    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayerControl) {

    }

    @Override
    public void pause2() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setTimeout(int timeout) {

    }

    @Override
    public void onPlayerStopped() {

    }

    /**
     * Live status is ignored here as well, unlike in CustomRtspMediaController, which uses it to
     * hide its picture button.
     */
    @Override
    public void setLiveStatus(boolean hidden) {

    }
}
