/*
 * Shows the notification message list inside MessageActivity, using the list handling it inherits
 * from BaseMsgFragment and fetching data through the presenter. A refresh asks for a first page of
 * 20 messages, and load-more asks for 20 more starting from lastCreateTime. Pages arrive in
 * onMoreDataLoaded, where an empty result on an empty list shows the empty state.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

public class MessageListFragment extends BaseMsgFragment<SwipeMsgAdapter.SwipeMsgViewHolder> {


    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static MessageListFragment newInstance() {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<SwipeMsgAdapter.SwipeMsgViewHolder> createAdapter() {
        // The cast means the host activity must be a MessageActivity, or this throws
        // ClassCastException.
        return new SwipeMsgAdapter((MessageActivity) _mActivity, msgList);
    }

    @Override
    protected int getBackgroundColor() {
        return androidx.core.content.ContextCompat.getColor(_mActivity, R.color.bg_f7f7f7);
    }

    @Override
    protected void onRefresh() {
        presenter.loadMessagesPage(20);
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMessagesByTime(lastCreateTime, 20);
    }

    @Override
    public void markAllRead() {
    }

    @Override
    public void onMoreDataLoaded(List<NotifyMsg> data) {
        // An empty page with no messages listed shows the full-screen empty state instead of appending.
        // Otherwise the page is appended first, and then the server is asked to mark messages read.
        if (data.size() == 0 && msgList.size() == 0) {
            showFullScreenError(
                    ResourcesCompat.getDrawable(getResources(), com.mibetro.midrive.base.R.mipmap.ic_empty_no_msg, null), getString(R.string.notify_msg_list_null));
        } else {
            super.onMoreDataLoaded(data);
            // A null id is passed. A successful reply makes the presenter call markAllRead, which
            // this class leaves empty.
            presenter.markAsRead(null);
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The title is set after the base class's lazy initialisation has run.
        _mActivity.setTitle(getString(R.string.usercenter_notify_msg));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
