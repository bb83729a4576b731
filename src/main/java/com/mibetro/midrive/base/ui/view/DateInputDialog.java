/*
 * Shows a bottom dialog with year, month and day pickers and reports the chosen date through
 * DateSetListener. The setters only store options in fields that initView reads when it builds the
 * view, so they take effect only if called before that. initView sets the year range, the starting
 * selection and the month and day ranges. After that, each change on the year or month picker runs
 * onValueChange, which recomputes the month and day ranges for the new year and month. Ranges are
 * capped at today unless future dates are allowed. They are also floored at a minimum date a given
 * number of days back, when one is set.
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
import java.util.Locale;

public class DateInputDialog extends BaseBottomDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private Button leftButton;
    private Button rightButton;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener closeListener;
    private DateSetListener dateListener;
    private String title;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * True when the default locale's language is Chinese. The pickers then show unit labels from
     * string resources, and otherwise empty labels.
     */
    private boolean chinese;
    /**
     * When false, the year, month and day maxima stop at today.
     */
    private boolean futureAllowed;
    /**
     * Set only by setMinDaysBefore. When true, minDate is today minus minDaysBefore days and
     * bounds all three pickers from below.
     */
    private boolean hasMinDate;
    private int minDaysBefore = 30;
    /**
     * Preselection from setDate, with the month 1-based. A value of zero means unset, and initView
     * falls back to today's value.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Built in initView from today, and only when hasMinDate is set. Every read of it is guarded
     * by hasMinDate.
     */
    private Calendar minDate;
    /**
     * Scratch calendar. setDate reads the timestamp through it, and the range code points it at
     * the picked year and month to get that month's length.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar today = Calendar.getInstance();

    public DateInputDialog(Context context) {
        super(context);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Day 1 is set before year and month so that changing the month cannot roll over. With the
        // day still at 31, switching to a 30-day month would push the calendar into the following
        // month and give the wrong length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Length of the picked month, for example 29 for February in a leap year.
        int maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Resets the month maximum to 12 before narrowing it, so moving away from the current year
        // widens the range again.
        monthPicker.setMaxValue(12);
        dayPicker.setMaxValue(maxValue);
        if (!futureAllowed && yearPicker.getValue() == today.get(Calendar.YEAR)) {
            // Picker months are 1-based while Calendar.MONTH is 0-based, hence the plus one here
            // and the minus one above.
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        }
        int monthMin = 1;
        if (hasMinDate && yearPicker.getValue() == minDate.get(Calendar.YEAR)) {
            monthMin = minDate.get(Calendar.MONTH) + 1;

        }
        monthPicker.setMinValue(monthMin);
        // When the floor is above the current month, the month is raised to it and the month
        // length is recomputed for that month, so the day range below matches the month actually
        // shown.
        if (monthPicker.getValue() < monthMin) {
            monthPicker.setValue(monthMin);
            calendar.set(Calendar.MONTH, monthMin - 1);
            maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        dayPicker.setMaxValue(maxValue);
        // In the current month with no future dates allowed, the last day offered is today.
        if (!futureAllowed && yearPicker.getValue() == today.get(Calendar.YEAR) && monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DAY_OF_MONTH));
        }
        int dayMin = 1;
        // Example: with minDaysBefore 30 and today the 5th following a 30-day month, minDate is
        // the 5th of that previous month, so in that month the day picker starts at 5.
        if (hasMinDate && yearPicker.getValue() == minDate.get(Calendar.YEAR) && monthPicker.getValue() == minDate.get(Calendar.MONTH) + 1) {
            dayMin = minDate.get(Calendar.DAY_OF_MONTH);
        }

        dayPicker.setMinValue(dayMin);
        if (dayPicker.getValue() < dayMin) {
            dayPicker.setValue(dayMin);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_date;
    }

    @Override
    public void initView(Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        chinese = Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage());

        yearPicker = window.findViewById(R.id.year);
        yearPicker.setLabel(chinese ? getContext().getString(R.string.field_date_dailog_year) : "");
        monthPicker = window.findViewById(R.id.month);
        monthPicker.setLabel(chinese ? getContext().getString(R.string.field_date_dailog_month) : "");
        dayPicker = window.findViewById(R.id.day);
        dayPicker.setLabel(chinese ? getContext().getString(R.string.field_date_dailog_date) : "");

        // today is refreshed on every build, so the bounds follow the current day rather than the
        // moment the dialog object was created.
        today.setTime(new Date(System.currentTimeMillis()));

        if (hasMinDate) {
            // Cloned so that shifting minDate back leaves today unchanged.
            minDate = (Calendar) today.clone();
            minDate.add(Calendar.DAY_OF_YEAR, -minDaysBefore);
        }

        // The close icon appears only when a close listener was set. It calls that listener
        // directly, without going through onClick, so dismissing is left to the listener.
        if (closeListener != null) {
            View ivCloseButton = window.findViewById(R.id.ivClose);
            ivCloseButton.setVisibility(View.VISIBLE);
            ivCloseButton.setOnClickListener(closeListener);
        }

        if (!futureAllowed) {
            yearPicker.setMaxValue(today.get(Calendar.YEAR));
        } else {
            // With future dates allowed the year ends at 3000. Without a minimum date, the range
            // starts 100 years before the current year.
            yearPicker.setMaxValue(3000);
        }
        int yearMin = hasMinDate ? minDate.get(Calendar.YEAR) : Calendar.getInstance().get(Calendar.YEAR) - 100;
        yearPicker.setMinValue(yearMin);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A preselected year wins over today. With a minimum date, it is then raised to the
        // minimum year if it is earlier.
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(today.get(Calendar.YEAR));
        }
        if (hasMinDate) {
            if (yearPicker.getValue() < minDate.get(Calendar.YEAR)) {
                yearPicker.setValue(minDate.get(Calendar.YEAR));
            }
        }

        // The month and day ranges below repeat onValueChange's rules for the starting year and
        // month. The day picker gets no change listener, so only year and month changes recompute
        // the ranges.
        if (!futureAllowed && yearPicker.getValue() == today.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(today.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }
        int monthMin = 1;
        if (hasMinDate && yearPicker.getValue() == minDate.get(Calendar.YEAR)) {
            monthMin = minDate.get(Calendar.MONTH) + 1;
        }
        monthPicker.setMinValue(monthMin);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        }
        if (hasMinDate) {
            if (yearPicker.getValue() == minDate.get(Calendar.YEAR) && monthPicker.getValue() < minDate.get(Calendar.MONTH) + 1) {
                monthPicker.setValue(minDate.get(Calendar.MONTH) + 1);
            }
        }

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        int maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayPicker.setMaxValue(maxValue);
        if (!futureAllowed && yearPicker.getValue() == today.get(Calendar.YEAR) && monthPicker.getValue() == today.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(today.get(Calendar.DAY_OF_MONTH));
        }
        int dayMin = 1;
        if (hasMinDate && yearPicker.getValue() == minDate.get(Calendar.YEAR) && monthPicker.getValue() == minDate.get(Calendar.MONTH) + 1) {
            dayMin = minDate.get(Calendar.DAY_OF_MONTH);
        }
        dayPicker.setMinValue(dayMin);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A preselected day is used as given. Only the minimum-date check below raises it.
        if (selectedDay > 0) {
            dayPicker.setValue(selectedDay);
        } else {
            dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
        }
        if (hasMinDate) {
            if (dayPicker.getValue() < dayMin) {
                dayPicker.setValue(dayMin);
            }
        }

        leftButton = window.findViewById(R.id.btn_left);
        // Without custom text the buttons fall back to the cancel and confirm strings. Both
        // buttons route their clicks to onClick.
        if (leftText != null) {
            leftButton.setText(leftText);
        } else {
            leftButton.setText(R.string.cancel);
        }
        leftButton.setOnClickListener(this);

        rightButton = window.findViewById(R.id.btn_right);
        if (rightText != null) {
            rightButton.setText(rightText);
        } else {
            rightButton.setText(R.string.confirm);
        }
        rightButton.setOnClickListener(this);
    }

    public void setMinDaysBefore(int minDaysBefore) {
        this.hasMinDate = true;
        // Enables the minimum date and floors the day count at 1, so 0 or a negative value still
        // bounds the range at yesterday.
        this.minDaysBefore = Math.max(1, minDaysBefore);
    }

    public void setFutureAllowed(boolean futureAllowed) {
        this.futureAllowed = futureAllowed;
    }

    public void setDate(long timeStamp) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Splits the timestamp into the preselected year, 1-based month and day that initView
        // applies.
        calendar.setTime(new Date(timeStamp));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        this.leftListener = listener;
        this.leftText = text;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setDateListener(DateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The dialog is dismissed before either callback runs. The date comes from the picker
        // values, with the month 1-based.
        dismiss();
        if (id == R.id.btn_right && dateListener != null) {
            dateListener.onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());

        } else if (id == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
        }
    }

    /**
     * Receives the picked date: month runs from 1 to 12 and day is the day of the month.
     */
    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
