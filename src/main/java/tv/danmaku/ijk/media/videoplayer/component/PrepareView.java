/*
 * Pre-playback overlay holding the cover image, play button, loading spinner and mobile-data
 * warning, switched by the play states the controller reports. Idle shows the cover and the play
 * button. Preparing swaps the button for the spinner. Start-abort shows the warning, and any other
 * state hides the whole view. The warning's continue button records permission to play on mobile
 * data through VideoViewManager, notifies an optional listener, then starts playback through the
 * ControlWrapper given by attach. Unlike the other overlays, it does not start hidden.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

/**
 * Shown before playback: the cover image, the play button, the loading spinner while preparing,
 * and the mobile-data warning with its "continue" button when playback was held back.
 */
public class PrepareView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private ImageView mThumb;
    private ImageView mStartPlay;
    private ProgressBar mLoading;
    private FrameLayout mNetWarning;
    private TextView mContinue;
    private TextView mTimeMark;
    /**
     * Optional extra callback, run before start when continue is pressed; it may be null.
     */
    private OnClickListener mContinuePlayListener;

    public PrepareView(@NonNull Context context) {
        super(context);
        init();
    }

    public PrepareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrepareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // There is no setVisibility(GONE) here, so the view is visible from inflation until a
        // state other than idle, preparing or start-abort hides it.
        LayoutInflater.from(getContext()).inflate(R.layout.mai_player_layout_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
        mNetWarning = findViewById(R.id.net_warning_layout);
        mContinue = findViewById(R.id.status_btn);
        mTimeMark = findViewById(R.id.time_mark);
        mContinue.setOnClickListener(v -> {
            // The warning is hidden first, so it goes away even if no wrapper is attached yet.
            mNetWarning.setVisibility(GONE);
            // The setting is recorded before start is called, so it is in place when the player
            // starts.
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
            if (mContinuePlayListener != null) {
                mContinuePlayListener.onClick(v);
            }
            if (mControlWrapper != null) {
                mControlWrapper.start();
            }
        });
    }

    /**
     * A click anywhere on the view starts playback.
     */
    public void setClickStart() {
        // Replaces any click listener already set on this view; with no wrapper attached, a click
        // does nothing.
        setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.start();
            }
        });
    }

    /**
     * Told when the user chooses to play on mobile data.
     */
    public void setContinuePlayListener(OnClickListener listener) {
        mContinuePlayListener = listener;
    }

    /**
     * Exposes the time label so callers can fill it; this class never sets its text.
     */
    public TextView getTimeMark() {
        return mTimeMark;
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
        switch (playState) {
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                // Preparing leaves the cover as it was and swaps the play button for the spinner.
                mStartPlay.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_IDLE:
                bringToFront();
                setVisibility(VISIBLE);
                // Idle is the only case that makes the cover visible, and no case hides it, so
                // after idle the cover stays visible.
                mThumb.setVisibility(VISIBLE);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                mNetWarning.setVisibility(GONE);
                break;
            case VideoView.STATE_START_ABORT:
                bringToFront();
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(GONE);
                // Start-abort shows the warning over the cover and leaves the cover's visibility
                // as it was.
                mNetWarning.setVisibility(VISIBLE);
                // Raised within this view so the warning draws above the cover and the other
                // children.
                mNetWarning.bringToFront();
                break;
            default:
                // Playing, paused, buffering, error, completion and every other state hide the
                // whole overlay but leave the children's visibility, which the next idle,
                // preparing or start-abort sets again.
                setVisibility(GONE);
                break;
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
