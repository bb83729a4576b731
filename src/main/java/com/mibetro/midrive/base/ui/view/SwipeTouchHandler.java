/*
 * Touch interceptor for a root view that tracks the most recently opened SwipeLayout and closes it
 * when the user touches elsewhere. attach registers a listener on each layout once, and the
 * listener's onOpen records that layout as the current one. While the layout is open, a down
 * outside its bottom view, or a move that is outside it or past the tap slop, is intercepted, and
 * onTouchEvent closes the layout on down, up or cancel.
 */
package com.mibetro.midrive.base.ui.view;

import android.view.MotionEvent;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.CustomRootView;

public class SwipeTouchHandler implements CustomRootView.TouchEventInterceptor {

    /**
     * Movement of up to 5 pixels on both axes still counts as a tap.
     */
    private static final float TOUCH_SLOP = 5;
    private float deltaX;
    private float deltaY;
    float downX;
    float downY;
    float currentX;
    float currentY;
    private SwipeLayout swipeLayout;
    private boolean isTap;
    private static final String TAG = "b0";

    /**
     * Compares raw screen coordinates with the bottom view's on-screen rectangle, edges included;
     * a view at x 900 that is 180 wide accepts rawX from 900 to 1080. A null bottom view counts as
     * outside.
     */
    private boolean isTouchInBottomView(SwipeLayout swipeLayout, MotionEvent ev) {
        View bottomView = swipeLayout.getCurrentBottomView();
        if (bottomView == null) {
            return false;
        }
        int[] right_location = new int[2];
        bottomView.getLocationOnScreen(right_location);
        int right_left = right_location[0];
        int right_top = right_location[1];
        if (ev.getRawX() < right_left
                || ev.getRawX() > (right_left + bottomView.getWidth())) {
            return false;
        }

        if (ev.getRawY() < right_top
                || ev.getRawY() > (right_top + bottomView.getHeight())) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    // Intercepts a down outside the open layout's bottom view; touches on the
                    // bottom view pass through to its children.
                    return !isTouchInBottomView(swipeLayout, ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getX();
                currentY = ev.getY();
                deltaX = Math.abs(downX - currentX);
                deltaY = Math.abs(downY - currentY);
                isTap = deltaX <= TOUCH_SLOP && deltaY <= TOUCH_SLOP;
                if (swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    // A move inside the bottom view is left alone only while it is still a tap;
                    // once past the slop, it is intercepted.
                    return !(isTouchInBottomView(swipeLayout, ev) && isTap);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void attach(SwipeLayout swipeLayout) {
        swipeLayout.requestLayout();
        // The view's tag under its own id marks it as already having a listener, so attaching the
        // same layout again adds no second one.
        if (swipeLayout.getTag(swipeLayout.getId()) == null) {
            SwipeStateListener listener = new SwipeStateListener();
            swipeLayout.addSwipeListener(listener);
            swipeLayout.setTag(swipeLayout.getId(), listener);
        }
    }

    public void closeSwipe() {
        if (swipeLayout != null && swipeLayout.getOpenStatus() != SwipeLayout.OpenStatus.Close) {
            swipeLayout.close(false, true);
        }
    }

    public void detach() {
        // Only drops the reference; listeners registered by attach stay on their layouts.
        if (swipeLayout != null) {
            swipeLayout = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Always returns false, so the event is reported as not consumed, even after a
                // close.
                if (swipeLayout != null && swipeLayout.getOpenStatus() != SwipeLayout.OpenStatus.Close) {
                    swipeLayout.close(true);
                    break;
                }
        }
        return false;
    }

    class SwipeStateListener implements SwipeLayout.SwipeListener {

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int x, int y) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // Only onOpen has behaviour: it makes the layout that just opened the one this handler
            // tracks.
            swipeLayout = layout;
        }

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {

        }


        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {

        }
    }
}
