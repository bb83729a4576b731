/*
 * Overlay controller view with a title bar (back and fullscreen buttons), a bottom mask and
 * caller-supplied tool views. It hides itself after a timeout. setTimeout shows the overlay and
 * queues a delayed MSG_HIDE on hideHandler, whose handler calls release to hide it; key, touch and
 * trackball input restart that timer. The flags locked, portrait and alwaysShowInPortrait steer
 * both paths: locked blocks showing and hiding, while always-show in portrait keeps the view
 * visible. initView rebuilds the layout on construction and on every configuration change,
 * reapplying the stored title and tool views.
 */
package com.mibetro.midrive.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

public class RtspMediaController extends IMediaController {

    private static final String TAG = "RtspMediaController";
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_PORTRAIT = 2;
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int MSG_HIDE = 0x01;
    /**
     * Starts as MODE_FULLSCREEN and becomes MODE_PORTRAIT once setTimeout shows the overlay
     * outside always-show mode. onTouchEvent hides on finger-up only in MODE_PORTRAIT.
     */
    private int showMode = MODE_FULLSCREEN;
    /**
     * Whether the overlay counts as shown. In always-show portrait mode, release clears it while
     * leaving the view visible, so it can differ from the real visibility.
     */
    private boolean controllerShown;
    private boolean alwaysShowInPortrait;
    /**
     * Set through setLiveStatus. Together with alwaysShowInPortrait it pins the overlay visible,
     * and it decides whether the fullscreen button asks for fullscreen or goes back.
     */
    private boolean portrait = true;
    private MediaController.ControllerListener activityListener;
    private String title;
    private boolean locked;
    private ImageView fullScreenButton;
    private View bottomMask;
    private View[] toolViews;
    private boolean backHidden;
    private TextView titleView;
    private View backButton, topMask;
    private MediaController.MediaPlayerControl mediaPlayer;
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    release();
                    break;
            }
        }
    };

    private void resetState() {
    }

    /**
     * Moves the caller's tool views into the tool_view container in their given order. The first
     * view's old parent is cleared first, because addView rejects a child that already has a
     * parent; this is what lets initView rerun after a configuration change without failing.
     */
    private void addToolViews() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout tool_view = findViewById(R.id.tool_view);
        if (toolViews != null) {
            ViewGroup parent = (ViewGroup) toolViews[0].getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            for (int i = 0; i < toolViews.length; i++) {
                if (i == 0) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = DensityUtils.dp2px(30);
                }
                View v = toolViews[i];
                tool_view.addView(v, i, layoutParams);
            }
        }
    }

    /**
     * Drops all children, inflates the controller layout into this view, rewires the buttons, and
     * reapplies the title and tool views. It then restores visibility: locked hides at once, and
     * always-show in portrait shows.
     */
    private void initView() {
        AppLogger.debugTag(TAG, " initView " + this + "   " + getResources().getConfiguration().orientation + " p " + portrait + " h " + locked + " al " + alwaysShowInPortrait);
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.midrive_vlc_media_controller, this, true);
        backButton = view.findViewById(R.id.ivBack);
        titleView = (TextView) view.findViewById(R.id.title);
        if (title != null)
            titleView.setText(title);
        topMask = view.findViewById(R.id.top_mask);
        fullScreenButton = (ImageView) view.findViewById(R.id.fullscreen);
        bottomMask = view.findViewById(R.id.bottom_mask);
        // backHidden is true when the inflated back button is visible. In that case the fullscreen
        // button is removed, so only one of the two navigation buttons appears.
        backHidden = backButton.getVisibility() == View.VISIBLE;
        fullScreenButton.setVisibility(backHidden ? View.GONE : View.VISIBLE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored without a listener or when canToggleFullScreen refuses. In portrait the
                // tap asks for fullscreen; otherwise it leaves fullscreen through OnBack. Either
                // way the hide timer restarts.
                if (activityListener != null) {
                    if (!canToggleFullScreen()) {
                        return;
                    }
                    if (portrait)
                        activityListener.OnFullScreen();
                    else
                        activityListener.OnBack();
                    setTimeout(DEFAULT_TIMEOUT);
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityListener != null) {
                    activityListener.OnBack();
                }
                // Restarts the hide timer even when no listener is set.
                setTimeout(DEFAULT_TIMEOUT);
            }
        });
        addToolViews();
        if (locked) {
            hideImmediately();
        } else {
            if (alwaysShowInPortrait && portrait) {
                setVisibility(VISIBLE);
                controllerShown = true;
            }
        }
    }

    public RtspMediaController(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Sets a flag that nothing in this class clears. From then on, while portrait is true,
     * setTimeout and release keep the view visible and onTouchEvent swallows touches.
     */
    public void enableAlwaysShow() {
        AppLogger.debugTag(TAG, " setAlwaysShowInPortrait : " + this);
        alwaysShowInPortrait = true;
        if (portrait) {
            controllerShown = true;
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setPlaying(boolean isPlaying) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueDown) {
                    resetState();
                    setTimeout(DEFAULT_TIMEOUT);
                    if (fullScreenButton != null) {
                        fullScreenButton.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        onPlayerStopped();
                        setTimeout(DEFAULT_TIMEOUT);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        onPlayerStopped();
                        setTimeout(DEFAULT_TIMEOUT);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
                return super.dispatchKeyEvent(event);
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    release();
                }
                return true;
        }
        setTimeout(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void pause2() {

    }

    @Override
    public void release() {
        if (locked)
            return;
        AppLogger.debugTag(TAG, " hide()  " + alwaysShowInPortrait + " " + locked + "  mP " + portrait);
        if (alwaysShowInPortrait && portrait) {
            setVisibility(VISIBLE);
            controllerShown = false;
            return;
        }
        if (controllerShown) {
            setVisibility(GONE);
            controllerShown = false;
        }
    }

    @Override
    public boolean isShowing() {
        return controllerShown;
    }

    public View getFullScreenBtn() {
        return fullScreenButton;
    }

    @Override
    public void startUpdate() {

    }

    /**
     * Shows the overlay and restarts the default hide timer, the same as
     * setTimeout(DEFAULT_TIMEOUT).
     */
    @Override
    public void hideControls() {
        setTimeout(DEFAULT_TIMEOUT);
    }

    @Override
    public void setTimeout(int timeout) {
        AppLogger.debugTag(TAG, " show()  timeout " + timeout + " al " + alwaysShowInPortrait + " hiL " + locked + "  mP " + portrait);
        if (locked)
            return;
        // Always-show portrait mode cancels pending hides and returns, leaving showMode unchanged.
        if (portrait && alwaysShowInPortrait) {
            setVisibility(VISIBLE);
            controllerShown = true;
            hideHandler.removeMessages(MSG_HIDE);
            return;
        }
        showMode = MODE_PORTRAIT;
        if (!controllerShown) {
            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }
            setVisibility(VISIBLE);
            controllerShown = true;
        }
        Message msg = hideHandler.obtainMessage(MSG_HIDE);
        if (timeout != 0) {
            hideHandler.removeMessages(MSG_HIDE);
            hideHandler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public void onPlayerReady() {
        onPlayerStopped();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debugTag(TAG, " onConfigurationChanged" + newConfig.toString());
        initView();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the class name as MediaController to accessibility services; the node info below
        // does the same.
        event.setClassName(MediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (alwaysShowInPortrait && portrait)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTimeout(0);
                break;
            case MotionEvent.ACTION_UP:
                if (controllerShown && showMode == MODE_PORTRAIT) {
                    release();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        setTimeout(DEFAULT_TIMEOUT);
        return false;
    }

    @Override
    public void onPlayerStopped() {

    }

    @Override
    public void setLiveStatus(boolean pt) {
        portrait = pt;
        setTimeout(DEFAULT_TIMEOUT);
    }

    @Override
    public void setActivityListener(MediaController.ControllerListener activityListener) {
        this.activityListener = activityListener;
    }

    public void setBottomVisible(boolean visible) {
        int bv = visible ? View.VISIBLE : View.GONE;
        // The fullscreen button shows only when the bottom is visible and backHidden is false.
        // This state is not stored, so the next initView restores the layout defaults.
        fullScreenButton.setVisibility((backHidden || !visible) ? View.GONE : View.VISIBLE);
        bottomMask.setVisibility(bv);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setTitle(String title) {

        // Only stored. The title view takes it at the next initView, so a later call shows nothing
        // until a configuration change.
        this.title = title;
    }

    public void setViewTools(View... views) {

        // Like setTitle, these views are placed only when initView next runs addToolViews.
        this.toolViews = views;
    }

    protected boolean canToggleFullScreen() {
        return true;
    }

    public void hideImmediately() {
        controllerShown = false;
        setVisibility(GONE);
    }

    public View inflateLayout() {
        // Adds another inflation of the controller layout to this view without clearing children
        // or rewiring listeners. Because a root is given, inflate returns that root, which is this
        // controller.
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.midrive_vlc_media_controller, this);
    }
}
