/*
 * Holds one day cell of the month calendar. It keeps the TextView the cell was built from and the
 * CalendarDay last bound to it. On a tap it passes a date up to the activity's selectDate, but
 * only for a date of the shown month that is not after today.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.view.View;
import android.widget.TextView;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.view.ViewContainer;

class MonthDayViewHolder extends ViewContainer {
    private final TextView dayText;
    private CalendarDay day;
    final OutPowerCheckActivity activity;

    public MonthDayViewHolder(OutPowerCheckActivity activity, View view) {
        super(view);
        this.activity = activity;
        this.dayText = (TextView) view;
        this.dayText.setOnClickListener(this::onDayClick);
    }

    public TextView getDayText() {
        return dayText;
    }


    /**
     * Writes to the container that is passed in, not to this. The month binder passes the holder
     * itself as that container, so the day is stored on the same cell that handles the click.
     */
    public void setDay(MonthDayViewHolder container, CalendarDay data) {
        container.day = data;
    }

    /**
     * Reads the day stored by the last bind, so a recycled cell reports its current date. Padding
     * days from neighbouring months and future dates are ignored.
     */
    private void onDayClick(View view) {
        if (day.getPosition() == DayPosition.MonthDate) {
            if (day.getDate().isBefore(activity.today) || day.getDate().isEqual(activity.today)) {
                activity.selectDate(day.getDate());
            }
        }
    }
}
