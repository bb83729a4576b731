/*
 * Shows a bottom dialog with a year picker and a month picker, and reports the chosen year and
 * 1-based month to an OnDateSelectedListener when the confirm button is pressed. Setters such as
 * setSelectedDate, setMinDate, setDateRange and setDialogTitle store values in fields. initView
 * reads those fields to build the pickers, and onValueChange recomputes the month bounds whenever
 * either picker moves. There are two bound modes: in range-end mode maxYear and maxMonth are an
 * upper limit, and otherwise they are a lower limit, with the current month as the upper one.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date Selector Dialog
 */
public class DateSelectorDialog extends BaseBottomDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private static final String TAG = "DateSelectorDialog";

    private CharSequence title;

    /**
     * Set in setDateRange. When true, maxYear and maxMonth act as the upper bound of the pickers;
     * when false, they act as the lower bound.
     */
    private boolean isRangeEndMode;

    private static final int MAX_MONTH = 12;
    private static final int MIN_MONTH = 1;

    /**
     * Both are filled from earliestDate in setDateRange, and the month is 1-based. Zero in both
     * means no range was set, which initView checks before applying bounds.
     */
    private int maxMonth;
    private int minMonth = MIN_MONTH;
    private int maxYear;
    /**
     * The lowest year the year picker offers, unless setMinDate replaces it before initView runs.
     */
    private int minYear = 2016;

    /**
     * Preset by setSelectedDate, with a 1-based month. Values of zero make initView select the
     * current year and month instead.
     */
    private int selectedYear;
    private int selectedMonth;

    private boolean showLabels = false;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    /**
     * selectedCalendar mirrors the picker values. currentCalendar is reset to the present time in
     * initView and supplies the current-year and current-month bounds.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    private Calendar currentCalendar = Calendar.getInstance();
    private OnDateSelectedListener dateSelectedListener;

    public DateSelectorDialog(Context context) {
        super(context);
    }

    public DateSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private boolean isCurrentYear() {
        return yearPicker.getValue() == currentCalendar.get(Calendar.YEAR);
    }

    private boolean isMaxYearSelected() {
        return yearPicker.getValue() == maxYear;
    }

    private void setMaxMonthToCurrent() {
        monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH) + 1);
    }

    private void setMinMonthToMax() {
        monthPicker.setMinValue(maxMonth);
    }

    /**
     * Range-end mode. At or past maxYear only months 1 to maxMonth are offered, for example 1 to 4
     * when maxMonth is 4; earlier years get the full 1 to 12.
     */
    private void limitMonthRangeToMaxYear() {
        if (yearPicker.getValue() >= maxYear) {
            monthPicker.setMinValue(MIN_MONTH);
            monthPicker.setMaxValue(maxMonth);
        } else {
            resetMonthRange();
        }
    }

    /**
     * Lower-bound mode has four cases. If maxYear is also the current year, the picker offers
     * maxMonth to the current month (maxMonth 5 and current month 9 give 5 to 9). maxYear alone
     * offers maxMonth to 12, the current year alone offers 1 to the current month, and any other
     * year offers 1 to 12.
     */
    private void limitMonthRangeToCurrentYear() {
        // if max year is selected
        if (isMaxYearSelected() && isCurrentYear()) {
            setMinMonthToMax();
            setMaxMonthToCurrent();
            return;
        }

        if (isMaxYearSelected()) {
            setMinMonthToMax();
            monthPicker.setMaxValue(MAX_MONTH);
            return;
        }

        // if current year is selected
        if (isCurrentYear()) {
            monthPicker.setMinValue(MIN_MONTH);
            setMaxMonthToCurrent();
            return;
        }
        resetMonthRange();
    }

    private void resetMonthRange() {
        monthPicker.setMinValue(MIN_MONTH);
        monthPicker.setMaxValue(MAX_MONTH);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        if (yearPicker.getValue() == maxYear) {
            if (isRangeEndMode) {
                monthPicker.setMaxValue(maxMonth);
                monthPicker.setMinValue(1);
            } else {
                monthPicker.setMinValue(maxMonth);
                monthPicker.setMaxValue(MAX_MONTH);
            }
        } else {
            monthPicker.setMaxValue(MAX_MONTH);
            monthPicker.setMinValue(1);
        }
        // The current year is clamped after the maxYear step: to maxMonth in range-end mode,
        // otherwise to the current month, so later months of this year cannot be picked.
        if (yearPicker.getValue() == currentCalendar.get(Calendar.YEAR)) {
            if (isRangeEndMode) {
                monthPicker.setMaxValue(maxMonth);
            } else {
                monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH) + 1);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.base_date_selector_dialog;
    }

    @Override
    public void initView(Window window) {
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }

        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        // Refreshed on each build so the current-year and current-month bounds reflect the moment
        // the dialog is laid out.
        currentCalendar.setTime(new Date(System.currentTimeMillis()));
        int maxYearValue = currentCalendar.get(Calendar.YEAR);
        yearPicker.setMaxValue(maxYearValue);
        yearPicker.setMinValue(minYear);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setWrapSelectorWheel(false);

        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(maxYearValue);
        }

        if (yearPicker.getValue() == currentCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(MAX_MONTH);
        }

        monthPicker.setFormatter(new NumberPicker.Formatter2() {
            @Override
            public String format(int i) {
                // Zero-pads single digits so months always display as two characters, with 3
                // becoming "03".
                if (i < 10) {
                    return "0" + i;
                } else {
                    return String.valueOf(i);
                }
            }
        });
        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(currentCalendar.get(Calendar.MONTH) + 1);
        }
        monthPicker.setWrapSelectorWheel(false);

        // Syncs selectedCalendar with what the pickers actually show after their bounds were
        // applied.
        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);

        if (showLabels) {
            yearPicker.setLabel(getContext().getString(R.string.year));
            monthPicker.setLabel(getContext().getString(R.string.month));
        }

        Button btnCancel = (Button) window.findViewById(R.id.btn_left);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(this);
        Button btnConfirm = (Button) window.findViewById(R.id.btn_right);
        btnConfirm.setText(R.string.confirm);
        btnConfirm.setOnClickListener(this);

        // Any nonzero bound means setDateRange stored a range. It is reapplied here because
        // setDateRange may have run before the pickers existed.
        if (maxYear > 0 || maxMonth > 0) {
            if (isRangeEndMode) {
                yearPicker.setMaxValue(maxYear);
                yearPicker.setMinValue(minYear);
                limitMonthRangeToMaxYear();
            } else {
                yearPicker.setMinValue(maxYear);
                yearPicker.setMaxValue(currentCalendar.get(Calendar.YEAR));
                limitMonthRangeToCurrentYear();
            }
        }
    }

    public void enableLabels() {
        showLabels = true;
    }

    /**
     * 计算一个月的起止时间 --> 结束时间
     *
     * @return the end of the month
     */
    public Date getMonthEndDate() {
        Calendar calendar = Calendar.getInstance();
        // Passing the 1-based picker month straight into Calendar's 0-based field lands on the
        // first day of the following month at midnight. Stepping back one second then gives the
        // last second of the selected month. Month 12 rolls into January of the next year because
        // Calendar is lenient by default.
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1, 0, 0, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 1000L);
        return calendar.getTime();
    }

    public Date getMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Subtracts one to convert the 1-based picker month to Calendar's 0-based field, giving
        // midnight on the first day of the selected month.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * Only the year and the 1-based month are kept. They are applied when initView runs, so this
     * call does not move already-built pickers by itself.
     */
    public void setSelectedDate(long timestamp) {
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        selectedCalendar.setTime(new Date(timestamp));
        selectedYear = selectedCalendar.get(Calendar.YEAR);
        selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; only the confirm button also reports the picker values,
        // with the month from 1 to 12.
        int id = v.getId();
        dismiss();
        if (id == R.id.btn_right) {
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(yearPicker.getValue(), monthPicker.getValue());
            }
        }
    }

    public void setDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    /**
     * Moves the pickers directly, so initView must have run first. A null date is ignored.
     */
    public void setDate(Date date) {
        if (date == null) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        yearPicker.setValue(instance.get(Calendar.YEAR));
        monthPicker.setValue(instance.get(Calendar.MONTH) + 1);
    }


    /**
     * Stores the mode and bound; if the pickers already exist, it applies them immediately and
     * then positions the pickers on date. A null earliestDate keeps the previous bound. A null
     * date, or pickers not yet built, leaves the selection unchanged.
     */
    public void setDateRange(Date date, Date earliestDate, boolean isRangeEndMode) {
        Calendar instance = Calendar.getInstance();
        this.isRangeEndMode = isRangeEndMode;
        if (earliestDate != null) {
            instance.setTime(earliestDate);
            this.maxYear = instance.get(Calendar.YEAR);
            this.maxMonth = instance.get(Calendar.MONTH) + 1;
        }


        if (yearPicker != null) {
            if (isRangeEndMode) {
                yearPicker.setMaxValue(maxYear);
                yearPicker.setMinValue(minYear);
                limitMonthRangeToMaxYear();
            } else {
                yearPicker.setMinValue(maxYear);
                yearPicker.setMaxValue(currentCalendar.get(Calendar.YEAR));
                limitMonthRangeToCurrentYear();
            }
        }

        if (date != null && yearPicker != null) {
            instance.setTime(date);
            yearPicker.setValue(instance.get(Calendar.YEAR));
            monthPicker.setValue(instance.get(Calendar.MONTH) + 1);

        }
    }

    /**
     * Keeps only the year of date. initView and range-end mode in setDateRange read minYear when
     * setting the year picker's minimum.
     */
    public void setMinDate(Date date) {
        if (date == null) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        minYear = instance.get(Calendar.YEAR);
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public interface OnDateSelectedListener {
        /**
         * selected month from 1 (January) to 12 (December)
         *
         * @param year  year
         * @param month month
         */
        void onDateSelected(int year, int month);
    }
}
