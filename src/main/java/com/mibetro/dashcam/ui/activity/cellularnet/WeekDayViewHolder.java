/*
 * Holds one day cell of the week calendar. It keeps the TextView the cell was built from and the
 * WeekDay last bound to it. On a tap it passes the date up to the activity's selectDate, but only
 * for a date inside the calendar's range that is not after today.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.view.View;
import android.widget.TextView;

import com.kizitonwose.calendar.core.WeekDay;
import com.kizitonwose.calendar.core.WeekDayPosition;
import com.kizitonwose.calendar.view.ViewContainer;

import java.time.LocalDate;

class WeekDayViewHolder extends ViewContainer {
    private final TextView dayText;
    private WeekDay day;
    final OutPowerCheckActivity activity;

    public WeekDayViewHolder(OutPowerCheckActivity activity, View view) {
        super(view);
        this.activity = activity;
        this.dayText = (TextView) view;
        this.dayText.setOnClickListener(this::onDayClick);
    }

    public TextView getDayText() {
        return dayText;
    }

    /**
     * Writes to the container that is passed in, not to this. The week binder passes the holder
     * itself, so the day lands on the cell that handles the click.
     */
    public void setDay(WeekDayViewHolder container, WeekDay data) {
        container.day = data;
    }

    /**
     * Reads the day stored by the last bind, so a recycled cell reports its current date.
     * Out-of-range days and future dates are ignored.
     */
    private void onDayClick(View view) {
        LocalDate date = day.getDate();
        if (day.getPosition() == WeekDayPosition.RangeDate) {
            if (date.isBefore(activity.today) || date.isEqual(activity.today)) {
                activity.selectDate(date);
            }
        }
    }
}
