/*
 * Overlay shown when the player reports an error, offering a retry that hides the overlay and
 * calls replay(false) through the ControlWrapper. It appears on STATE_ERROR and hides only on idle
 * or preparing, so other states leave its visibility unchanged. The retry button reaches the
 * player only after attach has been called.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

/**
 * Shown when playback fails, with a retry button.
 */
public class ErrorView extends FrameLayout implements IControlComponent {

    /**
     * Null until attach; the retry handler checks it.
     */
    private ControlWrapper mControlWrapper;
    private TextView mMessage;
    private TextView mRetry;

    public ErrorView(@NonNull Context context) {
        super(context);
        init();
    }

    public ErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Hidden at first; only STATE_ERROR makes it visible.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.mai_player_layout_error_view, this, true);
        mMessage = findViewById(R.id.message);
        mRetry = findViewById(R.id.status_btn);
        mRetry.setOnClickListener(v -> {
            // Hidden before replay is called, so it disappears even when no wrapper is attached
            // yet.
            setVisibility(GONE);
            if (mControlWrapper != null) {
                // Passes false for resetPosition, unlike the completion view's replay, which
                // passes true.
                mControlWrapper.replay(false);
            }
        });
        // Clickable, so taps on the error overlay do not reach the controller's tap handling.
        setClickable(true);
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
        if (playState == VideoView.STATE_ERROR) {
            // Raised above siblings so the error message covers the other overlays.
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING) {
            // Only idle or preparing hide it: a new attempt clears the error, while playing or
            // buffering states leave it as it was.
            setVisibility(GONE);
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
