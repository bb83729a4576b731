/*
 * Formats device time strings for display and binds them to a TextView, with an optional click
 * listener. bindDate picks the time source and calls setDateText, which parses the compact form
 * and reformats it with the pattern from a string resource.
 */
package com.mibetro.dashcam.ui.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeTextHelper {

    private SimpleDateFormat dateFormat;
    private HisiMenu hisiMenu;

    public void setDateText(TextView tv, String dateStr) {
        // Input is always parsed with the fixed pattern yyyyMMddHHmmss in Locale.ENGLISH and then
        // reformatted with the resource pattern; a ParseException leaves the text empty.
        String format = tv.getContext().getString(R.string.date_format_yyyyMMddHHmmss);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        Date parseDate = null;
        try {
            parseDate = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parseDate != null) {
            dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            tv.setText(dateFormat.format(parseDate.getTime()));
        } else {
            tv.setText("");
        }
    }

    static class DateFormatFactory {
        /**
         * Maps type 0, 1 and 2 to year-first, month-first and day-first patterns; any other value,
         * null included, gets the year-first default.
         */
        public static SimpleDateFormat createDateFormat(String type) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            if ("0".equals(type)) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            } else if ("1".equals(type)) {
                dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
            } else if ("2".equals(type)) {
                dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            }
            return dateFormat;
        }
    }

    public void bindDate(HisiDeviceAttr deviceAttr, HisiMenu menu, View clickView, TextView dateTv, View.OnClickListener clickListener) {

        this.hisiMenu = menu;

        // Set date text and click listener
        if (deviceAttr != null) {
            setDateText(dateTv, deviceAttr.getDevts());

        } else if (menu != null && !TextUtils.isEmpty(menu.getSystime())) {
            setDateText(dateTv, menu.getSystime());
        } else {
            // With no time source the locals are cleared, so no click listener is attached below.
            dateTv.setText("");
            clickView = null;
            clickListener = null;
        }

        if (clickView != null && clickListener != null) {
            clickView.setOnClickListener(clickListener);
        }
    }
}
