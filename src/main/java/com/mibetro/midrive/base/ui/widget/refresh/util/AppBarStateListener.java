package com.mibetro.midrive.base.ui.widget.refresh.util;

/**
 * Whether the app bar above a refresh layout is fully expanded and/or fully collapsed (see
 * {@link AppBarOffsetHelper}).
 */
public interface AppBarStateListener {

    void onAppBarStateChanged(boolean expanded, boolean collapsed);
}
