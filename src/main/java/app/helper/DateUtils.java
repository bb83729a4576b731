package app.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each call builds a new SimpleDateFormat because that class is not thread-safe; a DateFormat
 * passed to formatMillisWith or parseWith must not be shared across threads.
 */
public class DateUtils {

    public static final String FULL_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String MONTH_DAY = "MM-dd";
    public static final String TIME_MINUTE = "HH:mm";
    public static final String TIME_SECOND = "HH:mm:ss";
    /**
     * File-name patterns leave out spaces and colons so the output can be used in file names.
     */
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
     * Returns null instead of throwing on unparseable input, so callers must null-check. parse may
     * stop before the end of the text and ignore trailing characters.
     */
    public static Date parseWith(String s, DateFormat format) {
        try {
            return format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
