/*
 * Keeps a copy of the current group header pinned above a RecyclerView. The list is either added
 * as the only child or handed to attachRecyclerView; both ways install a scroll listener and add a
 * header FrameLayout. While sticky, each scroll runs updateHeader. A forced refresh also runs it.
 * updateHeader finds the nearest group item at or above the first visible position and binds it
 * through the adapter. The holder comes from the container, from holderCache or from a new one. It
 * then pushes the container up as the next group item reaches it. Adapter changes post a delayed
 * forced update.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Method;

/**
 * <pre>
 *     desc  : 包含recyclerView的容器，实现吸顶效果
 * </pre>
 */
public class RecyclerViewStickyHeaderLayout extends FrameLayout{
    private RecyclerView recyclerView;
    private FrameLayout headerContainer;//悬浮层
    /**
     * Tag keys under which each header itemView stores its view type and its own ViewHolder, so
     * the holder can be read back from the view in the header container.
     */
    private final int viewTypeTagKey = -101;
    private final int holderTagKey = -102;
    /**
     * Detached header holders keyed by view type: at most one per type, and a later put for the
     * same type replaces the earlier one.
     */
    private final SparseArray<RecyclerView.ViewHolder> holderCache = new SparseArray<>();
    private int groupViewType; // 组 ViewType
    /**
     * Adapter position of the group item now shown in the header, or NO_POSITION; updateHeader
     * rebinds only when this changes, unless forced.
     */
    private int stickyPosition = -1;//吸顶位置
    /**
     * False until setGroupViewType or setSticky(true); while false, scrolling leaves the header
     * untouched, though refresh() still updates it.
     */
    private boolean sticky = false;
    /**
     * Set by the first updateHeader that sees an adapter, so the data observer is registered once
     * per layout instance.
     */
    private boolean observerRegistered = false;

    private Context context;

    public RecyclerViewStickyHeaderLayout(@androidx.annotation.NonNull Context context) {
        super(context);
        this.context = context;
    }

    public RecyclerViewStickyHeaderLayout(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RecyclerViewStickyHeaderLayout(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 添加滑动监听，更新吸顶
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (sticky)
                    updateHeader(false);
            }
        });
    }

    /**
     * 创建头部的容器
     */
    private void createHeaderContainer() {
        headerContainer = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(layoutParams);
        // Goes through super.addView because the overridden addView rejects anything that is not a
        // RecyclerView. Index min(1, childCount) places it after a RecyclerView at child 0, so it
        // draws on top; with no children, as after attachRecyclerView, it lands at 0.
        super.addView(headerContainer, Math.min(1, getChildCount()), layoutParams);
    }

    /**
     * 获取吸顶位置
     */
    private float getStickyTranslation(RecyclerView.Adapter adapter, int previousPosition) {
        // 找到下一个吸顶位置
        int nextGroupPosition = previousPosition + 1;
        // Only moves the header when the item just after the first visible one is itself a group
        // item, and never while position 0 is first visible. The index nextGroupPosition -
        // previousPosition is always 1, so the second laid-out child stands for that item.
        // Example: header 48 px tall, next group child at y = 30 gives 30 - 48 = -18, shifting the
        // container up 18 px; at y of 48 or more the result is 0.
        if (nextGroupPosition < adapter.getItemCount() &&
                adapter.getItemViewType(nextGroupPosition) == groupViewType &&
                previousPosition != 0) {

            View next = recyclerView.getChildAt(nextGroupPosition - previousPosition);
            if (next != null) {
                //最后一个Item开始顶住前面的一个item并移动它
                float stickyHeaderDiff = next.getY() - headerContainer.getHeight();
                //当第二个header与第一个header的距离小于第一个header的宽度时，逐渐推动第一个header上移以顶出屏幕
                if (stickyHeaderDiff < 0) {
                    return stickyHeaderDiff;
                }
            }
        }
        return 0;
    }

    /**
     * 获取第一个可见Item的位置
     */
    private int getFirstVisibleItem() {
        int firstVisiblePosition = RecyclerView.NO_POSITION;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // GridLayoutManager extends LinearLayoutManager, so both branches call the same
            // method; other layout managers leave NO_POSITION.
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
                // Each span reports its own first visible position and the smallest wins, e.g.
                // spans [7, 5, 6] give 5.
                firstVisiblePosition = findMinPosition(firstPositions);
            }
        }
        return firstVisiblePosition;
    }

    /**
     * 寻找当前吸顶item位置
     */
    private int findPreviousGroupPosition(int startPosition, RecyclerView.Adapter adapter) {
        // A start of NO_POSITION (-1) skips the loop and returns NO_POSITION, which makes
        // updateHeader park the header and leave the container empty.
        for (int i = startPosition; i >= 0; i--) {
            if (adapter.getItemViewType(i) == groupViewType) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 寻找下一个吸顶位置
     */
    private int findNextGroupPosition(int startPosition, RecyclerView.Adapter adapter) {
        for (int i = startPosition; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == groupViewType) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private int findMinPosition(int[] positions) {
        int minPosition = positions[0];
        for (int i = 1; i < positions.length; i++) {
            if (positions[i] < minPosition) {
                minPosition = positions[i];
            }
        }
        return minPosition;
    }

    private RecyclerView.ViewHolder getCachedHolder(int previousViewType) {
        return holderCache.get(previousViewType);
    }

    /**
     * Moves the single header view out of the container and files its holder under the view type
     * stored in its tag; with an empty container it does nothing.
     */
    private void cacheHeaderView() {
        if (headerContainer.getChildCount() > 0) {
            View headerView = headerContainer.getChildAt(0);
            holderCache.put((Integer) headerView.getTag(viewTypeTagKey), (RecyclerView.ViewHolder) headerView.getTag(holderTagKey));
            headerContainer.removeAllViews();
        }
    }

    /**
     * A matching shown holder is returned with its view left in place; a mismatching one is moved
     * to holderCache and null is returned, so the caller falls back to the cache or the adapter.
     */
    private RecyclerView.ViewHolder takeHeaderHolder(int requiredViewType) {
        if (headerContainer.getChildCount() > 0) {
            View headerView = headerContainer.getChildAt(0);
            int headerViewType = (int) headerView.getTag(viewTypeTagKey);
            if (headerViewType == requiredViewType) {
                return (RecyclerView.ViewHolder) headerView.getTag(holderTagKey);
            } else {
                cacheHeaderView();//当顶部itemView跟需要悬浮的不一致
            }
        }
        return null;
    }

    private void registerAdapterObserver(RecyclerView.Adapter adapter) {
        if (!observerRegistered) {
            observerRegistered = true;
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    postRefresh();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    postRefresh();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    postRefresh();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    postRefresh();
                }
            });
        }
    }

    /**
     * 更新悬浮头部
     */
    private void updateHeader(boolean forceUpdate) {
        // Without an adapter there is nothing to pin; registerAdapterObserver needs one.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        registerAdapterObserver(adapter);
        final int previousPosition = getFirstVisibleItem();
        final int previousGroupPosition;
        previousGroupPosition = findPreviousGroupPosition(previousPosition, adapter);
        // Example: scrolling from position 3 to 4 inside a group whose item is at 2 keeps
        // stickyPosition 2, skips binding and goes straight to the translation step.
        if (forceUpdate || stickyPosition != previousGroupPosition) {
            stickyPosition = previousGroupPosition;
            if (previousGroupPosition != RecyclerView.NO_POSITION) {
                final int requiredViewType = adapter.getItemViewType(previousGroupPosition);

                RecyclerView.ViewHolder holder = takeHeaderHolder(requiredViewType);
                // A holder taken from the container already has its view there; one from the cache
                // or the adapter needs its itemView added after binding.
                boolean takenFromView = holder != null;
                if (holder == null) {
                    holder = getCachedHolder(requiredViewType);
                }
                if (holder == null) {
                    // Both tags are set so cacheHeaderView and takeHeaderHolder can later read the
                    // type and holder from the view.
                    holder = adapter.onCreateViewHolder(headerContainer, requiredViewType);
                    holder.itemView.setTag(viewTypeTagKey, requiredViewType);
                    holder.itemView.setTag(holderTagKey, holder);
                }
                //noinspection unchecked
                adapter.onBindViewHolder(holder, previousGroupPosition);

                if (!takenFromView) {
                    headerContainer.addView(holder.itemView);
                }
            } else {
                cacheHeaderView();//不在范围内
            }
        }
        // A newly added header can still report height 0, and getStickyTranslation reads that
        // height, so a layout pass is requested.
        if (headerContainer.getChildCount() > 0 && headerContainer.getHeight() == 0) {
            headerContainer.requestLayout();
        }
        headerContainer.setTranslationY(getStickyTranslation(adapter, previousPosition));
    }

    /**
     * Defers the forced update by 64 ms instead of running it inside the observer callback; each
     * change posts its own update.
     */
    private void postRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeader(true);
            }
        }, 64);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Accepts only a RecyclerView as the first child; the header container added afterwards
        // uses super.addView and so bypasses this check.
        if (getChildCount() > 0 || !(child instanceof RecyclerView)) {
            throw new IllegalArgumentException("RecyclerViewStickyHeaderLayout can host only one direct child --> RecyclerView");
        }
        super.addView(child, index, params);
        recyclerView = (RecyclerView) child;
        addScrollListener();
        createHeaderContainer();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // use reflection as the method is protected.
        if (recyclerView != null) {
            try {
                // Looked up on View, but Method.invoke dispatches virtually, so the RecyclerView's
                // own override supplies the value and this layout's scroll bars follow the list;
                // on any exception the layout's own value is returned.
                Method m = View.class.getDeclaredMethod("computeVerticalScrollExtent");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // use reflection as the method is protected.
        if (recyclerView != null) {
            try {
                Method m = View.class.getDeclaredMethod("computeVerticalScrollOffset");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        // use reflection as the method is protected.
        if (recyclerView != null) {
            try {
                Method m = View.class.getDeclaredMethod("computeVerticalScrollRange");
                m.setAccessible(true);
                return (Integer) m.invoke(recyclerView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.computeVerticalScrollRange();
    }

    /**
     * Lets the list live outside this layout while it still gets the header container; each call
     * adds its own scroll listener and container.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        addScrollListener();
        createHeaderContainer();
    }

    /**
     * 获取吸顶状态
     */
    public boolean isSticky() {
        return sticky;
    }

    /**
     * 强制刷新
     */
    public void refresh() {
        updateHeader(true);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (recyclerView != null) {
            recyclerView.scrollBy(x, y);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (recyclerView != null) {
            recyclerView.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * 设置组 ViewType 并开启悬浮
     */
    public void setGroupViewType(int groupViewType) {
        // Turns sticky on without the show-and-update that setSticky performs, so the header first
        // appears on the next scroll or refresh.
        this.groupViewType = groupViewType;
        this.sticky = true;
    }

    public void setSticky(boolean sticky) {
        // Without a header container only the flag changes. Turning off parks the shown header in
        // the cache before hiding the container, so turning on again can reuse it.
        if (this.sticky == sticky) return;
        this.sticky = sticky;
        if (headerContainer != null) {
            if (this.sticky) {
                headerContainer.setVisibility(VISIBLE);
                updateHeader(false);
            } else {
                cacheHeaderView();
                headerContainer.setVisibility(GONE);
            }
        }
    }
}
