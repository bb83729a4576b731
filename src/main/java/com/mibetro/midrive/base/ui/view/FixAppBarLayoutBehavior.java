/*
 * An AppBarLayout.Behavior that halts a running fling when a new touch starts, and stops non-touch
 * nested scrolling once the app bar reaches either end of its range. The touch case reads a
 * private scroller field by reflection and aborts it. The scroll case checks the offset after each
 * nested pre-scroll and scroll step.
 */
package com.mibetro.midrive.base.ui.view;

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

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private static final String TAG = "FixAppBarLayoutBehavior";

    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookup class is three levels above obj's runtime class, so it depends on the Material
     * class hierarchy, and getDeclaredField searches only that one class. Any exception is printed
     * and null is returned.
     */
    private Object getSuperField(Object obj, String fieldName) {
        try {
            Class<?> queryClazz = obj.getClass().getSuperclass()
                    .getSuperclass().getSuperclass();
            AppLogger.debugTag(TAG, "getSuperSuperField " + queryClazz.getName());
            Field field = queryClazz.getDeclaredField(fieldName);

            field.setAccessible(true);
            AppLogger.debugTag(TAG, "getSuperSuperField access " + field.getName());
            return field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Only ACTION_DOWN aborts, so a new touch stops a fling that is still moving the bar and
        // gesture moves don't trigger it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object scroller = getSuperField(this, "scroller");
            // A null or non-OverScroller result (for example after a failed lookup) leaves the
            // fling running.
            if (scroller != null && (scroller instanceof OverScroller)) {
                ((OverScroller) scroller).abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    // Stops a non-touch fling once the app bar has reached either end of its scroll range
    private void handleFling(int dy, AppBarLayout abl, View target, int type) {
        // Only type 1 is handled. The stop fires when moving down at offset 0, or up at offset
        // -getTotalScrollRange().
        if (type == 1) {
            // With a 300px range, a downward fling (dy < 0) stops at offset 0 and an upward fling
            // (dy > 0) stops at -300.
            int scrollY = getTopAndBottomOffset();
            if ((dy < 0 && scrollY == 0) || (dy > 0 && scrollY == -abl.getTotalScrollRange())) {
                // Type 1 is the non-touch type, so only the fling's nested scroll on the target
                // ends, and it stops feeding deltas to a bar that can't move further.
                ViewCompat.stopNestedScroll(target, 1);
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // The superclass runs first, so the offset already reflects this step. Only the unconsumed dy is
        // checked here.
        handleFling(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // The superclass runs first, so the offset already includes this step; the full dy is
        // checked here, not only the unconsumed part.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        handleFling(dy, child, target, type);
    }
}
