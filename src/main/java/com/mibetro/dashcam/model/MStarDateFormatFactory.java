/*
 * Maps a date format code to a new English-locale SimpleDateFormat on each call: "0" puts the year
 * first, "1" the month first, "2" the day first, and any other value, including null, falls back
 * to year first.
 */
package com.mibetro.dashcam.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

class MStarDateFormatFactory {
    public static SimpleDateFormat createSimpleDateFormat(String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(dateFormat)) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(dateFormat)) {
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(dateFormat)) {
            simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return simpleDateFormat;
    }
}
