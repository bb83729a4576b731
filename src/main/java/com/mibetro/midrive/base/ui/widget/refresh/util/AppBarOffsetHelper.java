/*
 * Links a refresh layout to the collapse state of an app bar. When the view is a
 * CoordinatorLayout, it turns off nested scrolling on the refresh layout and registers an offset
 * listener on each AppBarLayout child, which reports expanded and collapsed flags to the listener.
 * Any throwable during binding is printed and swallowed, so a failure leaves the view unbound
 * without stopping the caller.
 */
package com.mibetro.midrive.base.ui.widget.refresh.util;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import com.scwang.smart.refresh.layout.api.RefreshKernel;

public class AppBarOffsetHelper {


    public static void bindAppBarOffset(View view, RefreshKernel smartRefreshLayout, AppBarStateListener listener) {
        try {
            if (view instanceof CoordinatorLayout) {
                smartRefreshLayout.getRefreshLayout().setEnableNestedScroll(false);
                int childCount = ((CoordinatorLayout) view).getChildCount();
                // Children are scanned from last to first, and every AppBarLayout found gets its
                // own listener, not just the first.
                for (int i = childCount - 1; i >= 0; i--) {
                    View coordinatorChildView = ((CoordinatorLayout) view).getChildAt(i);
                    if (coordinatorChildView instanceof AppBarLayout) {
                        ((AppBarLayout) coordinatorChildView).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            // With a total scroll range of 200, offset 0 reports expanded and not
                            // collapsed, and offset -200 reports collapsed and not expanded.
                            @Override
                            public void onOffsetChanged(AppBarLayout appbaar, int offset) {
                                // expanded when the offset is 0, collapsed when the whole range is scrolled
                                listener.onAppBarStateChanged(offset >= 0, appbaar.getTotalScrollRange() + offset <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
