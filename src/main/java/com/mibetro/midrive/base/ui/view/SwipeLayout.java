/*
 * A FrameLayout row where ViewDragHelper drags the top child horizontally between 0 and minus the
 * bottom child's width. On release the row settles fully open or closed. Every position change,
 * whether dragged, animated or immediate, passes through dispatchUpdate. dispatchUpdate compares
 * the new status with lastStatus to fire the start, open and close callbacks once per transition.
 * computeScroll drives the settle animation frame by frame, and onLayout keeps the current offset
 * across relayouts.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose surface (last child) slides left to uncover the actions below it (first
 * child, laid at the right edge).
 */
public class SwipeLayout extends FrameLayout {

    public enum OpenStatus {
        Open, Half, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private boolean swipeEnabled = true;
    private OpenStatus lastStatus = OpenStatus.Close;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the surface, the last child, can be grabbed, and only while swiping is
                // enabled.
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // The left edge is clamped to the range from minus the drag distance to 0. For
                // example, with a bottom view 120 wide, a drag to -200 stops at -120 and a drag to
                // +30 stops at 0. With no bottom view the range collapses to 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return getDragDistance();
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                dispatchUpdate(left, top);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Listeners are iterated over a copy, so a callback may add or remove listeners
                // without disturbing the loop.
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // Any leftward fling opens the row and any rightward fling closes it. With no
                // velocity, it opens when more than half is uncovered. For example, with width 120
                // and left -70, 70 exceeds 60, so it opens.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragDistance() / 2);
                if (open) {
                    open(true);
                } else {
                    close(true);
                }
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public View getSurfaceView() {
        // The surface is the last child, so FrameLayout draws it above the actions. The result is
        // null when there are no children.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        // A bottom view exists only with at least two children, so a single child is surface only
        // and cannot move.
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public OpenStatus getOpenStatus() {
        View surface = getSurfaceView();
        // For example, with a bottom width of 120, left 0 is Close, -50 is Half and -120 is Open.
        if (surface == null || surface.getLeft() == 0) {
            return OpenStatus.Close;
        }
        return -surface.getLeft() >= getDragDistance() ? OpenStatus.Open : OpenStatus.Half;
    }

    public void open(boolean smooth) {
        moveSurface(-getDragDistance(), smooth);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    public void close(boolean smooth, boolean notify) {
        // Without notify, the surface snaps back with no dispatchUpdate, so no listener fires.
        // lastStatus is reset directly so the next drag still reports onStartOpen.
        if (!notify) {
            View surface = getSurfaceView();
            if (surface != null) {
                surface.offsetLeftAndRight(-surface.getLeft());
            }
            lastStatus = OpenStatus.Close;
            return;
        }
        moveSurface(0, smooth);
    }

    private void moveSurface(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns true while movement remains; the remaining frames run through
        // computeScroll and reach listeners via onViewPositionChanged. When it returns false, or
        // smooth is off, the offset is applied at once and dispatchUpdate is called by hand, since
        // no drag callback fires.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            dispatchUpdate(surface.getLeft(), surface.getTop());
        }
    }

    private void dispatchUpdate(int left, int top) {
        OpenStatus status = getOpenStatus();
        List<SwipeListener> copy = new ArrayList<>(listeners);
        // Half after Close means an opening has begun, and Half after Open means a closing has
        // begun. Half after Half fires neither.
        if (status == OpenStatus.Half && lastStatus == OpenStatus.Close) {
            for (SwipeListener l : copy) l.onStartOpen(this);
        } else if (status == OpenStatus.Half && lastStatus == OpenStatus.Open) {
            for (SwipeListener l : copy) l.onStartClose(this);
        }
        for (SwipeListener l : copy) l.onUpdate(this, left, top);
        // onOpen and onClose fire only on reaching a final state that differs from the last one,
        // so repeated updates while Open report onOpen once.
        if (status != lastStatus && status != OpenStatus.Half) {
            for (SwipeListener l : copy) {
                if (status == OpenStatus.Open) l.onOpen(this);
                else l.onClose(this);
            }
        }
        lastStatus = status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface's offset is read before FrameLayout lays it back at its resting position,
        // which drops offsetLeftAndRight changes. Reapplying the offset afterwards keeps an open
        // row open through relayout.
        int surfaceLeft = getSurfaceView() == null ? 0 : getSurfaceView().getLeft();
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getCurrentBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            // The bottom view is pinned to the right edge at its measured width, keeping its
            // vertical bounds.
            bottomView.layout(getWidth() - width, bottomView.getTop(), getWidth(), bottomView.getBottom());
        }
        View surface = getSurfaceView();
        if (surface != null && surfaceLeft != 0) {
            surface.offsetLeftAndRight(surfaceLeft);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is disabled, the plain FrameLayout handling applies. When enabled,
        // returning true keeps the rest of the gesture coming to the drag helper.
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation, and invalidation is requested again
        // until it reports completion.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
