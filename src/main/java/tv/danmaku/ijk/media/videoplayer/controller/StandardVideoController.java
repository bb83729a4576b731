/*
 * Components register through addControlComponent into an insertion-ordered map, and every
 * broadcast (play state, player state, visibility, progress, lock) walks that map in the order the
 * components were added. setMediaPlayer builds the ControlWrapper and attaches it to every
 * component already present; components added later are attached when they arrive. setPlayState
 * also drives the progress loop: playing starts it; pause, error and completion stop it; idle also
 * resets lock, showing and any pending fade-out. Taps go through a GestureDetector: a confirmed
 * single tap toggles visibility, and a double tap toggles play unless locked.
 */
package tv.danmaku.ijk.media.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * The player's controller: holds the control components over the video, passes them the play
 * and player states, shows and hides them on a tap (hiding again after a while), and updates
 * their progress once a second while playing.
 */
public class StandardVideoController extends FrameLayout {
    /**
     * Milliseconds the controls stay shown before mFadeOut hides them.
     */
    private static final int DEFAULT_TIMEOUT = 4000;

    protected ControlWrapper mControlWrapper;
    /**
     * LinkedHashMap keeps registration order for broadcasts, and adding the same component twice
     * keeps a single entry.
     */
    private final Map<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    /**
     * True between show and hide; both methods check it, so repeated calls do nothing.
     */
    private boolean mShowing;
    private boolean mLocked;
    /**
     * Guards the progress loop, so at most one mShowProgress chain is posted at a time.
     */
    private boolean mProgressRunning;
    /**
     * Last state passed to setPlayState, returned by getPlayState; it is 0 before the first call.
     */
    private int mPlayState;
    private final GestureDetector mGestureDetector;
    /**
     * The same animation objects are reused on every show and hide; each lasts 300 ms.
     */
    private final Animation mShowAnim = new AlphaAnimation(0f, 1f);
    private final Animation mHideAnim = new AlphaAnimation(1f, 0f);

    /**
     * Posted by startFadeOut and removed by stopFadeOut, so only the latest timeout fires.
     */
    private final Runnable mFadeOut = this::hide;
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every 1000 ms only while the flag is set and the player reports
            // playing; otherwise it clears the flag so a later startProgress can post again. For
            // example, if playback stops without a paused state, the next tick sees isPlaying
            // false and ends the loop.
            if (mProgressRunning && mControlWrapper != null && mControlWrapper.isPlaying()) {
                postDelayed(this, 1000);
            } else {
                mProgressRunning = false;
            }
        }
    };

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowAnim.setDuration(300);
        mHideAnim.setDuration(300);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture and
                // report taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap fires only once a double tap is ruled out, so a double
                // tap does not also toggle visibility.
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles play unless locked and leaves visibility unchanged.
                if (!mLocked && mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
                return true;
            }
        });
    }

    /**
     * Called by VideoView.setVideoController.
     */
    public void setMediaPlayer(VideoView videoView) {
        // A fresh wrapper replaces any earlier one, and every registered component is re-attached,
        // so none keeps the wrapper of a previous player.
        mControlWrapper = new ControlWrapper(videoView, this);
        for (IControlComponent component : mControlComponents.keySet()) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            // Null entries in the arguments are skipped.
            if (component == null) {
                continue;
            }
            // Adding a component that is already present keeps its original position in the map.
            mControlComponents.put(component, false);
            if (mControlWrapper != null) {
                component.attach(mControlWrapper);
            }
            View view = component.getView();
            // Only a view without a parent is added, filling the controller; a view already placed
            // elsewhere stays there but still receives callbacks.
            if (view != null && view.getParent() == null) {
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Adds one component; isPrivate marks a component the caller owns (e.g. a list row's prepare
     * view), which is attached like any other.
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        addControlComponent(component);
    }

    public void removeControlComponent(IControlComponent component) {
        // Removes the component from both the broadcast map and the view tree; the component keeps
        // the wrapper it was given.
        mControlComponents.remove(component);
        View view = component.getView();
        if (view != null) {
            removeView(view);
        }
    }

    public void setPlayState(int playState) {
        mPlayState = playState;
        // Components hear the new state before the controller adjusts progress and fade-out below.
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayStateChanged(playState);
        }
        switch (playState) {
            case VideoView.STATE_PLAYING:
                startProgress();
                break;
            case VideoView.STATE_IDLE:
                // Idle clears lock and showing directly, without calling onLockStateChanged or
                // onVisibilityChanged, and cancels any pending fade-out.
                mLocked = false;
                mShowing = false;
                stopProgress();
                removeCallbacks(mFadeOut);
                break;
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                stopProgress();
                break;
            default:
                break;
        }
    }

    public void setPlayerState(int playerState) {
        // The player state, such as PLAYER_FULL_SCREEN, is only forwarded; the controller keeps no
        // copy.
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayerStateChanged(playerState);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onVisibilityChanged(true, mShowAnim);
        }
        // Each show starts the 4000 ms timer, so the controls hide on their own unless stopFadeOut
        // is called.
        startFadeOut();
    }

    public void hide() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // The pending fade-out is cancelled, so a manual hide leaves no timer behind.
        stopFadeOut();
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onVisibilityChanged(false, mHideAnim);
        }
    }

    public void startFadeOut() {
        // Removing the timer first means a repeat call pushes the deadline back instead of
        // queueing a second hide.
        stopFadeOut();
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    public void startProgress() {
        if (mProgressRunning) {
            return;
        }
        mProgressRunning = true;
        // post runs the first update on the next turn of the UI loop rather than a second later.
        post(mShowProgress);
    }

    public void stopProgress() {
        if (!mProgressRunning) {
            return;
        }
        mProgressRunning = false;
        removeCallbacks(mShowProgress);
        // One last update after stopping, so components show the final position, for example where
        // playback paused.
        updateProgress();
    }

    private void updateProgress() {
        if (mControlWrapper == null) {
            return;
        }
        // Both values are read once per update and cast to int for setProgress; every component
        // gets the same pair.
        int duration = (int) mControlWrapper.getDuration();
        int position = (int) mControlWrapper.getCurrentPosition();
        for (IControlComponent component : mControlComponents.keySet()) {
            component.setProgress(duration, position);
        }
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        // Here the flag affects only double taps and the back press; each component decides what
        // locking means for it.
        mLocked = locked;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onLockStateChanged(locked);
        }
    }

    Activity getActivity() {
        return PlayerUtils.scanForActivity(getContext());
    }

    public boolean hasCutout() {
        return getCutoutHeight() > 0;
    }

    public int getCutoutHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return 0;
        }
        // Insets are null while the decor view is not attached, which gives 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        // Takes the largest of the top, left and right safe insets, so a side cutout in landscape
        // still counts; for example, top 0, left 80 and right 0 gives 80.
        return cutout != null ? Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight())) : 0;
    }

    /**
     * A locked controller keeps the back press (shows itself instead).
     */
    public boolean onBackPressed() {
        if (mLocked) {
            // While locked, the back press is consumed and the controls are shown; returning false
            // leaves the press to the caller.
            show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; the superclass handles an event only when the
        // detector returns false.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public int getPlayState() {
        return mPlayState;
    }
}
