/*
 * Presents a month picker as a year wheel and a month wheel and reports the confirmed 1-based year
 * and month to an OnDateSetListener. setTitle and setSelectedDate only store values, which
 * initView later reads to label the sheet and preset the wheels. Years are limited to the current
 * and the previous one, and in the current year the month wheel stops at the current month;
 * onValueChange reapplies that cap whenever a wheel moves. Either button dismisses, and only the
 * right one reports a value.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimeFilterDialog extends BaseBottomDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private OnDateSetListener dateListener;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    /**
     * Lowest month on the wheel; months are 1-based throughout this dialog.
     */
    private int minMonth = 1;
    private CharSequence title;
    /**
     * 0 means no preset, in which case initView falls back to the current year or month.
     */
    private int selectedYear;
    private int selectedMonth;
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Holds the current time; initView refreshes it, and its year and month bound the wheels.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    public TimeFilterDialog(Context context) {
        super(context, R.style.cloud_gallery_time_filter);
    }

    public TimeFilterDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Keeps selectedCalendar in step with the wheels, converting the 1-based wheel month to
        // Calendar's 0-based month.
        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Resetting the maximum to 12 first lets a switch to the previous year reopen every month.
        monthPicker.setMaxValue(12);
        // months after the current one cannot be picked in the current year
        if (yearPicker.getValue() == currentCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH) + 1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cloud_gallery_time_filter;
    }

    @Override
    public void initView(Window window) {
        if (selectedCalendar == null) selectedCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        currentCalendar.setTime(new Date(System.currentTimeMillis()));
        // Example: with current year Y, the year wheel spans Y - 1 to Y.
        yearPicker.setMaxValue(currentCalendar.get(Calendar.YEAR));
        yearPicker.setMinValue(currentCalendar.get(Calendar.YEAR) - 1);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(currentCalendar.get(Calendar.YEAR));
        }
        // The month cap depends on the year, so the year value is set before this check.
        if (yearPicker.getValue() == currentCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(currentCalendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }
        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(currentCalendar.get(Calendar.MONTH) + 1);
        }

        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        Button leftButton = (Button) window.findViewById(R.id.btn_left);
        leftButton.setText(com.mibetro.midrive.base.R.string.cancel);
        leftButton.setOnClickListener(this);
        Button rightButton = (Button) window.findViewById(R.id.btn_right);
        rightButton.setText(com.mibetro.midrive.base.R.string.confirm);
        rightButton.setOnClickListener(this);
    }

    /**
     * Converts epoch millis to a year and a 1-based month; it only stores them, so it moves the
     * wheels only if it runs before initView.
     */
    public void setSelectedDate(long date) {
        if (selectedCalendar == null) selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(new Date(date));
        selectedYear = selectedCalendar.get(Calendar.YEAR);
        selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;
    }

    public void setOnDateSetListener(OnDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the listener runs, whichever button was pressed.
        dismiss();
        if (id == R.id.btn_right) {
            if (dateListener != null) dateListener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
        }
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month);
    }
}
