/*
 * Extends the tab layout so that, when enabled, a press on one chosen tab runs a callback instead
 * of reaching that tab. setInterceptTarget picks the tab and the action, and setCanIntercept
 * switches the check on or off. onInterceptTouchEvent then tests each ACTION_DOWN against that
 * tab's bounds.
 */
package com.mibetro.midrive.app.maintab.offline;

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
    private Tab interceptTab;
    /**
     * Reused for every hit test so that no Rect is allocated per touch.
     */
    private Rect touchRect = new Rect();
    private boolean canIntercept = false;

    public MainTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public MainTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private ActionCallback interceptAction;

    public void setInterceptTarget(Tab tab, ActionCallback action) {
        this.interceptTab = tab;
        this.interceptAction = action;
    }

    /**
     * Returning true on the down event makes this layout take the whole gesture, so the tab view
     * never sees the press and is not selected by it. Any other event, or a down outside the tab,
     * goes through normal handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && canIntercept) {
            if (interceptTab != null) {
                int left = interceptTab.view.getLeft();
                int top = interceptTab.view.getTop();
                int right = interceptTab.view.getRight();
                int bottom = interceptTab.view.getBottom();
                touchRect.set(left, top, right, bottom);
                if (touchRect.contains((int) ev.getX(), (int) ev.getY())) {
                    intercepting = true;
                    Logger2.debug("ssssss needIntercept ");
                    if (interceptAction != null) {
                        try {
                            interceptAction.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger2.debugTag("ssssss  ", "  " + touchRect.toString());
                    return intercepting;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }
}
