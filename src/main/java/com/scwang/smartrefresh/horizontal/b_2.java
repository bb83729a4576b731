package com.scwang.smartrefresh.horizontal;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;

/**
 * Scrolls the content horizontally while the finishing animation runs.
 * Returns no listener when there is no target, the offset is zero, or the
 * content cannot scroll in the required horizontal direction.
 */
public class b_2 extends com.scwang.smartrefresh.layout.impl.a_2 {
    b_2(@NonNull View scrollComponent) {
        super(scrollComponent);
    }

    @Override
    public ValueAnimator.AnimatorUpdateListener d(int offset) {
        // A negative offset needs room to scroll right, a positive one room to scroll left;
        // otherwise the animation gets no listener.
        if (v == null || offset == 0 || (offset < 0 && !c_2.f(v)) || (offset > 0 && !c_2.e(v))) {
            return null;
        }
        // The first update scrolls by the animated value minus this offset.
        y = offset;
        return this;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Scrolls by the change since the last frame, e.g. values 10 then 25 scroll 15 pixels.
        int value = (Integer) animation.getAnimatedValue();
        try {
            if (v instanceof AbsListView) {
                com.scwang.smartrefresh.layout.util.b_2.k((AbsListView) v, value - y);
            } else {
                v.scrollBy(value - y, 0);
            }
        } catch (Throwable ignored) {
            // Scrolling failures are ignored.
        }
        // Recorded even when scrolling threw, so the next frame applies only its own change.
        y = value;
    }
}
