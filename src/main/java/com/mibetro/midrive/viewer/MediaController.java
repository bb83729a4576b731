/*
 * Implements a video control bar over a MediaPlayerControl, with play/pause, seek, elapsed and
 * total time, fullscreen/back and playback-speed controls, switching between a portrait and a
 * landscape bar inside one inflated layout. Clicks, seek-bar drags, touches and media keys drive
 * the player and then call setTimeout. setTimeout makes the bar visible, restarts the progress
 * refresh and schedules an auto-hide message. The Handler runs on the looper of the thread that
 * creates the view and handles three messages: hide, progress tick and a 30 ms mask-refresh loop.
 * The shared flags controllerShowing, playState, stopped, userSeeking and speedPanelOpen decide
 * whether a hide or refresh goes ahead. onFinishInflate must run before the setters that use
 * views, because it binds them and calls setLiveStatus to wire up the portrait widgets.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.service.ImageLoadService;

import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

/**
 * Playback controller bar with play/pause, progress, fullscreen and speed
 * controls, laid out for portrait or landscape.
 */
public class MediaController extends IMediaController {

    /**
     * playState values: STATE_READY is the initial value, resetPlayback sets STATE_PREPARING and
     * pause2 sets STATE_STOPPED; only STATE_STOPPED changes behaviour, by letting a tap hide the
     * bar and letting onPlayerStopped set stopped.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_STOPPED = 3;
    /**
     * Auto-hide delay in milliseconds, used by every interaction that re-arms the hide timer.
     */
    private static final int                 DEFAULT_TIMEOUT   = 3000;
    /**
     * Message codes for the handler below; MSG_REFRESH_MASK keeps re-posting itself until pause2
     * removes it.
     */
    private static final int                 MSG_HIDE             = 1;
    private static final int                 MSG_UPDATE_PROGRESS  = 2;
    private static final int                 MSG_REFRESH_MASK  = 3;
    private ImageView                        playButton;
    private ImageView                        nextButton;
    private ControllerListener               listener;
    private MediaPlayerControl               player;
    private Context                          context;
    private SeekBar                          seekBar;
    private TextView                         endTimeView, currentTimeView, speedText;
    /**
     * True while the bar is VISIBLE; release clears it and setTimeout sets it, and both check it
     * first, so repeated calls do nothing.
     */
    private boolean                          controllerShowing;
    /**
     * Set while the user drags the seek bar; updateProgress then returns 0 without touching the
     * views, so the drag preview in currentTimeView is not overwritten.
     */
    private boolean                          userSeeking;
    private ImageView                        fullscreenButton;
    private ImageView                        defaultMask;
    private VideoSpeedChoiceView speedChoiceView;
    private ImageView backButton;
    /**
     * Last result of showOrHideSpeedView, checked by onTouchEvent so a tap does not hide the bar
     * while the speed panel is open.
     */
    private boolean speedPanelOpen;

    /**
     * formatter writes into formatBuilder; formatTime clears the builder before each format, so
     * each call returns only its own text.
     */
    StringBuilder                            formatBuilder;
    Formatter                                formatter;

    private ImageLoadService imageLoader;
    /**
     * Time of the last accepted play/pause click, used for the 500 ms debounce.
     */
    private long                             lastClickTime;

    private String defaultVideoImgUrl;
    private int playState = STATE_READY;
    private View portraitBar, landscapeBar;
    /**
     * Chooses which bar switchLayout shows; starts as portrait and changes only through
     * setLiveStatus.
     */
    private boolean portrait = true;
    /**
     * True only when the player is not playing and playState is STATE_STOPPED, as computed in
     * onPlayerStopped; while true, MSG_HIDE does not hide the bar.
     */
    private boolean stopped;

    /**
     * All three constructors set up the same context, time formatter and image loader; views are
     * bound later in onFinishInflate.
     */
    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        formatBuilder = new StringBuilder();
        // Locale.ENGLISH keeps formatted times in ASCII digits whatever the device locale.
        formatter = new Formatter(formatBuilder, Locale.ENGLISH);
        imageLoader = ServiceFactory.getUniversalImageLoader(this.context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.ENGLISH);
        imageLoader = ServiceFactory.getUniversalImageLoader(this.context);
    }

    public MediaController(Context context) {
        super(context);
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.ENGLISH);
        imageLoader = ServiceFactory.getUniversalImageLoader(this.context);
    }

    /**
     * Chooses one action from the player's state: an errored player is restarted, a playing one is
     * paused and the listener is told to remove its loading indicator, and any other state is
     * started. The icon is refreshed afterwards through onPlayerStopped; with no player set, only
     * the icon refresh runs.
     */
    private void togglePlayPause() {
        if (player != null) {
            if (player.isPlayStateError()) {
                player.restart();
            } else if (player.isPlaying()) {
                player.pause();
                if (listener != null)
                    listener.removeLoading();
            } else {
                player.start();
            }
        }
        onPlayerStopped();
    }

    /**
     * Shared handler for the back arrow, both fullscreen buttons and the speed label; the
     * landscape fullscreen button reports OnBack just like the back arrow, and every click re-arms
     * the 3 s hide timer.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.video_back) {
                if (listener != null) {
                    listener.OnBack();
                }
            } else if (id == R.id.portrait_controller_fullscreen) {
                if(listener != null){
                    MediaController.this.listener.OnFullScreen();
                }
            } else if (id == R.id.landscape_controller_fullscreen) {
                if (listener != null) {
                    listener.OnBack();
                }
            } else if (id == R.id.tv_speed) {
                // Toggle the speed panel and remember whether it ended up open.
                speedPanelOpen = speedChoiceView.showOrHideSpeedView();
            }
            setTimeout(DEFAULT_TIMEOUT);
        }
    };

    /**
     * 播放一段时间停止播放 隐藏底部工具条
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            // MSG_HIDE hides only when playback is not stopped and the speed panel is closed;
            // MSG_UPDATE_PROGRESS refreshes and re-arms itself; MSG_REFRESH_MASK continues the 30
            // ms loop.
            switch (msg.what) {
            case MSG_HIDE:
                if (stopped||speedChoiceView.isOpen()) {
                    // do not release while stopped or speedChoiceView is open
                } else {
                    release();
                }
                break;
            case MSG_UPDATE_PROGRESS:
                pos = updateProgress();
                // Reschedule only while the bar is visible, not being dragged and the player is
                // playing; otherwise the tick chain ends until setTimeout restarts it.
                if (!userSeeking && controllerShowing && player != null && player.isPlaying()) {
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // Delay up to the next whole second of playback: at position 2350 ms the delay
                    // is 1000 - 350 = 650 ms, so the time labels change on second boundaries.
                    sendMessageDelayed(msg, 1000 - pos % 1000);
                }
                break;
            case MSG_REFRESH_MASK:
                scheduleRefresh();
                break;
            }
        }
    };

    /**
     * 播放/暂停 小button点击回调
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 避免重复点击
            if (System.currentTimeMillis() - lastClickTime > 500) {
                lastClickTime = System.currentTimeMillis();
                togglePlayPause();
            }
            setTimeout(DEFAULT_TIMEOUT);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching down shows the bar without scheduling a new hide. Lifting while the bar is
        // shown, playback is stopped and the speed panel is closed hides it, and a cancelled
        // gesture hides it. Returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTimeout(0);
                break;
            case MotionEvent.ACTION_UP:
                if (controllerShowing && playState == STATE_STOPPED) {
                    if (!speedPanelOpen) {
                        release();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion only re-arms the hide timer and leaves the event unconsumed.
        setTimeout(DEFAULT_TIMEOUT);
        return false;
    }

    /**
     * Remove the controller from the screen.
     *
     */
    @Override
    public void release() {
        // Acts only when shown; it stops the progress ticks but leaves any pending MSG_HIDE, which
        // then calls release again with nothing left to do.
        if (controllerShowing) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            setVisibility(View.GONE);
            controllerShowing = false;
        }
    }

    @Override
    public void pause2() {
        // Hides the cover image, ends the MSG_REFRESH_MASK loop and sets STATE_STOPPED, so the
        // next onPlayerStopped sets stopped and a tap can hide the bar.
        if (defaultMask != null)
            defaultMask.setVisibility(View.GONE);
        handler.removeMessages(MSG_REFRESH_MASK);
        playState = STATE_STOPPED;
    }

    @Override
    public boolean isShowing() {
        return controllerShowing;
    }

    @Override
    public void startUpdate() {
        // Refreshes the icon, shows the bar with the default hide timer, then pulls the current
        // position into the views.
        onPlayerStopped();
        hideControls();
        updateProgress();
    }

    @Override
    public void hideControls() {
        // Shows the bar if it is hidden and schedules MSG_HIDE after DEFAULT_TIMEOUT.
        setTimeout(DEFAULT_TIMEOUT);
    }

    private String formatTime(int timeMs) {
        // Rounds to the nearest second, then formats h:mm:ss when there is at least an hour and
        // mm:ss otherwise; 3725400 ms gives 3725 s, shown as 1:02:05, and 65499 ms rounds to 65 s,
        // shown as 01:05.
        int totalSeconds = Math.round(timeMs / 1000.0f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 操作条更新
     *
     * @return 当前播放位置
     */
    private int updateProgress() {
        // Refreshes the play/pause icon first, then maps position and duration onto the 0..1000
        // seek-bar scale and the two time labels. It returns the displayed position so the handler
        // can align its next tick.
        onPlayerStopped();
        // With no player or during a drag, returns 0 and leaves the views unchanged.
        if (player == null || userSeeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // 无法获取播放进度 可能是还不能播放
        if (duration < 0) {
            return 0;
        }

        // Once playback is complete, the position is taken as the duration, so the bar reads full
        // and both labels match.
        if (player.isPlayStateComplete()) {
            position = duration;
        }

        // A position past the duration is not shown; the views keep their previous values.
        if (position > duration) {
            return 0;
        }

        if (null != seekBar) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // The buffer percentage is multiplied by 10 to match the 0..1000 scale, so 40 becomes
            // 400; negative values are skipped.
            if (percent >= 0)
                seekBar.setSecondaryProgress(percent * 10);
        }

        if (null != endTimeView) {
            endTimeView.setText(formatTime(duration));
        }

        if (null != currentTimeView) {
            currentTimeView.setText(formatTime(position));
        }

        return position;

    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Target position in ms from the last user drag, kept between callbacks so
        // onStopTrackingTouch can seek to it.
        long newposition;

        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour hide delay keeps the bar up during the drag; onStopTrackingTouch restores
            // the default delay.
            setTimeout(60 * 60 * 1000);// 锁定显示界面
            userSeeking = true;
            // 暂定更新进度条
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Doesn't refresh the current time when progress changed from system, otherwise refresh.
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Converts 0..1000 progress to ms for the preview label: progress 500 of a 120000 ms
            // duration gives 60000, shown as 01:00; only the label changes until the drag ends.
            long duration = player.getDuration();
            newposition = (duration * progress) / 1000L;

            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newposition));

        }

        public void onStopTrackingTouch(SeekBar bar) {
            long duration = player.getDuration();
            // A release within 500 ms of the end is pulled back to one second before it: 119800 of
            // 120000 becomes 119000 with progress 991, so the seek lands just short of the end.
            if (duration > 0 && newposition >= (duration - 500)) {
                long des = duration - 1000;
                newposition = des;
                int progress = (int) (1000L * des / duration);
                bar.setProgress(progress);
            }
            // userSeeking must be cleared before updateProgress, which otherwise returns early.
            userSeeking = false;
            player.seekTo((int) newposition);
            updateProgress();
            onPlayerStopped();// 定位后更新播放按钮
            setTimeout(DEFAULT_TIMEOUT); // 重新显示！

            // Queues an immediate tick in addition to the 200 ms one that setTimeout queued.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);// 重新开始更新进度条
        }
    };

    /**
     * 切换横竖屏播放界面
     */
    private void switchLayout() {

        // The two bars are looked up once; their touch listeners return true, so taps on a bar
        // never reach this view's onTouchEvent and its show/hide handling.
        if (portraitBar == null) {
            portraitBar = findViewById(R.id.portrait_controller_bar);
            landscapeBar = findViewById(R.id.landscape_controller_bar);
            portraitBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // consume touches on the bar
                }
            });
            landscapeBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // consume touches on the bar
                }
            });
        }

        if (portrait) {
            portraitBar.setVisibility(View.VISIBLE);
            landscapeBar.setVisibility(View.GONE);

            // Carries the old seek bar's max and progress over to the newly bound one, so
            // switching orientation keeps the position; the defaults 1000 and 0 apply on the first
            // bind.
            int max = 1000; //进度条的最大值
            int pos = 0; //进度条的当前位置

            if(seekBar != null){
                max = seekBar.getMax();
                pos = seekBar.getProgress();
            }

            // From here the shared fields point at the portrait widgets, so updateProgress and the
            // listeners act on whichever bar is visible.
            seekBar = (SeekBar) findViewById(R.id.portrait_controller_progress);

            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setMax(max);
            seekBar.setProgress(pos);
            endTimeView = (TextView) findViewById(R.id.portrait_controller_end_time);
            currentTimeView = (TextView) findViewById(R.id.portrait_controller_current_time);
            playButton = (ImageView) findViewById(R.id.portrait_controller_play);
            fullscreenButton = (ImageView) findViewById(R.id.portrait_controller_fullscreen);

            playButton.setOnClickListener(playClickListener);
            fullscreenButton.setOnClickListener(buttonClickListener);
            // The speed panel is hidden in portrait and shown in landscape.
            speedChoiceView.setVisibility(View.GONE);
        } else {
            portraitBar.setVisibility(View.GONE);
            landscapeBar.setVisibility(View.VISIBLE);

            // Same carry-over of max and progress as in the portrait branch.
            int max = 1000; //进度条的最大值
            int pos = 0; //进度条的当前位置

            if(seekBar != null){
                max = seekBar.getMax();
                pos = seekBar.getProgress();
            }

            seekBar = (SeekBar) findViewById(R.id.landscape_controller_progress);

            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setMax(max);
            seekBar.setProgress(pos);
            speedChoiceView.setVisibility(View.VISIBLE);
            endTimeView = (TextView) findViewById(R.id.landscape_controller_end_time);
            currentTimeView = (TextView) findViewById(R.id.landscape_controller_current_time);
            playButton = (ImageView) findViewById(R.id.landscape_controller_play);
            fullscreenButton = (ImageView) findViewById(R.id.landscape_controller_fullscreen);
            speedChoiceView.requestLayout();

            playButton.setOnClickListener(playClickListener);
            fullscreenButton.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * 横竖屏播放界面初始化
     *
     * @return 当前view
     */
    public View inflateLayout() {
        // Inflates the controller layout and attaches it to this view; with a root given, the
        // returned view is this controller itself.
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.midrive_media_controller, this);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binds the shared views, then setLiveStatus(true) selects the portrait bar; that call
        // uses backButton and speedChoiceView, so they must be found first.
        View v = inflateLayout();
        defaultMask = (ImageView) v.findViewById(R.id.default_mask);
        backButton = (ImageView) v.findViewById(R.id.video_back);
        backButton.setOnClickListener(buttonClickListener);
        speedText = (TextView) findViewById(R.id.tv_speed);
        speedText.setOnClickListener(buttonClickListener);
        speedChoiceView = (VideoSpeedChoiceView) findViewById(R.id.speed_view);
        // A chosen speed is passed to the player when one is set; the label is updated either way.
        speedChoiceView.setSpeedChangeListener(new VideoSpeedChoiceView.SpeedChangeListener() {
            @Override
            public void update(float speed, String desc) {
                if (player != null) {
                    player.setSpeed(speed);
                }

                speedText.setText(desc);
            }
        });
        setLiveStatus(true);
        // Setting controllerShowing to true lets release actually run, leaving the controller GONE
        // with no pending progress ticks.
        controllerShowing = true;
        release();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services, both for events and for node info.
        event.setClassName(MediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a press acts; repeats and ACTION_UP of the handled keys
        // are still consumed by returning true.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                setTimeout(DEFAULT_TIMEOUT);
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && player != null && !player.isPlaying()) {
                player.start();
                onPlayerStopped();
                setTimeout(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player != null && player.isPlaying()) {
                player.pause();
                onPlayerStopped();
                setTimeout(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back and menu both hide the controller on the first press and are consumed.
            if (uniqueDown) {
                release();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                release();
            }
            return true;
        }

        // Any other key re-arms the hide timer before normal dispatch.
        setTimeout(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setLiveStatus(boolean portrait) {
        // true shows the portrait bar and hides the back arrow; false shows the landscape bar, the
        // speed panel and the back arrow. This dereferences backButton, so it must run after
        // onFinishInflate.
        this.portrait = portrait;
        backButton.setVisibility(portrait ? View.GONE : View.VISIBLE);
        switchLayout();
        onPlayerStopped();
    }

    @Override
    public void setActivityListener(ControllerListener activityListener) {
        listener = activityListener;
    }

    public void setDefaultVideoImgUrl(String defaultVideoImgUrl) {
        this.defaultVideoImgUrl = defaultVideoImgUrl;
        // The URL is stored even when nothing can be loaded yet; the image loads only when a mask
        // is bound and the URL is non-empty.
        if (null != defaultMask && !TextUtils.isEmpty(defaultVideoImgUrl)) {
            imageLoader.displayLargeImage(this.defaultVideoImgUrl, defaultMask);
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // Uses the seek bar bound by switchLayout without a null check.
        seekBar.setEnabled(playing);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // Attaching a player refreshes the icon and, through resetPlayback, resets the display to
        // the preparing state.
        this.player = player;
        onPlayerStopped();
        resetPlayback();
    }

    @Override
    public void setLiveMode(boolean liveMode) {
        // true shows both the speed label and the speed panel, false hides both.
        speedText.setVisibility(liveMode ? View.VISIBLE : View.GONE);
        speedChoiceView.setVisibility(liveMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        // Before inflation the view fields are null, so only super.setSpeed runs.
        if (null != speedChoiceView) {
            speedChoiceView.setSpeed(speed);
            speedText.setText(speedChoiceView.getSpeedText(speed));
        }
    }

    @Override
    public void onPlayerStopped() {
        // Syncs the play button with the player: while playing, the pause icon with stopped false;
        // otherwise the play icon, with stopped set only if playState is STATE_STOPPED. Called
        // after almost every state change in this class.
        if (null != player && player.isPlaying()) {
            stopped = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.midrive_media_controller_pause);
            }
        } else {
            stopped = playState == STATE_STOPPED;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.midrive_media_controller_play);
            }
        }
    }

    @Override
    public void onPlayerReady() {
        // Shows the cover image and refreshes the icon and labels; defaultMask must already be
        // bound.
        defaultMask.setVisibility(View.VISIBLE);
        onPlayerStopped();
        updateProgress();
    }

    @Override
    public void setTimeout(int timeout) {
        // When hidden, the views are refreshed before the bar becomes visible, so stale values are
        // not shown.
        if (!controllerShowing) {
            updateProgress();
            if (playButton != null) {
                playButton.requestFocus();
            }
            setVisibility(View.VISIBLE);
            controllerShowing = true;
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        // Restarts the progress ticks 200 ms from now, replacing any pending tick.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);

        // a timeout of 0 keeps the controller shown
        Message msg = handler.obtainMessage(MSG_HIDE);
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public void scheduleRefresh() {
        // Posts MSG_REFRESH_MASK, and handling it calls this method again, so once started the
        // loop repeats every 30 ms until pause2 removes the message.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_MASK, 30);
    }

    public void resetPlayback() {
        playState = STATE_PREPARING;
        // Zeroes the seek bar and labels while shown; hideControls below then re-arms the hide
        // timer.
        if (controllerShowing) {
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }

            if (endTimeView != null)
                endTimeView.setText(formatTime(0));

            if (currentTimeView != null)
                currentTimeView.setText(formatTime(0));

        }

        hideControls();

        // If the cover was hidden, show it, start the 30 ms refresh loop and drop the pending
        // hide, so the bar stays up until the next setTimeout.
        if (defaultMask != null && defaultMask.getVisibility() != View.VISIBLE) {
            defaultMask.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(MSG_REFRESH_MASK);
            handler.removeMessages(MSG_HIDE);
        }
        // Clears stopped so that a later MSG_HIDE can hide the bar again.
        stopped = false;

    }

    /**
     * Callbacks to the hosting screen; this class raises OnBack, OnFullScreen and removeLoading.
     */
    public interface ControllerListener {
        void OnBack();

        void removeLoading();

        void OnNext();

        void OnFullScreen();
    }

    /**
     * Player operations the controller relies on; positions and durations are read as
     * milliseconds, a negative duration as not yet known, and the buffer percentage as 0..100.
     */
    public interface MediaPlayerControl {
        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getAudioSessionId();

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();

        float getSpeed();

        boolean isPlayStateComplete();

        boolean isPlayStateError();

        boolean isPlaying();

        /**
         * Defaults to false, so implementations need not override it.
         */
        default boolean isRsPlay() {
            return false;
        }

        void openRs();

        void pause();

        void restart();

        void seekTo(int pos);

        void setSpeed(float speed);

        void start();

        void stopRs();
    }

}
