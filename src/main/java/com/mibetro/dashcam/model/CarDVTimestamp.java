package com.mibetro.dashcam.model;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The camera clock as six text parts (year down to second) plus the camera's date format code
 * ("0" year-first, "1" month-first, "2" day-first), see {@link MStarDateFormatFactory}.
 */
public class CarDVTimestamp {
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String second;
    private String type;

    /**
     * Parses "yyyy-MM-dd-HH-mm-ss" (any non-digit separators). Null for null or fewer than six
     * number parts.
     */
    public static CarDVTimestamp parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.trim().split("[^0-9]+");
        if (parts.length < 6) {
            return null;
        }
        CarDVTimestamp t = new CarDVTimestamp();
        t.year = parts[0];
        t.month = parts[1];
        t.day = parts[2];
        t.hour = parts[3];
        t.minute = parts[4];
        t.second = parts[5];
        return t;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The time in epoch milliseconds (phone time zone). */
    public Long getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(num(year), num(month) - 1, num(day), num(hour), num(minute), num(second));
        return c.getTimeInMillis();
    }

    /** The time as the camera shows it, in its date format. */
    public String formatDateString(Context context) {
        SimpleDateFormat format = MStarDateFormatFactory.createSimpleDateFormat(type);
        return format.format(new Date(getDate()));
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s-%s-%s-%s-%s-%s", year, month, day, hour, minute, second);
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
