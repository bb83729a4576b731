/*
 * Formats and parses dates in the default locale, computes day bounds and durations, and turns
 * timestamps into relative labels. The pattern-based helpers build a new SimpleDateFormat on every
 * call, so no format object is held between calls. formatTimestamp and formatTimestampShort pick a
 * pattern by comparing the time with the start of today and with the current year. startOfDay
 * feeds both, and endOfDay and the yesterday check add or subtract one fixed day length.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;

import com.mibetro.midrive.base.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String FULL_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String MONTH_DAY = "MM-dd";
    public static final String TIME_MINUTE = "HH:mm";
    public static final String TIME_SECOND = "HH:mm:ss";
    public static final String FILE_DATETIME_SECOND = "yyyyMMdd-HHmmss";
    public static final String FILE_DATETIME_MINUTE = "yyyyMMdd-HHmm";
    public static final String YEAR_MONTH = "yyyy-MM";
    public static final String DATE = "yyyy-MM-dd";
    public static final String YEAR = "yyyy";
    public static final String COMPACT_DATE = "yyyyMMdd";

    public static String formatDateTime(Date date) {
        return createDefaultFormat().format(date);
    }


    public static String formatWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static SimpleDateFormat createDefaultFormat() {
        return new SimpleDateFormat(FULL_DATETIME, Locale.getDefault());
    }

    public static String formatMillis(long millis) {
        return formatMillisWith(millis, createDefaultFormat());
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatMillisWith(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    public static Date parseDateTime(String s) {
        return parseWith(s, createDefaultFormat());
    }

    public static Date parseWithPattern(String s, String pattern) {
        return parseWith(s, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /**
     * Prints the stack trace and returns null when s does not parse, so callers must check for
     * null. parse starts at the beginning of s and may ignore trailing text.
     */
    public static Date parseWith(String s, DateFormat format) {
        try {
            return format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one fixed length used for every day.
     */
    public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, because Calendar numbers SUNDAY as 1 through SATURDAY
     * as 7. The array must therefore start with Sunday.
     */
    private static final int[] WEEKDAYS = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * Hours from startSeconds to endSeconds, e.g. 0 and 5400 give 1.5.
     */
    public static double hoursBetween(long startSeconds, long endSeconds) {
        return (endSeconds - startSeconds) / 3600.0;
    }

    /**
     * The time from startMillis to endMillis as HH:mm:ss, e.g. 5025000 ms gives 01:23:45.
     */
    public static String formatDuration(long startMillis, long endMillis) {
        // A negative span clamps to 0 and leftover milliseconds are dropped. Hours are not capped,
        // so 90,000 s gives 25:00:00. Locale.US keeps the digits ASCII.
        long seconds = Math.max(0, (endMillis - startMillis) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The time now moved by days (negative for the past), in milliseconds.
     */
    public static long getMillisAfterDays(int days) {
        // Multiplying by the long MILLIS_PER_DAY widens days to long, so large counts do not
        // overflow int. For example, -1 gives this moment minus 86,400,000 ms.
        return System.currentTimeMillis() + days * MILLIS_PER_DAY;
    }

    /**
     * month counts from 0, as in DatePicker and Calendar.
     */
    public static Date createDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the fields filled from the current time, so the result is midnight at the
        // start of that day. Calendar is lenient by default, so out-of-range values roll over:
        // month 12 becomes January of the next year.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    public static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Zeroing hour, minute, second and millisecond gives midnight of that day in the default
        // time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long endOfDay(Date date) {
        // The last millisecond before the next day's start, that is, start plus 86,399,999.
        return startOfDay(date) + MILLIS_PER_DAY - 1;
    }

    public static String getWeekdayName(Context context, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return context.getString(WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * Today's times as HH:mm, yesterday's as the word and HH:mm, older ones as a date.
     */
    public static String formatTimestamp(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String time = formatMillisWithPattern(millis, TIME_MINUTE);
        long todayStart = startOfDay(now.getTime());
        // With today starting at T, millis at or after T shows HH:mm, and this includes future
        // times. From T − 86,400,000 up to T it shows the yesterday word plus HH:mm. Earlier times
        // in the current year show MM-dd HH:mm, and older years show yyyy-MM-dd HH:mm.
        if (millis >= todayStart) {
            return time;
        } else if (millis >= todayStart - MILLIS_PER_DAY) {
            return context.getString(R.string.yesterday) + " " + time;
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return formatMillisWithPattern(millis, MONTH_DAY + " " + TIME_MINUTE);
        }
        return formatMillisWithPattern(millis, DATETIME_MINUTE);
    }

    public static String formatTimestampShort(Long millis) {
        // A null input gives an empty string.
        if (millis == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // There is no yesterday branch here. Anything before today in the current year becomes
        // MM-dd, and anything older becomes yyyy-MM-dd.
        if (millis >= startOfDay(now.getTime())) {
            return formatMillisWithPattern(millis, TIME_MINUTE);
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return formatMillisWithPattern(millis, MONTH_DAY);
        }
        return formatMillisWithPattern(millis, DATE);
    }

    public static String formatUpdateTime(Context context, long millis) {
        // Update times use the same labels as formatTimestamp, so changing that method changes
        // these too.
        return formatTimestamp(context, millis);
    }
}
