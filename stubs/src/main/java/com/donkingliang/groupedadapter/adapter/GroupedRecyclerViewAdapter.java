package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Stand-in for donkingliang GroupedRecyclerViewAdapter (not served on Maven Central). Lays out groups as an optional header, the group's children and an optional footer,
 * and maps adapter positions to (group, child).
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 0x7f0a1001;
    public static final int TYPE_FOOTER = 0x7f0a1002;
    public static final int TYPE_CHILD = 0x7f0a1003;
    public static final int TYPE_EMPTY = 0x7f0a1004;

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    protected final Context mContext;
    private OnHeaderClickListener onHeaderClickListener;
    private OnFooterClickListener onFooterClickListener;
    private OnChildClickListener onChildClickListener;
    private int tempPosition;
    private boolean showEmptyView;

    public GroupedRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public int getFooterLayout(int viewType) {
        // Gives 0 unless a subclass overrides it, whereas the library declares this method
        // abstract; inflating layout 0 for a footer fails, so an adapter with footers has to
        // override it.
        return 0;
    }

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    /** Items of the group: header, children, footer. */
    public int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    private int countItems() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return isEmptyState() ? 1 : countItems();
    }

    /** The view shown in place of the list while it has no groups (after showEmptyView(true)). */
    public View getEmptyView(ViewGroup parent) {
        // Gives null, so the empty state shows a blank View, whereas the library inflates its own
        // default empty layout here.
        return null;
    }

    public void showEmptyView(boolean show) {
        if (show != showEmptyView) {
            showEmptyView = show;
            notifyDataSetChanged();
        }
    }

    public boolean isShowEmptyView() {
        return showEmptyView;
    }

    private boolean isEmptyState() {
        return showEmptyView && getGroupCount() == 0;
    }

    public int getGroupPositionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
            if (position < count) {
                return i;
            }
        }
        return -1;
    }

    public int getChildPositionForPosition(int groupPosition, int position) {
        int start = getPositionForGroupHeader(groupPosition);
        int child = position - start - (hasHeader(groupPosition) ? 1 : 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    /** Adapter position where the group starts. */
    public int getPositionForGroupHeader(int groupPosition) {
        int count = 0;
        for (int i = 0; i < groupPosition && i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    public int getPositionForChild(int groupPosition, int childPosition) {
        return getPositionForGroupHeader(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for an adapter position. */
    public int judgeType(int position) {
        int group = getGroupPositionForPosition(position);
        if (group < 0) {
            return TYPE_CHILD;
        }
        int offset = position - getPositionForGroupHeader(group);
        if (hasHeader(group) && offset == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter(group) && offset == countGroupItem(group) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public int getItemViewType(int position) {
        tempPosition = position;
        if (isEmptyState()) {
            return TYPE_EMPTY;
        }
        int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            return getHeaderViewType(group);
        } else if (type == TYPE_FOOTER) {
            return getFooterViewType(group);
        }
        return getChildViewType(group, getChildPositionForPosition(group, position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView asks for the view type of a position just before creating its holder, so
        // tempPosition tells whether the new holder is a header, a footer or a child.
        if (viewType == TYPE_EMPTY && isEmptyState()) {
            View empty = getEmptyView(parent);
            return new BaseViewHolder(empty != null ? empty : new View(mContext));
        }
        int type = judgeType(tempPosition);
        int layout;
        if (type == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (type == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (isEmptyState()) {
            return;
        }
        final int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        // the clicks find their group and child from where the holder is at click time, since
        // items removed above it move it without binding it again
        if (type == TYPE_HEADER) {
            if (onHeaderClickListener != null) {
                holder.itemView.setOnClickListener(v -> onHeaderClickListener.onHeaderClick(this, holder, getGroupPositionForPosition(holder.getLayoutPosition())));
            }
            onBindHeaderViewHolder(holder, group);
        } else if (type == TYPE_FOOTER) {
            if (onFooterClickListener != null) {
                holder.itemView.setOnClickListener(v -> onFooterClickListener.onFooterClick(this, holder, getGroupPositionForPosition(holder.getLayoutPosition())));
            }
            onBindFooterViewHolder(holder, group);
        } else {
            if (onChildClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getLayoutPosition();
                    int inGroup = getGroupPositionForPosition(at);
                    onChildClickListener.onChildClick(this, holder, inGroup, getChildPositionForPosition(inGroup, at));
                });
            }
            onBindChildViewHolder(holder, group, getChildPositionForPosition(group, position));
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        onFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        notifyItemRangeChanged(getPositionForGroupHeader(groupPosition), countGroupItem(groupPosition));
    }

    public void notifyGroupInserted(int groupPosition) {
        notifyItemRangeInserted(getPositionForGroupHeader(groupPosition), countGroupItem(groupPosition));
    }

    public void notifyGroupRangeInserted(int groupPosition, int count) {
        int items = 0;
        for (int i = groupPosition; i < groupPosition + count && i < getGroupCount(); i++) {
            items += countGroupItem(i);
        }
        notifyItemRangeInserted(getPositionForGroupHeader(groupPosition), items);
    }

    /** Call after the groups were removed from the data: the rows are recounted. */
    public void notifyGroupRangeRemoved(int groupPosition, int count) {
        // Rebinds every row rather than notifying a removed range, unlike the library, which
        // reports the group's rows as removed so RecyclerView animates them out;
        // notifyGroupRemoved below does the same.
        notifyDataSetChanged();
    }

    public void notifyGroupRemoved(int groupPosition) {
        notifyDataSetChanged();
    }

    public void notifyChildRangeInserted(int groupPosition, int childPosition, int count) {
        notifyItemRangeInserted(getPositionForChild(groupPosition, childPosition), count);
    }

    public void notifyChildRangeRemoved(int groupPosition, int childPosition, int count) {
        notifyItemRangeRemoved(getPositionForChild(groupPosition, childPosition), count);
    }

    public void notifyChildRangeChanged(int groupPosition, int childPosition, int count) {
        notifyItemRangeChanged(getPositionForChild(groupPosition, childPosition), count);
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        notifyItemChanged(getPositionForChild(groupPosition, childPosition));
    }
}
