/*
 * Builds a SimpleDateFormat that includes the time of day, in the English locale, with the date
 * order picked by a code string.
 */
package com.mibetro.dashcam.ui.adapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

class DateFormatHelper {

    //0: yyyy-MM-dd; 1: MM-dd-yyyy; 2: dd-MM-yyyy; anything else falls back to yyyy-MM-dd
    public static SimpleDateFormat createFormat(String format) {
        // Null or unknown codes keep this default. Each call returns a new instance, which matters
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(format)) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(format)) {
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(format)) {
            dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return dateFormat;
    }
}
