/*
 * Shows three wheels for picking a day, an hour and a minute, and keeps the combined choice in
 * selectedDate. The day wheel lists each day from minDate to maxDate. The hour and minute wheels
 * are rebuilt from selectedDate and end at the current hour or minute when the selection is today
 * or in the current hour. Turning a wheel rewrites one part of selectedDate, clamps it to now,
 * rebuilds the wheels below it and then reports the result to the listener.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends LinearLayout {
    /**
     * 最大小时
     */
    int maxHour = 23;
    /**
     * 最大分钟
     */
    int maxMinute = 59;

    /**
     * 设置最小日期，最大日期是系统时间
     *
     * @param minDate 最小日期
     */
    public void setDateRange(String minDate) {

        // parseDate returns null instead of throwing, so an unparsable string gives a null minDate
        // and getDateList falls back to starting one year back.
        try {
            Date date = parseDate(minDate, dateFormat);
            setDateRange(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置最小日期，最大日期是系统时间
     *
     * @param minDate 最小日期
     */
    private void setDateRange(Date minDate) {
        this.minDate = minDate;
        this.maxDate = new Date(System.currentTimeMillis());
        // Only the day list is rebuilt here; the hour and minute lists are left as they are.
        if (datePicker != null) {
            datePicker.setData(getDateList());
        }
    }

    /**
     * 设置选择日期范围
     *
     * @param minDate 最小时间
     * @param maxDate 最大时间
     */
    public void setDateRangeFromStrings(String minDate, String maxDate) {
        try {
            // An unparsable bound becomes null and takes its default in getDateList; with both
            // null the list runs from one year ago through today.
            Date mind = parseDate(minDate, dateFormat);
            Date maxd = parseDate(maxDate, dateFormat);
            applyDateRange(mind, maxd);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置颜色数组，第一个颜色是选中项的颜色，第二个是未选中上下两项的颜色，第三个是未选中上下的上下项的颜色
     *
     * @param textColorArray 颜色数组
     */
    public void setTextColorArray(int[] textColorArray) {
        // The array must hold at least one element, because styleWheelPicker reads index 0 as the
        // selected-item color.
        this.textColors = textColorArray;
        styleWheelPicker(datePicker);
        styleWheelPicker(hourPicker);
        styleWheelPicker(minutePicker);
    }

    /**
     * 设置当前选择的日期
     *
     * @param format yyyyMMddHHmm 格式的日期字符串
     */
    public void setSelectDate(String format) {

        // On success parseAndSelect has already applied the date, so it is applied twice. On
        // failure it returns the current selection, which is kept.
        Date date = parseAndSelect(format);
        setSelectDate(date);
    }

    /**
     * 设置当前选择的日期
     *
     * @param selectDate 日期
     */
    public void setSelectDate(Date selectDate) {
        this.selectedDate = selectDate;
        updateWheelSelection();
    }

    /**
     * 设置当前选择的日期
     *
     * @param timestamp 日期的时间戳
     */
    public void setSelectDate(long timestamp) {

        // Formatting and reparsing through dateTimeFormat drops any precision that pattern does
        // not hold; as with the string overload, the date is then applied twice.
        Date date = parseAndSelect(dateTimeFormat.format(new Date(timestamp)));
        setSelectDate(date);
    }

    /**
     * 将滚轮转动到当前选中日期
     */
    public void updateWheelSelection() {
        if (selectedDate == null) return;
        Calendar sCalendar = Calendar.getInstance();
        sCalendar.setTime(selectedDate);
        Calendar tempCalendar = Calendar.getInstance();

        // Every day entry is checked and the last matching index is kept; with no match the wheel
        // goes to position 0, the earliest day.
        List<String> aa = datePicker.getData();
        int i = 0;
        if (aa != null) {
            for (int j = 0; j < aa.size(); j++) {

                tempCalendar.setTime(parseDate(aa.get(j), dateFormat));
                if (sCalendar.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR)
                        && sCalendar.get(Calendar.MONTH) == tempCalendar.get(Calendar.MONTH)
                        && sCalendar.get(Calendar.DAY_OF_MONTH) == tempCalendar.get(Calendar.DAY_OF_MONTH)
                ) {
                    i = j;
                }
            }
            datePicker.setSelectedItemPosition(i);
        }

        // The hour list is rebuilt before the search because its length depends on selectedDate: a
        // selection at 09:xx today with now at 14:xx gives 00 to 14, and index 9 is chosen.
        hourPicker.setData(getHourList());

        List<String> hourList = hourPicker.getData();
        int hi = 0;
        if (hourList != null) {
            for (int j = 0; j < hourList.size(); j++) {
                if (sCalendar.get(Calendar.HOUR_OF_DAY) == Integer.parseInt(hourList.get(j).toString())) {
                    hi = j;
                }
            }
            hourPicker.setSelectedItemPosition(hi);
        }
        minutePicker.setData(getMinList());

        List<String> minList = minutePicker.getData();
        int mi = 0;
        if (minList != null) {
            for (int j = 0; j < minList.size(); j++) {
                if (sCalendar.get(Calendar.MINUTE) == Integer.parseInt(minList.get(j).toString())) {
                    mi = j;
                }
            }
            minutePicker.setSelectedItemPosition(mi);
        }

    }

    /**
     * A null bound takes the default in getDateList: one year before now for the minimum, and one
     * year after the minimum for the maximum.
     */
    private Date minDate;
    private Date maxDate;
    WheelPicker datePicker, hourPicker, minutePicker;
    /**
     * Each wheel listener hands this value straight to Calendar.setTime, so it must be set through
     * setSelectDate before the user turns a wheel.
     */
    private Date selectedDate;
    private OnSelectCheckListener selectListener;

    /**
     * Called after every wheel selection, first with a copy of the date and then with its
     * dateTimeFormat text.
     */
    public interface OnSelectCheckListener {
        /**
         * 选择的日期
         *
         * @param date date
         */
        void onDateSelected(Date date);

        /**
         * 根据 dateTimeFormat 转化的字符串日期
         *
         * @param formattedDate 格式化的时间字符串
         */
        void onDateFormatted(String formattedDate);
    }

    private static final String LOG_TAG = "MyDatePickerView";

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation comes first because initPickers finds the wheels by id. Field initializers
        // such as the colors and formats have already run once super returned.
        LayoutInflater.from(context).inflate(R.layout.date_pick_view, this);
        initPickers();
    }

    private void initPickers() {
        datePicker = findViewById(R.id.wpDate);
        hourPicker = findViewById(R.id.wpHour);
        minutePicker = findViewById(R.id.wpMin);

        styleWheelPicker(datePicker);
        // minDate and maxDate are still null at this point, so the first list runs from one year
        // ago to today.
        datePicker.setData(getDateList());
        datePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelSelected(int pos) {
                List date = datePicker.getData();
                if (date != null && pos < date.size()) {
                    Calendar sC = Calendar.getInstance();
                    sC.setTime(selectedDate);
                    Calendar tempC = Calendar.getInstance();
                    tempC.setTime(parseDate(date.get(pos).toString(), dateFormat));
                    sC.set(Calendar.YEAR, tempC.get(Calendar.YEAR));
                    sC.set(Calendar.MONTH, tempC.get(Calendar.MONTH));
                    sC.set(Calendar.DAY_OF_MONTH, tempC.get(Calendar.DAY_OF_MONTH));
                    // Example: with now at 14:30 today and selectedDate at 18:45 yesterday,
                    // choosing today gives 18:45 today, which is later than now and is clamped to
                    // 14:30.
                    boolean capped = sC.getTimeInMillis() > System.currentTimeMillis();
                    if (capped) sC.setTimeInMillis(System.currentTimeMillis());
                    selectedDate = sC.getTime();
                    //选择日期之后，同时刷新小时与分钟数据
                    hourPicker.setData(getHourList());
                    minutePicker.setData(getMinList());
                    // After the clamp the rebuilt lists end at the current hour and minute, so
                    // their last entries show 14 and 30 in the example above.
                    if (capped) {
                        hourPicker.setSelectedItemPosition(hourPicker.getData().size() - 1);
                        minutePicker.setSelectedItemPosition(minutePicker.getData().size() - 1);
                    }
                    updateSelectListener();
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        styleWheelPicker(hourPicker);
        hourPicker.setData(getHourList());
        hourPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int pos) {
                List date = hourPicker.getData();
                if (date != null && pos < date.size()) {
                    Calendar sC = Calendar.getInstance();
                    sC.setTime(selectedDate);
                    // Only the hour changes. The minute list is rebuilt before the listener is
                    // told, since the minute cap depends on the new hour.
                    sC.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.get(pos).toString()));
                    // This is the same clamp as the day wheel: picking hour 14 with minute 45
                    // while now is 14:30 gives 14:30, and the minute wheel moves to its last
                    // entry, 30.
                    boolean capped = sC.getTimeInMillis() > System.currentTimeMillis();
                    if (capped) sC.setTimeInMillis(System.currentTimeMillis());
                    selectedDate = sC.getTime();
                    minutePicker.setData(getMinList());
                    if (capped) minutePicker.setSelectedItemPosition(minutePicker.getData().size() - 1);
                    updateSelectListener();
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        styleWheelPicker(minutePicker);
        minutePicker.setData(getMinList());
        minutePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int pos) {
                List date = minutePicker.getData();
                if (date != null && pos < date.size()) {
                    Calendar sC = Calendar.getInstance();
                    sC.setTime(selectedDate);
                    // No clamp is applied here, because the minute list already ends at the
                    // current minute when the selection is in the current hour.
                    sC.set(Calendar.MINUTE, Integer.parseInt(date.get(pos).toString()));
                    selectedDate = sC.getTime();
                    updateSelectListener();

                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 修订日期显示样式
     */
    private void styleWheelPicker(WheelPicker wv) {
        // The three sizes go through spToPx; at a scaled density of 2, 22 sp becomes 44 px.
        wv.setItemTextSizeArray(spToPx(22), spToPx(19), spToPx(16));
        wv.setItemTextColorArray(textColors);
        wv.setSelectedItemTextColor(textColors[0]);
    }

    /**
     * 设置日期三项的颜色
     */
    private int[] textColors = new int[]{getContext().getResources().getColor(R.color.colorAccent)
            , getContext().getResources().getColor(R.color.textColorTertiary), getContext().getResources().getColor(R.color.textColorHint)};
    /**
     * Locale.ENGLISH keeps formatting and parsing independent of the device locale. Both formats
     * are shared by every parse and format in this view.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(getContext().getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
    private SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd), Locale.ENGLISH);

    /**
     * @return 包含日期的集合
     */
    private List getDateList() {
        List dateList = new ArrayList();
        Calendar minC = Calendar.getInstance();
        Calendar maxC = Calendar.getInstance();

        if (minDate != null) {
            minC.setTime(minDate);
        } else {
            minC.setTime(minC.getTime());
            minC.set(Calendar.YEAR, maxC.get(Calendar.YEAR) - 1);
        }
        if (maxDate != null) {
            maxC.setTime(maxDate);
        } else {
            maxC.setTime(minC.getTime());
            maxC.set(Calendar.YEAR, maxC.get(Calendar.YEAR) + 1);
        }

        // minC keeps its time of day while stepping. For example, minDate at 00:00 on day 1 and
        // maxDate at 00:00 on day 4 give four entries, days 1 through 4.
        while (minC.getTime().compareTo(maxC.getTime()) <= 0) {
            dateList.add(dateFormat.format(minC.getTime()));
            minC.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dateList;
    }

    /**
     * @return 包含小时的集合
     */
    private List getHourList() {
        // maxHour is a field that only changes when selectedDate is set; with no selection the
        // last bound, 23 at first, is reused.
        if (selectedDate != null) {
            Date today = new Date(System.currentTimeMillis());
            if (dateFormat.format(selectedDate).equals(dateFormat.format(today))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                maxHour = calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                maxHour = 23;
            }

        }
        List hourList = new ArrayList();
        int i = 0;
        while (i <= maxHour) {
            hourList.add(formatTwoDigits(i));
            i++;
        }
        return hourList;
    }

    /**
     * @return 包含分钟的集合
     */
    private List getMinList() {
        if (selectedDate != null) {
            Date today = new Date(System.currentTimeMillis());
            // Only a selection in the same hour as now limits the minutes, with isSameHour
            // checking year, month, day and hour; any other selection gets 00 to 59.
            if (isSameHour(selectedDate, today)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                maxMinute = calendar.get(Calendar.MINUTE);
            } else {
                maxMinute = 59;
            }
        }
        List minList = new ArrayList();
        int i = 0;
        while (i <= maxMinute) {
            minList.add(formatTwoDigits(i));
            i++;
        }
        return minList;
    }

    /**
     * 转化两位整数
     *
     * @param n 整数
     * @return 两位字符串
     */
    private String formatTwoDigits(int n) {
        // Gives two ASCII digits, so 7 becomes "07"; the wheel listeners parse these back with
        // Integer.parseInt.
        return String.format(Locale.ENGLISH, "%02d", n);

    }

    private static int spToPx(int sp) {
        // This uses the system display metrics rather than this view's context, and the cast drops
        // the fraction, so 16.5 px becomes 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * On a mismatch the stack trace is printed and null is returned.
     */
    private static Date parseDate(String date, SimpleDateFormat sdf) {
        Date rst = null;
        try {
            rst = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    private Date parseAndSelect(String format) {
        // Starting from the current selection means a parse failure returns it unchanged; on
        // success the parsed date is applied before it is returned.
        Date date = selectedDate;
        try {
            date = dateTimeFormat.parse(format);
            setSelectDate(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    private void applyDateRange(Date mind, Date maxd) {
        this.minDate = mind;
        this.maxDate = maxd;
        if (datePicker != null) {
            datePicker.setData(getDateList());
        }
    }

    private void updateSelectListener() {
        Log.w(LOG_TAG, "updateSelectListener: ");
        if (selectListener != null) {
            // The copy keeps a listener that mutates the Date from changing selectedDate.
            selectListener.onDateSelected(new Date(selectedDate.getTime()));//copy一个字段返回
            selectListener.onDateFormatted(dateTimeFormat.format(selectedDate));
        }
    }


    public void setOnSelectCheckListener(OnSelectCheckListener listener) {
        this.selectListener = listener;
    }

    /**
     * Compares year, month, day and hour in the default time zone, ignoring minutes: 14:05 and
     * 14:59 on the same day match, but 14:59 and 15:00 do not.
     */
    public boolean isSameHour(Date date1, Date date2) {
        Calendar c = Calendar.getInstance();

        c.setTime(date1);
        int year1 = c.get(Calendar.YEAR);
        int month1 = c.get(Calendar.MONTH);
        int day1 = c.get(Calendar.DAY_OF_MONTH);
        int hour1 = c.get(Calendar.HOUR_OF_DAY);

        c.setTime(date2);
        int year2 = c.get(Calendar.YEAR);
        int month2 = c.get(Calendar.MONTH);
        int day2 = c.get(Calendar.DAY_OF_MONTH);
        int hour2 = c.get(Calendar.HOUR_OF_DAY);
        if (year1 == year2 && month1 == month2 && day1 == day2 && hour1 == hour2) return true;
        else return false;
    }
}
