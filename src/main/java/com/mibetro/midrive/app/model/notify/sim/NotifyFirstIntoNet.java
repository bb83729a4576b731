package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotifyFirstIntoNet extends NotifySIMMsgBody {

    /**
     * Formats both ends of the date range as year, month and day with Chinese unit characters, in
     * the default locale and time zone.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public Date startTime;
    public int lastMonths;
    public long bytesEachMonth;
    public int days;

    public long getBytesEachMonth() {
        return bytesEachMonth;
    }

    public int getDays() {
        return days;
    }

    public int getLastMonths() {
        return lastMonths;
    }

    @Override
    public String getMessage(Context context) {
        // The size goes through FileUtil with a "B" suffix and 0 as the last argument; this local
        // hides the field of the same name.
        String bytesEachMonth = FileUtil.formatSizeWithSuffix(getBytesEachMonth(), "B", 0);
        String startDate = mDateFormat.format(this.startTime);
        // The calendar starts from startTime in the default time zone; only its month and day are
        // moved below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.startTime.getTime());
        // Moves to the first day of the start month before any months are added.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // lastMonths counts the start month itself. 1 keeps that month, 3 lands two months
        // later and 0 moves back one.
        calendar.add(Calendar.MONTH, lastMonths - 1);
        // Moves to the last day of the target month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Worked example: a start of 15 March with lastMonths 3 moves the calendar to 1 March,
        // then 1 May, then 31 May, so the range reads 15 March to 31 May.
        String endDate = mDateFormat.format(new Date(calendar.getTimeInMillis()));
        // The format arguments are, in order, the last four digits, the monthly size, the start
        // date and the end date.
        return context.getString(R.string.notify_sim_firsttime_net_body, getSimCardEnd4(), bytesEachMonth, startDate, endDate);
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setBytesEachMonth(long bytesEachMonth) {
        this.bytesEachMonth = bytesEachMonth;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setLastMonths(int lastMonths) {
        this.lastMonths = lastMonths;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * No action on click; canClick reports false for this notification.
     */
    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public String toString() {
        // Prints this class's fields and then the base class's string; days is not included.
        return "NotifySimDeviceFirstTimeIntoNetBody{" +
                "startTime=" + startTime +
                ", lastMonths=" + lastMonths +
                ", bytesEachMonth=" + bytesEachMonth +
                '}' + super.toString();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_firsttime_net);
    }

    @Override
    public void handleOnClick(CustomActivity context, View view) {

    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }
}
