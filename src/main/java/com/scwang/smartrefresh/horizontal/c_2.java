/*
 * Decides whether horizontal content sits at a scroll edge. d and c first reject a visible view
 * that can still scroll the relevant way. They then descend into the child for which b_2.h reports
 * a hit, shifting the shared PointF into that child's coordinates and restoring it afterwards, and
 * a child tagged "fixed" ends the search with false. e and f wrap View.canScrollHorizontally for
 * the left and right directions, and the overrides a and b pass the content view and inherited
 * fields into d and c.
 */
package com.scwang.smartrefresh.horizontal;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Horizontal scroll boundary checks. Deep checks descend into the child under
 * the touch point and stop at a descendant tagged "fixed".
 */
public class c_2 extends com.scwang.smartrefresh.layout.impl.b_2 {
    public static boolean c(@NonNull View target, PointF touch, boolean layoutCheck) {
        // An invisible view is not rejected here even if it can still scroll right.
        if (f(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (target instanceof ViewGroup && touch != null && !com.scwang.smartrefresh.layout.util.b_2.g(target)) {
            ViewGroup group = (ViewGroup) target;
            int children = group.getChildCount();
            PointF previousTouch = new PointF();
            for (int i = 0; i < children; i++) {
                View child = group.getChildAt(i);
                if (com.scwang.smartrefresh.layout.util.b_2.h(group, child, touch.x, touch.y, previousTouch)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    boolean result;
                    // The offset is undone after the recursive call so the caller's point is
                    // unchanged, e.g. touch (100, 50) with previousTouch (-20, -10) is seen as
                    // (80, 40) by the child and is back at (100, 50) afterwards.
                    touch.offset(previousTouch.x, previousTouch.y);
                    result = c(child, touch, layoutCheck);
                    touch.offset(-previousTouch.x, -previousTouch.y);
                    return result;
                }
            }
        }
        // The leaf rule: a view that cannot scroll right passes if layoutCheck is set or it can
        // scroll left, so a view that cannot scroll either way passes only with layoutCheck.
        return layoutCheck || e(target);
    }

    public static boolean d(@NonNull View target, PointF touch) {
        if (e(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (target instanceof ViewGroup && touch != null) {
            ViewGroup group = (ViewGroup) target;
            int children = group.getChildCount();
            PointF previousTouch = new PointF();
            // Children are scanned from last to first here, while c scans from first to last.
            for (int i = children; i > 0; i--) {
                View child = group.getChildAt(i - 1);
                if (com.scwang.smartrefresh.layout.util.b_2.h(group, child, touch.x, touch.y, previousTouch)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    boolean result;
                    touch.offset(previousTouch.x, previousTouch.y);
                    result = d(child, touch);
                    touch.offset(-previousTouch.x, -previousTouch.y);
                    return result;
                }
            }
        }
        // When no child is hit, the view counts as at its left edge.
        return true;
    }

    public static boolean e(@NonNull View target) {
        return target.canScrollHorizontally(-1);
    }

    public static boolean f(@NonNull View target) {
        return target.canScrollHorizontally(1);
    }

    @Override
    public boolean a(View content) {
        return d(content, a);
    }

    @Override
    public boolean b(View content) {
        return c(content, a, c);
    }
}
