/*
 * Stand-in for haibin CalendarView's com.haibin.calendarview.Calendar (com.haibin:calendarview,
 * not served): one day with its scheme (marker text and colour).
 */
package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Holds one day as year, 1-based month and day with month and today flags and a single scheme text
 * and colour; equals, hashCode, compareTo and the yyyyMMdd key all look at the date only, so days
 * that differ just in scheme are equal.
 */
public final class Calendar implements Serializable, Comparable<Calendar> {
    private int year;
    private int month;
    private int day;
    private boolean isCurrentMonth;
    private boolean isCurrentDay;
    private String scheme;
    private int schemeColor;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.isCurrentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        isCurrentDay = currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public boolean hasScheme() {
        return scheme != null && !scheme.isEmpty();
    }

    /** Local midnight of this day in milliseconds (month is 1-based). */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    public boolean isAvailable() {
        return year > 0 && month > 0 && day > 0 && day <= 31 && month <= 12 && year >= 1900 && year <= 2099;
    }

    @Override
    public int compareTo(Calendar calendar) {
        return calendar == null ? 1 : toString().compareTo(calendar.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Calendar) {
            Calendar c = (Calendar) o;
            return c.year == year && c.month == month && c.day == day;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** yyyyMMdd, e.g. 20240105: the key scheme maps use. */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }
}
