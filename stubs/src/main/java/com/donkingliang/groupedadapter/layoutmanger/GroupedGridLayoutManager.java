package com.donkingliang.groupedadapter.layoutmanger;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

/** Stand-in for donkingliang GroupedRecyclerViewAdapter (not served on Maven Central): a grid where headers and footers take the whole row and children getChildSpanSize cells. */
public class GroupedGridLayoutManager extends GridLayoutManager {
    private final GroupedRecyclerViewAdapter adapter;

    public GroupedGridLayoutManager(Context context, int spanCount, GroupedRecyclerViewAdapter adapter) {
        super(context, spanCount);
        this.adapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = GroupedGridLayoutManager.this.adapter.judgeType(position);
                if (type == GroupedRecyclerViewAdapter.TYPE_CHILD) {
                    int group = GroupedGridLayoutManager.this.adapter.getGroupPositionForPosition(position);
                    int child = GroupedGridLayoutManager.this.adapter.getChildPositionForPosition(group, position);
                    return getChildSpanSize(group, child);
                }
                return getSpanCount();
            }
        });
    }

    public int getChildSpanSize(int groupPosition, int childPosition) {
        return 1;
    }
}
