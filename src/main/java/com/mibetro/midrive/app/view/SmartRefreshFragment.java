package com.mibetro.midrive.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.o0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;

import java.util.Objects;

import player.listener.CombinedListener;

/**
 * {@link BaseFragment} 配合SmartRefreshLayout RecyclerView使用
 */
public abstract class SmartRefreshFragment extends BaseFragment {
    /**
     * Layout manager, decoration, adapter and the motion-split flag may be set before the view
     * exists. initViews applies whatever was stored.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView.o_2 itemDecoration;
    public RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private boolean motionSplitDisabled;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the returned view is the container, so the lookups below search
        // inside it.
        View view = inflater.inflate(R.layout.fragment_smart, container, true);
        initViews(view);
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerView);

        refreshLayout.c0(new MainRefreshHeader(_mActivity));
        refreshLayout.b0(new CommonRefreshFooter(_mActivity));

        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        if (itemDecoration != null) {
            recyclerView.p(itemDecoration);
        }

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // Applied here as well, so calling disableMotionEventSplitting before view creation still
        // takes effect.
        if (motionSplitDisabled) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }

        // The state-change callback goes to onRefreshData and the media-event callback to
        // onLoadMoreData.
        refreshLayout.k0(new CombinedListener() {
            @Override
            public void onStateChanged(@o0_2 z2.j_2 refreshLayout) {
                onRefreshData(refreshLayout);
            }

            @Override
            public void onMediaEvent(@o0_2 z2.j_2 refreshLayout) {
                SmartRefreshFragment.this.onLoadMoreData(refreshLayout);
            }
        });


    }

    public abstract void onRefreshData(z2.j_2 refreshLayout);

    public abstract void onLoadMoreData(z2.j_2 refreshLayout);

    /**
     * Stored for initViews, and applied at once if the view already exists.
     */
    public void setItemDecoration(RecyclerView.o_2 itemDecoration) {
        this.itemDecoration = itemDecoration;
        if (recyclerView != null) {
            recyclerView.p(itemDecoration);
        }
    }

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

    public void disableMotionEventSplitting() {
        motionSplitDisabled = true;
        if (recyclerView != null) {
            recyclerView.setMotionEventSplittingEnabled(false);
        }
    }

    /**
     * These helpers dereference refreshLayout or recyclerView without a null check. Call them only
     * after createView.
     */
    protected void setRefreshEnabled(boolean enable) {
        refreshLayout.V(enable);
    }

    protected void finishRefresh() {
        refreshLayout.K();
    }

    protected void finishRefreshWithError(String error) {
        // The host activity must be a BaseProjectActivity. A detached fragment throws
        // NullPointerException here.
        refreshLayout.K();
        ((BaseProjectActivity) Objects.requireNonNull(getActivity())).showSnack(error);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.M(refreshing);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.F(enabled);
    }

    public void setRecyclerVisibility(int visibility){
        recyclerView.setVisibility(visibility);
    }
}
