/*
 * Stand-in for haibin CalendarView's CalendarUtil (com.haibin:calendarview, not served): the date
 * arithmetic its callers use.
 */
package com.haibin.calendarview;

public final class CalendarUtil {
    private CalendarUtil() {
    }

    public static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /** Days in the month (month is 1-based). */
    public static int getMonthDaysCount(int year, int month) {
        switch (month) {
            case 2:
                return isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
