package com.mibetro.midrive.app.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small formatting helpers for trip and path records.
 */
public class CommonUtils {

    /**
     * Formats a millisecond timestamp with the pattern in the default time zone; a null time gives
     * "".
     */
    public static String formatTime(Context context, Long time, String pattern) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The digits of a date-like title read as one number, so "2024-05" gives 202405 and later
     * titles sort higher. A title without digits gives 0.
     */
    public static long toSortValue(String title) {
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < title.length() && digits.length() < 18; i++) {
            char c = title.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
    }
}
