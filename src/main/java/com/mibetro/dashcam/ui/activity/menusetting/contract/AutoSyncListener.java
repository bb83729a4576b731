package com.mibetro.dashcam.ui.activity.menusetting.contract;

import android.content.Context;

/**
 * Called by AutoSyncController when the auto-sync switch changes.
 */
public interface AutoSyncListener {
    void setAutoSync(Context context, String value);
}
