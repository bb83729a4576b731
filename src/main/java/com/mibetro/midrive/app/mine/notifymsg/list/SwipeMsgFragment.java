/*
 * Message list that shows one notification type through SwipeMsgAdapter: a refresh requests the
 * first page, and load-more passes lastCreateTime as the cursor. It must live in MessageActivity,
 * since both createAdapter and lazyInit cast the host to it.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;

public class SwipeMsgFragment extends BaseMsgFragment<SwipeMsgAdapter.SwipeMsgViewHolder> {

    public static SwipeMsgFragment newInstance(String title, int type, int count) {
        SwipeMsgFragment fragment = new SwipeMsgFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(TYPE_KEY, type);
        args.putInt(COUNT_KEY, count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    RecyclerView.Adapter<SwipeMsgAdapter.SwipeMsgViewHolder> createAdapter() {
        return new SwipeMsgAdapter((MessageActivity) _mActivity, msgList);
    }

    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.bg_f7f7f7);
    }

    @Override
    protected void onRefresh() {
        presenter.loadMessages(type, PAGE_SIZE, null);
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMessagesFiltered(type, lastCreateTime, PAGE_SIZE, null);
    }

    @Override
    public void markAllRead() {

    }

    @Override
    public void lazyInit() {
        // After the first refresh starts, the screen title is set from the arguments and the
        // toolbar's more button is hidden for this list.
        super.lazyInit();
        ((MessageActivity) _mActivity).setTitle(title);
        ((MessageActivity) _mActivity).hideMore();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
