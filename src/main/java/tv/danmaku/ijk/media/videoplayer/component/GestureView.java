/*
 * Holds the centre panel for slide gestures. It inflates hidden, and nothing in this class makes
 * it visible. Whenever the play state leaves the active set (playing, paused, buffering,
 * buffered), both the view and its centre container are set to GONE, so a panel left up does not
 * outlive playback.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * The panel for slide gestures (seek, volume, brightness); it stays hidden outside playback.
 */
public class GestureView extends FrameLayout implements IControlComponent {

    /**
     * Stored by attach; no code in this class reads it.
     */
    private ControlWrapper mControlWrapper;
    private LinearLayout mCenterContainer;

    public GestureView(@NonNull Context context) {
        super(context);
        init();
    }

    public GestureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.mai_player_layout_gesture_control_view, this, true);
        // Kept so the centre container can be hidden together with the outer view on a state
        // change.
        mCenterContainer = findViewById(R.id.center_container);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Nullable
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Example: STATE_ERROR or STATE_PLAYBACK_COMPLETED fails all four checks and hides both
        // views, while STATE_BUFFERING leaves visibility untouched.
        if (playState != VideoView.STATE_PLAYING && playState != VideoView.STATE_PAUSED
                && playState != VideoView.STATE_BUFFERING && playState != VideoView.STATE_BUFFERED) {
            setVisibility(GONE);
            // The inner container is hidden separately because it has its own visibility, which
            // setting the outer view to GONE does not change.
            mCenterContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
