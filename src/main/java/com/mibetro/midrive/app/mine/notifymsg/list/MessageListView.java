/*
 * View contract a list fragment implements for its presenter: first and further pages loaded, item
 * deleted or delete failed, and all marked read.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface MessageListView extends MvpView {
    void onItemDeleted(int pos, NotifyMsg msg);

    void onDataLoaded(List<NotifyMsg> data);

    void onDeleteFailed(int pos, NotifyMsg msg, String errorMsg);

    void markAllRead();

    void onMoreDataLoaded(List<NotifyMsg> data);
}
