/*
 * A video-on-demand control overlay that inflates a top bar (back, title, more), a bottom bar
 * (time, seek bar, fullscreen, quality, speed), a centre play button, a mute button, a thin bottom
 * progress bar and a menu view, and routes their clicks to a ControlWrapper. The wrapper must be
 * supplied through attach before any playback callback or click arrives. The wrapper then drives
 * the view through onPlayStateChanged, onVisibilityChanged, onLockStateChanged and setProgress,
 * and show or hide runs two lazily created 500 ms animators that slide and fade the bars. Menu
 * choices from VideoMenuView are passed on to an optional outer MenuListener and kept in local
 * fields, which update() reapplies after a configuration change reinflates the layout.
 */
package tv.danmaku.ijk.media.videoplayer.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.R;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.controller.ControlWrapper;
import tv.danmaku.ijk.media.videoplayer.controller.IControlComponent;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.VideoMenuView;

/**
 * 点播控制器
 */
public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoMenuView.MenuListener {

    private static final String TAG = "VodControlView";

    /**
     * Set only by attach; most methods use it without a null check, so callbacks before attach
     * would throw; only update and the mute listener test for null.
     */
    protected ControlWrapper mControlWrapper;

    private View mControllerTopBar;
    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView mMoreView;
    private View mControllerBottomBar;
    private TextView mTimeDes;
    private SeekBar mProgress;
    private ImageView mFull;
    private ProgressBar mBottomProgress;
    private ImageView mPlayView;
    /**
     * True from the buffering state (6) until the buffered state (7); while set, showAnima leaves
     * the play button hidden.
     */
    private boolean buffering;
    private TextView mVideoQualityView;
    private TextView mSpeedView;
    /**
     * These three flags come from the public setters and are read lazily, so a change takes effect
     * on the next state callback, animation or update rather than at once.
     */
    private boolean mShowMute = false;
    private boolean mShowControl = true;
    private boolean mIsShowBottomProgress = false;
    /**
     * Read together with mVideoQualityIndex by update(); the index must be a valid position in
     * this list or get() throws.
     */
    private List<VideoMenu> mVideoQualities;

    private View mMuteView;

    public VodControlView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Each animator is created on first use and reused, and its listener reads the view fields at
     * each frame, so it keeps working on the views that initView creates again.
     */
    ValueAnimator showAnimator;
    ValueAnimator hideAnimator;

    /**
     * Animates 0 to 1: at 0.5 a bar is half transparent and shifted by half its height (top bar
     * up, bottom bar down). The bars end up off-screen but are not set GONE; only the play button
     * is set GONE, on the final frame.
     */
    private void hideAnima() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0, 1);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mShowControl) {
                        mControllerTopBar.setAlpha(1 - value);
                        mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight() * value);
                        mControllerBottomBar.setAlpha(1 - value);
                        mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight() * value);
                    }
                    mPlayView.setAlpha(1 - value);
                    if (value == 1) {
                        mPlayView.setVisibility(View.GONE);
                    }
                }
            });
            hideAnimator.setDuration(500);
        }

        AppLogger.debugTag(TAG, "video hideAnima " + mControllerTopBar.getTranslationY() + "  " + mControllerBottomBar.getTranslationY());
        hideAnimator.start();
    }

    /**
     * Runs from every constructor and again on each orientation change, so it must rebuild the
     * view tree from scratch and re-bind every field and listener.
     */
    private void initView() {
        AppLogger.debugTag(TAG, " initView " + this.getResources().getConfiguration().orientation);

        // Without this the second inflate on a configuration change would stack a second layout on
        // top of the first.
        removeAllViews();
        // The layout is chosen by getLayoutId at each inflate, so a change of multi-window mode is
        // picked up at the next configuration change.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        mControllerTopBar = findViewById(R.id.controller_top_bar);
        mBackView = findViewById(R.id.ivBack);
        mTitleView = findViewById(R.id.title);
        mMoreView = findViewById(R.id.ivMore);
        // Back and more clicks go to this class's onClick; fullscreen and play use their own
        // listener fields below.
        mBackView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);

        mControllerBottomBar = findViewById(R.id.controller_bottom_bar);
        mTimeDes = findViewById(R.id.time_des);
        mProgress = findViewById(R.id.seekBar);
        mProgress.setOnSeekBarChangeListener(this);
        mFull = findViewById(R.id.fullscreen);
        mFull.setOnClickListener(fullListener);

        mBottomProgress = findViewById(R.id.bottom_progress);
        mVideoQualityView = findViewById(R.id.video_quality);
        mSpeedView = findViewById(R.id.tv_speed);

        mPlayView = findViewById(R.id.iv_play);
        mPlayView.setOnClickListener(playListener);

        mMuteView = findViewById(R.id.iv_mute);
        mMuteView.setOnClickListener(mMuteListener);

        mVideoQualityView.setOnClickListener(qualityListener);
        mSpeedView.setOnClickListener(speedListener);

        mMenuView = findViewById(R.id.menu_View);
        mMenuView.setMenuListener(this);
    }

    /**
     * Places the bars one full height off-screen and fully transparent, then animates 1 to 0 to
     * slide them back. VISIBLE must be set here because update() or an earlier layout may have
     * left them GONE.
     */
    private void showAnima() {
        if (mShowControl) {
            mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight());
            mControllerTopBar.setVisibility(VISIBLE);
            mControllerTopBar.setAlpha(0);
            mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight());
            mControllerBottomBar.setVisibility(VISIBLE);
            mControllerBottomBar.setAlpha(0);
        }

        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(1, 0);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mShowControl) {
                        mControllerTopBar.setAlpha(1 - value);
                        mControllerTopBar.setTranslationY(-mControllerTopBar.getHeight() * value);
                        mControllerBottomBar.setAlpha(1 - value);
                        mControllerBottomBar.setTranslationY(mControllerBottomBar.getHeight() * value);
                    }
                    mPlayView.setAlpha(1 - value);
                    // While buffering, the play button is not made visible, so the spinner area
                    // stays clear; it becomes VISIBLE only on the final frame (value 0).
                    if (!buffering) {
                        mPlayView.setAlpha(1 - value);
                        if (value == 0) {
                            mPlayView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            showAnimator.setDuration(500);
        }
        AppLogger.debugTag(TAG, "video showAnima " + mControllerTopBar.getTranslationY() + "  " + mControllerBottomBar.getTranslationY());
        showAnimator.start();
    }

    private void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    /**
     * Protected so a subclass can supply its own layout. It is called from the constructor through
     * initView, which means an override runs before the subclass's own fields are initialised.
     */
    protected int getLayoutId() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && activity.isInMultiWindowMode()) {
            return R.layout.mai_player_layout_vod_control_view_new_port;
        }
        return R.layout.mai_player_layout_vod_control_view_new;
    }

    /**
     * Re-syncs every freshly inflated view with the wrapper: progress, play and mute state, bar
     * visibility, speed text, quality menu and menu speed. It does nothing before attach.
     */
    private void update() {
        if (mControlWrapper != null) {
            long duration = mControlWrapper.getDuration();
            int progress = (int) mControlWrapper.getCurrentPosition();
            setProgress((int) duration, progress);
            mPlayView.setSelected(mControlWrapper.isPlaying());
            mMuteView.setSelected(mControlWrapper.isMute());
            if (mControlWrapper.isShowing()) {
                if (mShowControl) {
                    mControllerTopBar.setVisibility(VISIBLE);
                    mControllerBottomBar.setVisibility(VISIBLE);
                }
                mPlayView.setVisibility(VISIBLE);
            } else {
                // When the controller is not showing, all three are hidden even if mShowControl is
                // false.
                mControllerTopBar.setVisibility(GONE);
                mControllerBottomBar.setVisibility(GONE);
                mPlayView.setVisibility(GONE);
            }
            // The default speed label is shown until updateSpeed has run once; after that the menu
            // view formats the wrapper's current speed.
            if (!speedChanged) {
                mSpeedView.setText(mSpeedView.getContext().getString(com.mibetro.midrive.base.R.string.playback_speed_normal));
            } else {
                mSpeedView.setText(mMenuView.getSpeedText(mControlWrapper.getSpeed()));
            }

            // The quality text and menu selection are refreshed here even though the label stays
            // GONE in both branches.
            if (mVideoQualities != null && mVideoQualities.size() > 0) {
                mVideoQualityView.setVisibility(GONE);
                mVideoQualityView.setText(mVideoQualities.get(mVideoQualityIndex).grade);
                mMenuView.setMenuQuality(mVideoQualities, mVideoQualityIndex);
            } else {
                mVideoQualityView.setVisibility(GONE);
            }
            mMenuView.setSpeed(mControlWrapper.getSpeed());
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        if (mProgress != null) {
            // A duration of zero or less disables seeking, but the buffer and time text below are
            // still updated.
            if (duration > 0) {
                mProgress.setEnabled(true);
                // Scales position to the bar's range: with position 30000, duration 120000 and max
                // 1000 this gives 250. The same value is applied to the thin bottom bar.
                int pos = (int) (position * 1.0 / duration * mProgress.getMax());
                mProgress.setProgress(pos);
                mBottomProgress.setProgress(pos);
            } else {
                mProgress.setEnabled(false);
            }
            int percent = mControlWrapper.getBufferedPercentage();
            // Percent is multiplied by 10, so 42 becomes 420 on a 0–1000 scale; from 95 upward the
            // bar is filled to its max instead.
            if (percent >= 95) { //解决缓冲进度不能100%问题
                mProgress.setSecondaryProgress(mProgress.getMax());
                mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
            } else {
                mProgress.setSecondaryProgress(percent * 10);
                mBottomProgress.setSecondaryProgress(percent * 10);
            }
        }
        if (mTimeDes != null) {
            String timeStr = PlayerUtils.stringForTime(position) + "/" + PlayerUtils.stringForTime(duration);
            mTimeDes.setText(timeStr);
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            showAnima();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(View.VISIBLE);
            }
        } else {
            hideAnima();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                mBottomProgress.startAnimation(animation);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case -1:
            case 1:
            case 2:
            case 8:
                this.setVisibility(GONE);
                break;
            case 7: // buffered
                buffering = false;
                // After buffering, the play button comes back only if the bottom bar is visible,
                // that is, if the controls were being shown.
                if (mControllerBottomBar.getVisibility() == VISIBLE) {
                    mPlayView.setVisibility(View.VISIBLE);
                }
                break;
            case 6: // buffering
                mPlayView.setVisibility(View.GONE);
                buffering = true;
                break;
            case 3: // playing
                mMuteView.setSelected(mControlWrapper.isMute());
                // The mute button appears only outside fullscreen and only when showMute(true) was
                // called.
                mMuteView.setVisibility(!mControlWrapper.isFullScreen() && mShowMute ? View.VISIBLE : View.GONE);
                mPlayView.setSelected(true);
                // The thin bottom bar is shown only while the full controls are hidden, so the two
                // bars never overlap.
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                    } else {
                        mBottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    mBottomProgress.setVisibility(GONE);
                }
                this.setVisibility(VISIBLE);
                lastPlayTime = System.currentTimeMillis();

                // The wrapper's progress updates start 200 ms after entering the playing state;
                // the runnable reads the field when it runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mControlWrapper.startProgress();
                    }
                }, 200);
                AppLogger.debugTag(TAG, "onPlayStateChanged STATE_PLAYING last pause: " + lastPauseTime + " interval 0");
                break;
            case 4: // paused
                mPlayView.setSelected(false);
                lastPauseTime = System.currentTimeMillis();
                break;
            case 0:
            case 5:
                this.setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mProgress.setProgress(0);
                mProgress.setSecondaryProgress(0);
                break;
        }
    }

    /**
     * Stamped on play and pause; within this class they are only written to the debug log.
     */
    long lastPauseTime = 0;
    long lastPlayTime = 0;

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    private boolean mIsDragging;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        // The product is computed in long arithmetic before dividing, which avoids int overflow
        // for long videos: 120000 × 250 / 1000 = 30000.
        long newPosition = (duration * progress) / mProgress.getMax();
        AppLogger.debugTag(TAG, "onProgressChanged " + progress + " dur " + mControlWrapper.getDuration() + " " + newPosition + " p max" + mProgress.getMax());
        if (mTimeDes != null) {
            mTimeDes.setText(PlayerUtils.stringForTime((int) newPosition) + "/" + PlayerUtils.stringForTime((int) duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Uses the same scaling as onProgressChanged, so the seek target matches the time text
        // last shown.
        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / mProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // mIsDragging must be cleared before startProgress, or the next setProgress calls would
        // still be ignored.
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    private OnClickListener playListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mControlWrapper.togglePlay();
        }
    };
    private OnClickListener fullListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullScreen();
        }
    };

    /**
     * The icon state is flipped first and then used as the new mute value; with no wrapper the
     * icon flips but nothing else happens.
     */
    private OnClickListener mMuteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            ControlWrapper controlWrapper = mControlWrapper;
            if (controlWrapper != null) {
                controlWrapper.setMute(v.isSelected());
                if (mMenuListener != null) {
                    mMenuListener.onMute(v.isSelected());
                }
            }
        }
    };

    private OnClickListener qualityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuView.showOrHideMenu(VideoMenuView.MENU_QUALITY);
        }
    };

    private boolean speedChanged;
    private OnClickListener speedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuView.showOrHideMenu(VideoMenuView.MENU_SPEED);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.ivBack) {
            mControlWrapper.back();
        }
    }

    private int mVideoQualityIndex;

    /**
     * Stores the list and the index without touching the views; they are applied the next time
     * update() runs.
     */
    public void setVideoQualityData(List<VideoMenu> videoQualities, int videoQualityIndex) {
        mVideoQualities = videoQualities;
        mVideoQualityIndex = videoQualityIndex;
    }

    public void showMute(boolean showMute) {
        this.mShowMute = showMute;
    }

    public void showControl(boolean showControl) {
        this.mShowControl = showControl;
    }

    public void showBottomProgress(boolean showBottomProgress) {
        this.mIsShowBottomProgress = showBottomProgress;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debugTag(TAG, "onConfigurationChanged " + newConfig.orientation);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initView();
            update();
            updatePadding();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initView();
            updatePadding();
            update();
        }
    }

    /**
     * 全面屏下适配刘海屏
     */
    void updatePadding() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || !mControlWrapper.hasCutout()) return;
        int orientation = activity.getRequestedOrientation();
        int cutoutHeight = mControlWrapper.getCutoutHeight();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mControllerTopBar.setPadding(0, 0, 0, 0);
            mControllerBottomBar.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mControllerTopBar.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            mControllerBottomBar.setPadding(cutoutHeight, 0, cutoutHeight, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mControllerTopBar.setPadding(0, 0, cutoutHeight, 0);
            mControllerBottomBar.setPadding(0, 0, cutoutHeight, 0);
        }
    }

    /**
     * The optional outer listener; every menu event is passed to it when set.
     */
    private VideoMenuView.MenuListener mMenuListener;
    private VideoMenuView mMenuView;

    public void setMenuListener(VideoMenuView.MenuListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void onMute(boolean isMute) {
        mMuteView.setSelected(isMute);
        if (mMenuListener != null) {
            mMenuListener.onMute(isMute);
        }
    }

    @Override
    public void updateQuality(VideoMenu vm, int qualityIndex) {
        if (mMenuListener != null) {
            mMenuListener.updateQuality(vm, qualityIndex);
        }
        mVideoQualityView.setText(vm.grade);
        mVideoQualityIndex = qualityIndex;
    }

    @Override
    public void updateSpeed(float speed, String speedString) {
        if (mMenuListener != null) {
            mMenuListener.updateSpeed(speed, speedString);
        }
        if (mSpeedView != null) {
            mSpeedView.setText(speedString);
        }
        speedChanged = true;
    }

    /**
     * Like the other constructors, it inflates the controls at once through initView.
     */
    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
