package tv.danmaku.ijk.media.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A part of the player's controller (prepare, error, title, control bar ...). The controller
 * hands it the ControlWrapper and tells it every state change.
 */
public interface IControlComponent {

    void attach(@NonNull ControlWrapper controlWrapper);

    @Nullable
    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
