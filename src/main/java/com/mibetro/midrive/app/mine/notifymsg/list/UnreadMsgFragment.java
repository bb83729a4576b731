/*
 * Message list that shows one notification type through CommunityMsgAdapter on a white background
 * and adds a mark-all-read action. The toolbar's more icon checks the loaded messages for status
 * 1, asks for confirmation, and sends the request for the whole type. markAllRead sets every
 * loaded message to status 2, redraws the list and reports all_read with the type under result
 * code 1, the same bundle onDataLoaded sends.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class UnreadMsgFragment extends BaseMsgFragment<CommunityMsgAdapter.CommunityMsgViewHolder> {

    public static UnreadMsgFragment newInstance(String title, int type, int count) {
        UnreadMsgFragment fragment = new UnreadMsgFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(TYPE_KEY, type);
        args.putInt(COUNT_KEY, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    RecyclerView.Adapter<CommunityMsgAdapter.CommunityMsgViewHolder> createAdapter() {
        return new CommunityMsgAdapter((MessageActivity) _mActivity, msgList);
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.white);
    }

    @Override
    protected void onRefresh() {
        presenter.loadMessages(type, PAGE_SIZE, null);
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMessagesFiltered(type, lastCreateTime, PAGE_SIZE, null);
    }

    /**
     * Covers only the pages loaded so far, so unread messages beyond them are not counted.
     */
    public List<Long> getUnreadIds() {
        List<Long> ids = new ArrayList<>();
        for (NotifyMsg msg : msgList) {
            if (msg.getStatus() == 1)
                ids.add(msg.getId());
        }
        return ids;
    }

    @Override
    public void markAllRead() {
        for (NotifyMsg notifyMsg : msgList) {
            notifyMsg.setStatus(2);
        }
        // The whole list is redrawn because every row's read mark may change.
        adapter.notifyDataSetChanged();
        Bundle bundle = new Bundle();
        bundle.putBoolean("all_read", true);
        bundle.putInt("type", type);
        setFragmentResult(1, bundle);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        ((MessageActivity) _mActivity).setTitle(title);
        ((MessageActivity) _mActivity).setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_nav_clean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded or nothing at status 1, a snack is shown instead of the
                // dialog.
                if (msgList.size() == 0 || getUnreadIds().size() == 0) {
                    showSnack(getString(R.string.notify_msg_no_unread));
                    return;
                }
                showMarkAllReadDialog(msgList);
            }

        });


    }

    private void showMarkAllReadDialog(final List<NotifyMsg> msgList) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.notify_msg_mark_all_read_confirm));
        dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending anything.
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only sends the request; the list is not changed until markAllRead runs.
                requestMarkAllRead();
            }
        });
        dialog.show();
    }
}
