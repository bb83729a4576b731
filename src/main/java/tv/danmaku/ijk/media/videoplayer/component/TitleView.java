/*
 * Full-screen title bar with a back button, title text and a clock. It follows the controller's
 * show and hide calls only while the player is full screen, and refreshes the clock each time it
 * appears. It hides on any mode other than full screen, on idle, start-abort, preparing, error or
 * completion, and when the controls are locked. The back button leaves full screen through the
 * ControlWrapper and does nothing outside full screen.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * The title bar in full screen: back, title and the clock; it shows and hides with the controls.
 */
public class TitleView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private TextView mSysTime;

    public TitleView(@NonNull Context context) {
        super(context);
        init();
    }

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Hidden at first; it appears only through onVisibilityChanged or onPlayerStateChanged
        // while in full screen.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.mai_player_layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        ImageView back = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mSysTime = findViewById(R.id.sys_time);
        back.setOnClickListener(v -> {
            // The full-screen check keeps the back button from entering full screen when pressed
            // in the normal-size player.
            if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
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
        // Outside full screen, or before attach, the call is ignored entirely, animation included,
        // so the bar never fades in over the normal-size player.
        if (mControlWrapper == null || !mControlWrapper.isFullScreen()) {
            return;
        }
        if (isVisible) {
            // The clock is read only when showing, as 24-hour hours and minutes (for example
            // 14:05), and is not updated while the bar stays visible.
            mSysTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        if (anim != null) {
            // The controller passes its 300 ms fade-in or fade-out here; a null animation skips
            // animating.
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Playing, paused and buffering states leave visibility to the show and hide calls.
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_START_ABORT
                || playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState != VideoView.PLAYER_FULL_SCREEN) {
            setVisibility(GONE);
        } else if (mControlWrapper != null && mControlWrapper.isShowing()) {
            setVisibility(VISIBLE);
        }
        // The inner container is set visible in every mode, so the outer view's visibility alone
        // decides what is seen.
        mTitleContainer.setVisibility(VISIBLE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar; unlocking keeps the current visibility, so the bar stays hidden
        // until it is shown again.
        setVisibility(isLocked ? GONE : getVisibility());
    }
}
