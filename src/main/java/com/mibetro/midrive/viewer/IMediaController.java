/*
 * Abstract FrameLayout base for playback controller views. Subclasses must implement the abstract
 * methods for binding the player and listener, showing state, pausing, reacting to player ready or
 * stopped, and releasing; all other setters have empty bodies, so a subclass overrides only what
 * it supports.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;

import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;

/**
 * Base class for the views that control media playback.
 */
public abstract class IMediaController extends FrameLayout {
    public IMediaController(@NonNull Context context) {
        super(context);
    }

    public IMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public IMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty by default; calling this or another empty setter on a subclass that does not override
     * it has no effect.
     */
    public void setTimeout(int time) {
    }

    public abstract void setLiveStatus(boolean app);

    public abstract void setActivityListener(MediaController.ControllerListener listener);

    public abstract void setMediaPlayer(MediaController.MediaPlayerControl player);

    public abstract boolean isShowing();

    public abstract void startUpdate();

    public void show2() {
    }

    public void hide2() {
    }

    public abstract void hideControls();

    public abstract void pause2();

    public abstract void onPlayerReady();

    public abstract void onPlayerStopped();

    public void setControllerLocked(boolean lock) {
    }

    public void setLiveMode(boolean app) {

    }


    public void setFullScreen(boolean landscape) {
    }

    /**
     * Default ignores the observable and never subscribes to it.
     */
    public void setRsOpenPrecheck(Observable<Boolean> status) {
    }

    public abstract void setPlaying(boolean playing);

    public void setSpeed(float speed) {
    }

    public void setSpeedIndex(int index) {
    }

    public void setPlayButtonListener(OnClickListener listener) {
    }

    public void setProgress(int position, int duration, int percent) {
    }

    public void setToolViews(View... views) {
    }

    public void setSnapshotListener(IVideoSnapshotListener snapshotListener) {
    }

    /**
     * Each subclass must supply its own cleanup here.
     */
    public abstract void release();
}
