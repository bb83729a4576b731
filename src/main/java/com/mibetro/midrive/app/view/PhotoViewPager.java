/*
 * ViewPager whose swiping can be switched off with setDisableTouchEvent, and which turns
 * exceptions from the pager's touch handling into "not handled" instead of crashing. While touch
 * is disabled, both intercept and touch handling return false.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {
    boolean disableTouch;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableTouch) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) { }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disableTouch) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setDisableTouchEvent(boolean disableTouchEvent) {
        disableTouch = disableTouchEvent;
    }
}
