/*
 * A TabLayout that can claim a touch-down on one chosen tab before the tab itself handles it. A
 * caller registers the tab and a callback with setInterceptTarget and switches the check on with
 * setCanIntercept. Both steps are needed, because canIntercept starts false. On ACTION_DOWN inside
 * that tab's bounds, onInterceptTouchEvent runs the callback and returns true, so the press never
 * selects the tab. Every other event goes to the normal TabLayout handling.
 */
package com.mibetro.midrive.app.main.offline;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.Logger2;
import com.google.android.material.tabs.TabLayout;

import callback.ActionCallback;

public class MainTabLayout extends TabLayout {
    private boolean intercepting = false;
    private TabLayout.Tab guardTab;
    /**
     * Reused for every hit test, so each touch-down does not create a new Rect.
     */
    private Rect hitRect = new Rect();
    private ActionCallback interceptAction;
    private boolean canIntercept = false;

    public MainTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public void setInterceptTarget(Tab guardTab, ActionCallback action) {
        this.guardTab = guardTab;
        this.interceptAction = action;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && canIntercept && guardTab != null) {
            int left = guardTab.view.getLeft();
            int top = guardTab.view.getTop();
            int right = guardTab.view.getRight();
            int bottom = guardTab.view.getBottom();
            hitRect.set(left, top, right, bottom);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                intercepting = true;
                Logger2.debug("ssssss needIntercept ");
                if (interceptAction != null) {
                    // An exception from the callback is printed and swallowed, so the touch is
                    // still claimed.
                    try {
                        interceptAction.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger2.debugTag("ssssss  ", "  " + hitRect.toString());
                return intercepting;
            }

        }
        return super.onInterceptTouchEvent(event);

    }

    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }

    public MainTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
