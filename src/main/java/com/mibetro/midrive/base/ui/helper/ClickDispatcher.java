/*
 * Hit-tests a point given in the root view's coordinates and delivers a click to the deepest
 * enabled, visible, clickable view whose id has a registered listener. Listeners live in a map
 * keyed by view id: setClickListener fills it and marks the view clickable, findTouchTarget checks
 * it while walking the tree, and performClick reads it again when the click runs. hasTouchTarget
 * only reports whether a point would hit something, while dispatchTouch also fires the click.
 */
package com.mibetro.midrive.base.ui.helper;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理点击事件
 *
 */

public class ClickDispatcher implements TouchDispatcher{

    /**
     * Scaled system touch slop in pixels; isWithinTouchSlop widens every child's bounds by this
     * much on each side.
     */
    private int touchSlop;
    private View rootView;
    /**
     * Keyed by view id, so views sharing an id share one listener.
     */
    private Map<Integer, View.OnClickListener> clickListeners = new HashMap<>();

    public ClickDispatcher(Context context, View rootView) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.rootView = rootView;
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return findTouchTarget(rootView, x, y) != null;
    }

    @Override
    public boolean dispatchTouch(float x, float y) {

        final View view = findTouchTarget(rootView, x, y);
        boolean result = false;

        if (view != null) {
            // The click runs later on the view's message queue. If post returns false the runnable
            // was not queued, so the click runs at once instead. Either way a found target counts
            // as handled.
            if (!view.post(new Runnable() {
                @Override
                public void run() {
                    performClick(view);
                }
            })) {
                performClick(view);
            }
            result = true;
        }

        return result;
    }

    public View findTouchTarget(View v, float x, float y) {

        View result = null;

        if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {

            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                // Children are tried from last to first, so a child drawn on top wins where
                // siblings overlap, and a matching descendant is preferred over its parent.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    if (isWithinTouchSlop(child, x, y)) {
                        // Shifts the point into the child's own coordinates by removing its offset
                        // and translation; e.g. child left 40, translationX 5 and x 60 give 15.
                        result = findTouchTarget(child, x - child.getLeft() - child.getTranslationX(), y - child.getTop() - child.getTranslationY());
                        if (result != null) {
                            return result;
                        }
                    }
                }

                if (v.isClickable() && hasClickListener(v)) {
                    return v;
                }

            } else {
                if (v.isClickable() && hasClickListener(v)) {
                    return v;
                }
            }

        }

        return result;
    }

    public boolean hasClickListener(View view) {
        return clickListeners.containsKey(view.getId());
    }

    public boolean isWithinTouchSlop(View view, float x, float y) {
        int left = view.getLeft();
        int right = view.getRight();
        int top = view.getTop();
        int bottom = view.getBottom();
        float l = left + view.getTranslationX();
        float r = right + view.getTranslationX();
        float t = top + view.getTranslationY();
        float b = bottom + view.getTranslationY();
        // With left 10, right 50, no translation and slop 8, any x from 2 up to but not including
        // 58 is inside.
        return x >= l - touchSlop && x < r + touchSlop && y >= t - touchSlop && y < b + touchSlop;
    }

    public void setClickListener(@IdRes int id, View.OnClickListener clickListener) {
        if (clickListener == null) {
            clickListeners.remove(id);
        } else {
            View view = rootView.findViewById(id);
            if (view != null && !view.isClickable()) {
                // findTouchTarget never picks a view that isn't clickable. If the id is not found
                // under rootView yet, the listener is still stored.
                view.setClickable(true);
            }
            clickListeners.put(id, clickListener);
        }
    }

    private void performClick(View view) {
        View.OnClickListener clickListener = clickListeners.get(view.getId());
        if (clickListener != null) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            clickListener.onClick(view);
        }
        // Sent even when no listener is registered for the id.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }
}
