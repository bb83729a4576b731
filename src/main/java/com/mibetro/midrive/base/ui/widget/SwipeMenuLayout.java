/*
 * Lets a row's first child be dragged sideways by scrolling the whole group, uncovering the extra
 * children laid out beyond its edge. Touch handling decides when a horizontal drag begins. It then
 * tracks the finger with scrollTo, clamped to the menu width. On release it animates to fully open
 * or fully closed through a Scroller that computeScroll steps each frame. A static field shared by
 * all instances records the open row, so a new touch on any row first closes the other one.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.mibetro.midrive.base.R;

/**
 * A list row that slides its content (first child) aside to show the menu buttons (the other
 * children, laid beside it). At most one row is open: {@link #getViewCache()}.
 * Attributes: swipeEnable, leftSwipe (menu on the right, the default), ios.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance in the process. smoothExpand sets it, and the close methods or
     * detach clear it, but only when it still points at the row doing the clearing.
     */
    private static SwipeMenuLayout viewCache;

    private final Scroller scroller;
    /**
     * Minimum horizontal travel in pixels before a gesture counts as a swipe, so taps and small
     * jitters still reach the children.
     */
    private final int touchSlop;
    private boolean swipeEnable;
    private boolean leftSwipe;
    /**
     * Sum of the visible menu children's widths, recomputed on every measure; it bounds the scroll
     * in both directions.
     */
    private int menuWidth;
    /**
     * Raw screen X at touch-down, kept for the slop test; lastX is the previous event's X, used
     * for the per-move delta.
     */
    private float downX;
    private float lastX;
    /**
     * Once set, later moves skip the slop test and scroll on every event until the gesture ends.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Attributes left unset take the defaults below, swipe on and menu on the right; recycle
        // releases the TypedArray for reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        swipeEnable = a.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
        leftSwipe = a.getBoolean(R.styleable.SwipeMenuLayout_leftSwipe, true);
        a.recycle();
    }

    /**
     * The row that is open now, or null.
     */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                // Menu buttons take their natural width but are forced to the content's height, so
                // row and menu line up; if the first child is GONE, that height stays 0.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        // Only the content width is reported; the menu lies outside the bounds and is revealed
        // purely by scrolling.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rightCursor = left;
        int leftCursor = left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                rightCursor = left + child.getMeasuredWidth();
            } else if (leftSwipe) {
                // Right-hand menu: children are placed one after another from the content's right
                // edge and are reached with a positive scrollX.
                child.layout(rightCursor, top, rightCursor + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                rightCursor += child.getMeasuredWidth();
            } else {
                // Left-hand menu: children are stacked leftwards from the left padding into
                // negative x and are reached with a negative scrollX.
                child.layout(leftCursor - child.getMeasuredWidth(), top, leftCursor, top + child.getMeasuredHeight());
                leftCursor -= child.getMeasuredWidth();
            }
        }
    }

    private int clamp(int scrollX) {
        // With menuWidth 200 and a right menu, 250 becomes 200 and -30 becomes 0; with a left menu
        // the range is -200 to 0.
        return leftSwipe ? Math.max(0, Math.min(menuWidth, scrollX)) : Math.min(0, Math.max(-menuWidth, scrollX));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                dragging = false;
                // Closes whichever other row is open as soon as a new touch lands here, keeping at
                // most one open.
                if (viewCache != null && viewCache != this) {
                    viewCache.smoothClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    // Intercepting takes the gesture from the child, which then receives a cancel,
                    // and routes further moves to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx, which raises scrollX: lastX 300 then
                // 280 adds 20 pixels of reveal.
                float dx = lastX - ev.getRawX();
                lastX = ev.getRawX();
                if (dragging || Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops a scrolling parent from taking over the gesture once the horizontal
                    // drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    scrollTo(clamp(getScrollX() + (int) dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at the halfway point using integer division: with menuWidth 200, scrollX
                // 120 opens fully and 90 closes.
                if (Math.abs(getScrollX()) > menuWidth / 2) {
                    smoothExpand();
                } else {
                    smoothClose();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void smoothExpand() {
        // The row is marked open before the animation starts, so a touch on another row during the
        // 250 ms slide still closes this one.
        viewCache = this;
        int target = leftSwipe ? menuWidth : -menuWidth;
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
        invalidate();
    }

    public void smoothClose() {
        if (viewCache == this) {
            viewCache = null;
        }
        // Animates from the current offset back to 0 over 250 ms; invalidate triggers the
        // computeScroll steps.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        invalidate();
    }

    /**
     * Closes at once, without animation (e.g. when the row is bound to other data).
     */
    public void quickClose() {
        if (viewCache == this) {
            viewCache = null;
        }
        // Stops any running animation first; otherwise computeScroll would keep moving the row
        // after the jump to 0.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requests another frame until the Scroller reports it is done.
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the static reference so a detached row is not kept reachable through viewCache.
        if (viewCache == this) {
            viewCache = null;
        }
        super.onDetachedFromWindow();
    }
}
