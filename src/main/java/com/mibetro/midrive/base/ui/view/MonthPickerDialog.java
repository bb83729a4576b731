/*
 * Shows a bottom dialog with a scrolling grid of months grouped under year headers, and reports a
 * tapped month to MonthSelectListener without closing. setYearRange builds the flat items list,
 * one YearItem followed by twelve MonthItems per year. It must run before initView, which reads
 * items to lay out the grid and find the scroll target. The view holder and adapter read the
 * dialog's selection fields, rewrite them on each tap, and redraw only the rows whose look
 * changed. Months after the current month in the current year are dimmed and cannot be tapped.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthPickerDialog extends BaseBottomDialog {

    /**
     * Flat list indexed by adapter position, with 13 entries per year. Position (year - startYear)
     * * 13 holds that year's header, and position (year - startYear) * 13 + month holds that
     * month.
     */
    public List<DateItem> items;
    private RecyclerView recyclerView;
    private MonthAdapter adapter;
    private int startYear;

    private int endYear;

    private int selectedYear;
    private int selectedMonth;
    /**
     * Position of the last tapped month, or 0 while nothing has been tapped; 0 can never be a
     * month because position 0 is the first year header.
     */
    private int selectedPosition;

    private DateFormatter formatter;
    private MonthSelectListener monthSelectListener;

    private static final int TYPE_YEAR = 1;
    private static final int TYPE_MONTH = 2;

    private View closeView;

    private final Calendar calendar = Calendar.getInstance();
    private final int currentYear;
    private final int currentMonth;

    public MonthPickerDialog(Context context) {
        super(context);
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 months stored in
        // MonthItem. Both values are fixed when the dialog is built.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_grid_data_select;
    }

    @Override
    public void initView(Window window) {
        recyclerView = window.findViewById(R.id.recyclerView);
        recyclerView.getLayoutParams().height = DensityUtils.dp2px(540);
        closeView = window.findViewById(R.id.img_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // With four columns, a year header fills a whole row and each month takes one cell, so
        // each year lays out as a header row plus three rows of four months.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                DateItem item = items.get(position);
                if (item.viewType == TYPE_YEAR) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MonthAdapter();
        recyclerView.setAdapter(adapter);

        // scroll to January of the selected year
        MonthItem todayItem = null;
        for (DateItem item : items) {
            if (!(item instanceof MonthItem)) {
                continue;
            }
            MonthItem monthItem = (MonthItem) item;
            if (monthItem.year == selectedYear
                    && monthItem.month == 1) {
                todayItem = monthItem;
                break;
            }
        }
        if (todayItem != null) {
            // When selectedYear is 0 or outside the range, no January matches and the grid stays
            // at the top. Otherwise that January row is placed 390 dp below the top edge.
            layoutManager.scrollToPositionWithOffset(items.indexOf(todayItem), DensityUtils.dp2px(390));
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView yearText;
        private TextView monthText;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.yearText);
            monthText = itemView.findViewById(R.id.monthText);
            if (monthText != null) {
                monthText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = getAbsoluteAdapterPosition();
                        MonthItem item = (MonthItem) items.get(position);
                        // Tapping the month that is already selected does nothing, not even a
                        // listener call.
                        if (selectedYear == item.year
                                && selectedMonth == item.month) {
                            return;
                        }
                        // The listener hears about the new month before the selection fields
                        // change, and the dialog stays open.
                        if (monthSelectListener != null) {
                            monthSelectListener.onMonthSelected(item.year, item.month);
                        }
                        // Redraws the previously highlighted row so it loses the selected style. A
                        // row tapped earlier is known by selectedPosition, while a month preset by
                        // setSelectedDate has no position yet, so its index is computed instead.
                        if (selectedPosition > 0) {
                            selectedYear = 0;
                            selectedMonth = 0;
                            adapter.notifyItemChanged(selectedPosition);
                        } else if (selectedYear != 0) {
                            // A month preset by setSelectedDate sits at its computed index.
                            int previous = (selectedYear - startYear) * 13 + selectedMonth;
                            // For example, a preset of March 2021 with startYear 2020 gives 1 * 13
                            // + 3 = 16. The bounds check skips presets that fall outside the list.
                            if (previous > 0 && previous < items.size()) {
                                adapter.notifyItemChanged(previous);
                            }
                        }

                        selectedPosition = position;
                        selectedYear = item.year;
                        selectedMonth = item.month;
                        // Redraws the tapped row, which now matches selectedYear and selectedMonth
                        // and so takes the selected style.
                        adapter.notifyItemChanged(selectedPosition);
                    }
                });
            }
        }

        public void bindMonth(int position) {
            MonthItem item = (MonthItem) items.get(position);
            // Only months later than today within the current year are disabled; later years are
            // drawn normally.
            if (item.year == currentYear && item.month > currentMonth) {
                itemView.setAlpha(0.2f);
                monthText.setEnabled(false);
                monthText.setBackgroundResource(R.color.transparent);
            } else {
                // The selected style wins over the current-month style when both match the same
                // cell.
                if (item.month == selectedMonth && item.year == selectedYear) {
                    monthText.setBackgroundResource(R.drawable.bg_date_select_months);
                    monthText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else if (item.year == currentYear && item.month == currentMonth) {
                    monthText.setBackgroundResource(R.drawable.bg_date_start_months);
                    monthText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                } else {
                    monthText.setBackgroundResource(R.color.transparent);
                    monthText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                }
                monthText.setEnabled(true);
                itemView.setAlpha(1f);
            }
            // Without a formatter, the cell shows the bare month number, 1 to 12.
            if (formatter != null) {
                monthText.setText(formatter.formatMonth(item.year, item.month));
            } else {
                monthText.setText(String.valueOf(item.month));
            }
        }

        public void bindYear(int position) {
            YearItem item = (YearItem) items.get(position);
            if (formatter != null) {
                yearText.setText(formatter.formatYear(item.year));
            } else {
                yearText.setText(String.valueOf(item.year));
            }
            yearText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColorPrimary));
        }
    }

    class MonthAdapter extends RecyclerView.Adapter<DateViewHolder> {

        /**
         * Casts to MonthItem, so it is valid only for month positions; a year header position
         * throws ClassCastException.
         */
        public int getYearOffset(int position) {
            MonthItem monthItem = (MonthItem) items.get(position);
            return monthItem.year - startYear;
        }

        @Override
        public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_YEAR) {
                holder.bindYear(position);
            } else {
                holder.bindMonth(position);
            }
        }

        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root;
            if (viewType == TYPE_YEAR) {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_select_tip_year, parent, false);
            } else {
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_select_tip_month, parent, false);
            }
            return new DateViewHolder(root);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View types are the TYPE_YEAR and TYPE_MONTH constants stored in each item, and
            // onCreateViewHolder uses them to pick the layout.
            return items.get(position).viewType;
        }
    }

    public void setSelectedDate(int year, int month) {
        // Only stores the values. The grid reads them when it binds and when initView looks for
        // the scroll target, so calling this before showing the dialog is enough.
        selectedYear = year;
        selectedMonth = month;
    }

    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        items = new ArrayList<>();
        // The range is inclusive at both ends, so 2020 to 2021 gives 26 items. An end year below
        // the start year yields an empty list.
        for (int yearOffset = 0; yearOffset <= endYear - startYear; yearOffset++) {
            int year = startYear + yearOffset;
            YearItem yearItem = new YearItem(year);
            items.add(yearItem);
            for (int month = 1; month <= 12; month++) {
                MonthItem monthItem = new MonthItem(year, month);
                items.add(monthItem);
            }
        }
    }

    public void setFormatter(DateFormatter formatter) {
        this.formatter = formatter;
    }

    public void setMonthSelectListener(MonthSelectListener monthSelectListener) {
        this.monthSelectListener = monthSelectListener;
    }

    public static class DateItem {
        public int viewType;
    }

    public static class YearItem extends DateItem {
        public int year;

        YearItem(int year) {
            this.year = year;
            this.viewType = TYPE_YEAR;
        }
    }

    public static class MonthItem extends DateItem {
        public long timestamp;
        public int year;
        public int month;

        MonthItem(int year, int month) {
            this.year = year;
            this.month = month;
            this.viewType = TYPE_MONTH;
        }
    }

    public interface MonthSelectListener {
        void onMonthSelected(int year, int month);
    }

    public interface DateFormatter {
        String formatYear(int year);
        String formatMonth(int year, int month);
    }
}
