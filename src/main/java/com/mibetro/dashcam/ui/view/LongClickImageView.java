/*
 * Turns touch events into press callbacks using a Handler on the main thread. ACTION_DOWN posts a
 * delayed MSG_LONG_PRESS. Release, cancel, or moving out of the view removes that message. The
 * pressed state records whether the press can still report. The flag must be true for both the
 * timer and the release to call the listener. Every release also posts MSG_HIDE_VIEW, which may
 * hide the parent PTZControlView. The view's size comes from two static defaults shared by all
 * instances.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.AppLogger;

/**
 * A hold button for PTZControlView that tells a tap (released before 1000 ms) from a hold. A tap
 * calls onLongPress. A hold calls onRelease when the timer fires and onPress on release, or once
 * when the finger leaves the view, after which the release calls nothing.
 */
public class LongClickImageView extends AppCompatImageView {
    private static final String TAG = "ptz LongClickImageView";
    private static final int MSG_LONG_PRESS = 0x01;
    private static final int MSG_HIDE_VIEW = 0x02;
    /**
     * Null until setListener is called; every call site checks for null first.
     */
    private PTZControlView.ControlListener listener;
    private PTZControlView parentView;
    /**
     * These sizes are static, and onMeasure writes its resolved values back into them. One
     * instance's measured size therefore becomes the default for every later measure of any
     * instance.
     */
    private static int defaultWidth = DashCamUtils.dpToPx(100.0f);
    private static int defaultHeight = DashCamUtils.dpToPx(70.0f);
    /**
     * Set only by the timer message and cleared on each ACTION_DOWN. Release and MSG_HIDE_VIEW
     * read it to tell a hold from a tap.
     */
    private boolean longPressed = false;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS: {
                    // longPressed is set even when flag is false, so a later MSG_HIDE_VIEW can
                    // still hide the parent.
                    longPressed = true;
                    AppLogger.debugTag(TAG, "handleMessage MSG_LONG_PRESS mFlag " + flag);
                    if (listener != null && flag) {
                        listener.onRelease((LongClickImageView) msg.obj);
                    }
                    break;
                }
                case MSG_HIDE_VIEW: {
                    // Runs 500 ms after a release. It hides the parent only if that gesture
                    // reached the hold timer and the parent asks to be hidden on touch-up.
                    if (parentView != null && longPressed && parentView.isNeedGoneInTouchUp()) {
                        parentView.setVisibility(GONE);
                    }
                    break;
                }
            }
        }
    };
    /**
     * When false, neither the timer nor the release calls the listener. Moving out of the view
     * still does.
     */
    private boolean flag = true;
    private final Rect bounds = new Rect();

    public LongClickImageView(Context context) {
        this(context, null);
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Reports through onPress. It is called when a hold is released or when a hold leaves the
     * view.
     */
    public void notifyLongPress() {
        if (listener != null) {
            listener.onPress(this);
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setListener(PTZControlView.ControlListener listener) {
        this.listener = listener;
    }

    public void setParentView(PTZControlView ptzControlView) {
        parentView = ptzControlView;
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize returns the spec size under EXACTLY and the smaller value under AT_MOST, and
        // keeps the default under UNSPECIFIED. Example: a 200 px default with an AT_MOST 150 spec
        // gives 150.
        defaultWidth = resolveSize(defaultWidth, widthMeasureSpec);
        defaultHeight = resolveSize(defaultHeight, heightMeasureSpec);
        // bounds is in this view's own coordinates and is what ACTION_MOVE tests the finger
        // against.
        bounds.set(0, 0, defaultWidth, defaultHeight);
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    @Override
    public boolean performClick() {
        // Returns false without calling super, so an OnClickListener set on this view is not run
        // through this method.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views return false, so they neither consume the gesture nor start the timer.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                longPressed = false;
                // msg.obj carries this view to handleMessage, which passes it to onRelease.
                Message msg = handler.obtainMessage();
                msg.what = MSG_LONG_PRESS;
                msg.obj = this;
                // 1000 ms is the threshold between a tap and a hold.
                handler.sendMessageDelayed(msg, 1000);
                setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Removing the pending timer keeps a short tap from firing onRelease later.
                handler.removeMessages(MSG_LONG_PRESS);
                AppLogger.debugTag(TAG, "===> action end flag::" + flag + "  longClick::" + longPressed);
                // A press that left the view has already ended there.
                if (flag && isPressed()) {
                    // longPressed is true only if the timer ran before this release.
                    if (longPressed) {
                        notifyLongPress();
                    } else {
                        if (listener != null) {
                            listener.onLongPress(this);
                        }
                    }
                }
                // Clearing the pressed state here lets a later gesture start fresh.
                setPressed(false);
                // Posted after every release. handleMessage decides whether to hide, using the
                // longPressed value at the time it runs.
                handler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, 500);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moving outside the view ends the press
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // Leaving the view ends the press: a hold reports onPress once, a hold not yet
                // timed is cancelled, and the pressed state drops. The gesture keeps being
                // consumed.
                if (!bounds.contains(x, y)) {
                    // Removing the timer means a press that leaves the view early never becomes a
                    // hold.
                    handler.removeMessages(MSG_LONG_PRESS);
                    if (longPressed && isPressed()) {
                        notifyLongPress();
                    }
                    setPressed(false);
                }
                break;
            }
        }
        // Consumes every event while enabled, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // With the pressed state cleared, a release that arrives after the view is enabled again
        // reports nothing.
        if (!enabled) {
            setPressed(false);
        }
    }
}
