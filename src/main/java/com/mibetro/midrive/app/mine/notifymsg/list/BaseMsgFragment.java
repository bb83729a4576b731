/*
 * Base list screen for notification messages: it builds a pull-to-refresh layout around a
 * RecyclerView, lets subclasses supply the adapter, background color and the refresh and load-more
 * requests, and applies the presenter's results to msgList. The fragment and its adapter share the
 * one msgList instance, so each change made here is followed by an adapter notify call. Arguments
 * are read in onCreate and the views are built in createView. lazyInit starts the first refresh,
 * so refreshLayout must already exist by then. lastCreateTime holds the creation time of the last
 * loaded message and is the cursor subclasses pass when loading more.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.MvpFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMsgFragment<V extends RecyclerView.ViewHolder> extends MvpFragment<MessageListView, NotifyMsgPresenter> implements MessageListView {

    protected static final String TITLE_KEY = "title";
    protected static final String TYPE_KEY = "type";
    protected static final String COUNT_KEY = "count";
    /**
     * Page length for every request; a page shorter than this is taken as the end of the list,
     * e.g. 13 results switch load-more off.
     */
    protected static final int PAGE_SIZE = 20;
    protected String title;
    protected int type;
    protected int count;

    protected NotifyMsgConverter msgService;
    protected SmartRefreshLayout refreshLayout;
    protected CommonRefreshFooter footer;
    protected MainRefreshHeader header;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<V> adapter;

    /**
     * Public and handed by reference to the adapter in createAdapter, so clearing or appending
     * here changes what the adapter shows.
     */
    public List<NotifyMsg> msgList = new ArrayList<>();
    /**
     * Stays null until the first non-empty page arrives.
     */
    public Long lastCreateTime;

    /**
     * Called from createView; the refresh listener forwards pulls to the subclass hooks onRefresh
     * and onLoadMore.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setBackgroundColor(getBackgroundColor());
        footer = new CommonRefreshFooter(_mActivity);
        header = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout lay) {
                BaseMsgFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                BaseMsgFragment.this.onLoadMore();
            }
        });
        refreshLayout.setEnableRefresh(true);
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Package-private, so only subclasses in this package can supply the adapter.
     */
    abstract RecyclerView.Adapter<V> createAdapter();

    @ColorInt
    protected abstract int getBackgroundColor();

    @Override
    protected NotifyMsgPresenter createPresenter() {
        return new NotifyMsgPresenter();
    }

    @Override
    protected MessageListView getMvpView() {
        return this;
    }

    @Override
    public void onItemDeleted(int pos, NotifyMsg msg) {
        // Ignores positions outside the list, e.g. a reply for a row already removed by a refresh.
        if (pos >= 0 && pos < msgList.size()) {
            msgList.remove(pos);
            adapter.notifyItemRemoved(pos);
            showSnack(com.mibetro.midrive.base.R.string.delete_success);
        }
    }

    @Override
    public void onDataLoaded(List<NotifyMsg> data) {
        // An empty or missing first page still clears the list and ends the header refresh.
        if (data == null || data.isEmpty()) {
            msgList.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh(true);
            return;
        }
        for (NotifyMsg notifyMsg : data) msgService.convertMessage(notifyMsg);
        msgList.clear();
        msgList.addAll(data);
        adapter.notifyDataSetChanged();
        // The last item's timestamp becomes the cursor for the next load-more request; a full page
        // of 20 enables load-more, a shorter one marks the footer as having no more data.
        lastCreateTime = data.get(data.size() - 1).getCreateTimeStamp();
        footer.setNoMoreData(data.size() < PAGE_SIZE);
        refreshLayout.setEnableLoadMore(data.size() >= PAGE_SIZE);
        refreshLayout.finishRefresh(true);
        // report this type as all read, except for type 7
        if (type != 7 && count > 0) {
            AppLogger.debug("common msg has unread change all read ");
            Bundle bundle = new Bundle();
            bundle.putBoolean("all_read", true);
            bundle.putInt("type", type);
            // Uses result code 1 with an all_read flag and the type, the same shape markAllRead in
            // UnreadMsgFragment sends.
            setFragmentResult(1, bundle);
        }


    }

    /**
     * Sends the request for this fragment's type only; the list itself is not changed here.
     */
    public void requestMarkAllRead() {
        presenter.markAsRead(type);
    }

    protected abstract void onLoadMore();

    /**
     * Shows a cancel/delete dialog; only the delete button runs the consumer, always with a null
     * argument, and cancel has no listener of its own.
     */
    public void showDeleteConfirm(Consumer<Void> param) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(BaseApplication.getAppContext().getString(R.string.delete_message_tips));
        dialog.setLeftButton(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(BaseApplication.getAppContext().getString(com.mibetro.midrive.base.R.string.delete), v -> confirmDelete(param));
        dialog.show();
    }

    private void confirmDelete(Consumer<Void> param) {
        param.accept(null);
    }

    @Override
    public void onDeleteFailed(int pos, NotifyMsg msg, String errorMsg) {
        showSnack(com.mibetro.midrive.base.R.string.delete_fail_retry);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so initView looks up smartLayout
        // and recycleView inside the container's hierarchy.
        View view = inflater.inflate(R.layout.fragment_common_message, container, true);
        initView(view);
    }

    protected abstract void onRefresh();

    @Override
    public void onMoreDataLoaded(List<NotifyMsg> data) {
        // An empty page marks the end: the footer shows no more data and load-more finishes with a
        // delay of 100 and the no-more flag set.
        if (data == null || data.isEmpty()) {
            footer.setNoMoreData(true);
            refreshLayout.finishLoadMore(100, true, true);
        } else {
            for (NotifyMsg notifyMsg : data) msgService.convertMessage(notifyMsg);
            msgList.addAll(data);
            lastCreateTime = data.get(data.size() - 1).getCreateTimeStamp();
            footer.setNoMoreData(data.size() < PAGE_SIZE);
            refreshLayout.finishLoadMore(100, true, data.size() < PAGE_SIZE);
            // Notifies only the appended range: with 20 rows already shown and 20 new ones, the
            // insert starts at 40 - 20 = 20 with count 20.
            adapter.notifyItemRangeInserted(msgList.size() - data.size(), data.size());
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Clears any earlier result under code 1 before autoRefresh reaches onRefresh through the
        // listener set in initView.
        setFragmentResult(1, null);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE_KEY);
            AppLogger.debug("===> MessageFragment title:" + title);
            // Missing keys give -1; with no arguments at all, type and count stay 0 and title
            // stays null.
            type = getArguments().getInt(TYPE_KEY, -1);
            count = getArguments().getInt(COUNT_KEY, -1);
        }
        // The load callbacks convert through this, so it must be set before any data arrives.
        msgService = NotifyMsgConverter.getInstance(_mActivity);
    }

}
