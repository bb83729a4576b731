package com.mibetro.dashcam.ui.presenter;

import android.view.View;

import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;

import java.util.Date;
import java.util.List;

/**
 * Contract for a media list: loading, refreshing, multi-select actions and click handling. release
 * ends its work.
 */
public interface MediaListPresenter {
    void loadFiles();

    void refreshFiles();

    void release();

    void selectAll();

    void deleteSelected();

    void downloadSelected();

    void exitSelection();

    void onViewClick(View view);

    void onItemClick(MediaFileItem item);

    void onItemLongClick(MediaFileItem item);

    void onHeaderClick(View view);

    boolean isSelectionMode();

    void setSelectionMode(boolean selected);

    void onItemView(MediaFileItem item, View view);

    /**
     * Called with the start and end of the chosen date range.
     */
    void onDateRange(Date start, Date end);

    List<BrowserFragment.ListItem> getGroups();

    void onData(Object data);
}
