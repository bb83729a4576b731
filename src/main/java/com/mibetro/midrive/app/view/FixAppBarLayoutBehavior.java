/*
 * Adjusts the app bar's coordinator behavior in two places. Both nested-scroll callbacks pass the
 * vertical delta to clearFlingAtBoundary. That method ends a non-touch nested scroll when the bar
 * is already fully expanded or fully collapsed in the direction of travel. On ACTION_DOWN,
 * onInterceptTouchEvent reads a field named scroller by reflection and aborts it if it is an
 * OverScroller, before the normal intercept logic runs.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.base.utils.AppLogger;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * Stops a fling at the scroll boundaries of the app bar and when the app bar is touched.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private static final String TAG = "FixAppBarLayoutBehavior";

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the unconsumed part is checked here, so a delta of 0 never stops the scroll.
        clearFlingAtBoundary(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        clearFlingAtBoundary(dy, child, target, type);
    }

    public FixAppBarLayoutBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // reads a field declared three classes up the hierarchy of the given object
    private Object getSuperSuperField(Object object, String fieldName) {
        Object field = null;
        try {
            // Levels are counted from the runtime class, so a subclass of this behavior would
            // shift which class is searched.
            Class<?> clazz = object.getClass();
            Class<?> superclass = clazz.getSuperclass();
            Class<?> superSuperClass = superclass.getSuperclass().getSuperclass();
            AppLogger.debugTag(TAG, "getSuperSuperField " + superSuperClass.getName());
            Field mField = superSuperClass.getDeclaredField(fieldName);
            mField.setAccessible(true);
            AppLogger.debugTag(TAG, "getSuperSuperField access " + mField.getName());
            field = mField.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return field;
    }

    private void clearFlingAtBoundary(int dy, AppBarLayout child, View target, int type) {
        // Touch scrolls pass through unchanged; only flings and other non-touch scrolls are cut.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int curOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded and -totalScrollRange means fully collapsed. With a
            // range of 200, offset -200 and dy 15 stop the scroll, but dy -15 at the same offset
            // does not.
            if ((dy < 0 && curOffset == 0) || (dy > 0 && curOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // A new touch stops the scroller found by reflection before super.onInterceptTouchEvent runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object oFling = getSuperSuperField(this, "scroller");
            if (oFling != null && oFling instanceof OverScroller) {
                OverScroller fling = (OverScroller) oFling;
                fling.abortAnimation();
            }
        }
        // The result of super is returned unchanged; aborting the scroller does not by itself
        // intercept the event.
        return super.onInterceptTouchEvent(parent, child, ev);
    }
}
