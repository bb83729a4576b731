package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container (layouts and screens name it here); the served SmartRefresh
 * kernel does the work.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
