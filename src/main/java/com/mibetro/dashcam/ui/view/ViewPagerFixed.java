/*
 * A ViewPager that ignores touch input until swiping is turned on through setNoScroll;
 * setCurrentItem still changes pages from code either way.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {

    /**
     * Starts false, so swiping is off from construction.
     */
    private boolean scrollEnabled = false;

    public ViewPagerFixed(@androidx.annotation.NonNull Context context) {
        super(context);
    }

    public ViewPagerFixed(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views receive the touches and keeps the pager from
        // starting a drag.
        if(!scrollEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!scrollEnabled) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * 设置是否能滑动
     */
    public void setNoScroll(boolean enabled) {
        // Passing true enables swiping and passing false disables it, despite the method's name.
        scrollEnabled = enabled;
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
