/*
 * Base fragment that inflates a refresh layout around a RecyclerView and forwards pull-to-refresh
 * and load-more to the subclass through onRefreshData and onLoadMoreData. Each configuration
 * setter stores its value and applies it at once when the RecyclerView exists, and initViews
 * applies whatever was stored when the views are built, so setters work before or after
 * createView. The refresh helpers use refreshLayout directly and need createView to have run
 * first.
 */
package com.mibetro.midrive.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;

import java.util.Objects;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * {@link BaseFragment} 配合SmartRefreshLayout RecyclerView使用
 */
public abstract class SmartRefreshFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private boolean motionSplitDisabled;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the layout is added to the container, and the lookups in
        // initViews search the inflated hierarchy.
        View view = inflater.inflate(R.layout.fragment_smart, container, true);
        initViews(view);
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerView);

        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));

        // Applies configuration stored by setters called before the view existed.
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (motionSplitDisabled) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshData(refreshLayout);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                SmartRefreshFragment.this.onLoadMoreData(refreshLayout);
            }
        });


    }

    public abstract void onRefreshData(RefreshLayout refreshLayout);

    public abstract void onLoadMoreData(RefreshLayout refreshLayout);

    /**
     * Adds rather than replaces: once the view exists, each call stacks another decoration.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Accepts only a LinearLayoutManager, although the stored field allows any layout manager.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The flag is kept so initViews reapplies it if the view is created later.
     */
    public void disableMotionEventSplitting() {
        motionSplitDisabled = true;
        if (recyclerView != null) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }
    }

    protected void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
    }

    /**
     * Closes whichever of the header or footer is open, so it ends both refresh and load-more.
     */
    protected void finishRefresh() {
        refreshLayout.closeHeaderOrFooter();
    }

    /**
     * Throws when the fragment is detached, and the cast needs the host to be a
     * BaseProjectActivity.
     */
    protected void finishRefreshWithError(String error) {
        refreshLayout.closeHeaderOrFooter();
        ((BaseProjectActivity) Objects.requireNonNull(getActivity())).showSnack(error);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.finishRefresh(refreshing);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    public void setRecyclerVisibility(int visibility){
        recyclerView.setVisibility(visibility);
    }
}
