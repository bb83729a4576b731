/*
 * Contract for a media list screen. It covers loading and paging data, a select mode with
 * select-all, a date-range filter, and item, header and view clicks. It also covers removing a
 * deleted video, pausing, teardown, and exposing the rows as BrowserFragment.ListItem values.
 */
package com.mibetro.dashcam.ui.presenter;

import android.view.View;

import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;

import java.util.Date;
import java.util.List;

public interface MediaListPresenter {
    void reload();

    void toggleSelectAll();

    void onData(Object data);

    void loadMore();

    void initData();

    void destroy();

    void exitSelectMode();

    void onItemClick(MediaFileItem item);

    boolean canEnterSelectMode();

    void setDateFilter(Date start, Date end);

    void onViewClick(View view);

    void removeDeletedVideo(MediaFileItem item, View view);

    List<BrowserFragment.ListItem> getItems();

    void onItemLongClick(MediaFileItem item);

    void pause();

    void setAllSelected(boolean selected);

    void onHeaderClick(View view);
}
