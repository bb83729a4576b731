/*
 * Builds a payment-success notification for a SIM, in which packetType chooses between a base
 * package, an add-on pack and an unknown fallback. Both getMessage and getTitle switch on
 * packetType, so it must be set along with the fields that the chosen branch formats. Both click
 * overloads send the user to the SIM traffic view through gotoSimTraffic in the base class, and
 * canClick returns true.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyGotPay extends NotifySIMMsgBody {
    /**
     * Values for packetType; the default of 0 matches the unknown case.
     */
    public static final int PACKET_TYPE_UNKNOWN = 0;
    public static final int PACKET_TYPE_BASE = 1;
    public static final int PACKET_TYPE_ADDITION = 2;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public int packetType;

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
        // Both strings are computed before the switch, so startTime is formatted even when the
        // add-on or unknown branch does not use it.
        String startDate = mDateFormat.format(this.startTime);
        String bytesEachMonth = FileUtil.formatSizeWithSuffix(getBytesEachMonth(), "B", 0);
        switch (packetType) {
            case PACKET_TYPE_BASE:
                // The base package message takes four arguments: last four digits, lastMonths as
                // text, monthly size and start date.
                return context.getString(R.string.notify_sim_package_pay_success_body, getSimCardEnd4(), String.valueOf(lastMonths), bytesEachMonth, startDate);
            case PACKET_TYPE_ADDITION:
                // The add-on message takes only the last four digits and the size.
                return context.getString(R.string.notify_sim_refueling_bag_pay_body, getSimCardEnd4(), bytesEachMonth);
            default:
                // Any other packetType, including the default 0, gets a generic unknown-content
                // text.
                return context.getString(R.string.notify_unknow_content);
        }
    }

    public int getPacketType() {
        return packetType;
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

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void handleOnClick(Context context) {
        // Does nothing unless both deviceId and imsi are non-empty, as checked in gotoSimTraffic.
        gotoSimTraffic(context);
    }

    @Override
    public String getTitle(Context context) {
        switch (packetType) {
            case PACKET_TYPE_BASE:
                return context.getString(R.string.notify_sim_package_pay_success);
            case PACKET_TYPE_ADDITION:
                return context.getString(R.string.notify_sim_refueling_bag_pay_success);
            default:
                // For an unknown type the title is an empty string, while getMessage still returns
                // a resource text.
                return "";
        }
    }

    @Override
    public String getActionName(Context context) {
        // Label for the action that calls handleOnClick.
        return context.getString(R.string.notify_see_now);
    }

    @Override
    public void handleOnClick(CustomActivity context, View snackbar) {
        gotoSimTraffic(context);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
