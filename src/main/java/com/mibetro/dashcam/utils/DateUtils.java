/*
 * Formats and parses dates with fixed English-locale patterns and turns a timestamp into a short
 * relative label. Every format and parse call builds a fresh SimpleDateFormat unless the caller
 * passes one in, so no formatter instance is shared between calls. formatFriendlyDate compares the
 * target against day boundaries taken from the current local time (start of today, start of
 * yesterday, start of the day seven days back, next midnight) and picks the first label that
 * matches. Parse failures come back as null rather than as exceptions.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String MONTH_DAY_FORMAT = "MM-dd";
    public static final String TIME_HOUR_MINUTE_FORMAT = "HH:mm";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String COMPACT_DATE_TIME_FORMAT = "yyyyMMdd-HHmmss";
    public static final String COMPACT_DATE_MINUTE_FORMAT = "yyyyMMdd-HHmm";
    public static final String YEAR_MONTH_FORMAT = "yyyy-MM";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String YEAR_FORMAT = "yyyy";
    public static final String MONTH_FORMAT = "MM";
    public static final String DAY_FORMAT = "dd";
    public static final String COMPACT_DATE_FORMAT = "yyyyMMdd";
    public static final String COMPACT_TIME_FORMAT = "HHmmss";


    /**
     * Time conversion
     */
    public static final int UNIT_ONE = 1;

    /**
     * Time conversion
     *
     */
    public static final int MILLIS_PER_SECOND = 1000 * UNIT_ONE;

    /**
     * Time conversion
     *
     */
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

    /**
     * Time conversion
     *
     */
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    /**
     * Time conversion
     *
     */
    public static final int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    /**
     * Uses yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static String formatDateTime(Date date) {
        return createDateTimeFormat().format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern,
                Locale.ENGLISH).format(date);
    }

    private static SimpleDateFormat createDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
    }

    /**
     * Start of tomorrow in milliseconds.
     *
     * @return
     */
    private static long getNextMidnightMillis() {
        // HOUR_OF_DAY 24 is outside 0–23, but a default lenient Calendar rolls it to 00:00 of the
        // following day, so the result is the first millisecond after today ends.
        final Calendar localTime = Calendar.getInstance();

        localTime.set(Calendar.HOUR_OF_DAY, 24);

        localTime.set(Calendar.MINUTE, 0);

        localTime.set(Calendar.SECOND, 0);

        localTime.set(Calendar.MILLISECOND, 0);

        return localTime.getTimeInMillis();
    }

    public static String formatFriendlyDate(long targetTime, Context context) {

        long currentTargetTime = System.currentTimeMillis();
        long todayMills = getTodayStartMillis();
        // Start of yesterday, one fixed 24-hour day before the start of today.
        long yesterdayMills = todayMills - DateUtils.MILLIS_PER_DAY;
        long sevenMills = getSevenDaysAgoStartMillis();

        int currentYear = getCalendarField(currentTargetTime, Calendar.YEAR);
        int targetYear = getCalendarField(targetTime, Calendar.YEAR);
        // Targets after next midnight, i.e. from tomorrow on, get the full date.
        if (targetTime > getNextMidnightMillis()) {
            //yyyyMMdd
            return formatMillisAsDate(targetTime, context.getString(R.string.dc_date_format_yyyyMMdd));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(targetTime);
        // Checked before the yesterday test, since any time today also passes targetTime >=
        // yesterdayMills.
        if (isSameDay(Calendar.getInstance(), calendar)) {
            return context.getString(com.mibetro.midrive.base.R.string.today);
        } else if (targetTime >= yesterdayMills) {
            return context.getString(com.mibetro.midrive.base.R.string.yesterday);
        } else if (targetTime > sevenMills) {
            return com.mibetro.midrive.base.utils.DateUtils.getWeekdayName(context, targetTime);
        } else {
            // Older dates omit the year only when it matches the current year.
            if (currentYear != targetYear) {
                //yyyyMMdd
                return formatMillisAsDate(targetTime, context.getString(R.string.dc_date_format_yyyyMMdd));
            } else {
                //MMdd
                return formatMillisAsDate(targetTime, context.getString(R.string.dc_date_format_MMdd));
            }
        }
    }

    /**
     * Reads one Calendar field, e.g. Calendar.YEAR, of a timestamp in the default time zone.
     */
    public static int getCalendarField(long timeMillis, final int field) {
        final Calendar localTime = Calendar.getInstance();
        localTime.setTimeInMillis(timeMillis);
        return localTime.get(field);
    }

    /**
     * Midnight at the start of today in local time.
     */
    private static long getTodayStartMillis() {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.MILLISECOND, 0);
        return ca.getTimeInMillis();
    }

    public static String formatMillisWithPattern(long milliseconds, String pattern) {
        return formatDateAsString(new Date(milliseconds), pattern);
    }

    public static String formatDateAsString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Start of the day seven days ago in milliseconds.
     *
     * @return
     */
    private static long getSevenDaysAgoStartMillis() {
        final Calendar localTime = Calendar.getInstance();

        // Steps back seven calendar days before clearing the time, giving 00:00 seven days before
        // today.
        localTime.add(Calendar.DAY_OF_MONTH, -7);

        localTime.set(Calendar.HOUR_OF_DAY, 0);

        localTime.set(Calendar.SECOND, 0);

        localTime.set(Calendar.MINUTE, 0);

        localTime.set(Calendar.MILLISECOND, 0);

        return localTime.getTimeInMillis();
    }


    /**
     * Compares the calendar date only; time of day is ignored.
     */
    private static boolean isSameDay(Calendar cal, Calendar anotherCal) {
        return cal.get(Calendar.YEAR) == anotherCal.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) == anotherCal.get(Calendar.MONTH) &&
                cal.get(Calendar.DAY_OF_MONTH) == anotherCal.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDateTimeMillis(long milliseconds) {
        return formatMillisWithFormat(milliseconds, createDateTimeFormat());
    }

    public static String formatMillisAsDate(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH)
                .format(new Date(milliseconds));
    }

    /**
     * Formats with the caller's formatter, so its time zone and locale apply.
     */
    public static String formatMillisWithFormat(long milliseconds,
                                                @NonNull DateFormat format) {
        return format.format(new Date(milliseconds));
    }

    public static Date parseDateTime(String str) {
        return parseDateWithFormat(str, createDateTimeFormat());
    }

    public static Date parseDateWithPattern(String str, String pattern) {
        return parseDateWithFormat(str, new SimpleDateFormat(pattern, Locale.ENGLISH));
    }

    /**
     * Returns null instead of throwing when the text does not match, so callers must null-check;
     * parse reads from the start of the string and may ignore trailing text.
     */
    public static Date parseDateWithFormat(String str, @NonNull DateFormat format) {
        try {
            return format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

}
