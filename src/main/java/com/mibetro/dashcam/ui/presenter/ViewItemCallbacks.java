package com.mibetro.dashcam.ui.presenter;

import com.mibetro.dashcam.ui.view.StorageStatusView;

/**
 * Each hook receives the matching StorageStatusView callback type to report back through.
 */
public interface ViewItemCallbacks {

    void onSelectHeader(StorageStatusView.StatusCallback callback);
    void onSelectGroup(StorageStatusView.FormatCallback callback);
    void onSelectItem(StorageStatusView.OptimizeCallback callback);
}
