/*
 * A RelativeLayout that lets an optional interceptor answer both the intercept and touch calls
 * before normal handling. A true answer claims the event, while false or no interceptor falls
 * through to the RelativeLayout behaviour.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A screen's root view that lets one interceptor see (and take) touches before the children do,
 * e.g. to close an open swipe row when the user touches elsewhere.
 */
public class CustomRootView extends RelativeLayout {

    public interface TouchEventInterceptor {
        boolean onInterceptTouchEvent(MotionEvent ev);

        boolean onTouchEvent(MotionEvent ev);
    }

    private TouchEventInterceptor touchEventInterceptor;

    public CustomRootView(Context context) {
        super(context);
    }

    public CustomRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
        this.touchEventInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the rest of the gesture for this view's onTouchEvent, and the
        // children receive a cancel event, as ViewGroup does for any intercept.
        if (touchEventInterceptor != null && touchEventInterceptor.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is reached only when no child consumed the event or an intercept occurred. The
        // interceptor still gets first refusal.
        if (touchEventInterceptor != null && touchEventInterceptor.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
