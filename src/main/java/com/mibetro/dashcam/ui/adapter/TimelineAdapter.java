/*
 * Shows one tappable date per group, taking the date from each pair's "yyyyMMdd" key. A date in
 * the current year shows as MM-dd and any other as yyyy-MM-dd, and today's date shows the "today"
 * string instead. A tap scrolls the list to that date, makes it the selected one with a full
 * rebind, and then tells the listener.
 */
package com.mibetro.dashcam.ui.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * Each pair holds a "yyyyMMdd" date string and its time parts; only the date is read here.
     */
    private final List<Pair<String, List<TimePart>>> groups;
    OnDateClickListener listener;
    /**
     * Defaults to 0, so the first date shows as selected until this is set.
     */
    int selectedIndex;
    RecyclerView recyclerView;

    public TimelineAdapter(List<Pair<String, List<TimePart>>> groups, RecyclerView recyclerView) {
        this.groups = groups;
        this.recyclerView = recyclerView;
    }

    public List<Pair<String, List<TimePart>>> getGroups() {
        return groups;
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder holder, int p) {
        holder.bindDate(groups.get(p).first, p);
    }

    @Override
    @NonNull
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup p, int v) {
        return new TimelineViewHolder(LayoutInflater.from(p.getContext()).inflate(R.layout.dc_item_timeline_date, p, false));
    }

    public void setListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Rebinds only when the index really changes.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        int centerOffset;
        int margin;

        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            int itemWidth = (int) itemView.getResources().getDimension(R.dimen.dc_timeline_item_date);
            margin = (int) itemView.getResources().getDimension(R.dimen.dc_5dp);
            centerOffset = (DashCamUtils.getDisplayWidth(itemView.getContext()) - itemWidth - margin) / 2;
        }

        /**
         * Scrolls first, then updates the selection (which rebinds every row), and only then calls
         * the listener.
         */
        private void onDateItemClick(int p, String date, View v) {
            recyclerView.smoothScrollToPosition(p);
            setSelectedIndex(p);
            if (listener != null) listener.onDateClick(date, p);
        }

        public void bindDate(String date, int p) {
            // The first four characters are taken as the year, so a key shorter than four
            // characters throws.
            String year = date.substring(0, 4);
            String monthDay = DateUtils.formatMillisAsDate(System.currentTimeMillis(), "MM-dd");
            String format = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(year) ? "MM-dd" : "yyyy-MM-dd";
            String dateStr = DateUtils.formatDateWithPattern(DateUtils.parseDateWithPattern(date, "yyyyMMdd"), format);
            // Only a current-year date is formatted as MM-dd, so only such a date can equal
            // today's MM-dd; a date from another year has a year prefix and never matches.
            if (dateStr.equals(monthDay)) {
                dateView.setText(R.string.dc_timeline_date_today);
            } else {
                dateView.setText(dateStr);
            }
            // The position and date are captured when the row is bound.
            dateView.setOnClickListener(v -> onDateItemClick(p, date, v));
            dateView.setSelected(selectedIndex == p);
        }
    }

    public interface OnDateClickListener {
        void onDateClick(String date, int position);
    }
}
