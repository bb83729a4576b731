/*
 * Turns park-monitor record time values into display text, preferring labels from
 * SettingMenu.PARK_MONITOR_RECORD_TIME and otherwise building text.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;

public class ParkMonitorTimeFormatter {
    private static final SettingMenu defaultRecordTime = SettingMenu.PARK_MONITOR_RECORD_TIME;

    /**
     * A menu label wins; only unmatched values reach the "0" unlimited case, and any other value
     * becomes the value followed by the hour string.
     */
    public static String formatRecordTime(String settingVal, Context context) {
        String display = findDisplayValue(settingVal);
        if (!TextUtils.isEmpty(display)) {
            return display;
        }
        if ("0".equals(settingVal)) {
            return context.getString(R.string.dc_park_monitor_unlimited_time);
        }
        return settingVal + context.getString(com.mibetro.midrive.base.R.string.hour);
    }

    private static String findDisplayValue(String settingVal) {
        SettingMenu menu = defaultRecordTime;
        String[] valueDisplays = menu.getValuesDisplay();
        String[] values = menu.getHisiValues();
        // Values and labels are parallel arrays matched by index, so missing or unequal arrays
        // disable the lookup; an empty string means no match.
        if (valueDisplays == null || values == null || valueDisplays.length != values.length) {
            return "";
        }

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(settingVal)) {
                return valueDisplays[i];
            }
        }

        return "";

    }

    /**
     * Never returns null: null or empty input gives a zero-length array, and otherwise there is
     * one entry per value, in order.
     */
    public static String[] formatRecordTimes(String[] settingVals, Context context) {
        String[] result = new String[0];
        if (settingVals == null || settingVals.length <= 0) {
            return result;
        }
        int count = settingVals.length;
        result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = formatRecordTime(settingVals[i], context);
        }
        return result;
    }
}
