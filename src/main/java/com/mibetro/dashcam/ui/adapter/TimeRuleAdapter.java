/*
 * Feeds a list of TimePart segments into TimeRuleView rows, one row per segment. All rows share an
 * interval, a center width and an optional rectangle height. The center width and rectangle height
 * are pushed into a view only when its holder is created. The interval and the segment are applied
 * on every bind.
 */
package com.mibetro.dashcam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.ui.view.TimeRuleView;

import java.util.List;

public class TimeRuleAdapter extends RecyclerView.Adapter<TimeRuleAdapter.TimelineViewHolder> {

    /**
     * Held by reference, not copied, so clearTimeParts and getData act on the caller's list. It
     * must not be null, because getItemCount calls size() on it.
     */
    List<TimePart> timeParts;
    int centerWidth;
    /**
     * Passed to TimeRuleView.bindTimePart together with each segment. It defaults to 60 when the
     * single-argument constructor is used.
     */
    int interval = 60;
    int rectHeight;

    @LayoutRes
    int layoutRes = R.layout.ds_item_timeline_time;

    public TimeRuleAdapter(List<TimePart> timeParts ) {
        this.timeParts = timeParts;
    }

    public TimeRuleAdapter(List<TimePart> timeParts, int interval, int centerWidth ) {
        this.timeParts = timeParts;
        this.interval = interval;
        this.centerWidth = centerWidth;
    }

    public TimeRuleAdapter(List<TimePart> timeParts, int interval, int centerWidth, @LayoutRes int layoutRes) {
        this.timeParts = timeParts;
        this.interval = interval;
        this.centerWidth = centerWidth;
        this.layoutRes = layoutRes;
    }

    /**
     * Affects only holders created after the call, so call it before the list is first laid out. A
     * value of 0 leaves the view's own height in place.
     */
    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Empties the list in place and does not notify the adapter; callers must refresh it
     * themselves.
     */
    public void clearTimeParts(){
        timeParts.clear();
    }

    public List<TimePart> getData() {
        return timeParts;
    }

    public void setTimeParts(List<TimePart> timeParts) {
        this.timeParts = timeParts;
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder holder, final int position) {
        holder.bindView(position);
    }

    @Override
    @NonNull
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimelineViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return timeParts.size();
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        TimeRuleView timeRule;
        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
            timeRule = itemView.findViewById(R.id.timeRule);
            timeRule.setCenterWidth(centerWidth);
            if (rectHeight != 0) {
                timeRule.setRectHeight(rectHeight);
            }
        }

        public void bindView(final int position) {
            // The interval is read on every bind, so after setInterval the rows change once they
            // are rebound.
            timeRule.bindTimePart(timeParts.get(position), interval);
        }

    }
}
