/*
 * Overlay shown after playback finishes. It inflates its layout hidden, wires a replay button and
 * a leave-full-screen button to the ControlWrapper, and turns itself on or off as the controller
 * reports play and player states. Until attach is called, both click handlers do nothing. The
 * leave-full-screen button's visibility is set both when playback completes and whenever the
 * player's screen mode changes, so it tracks full screen in either order of events.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * Shown when the video has played to its end: replay, and leave full screen.
 */
public class CompleteView extends FrameLayout implements IControlComponent {

    /**
     * Null until attach; every click handler checks it, so clicks before attach are ignored.
     */
    private ControlWrapper mControlWrapper;
    private ImageView mReplay;
    private ImageView mStopFullscreen;

    public CompleteView(@NonNull Context context) {
        super(context);
        init();
    }

    public CompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Starts hidden so it appears only once onPlayStateChanged reports completion.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.mai_player_layout_complete_view, this, true);
        mReplay = findViewById(R.id.iv_replay);
        mStopFullscreen = findViewById(R.id.stop_fullscreen);
        mReplay.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                // Passes true for resetPosition, unlike the error view's retry, which passes
                // false.
                mControlWrapper.replay(true);
            }
        });
        mStopFullscreen.setOnClickListener(v -> {
            // Acts only in full screen, because outside it toggleFullScreen would enter full
            // screen from this button.
            if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
            }
        });
        // Clickable, so taps on the overlay are consumed here and do not reach the controller's
        // own touch handling beneath.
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
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            // Raised above sibling components so the overlay covers whatever was drawn over the
            // video.
            bringToFront();
            setVisibility(VISIBLE);
            // The exit button is shown only if the player is already full screen when playback
            // ends; with no wrapper attached it stays hidden.
            mStopFullscreen.setVisibility(mControlWrapper != null && mControlWrapper.isFullScreen() ? VISIBLE : GONE);
        } else {
            // Any other play state, such as preparing or playing after a replay, hides the whole
            // overlay.
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mStopFullscreen.setVisibility(playerState == VideoView.PLAYER_FULL_SCREEN ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
