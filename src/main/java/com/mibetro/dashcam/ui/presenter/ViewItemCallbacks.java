package com.mibetro.dashcam.ui.presenter;

import com.mibetro.dashcam.ui.view.SdStatusDialog;

/**
 * Each hook receives the matching SdStatusDialog callback type to report back through.
 */
public interface ViewItemCallbacks {

    void onSelectHeader(SdStatusDialog.StatusCallback callback);
    void onSelectGroup(SdStatusDialog.FormatCallback callback);
    void onSelectItem(SdStatusDialog.OptimizeCallback callback);
}
