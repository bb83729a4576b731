/*
 * A ViewPager that can ignore touches entirely, and that turns exceptions thrown by the base touch
 * handling into an unhandled-event result.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

    /**
     * Package-visible flag; when true, both touch methods return false without consulting the base
     * pager.
     */
    boolean disableTouch;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableTouch) {
            return false;
        } else {
            // Any Exception from the base intercept logic is swallowed and reported as not
            // intercepted, so the event goes on to the children.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disableTouch) {
            return false;
        } else {
            // Only IllegalArgumentException is caught here; any other exception still propagates
            // to the caller.
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    /**
     * Disable viewPager touch event
     */
    public void setDisableTouchEvent(boolean disableTouch){
        this.disableTouch = disableTouch;
    }
}
