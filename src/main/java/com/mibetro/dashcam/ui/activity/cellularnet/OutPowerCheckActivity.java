/*
 * Shows one day of a device's external power readings as a line chart with alarm markers, picked
 * from a collapsible week or month calendar. onCreate reads the device id, loads the capability
 * flag, sets the date fields and builds the views. A calendar scroll or a day tap goes through
 * selectDate or refreshSelectedDate to loadData. loadData zips the power history request with the
 * alarm list request and hands the pair to applyQueryResult. That method rebuilds the start, stop
 * and off segment lists with buildSegments and notifies the adapter: row 0 draws the chart from
 * those lists, the following rows list the alarms, and a blank footer comes last. The selected
 * date fields, selectedTimeMillis, the segment lists and alarms are shared by the requests, the
 * chart, the event rows and the calendar binders.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.dashcamApi.DeviceAlarmListService;
import com.mibetro.dashcam.interactor.dashcamApi.OutPowerCountService;
import com.mibetro.dashcam.interactor.dashcamApi.OutPowerHistoryService;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.OutPowerCount;
import com.mibetro.dashcam.model.OutPowerEntry;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.view.OutPowerChartMarkerV2;
import com.mibetro.dashcam.utils.DashcamFeatures;
import com.mibetro.midrive.base.ui.view.DateSelectTipView;
import com.mibetro.midrive.base.ui.view.MonthPickerDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.appbar.AppBarLayout;
import com.haibin.calendarview.CalendarUtil;
import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.CalendarMonth;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.core.ExtensionsKt;
import com.kizitonwose.calendar.core.Week;
import com.kizitonwose.calendar.core.WeekDay;
import com.kizitonwose.calendar.core.WeekDayPosition;
import com.kizitonwose.calendar.view.CalendarView;
import com.kizitonwose.calendar.view.MonthDayBinder;
import com.kizitonwose.calendar.view.WeekCalendarView;
import com.kizitonwose.calendar.view.WeekDayBinder;

import callback.ResponseCallback2;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlin.Unit;

public class OutPowerCheckActivity extends BaseActivity {

    public static final String SIM_PLUGIN_KEY = "sim_plugin";
    /**
     * Key for the device id, used both in the launching intent extras and in the saved instance
     * state.
     */
    public static final String DEVICE_KEY = "device";
    private static final String TAG = "OutPowerCheckActivity";
    /**
     * Adapter view types: the chart is row 0, each alarm gets one event row, and the footer comes
     * last.
     */
    private static final int VIEW_TYPE_CHART = 1;
    private static final int VIEW_TYPE_EVENT = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    /**
     * Month-name string resources for the picker, indexed by the 1-based month minus one, so
     * January is index 0 and December is index 11.
     */
    private static final int[] MONTH_NAME_RES_IDS = {
            com.mibetro.midrive.base.R.string.base_month_jan,
            com.mibetro.midrive.base.R.string.base_month_feb,
            com.mibetro.midrive.base.R.string.base_month_mar,
            com.mibetro.midrive.base.R.string.base_month_apr,
            com.mibetro.midrive.base.R.string.base_month_may,
            com.mibetro.midrive.base.R.string.base_month_jun,
            com.mibetro.midrive.base.R.string.base_month_jul,
            com.mibetro.midrive.base.R.string.base_month_aug,
            com.mibetro.midrive.base.R.string.base_month_sep,
            com.mibetro.midrive.base.R.string.base_month_oct,
            com.mibetro.midrive.base.R.string.base_month_nov,
            com.mibetro.midrive.base.R.string.base_month_dec
    };

    /**
     * Set to true by the today button. Every refreshSelectedDate call resets it to false.
     */
    boolean dateClicked;
    private LinearLayout legendLayout;
    private CalendarView monthCalendar;
    private WeekCalendarView weekCalendar;
    private DateSelectTipView dateSelectTipView;
    private ImageView expandButton;
    /**
     * Today's month, captured once in initDates. It is the last month the month calendar can show,
     * and the next arrow is disabled when this month is visible.
     */
    private YearMonth currentMonth;
    /**
     * Package-visible so both day holders can reject taps on future dates. It is set once in
     * initDates and is not updated after that.
     */
    LocalDate today;
    private List<DayOfWeek> daysOfWeek;
    /**
     * Today, the earliest supported date and the selected date, each split into fields. Months are
     * 1-based here, so code that passes them to java.util.Calendar subtracts one.
     */
    private int todayYear, todayMonth, todayDay;
    private int startYear, startMonth, startDay;
    private int selectedYear, selectedMonth, selectedDay;
    private LocalDate selectedDate;
    /**
     * Epoch milliseconds of local midnight of the selected day. Every chart X value and alarm
     * marker is measured in minutes from this point. initDates seeds it with the current instant
     * until the first refresh.
     */
    private long selectedTimeMillis;
    private YearMonth startYearMonth;
    private LocalDate startDate;
    private String deviceId;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private OutPowerAdapter adapter;
    private View todayView;
    private List<OutPowerEntry> powerEntries;
    /**
     * Set by the segment builders from the first entry of the list. When its absolute reading is
     * 18 V or more, only readings of at least 18 V are kept; otherwise only readings from 10 to 17
     * V are kept.
     */
    boolean highVoltageSystem;
    /**
     * Point highlighted after the chart is drawn. It is the earliest reading that was kept, taken
     * from the end of the reversed list in a mirrored layout.
     */
    private Entry firstEntry;
    private boolean supportsNewApi;
    /**
     * True for a right-to-left layout. It negates X values, reverses the order of entries, flips
     * the X axis range and moves the Y axis to the left side.
     */
    private boolean mirrorLayout;
    /**
     * Per-month count cache. The key is selectedYear + "-" + selectedMonth with no zero padding,
     * and queryMonthCounts sends a request only when the key is absent.
     */
    private final Map<String, List<com.haibin.calendarview.Calendar>> calendarCountMap = new HashMap<>();
    /**
     * Chart lines grouped by state, rebuilt from scratch on each load. Each inner list is one
     * continuous run of points and becomes its own data set.
     */
    List<List<Entry>> startSegments = new ArrayList<>();
    List<List<Entry>> stopSegments = new ArrayList<>();
    List<List<Entry>> offSegments = new ArrayList<>();
    /**
     * Dates drawn with the selected background by both binders. selectDate keeps exactly one date
     * in this set.
     */
    private final Set<LocalDate> selectedDates = new HashSet<>();
    /**
     * Alarm rows shown below the chart. Adapter positions 1 to size() map to indexes 0 to
     * size()-1, so every change must be reported to the adapter with that offset of one.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();
    /**
     * Which calendar is showing. It flips only at the end of the expand animation, so during the
     * animation it still holds the old state.
     */
    private boolean monthViewExpanded = false;

    /**
     * Animator update listener. It applies the animated height to the month calendar and asks each
     * child to lay out again, so the month rows follow the new height frame by frame.
     */
    private void updateCalendarHeight(ValueAnimator animation) {
        final ViewGroup.LayoutParams layoutParams = monthCalendar.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        monthCalendar.setLayoutParams(layoutParams);
        for (int i = 0; i < monthCalendar.getChildCount(); i++) {
            View view = monthCalendar.getChildAt(i);
            view.requestLayout();
        }
    }

    /**
     * Requests per-day counts for the selected month, from the first of that month up to the first
     * of the next. When a response arrives, positive counts are turned into calendar days. If the
     * month key is already in calendarCountMap, it only logs.
     */
    private void queryMonthCounts() {
        Calendar startCalendar = Calendar.getInstance();
        // java.util.Calendar months are 0-based, hence the minus one. The start is the 1st of the
        // selected month at 00:00:00.
        startCalendar.set(selectedYear, selectedMonth - 1, 1, 0, 0, 0);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(selectedYear, selectedMonth - 1, 1 , 0, 0, 0);
        // Adding one month gives the 1st of the next month and rolls the year over after December,
        // so the end is exclusive.
        endCalendar.add(Calendar.MONTH, 1);
        AppLogger.debugTag(TAG, "queryCountData start " + startCalendar.getTimeInMillis());
        String key = selectedYear + "-" + selectedMonth;
        List<com.haibin.calendarview.Calendar> countList = calendarCountMap.get(key);
        if (countList == null) {
            OutPowerCountService service = new OutPowerCountService(this, new ResponseCallback2<List<OutPowerCount>>() {
                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onResponse(List<OutPowerCount> response) {
                    if (response != null) {
                        List<com.haibin.calendarview.Calendar> calendars = convertCountsToDays(response);
                        AppLogger.debugTag(TAG, "mCountMap  put " + startCalendar.getTimeInMillis());
                        final Map<String, com.haibin.calendarview.Calendar> schemeDate = new HashMap<>();
                        for (com.haibin.calendarview.Calendar day : calendars) {
                            schemeDate.put(day.toString(), day);
                        }
                    }
                }
            });
            // The 105 passed here is the same value the alarm requests put in their type list.
            service.requestOutPowerCount(deviceId, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), 105);
        } else {
            AppLogger.debugTag(TAG, "queryCountData has " + key);
        }
    }

    /**
     * Power load with a single request for key index "1.1" on the selected day. On success it
     * rebuilds the segments and refreshes only the chart row. On failure it clears the segments,
     * so the chart falls back to its empty state, and shows the message.
     */
    private void queryPowerEntries() {
        new OutPowerHistoryService(this, new ResponseCallback2<List<OutPowerEntry>>() {
            @Override
            public void onFailure(int status, String info) {
                startSegments.clear();
                stopSegments.clear();
                offSegments.clear();
                adapter.notifyItemChanged(0);
                showSnack(info);
            }

            @Override
            public void onResponse(List<OutPowerEntry> entries) {
                // A null list leaves the previous segments and chart as they were.
                if (entries != null) {
                    powerEntries = entries;
                    startSegments.clear();
                    stopSegments.clear();
                    offSegments.clear();
                    buildSegments(entries);
                    adapter.notifyItemChanged(0);
                }
            }
        }).requestOutPowerHistory(deviceId, selectedYear, selectedMonth, selectedDay, "1.1");
    }

    /**
     * Loads power entries and alarms for the selected day together. zip waits for both results and
     * emits one pair, so the chart and the event rows change in one step in applyQueryResult.
     */
    private void loadData() {

        // Which power requests are made depends on supportsNewApi and on the multi-key feature, so
        // loadDeviceCapability must have run before the first call.
        Observable<List<OutPowerEntry>> powerObservable = createDefaultPowerObservable();
        Observable<List<DeviceAlarm>> alarmObservable = createAlarmObservable();

        addDisposable(Observable.zip(powerObservable, alarmObservable, new BiFunction<List<OutPowerEntry>, List<DeviceAlarm>, Pair<List<OutPowerEntry>, List<DeviceAlarm>>>() {
            @Override
            public Pair<List<OutPowerEntry>, List<DeviceAlarm>> apply(List<OutPowerEntry> response, List<DeviceAlarm> alarms) throws Exception {
                return new Pair<>(response, alarms);
            }
        }).subscribe(queryResult -> applyQueryResult(queryResult),
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // An error from either source ends the zip. The old readings, segments and
                        // alarm rows are cleared so the screen does not keep another day's data.
                        AppLogger.errorTag(TAG, "queryDataV2 error " + t.getMessage());
                        if (powerEntries != null && !powerEntries.isEmpty()) {
                            powerEntries.clear();
                            startSegments.clear();
                            stopSegments.clear();
                            offSegments.clear();
                            adapter.notifyItemChanged(0);
                        }
                        // Removes adapter rows 1 to count to match the cleared list, which leaves
                        // the footer at position 1.
                        if (!alarms.isEmpty()) {
                            int count = alarms.size();
                            alarms.clear();
                            AppLogger.debugTag(TAG, "queryEventData  need clear " + count);
                            adapter.notifyItemRangeRemoved(1, count);
                        }
                        // Only history request failures, which createPowerObservable wraps in
                        // CustomException, show a message. Other errors are only logged.
                        if (t instanceof CustomException) {
                            showSnack(t.getMessage());
                        }
                    }
                }));
    }

    /**
     * Clears the alarm rows, then requests alarm types 105 and 108 for the selected day and
     * inserts the response after the chart row. A failed request or an empty response leaves the
     * list empty.
     */
    private void queryEventData() {
        if (alarms.size() > 0) {
            int count = alarms.size();
            alarms.clear();
            AppLogger.debugTag(TAG, "queryEventData  need clear " + count);
            adapter.notifyItemRangeRemoved(1, count);
        }
        Calendar calendar = Calendar.getInstance();
        List<Integer> typeList = new ArrayList<>();
        typeList.add(105);
        typeList.add(108);
        // Local midnight of the selected day. The month is 0-based for Calendar.
        calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
        new DeviceAlarmListService(this, new ResponseCallback2<List<DeviceAlarm>>() {
            @Override
            public void onFailure(int status, String info) {
            }

            @Override
            public void onResponse(List<DeviceAlarm> response) {
                if (response != null && response.size() > 0) {
                    alarms = response;
                    adapter.notifyItemRangeInserted(1, alarms.size());
                }
            }
        }).requestAlarmListInDay(deviceId, calendar.getTimeInMillis(), typeList);
    }

    /**
     * Moves the visible calendar forward one month. In week mode the month is parsed from the tip
     * text, so that text must keep the "yyyy-MM" form that updateDateTip writes.
     */
    private void showNextMonth() {
        if (monthViewExpanded) {
            CalendarMonth monthData = monthCalendar.findFirstVisibleMonth();
            if (monthData != null) {
                YearMonth currentMonth = monthData.getYearMonth();
                YearMonth nextMonth = currentMonth.plusMonths(1);
                monthCalendar.scrollToMonth(nextMonth);
            }
        } else {
            String dateStr = dateSelectTipView.getText();
            String[] dateArr = dateStr.split("-");
            int year = Integer.parseInt(dateArr[0]);
            int month = Integer.parseInt(dateArr[1]);
            YearMonth currentMonth = YearMonth.of(year, month);
            YearMonth nextMonth = currentMonth.plusMonths(1);
            LocalDate selectDate;
            // Chooses the week to show. If the next month is today's month and also holds the
            // selected day, the selected day is used. If it is only today's month, today is used.
            // Otherwise the first Sunday of the next month is used.
            if (nextMonth.getYear() == todayYear && nextMonth.getMonthValue() == todayMonth
                    && nextMonth.getYear() == selectedYear && nextMonth.getMonthValue() == selectedMonth) {
                selectDate = selectedDate;
            } else if (nextMonth.getYear() == todayYear && nextMonth.getMonthValue() == todayMonth) {
                selectDate = today;
            } else {
                selectDate = getFirstDateOfMonthView(nextMonth.getYear(), nextMonth.getMonthValue(), DayOfWeek.SUNDAY);
            }
            weekCalendar.scrollToWeek(selectDate);
        }
    }

    /**
     * Moves back one month. In week mode it always lands on the first Sunday of the previous
     * month, never on the selected day.
     */
    private void showPreviousMonth() {
        if (monthViewExpanded) {
            CalendarMonth monthData = monthCalendar.findFirstVisibleMonth();
            if (monthData != null) {
                YearMonth currentMonth = monthData.getYearMonth();
                YearMonth previousMonth = currentMonth.minusMonths(1);
                monthCalendar.scrollToMonth(previousMonth);
            }
        } else {
            String dateStr = dateSelectTipView.getText();
            String[] dateArr = dateStr.split("-");
            int year = Integer.parseInt(dateArr[0]);
            int month = Integer.parseInt(dateArr[1]);
            YearMonth currentMonth = YearMonth.of(year, month);
            YearMonth previousMonth = currentMonth.minusMonths(1);
            LocalDate lastSunday = getFirstDateOfMonthView(previousMonth.getYear(), previousMonth.getMonthValue(), DayOfWeek.SUNDAY);
            weekCalendar.scrollToWeek(lastSunday);
        }
    }

    /**
     * Sets up the month calendar from firstMonth to lastMonth, with weeks starting on
     * daysOfWeek.get(0), which is Sunday. It binds each cell and reloads data whenever the visible
     * month changes.
     */
    private void initMonthCalendar(YearMonth firstMonth, YearMonth lastMonth, YearMonth currentMonth) {
        // 设置日历适配器
        monthCalendar.setDayBinder(new MonthDayBinder<MonthDayViewHolder>() {
            @Override
            public void bind(@NonNull MonthDayViewHolder container, CalendarDay data) {
                // Stores the day on the holder so that its click handler reads the cell's current
                // date after the cell is recycled.
                container.setDay(container, data);
                LocalDate date = data.getDate();
                container.getDayText().setText(String.valueOf(date.getDayOfMonth()));
                // Styling is applied in order. First, past days and today get the primary colour
                // and future days are greyed. Then today and the selection override this with
                // their own backgrounds, and a selected today takes the selection style.
                if (data.getPosition() == DayPosition.MonthDate) {
                    if (date.isBefore(today) || date.isEqual(today)) {
                        container.getDayText().setTextColor(ResourcesCompat.getColor(getResources(),
                                com.mibetro.midrive.base.R.color.textColorPrimary, null));
                    } else {
                        container.getDayText().setTextColor(Color.parseColor("#e1e1e1"));
                    }
                    if (today.equals(date)) {
                        if (selectedDates.contains(date)) {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_select_bg);
                            container.getDayText().setTextColor(Color.WHITE);
                        } else {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_today_bg);
                            container.getDayText().setTextColor(ResourcesCompat.getColor(getResources(),
                                    R.color.colorAccent, null));
                        }
                    } else {
                        if (selectedDates.contains(date)) {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_select_bg);
                            container.getDayText().setTextColor(Color.WHITE);
                        } else {
                            container.getDayText().setBackground(null);
                        }
                    }
                } else {
                    // Days from neighbouring months keep their slot but are drawn transparent, and
                    // the holder ignores taps on them.
                    container.getDayText().setBackground(null);
                    container.getDayText().setTextColor(Color.TRANSPARENT);
                }
            }

            @Override
            @NonNull
            public MonthDayViewHolder create(@NonNull View view) {
                return new MonthDayViewHolder(OutPowerCheckActivity.this, view);
            }
        });
        // Every month scroll calls refreshSelectedDate, which reloads the data for the selected
        // day.
        monthCalendar.setMonthScrollListener(month -> onMonthScrolled(month));
        // setup must run before scrollToMonth so that the calendar knows its month range.
        monthCalendar.setup(firstMonth, lastMonth, daysOfWeek.get(0));
        monthCalendar.scrollToMonth(currentMonth);
    }

    /**
     * Sets up the week calendar from startDate to today and binds its cells with the same colours
     * the month view uses. Each change of the visible week reloads the data.
     */
    private void initWeekCalendar() {
        weekCalendar.setDayBinder(new WeekDayBinder<WeekDayViewHolder>() {
            @Override
            public void bind(@NonNull WeekDayViewHolder container, WeekDay data) {
                container.setDay(container, data);
                LocalDate date = data.getDate();
                container.getDayText().setText(String.valueOf(date.getDayOfMonth()));
                // Days outside the startDate to today range are drawn grey with no background.
                // Days inside it get the same past, today and selected styling as the month view.
                if (data.getPosition() == WeekDayPosition.RangeDate) {
                    if (date.isBefore(today) || date.isEqual(today)) {
                        container.getDayText().setTextColor(ResourcesCompat.getColor(getResources(),
                                com.mibetro.midrive.base.R.color.textColorPrimary, null));
                    } else {
                        container.getDayText().setTextColor(Color.parseColor("#e1e1e1"));
                    }
                    if (today.equals(date)) {
                        if (selectedDates.contains(date)) {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_select_bg);
                            container.getDayText().setTextColor(Color.WHITE);
                        } else {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_today_bg);
                            container.getDayText().setTextColor(ResourcesCompat.getColor(getResources(),
                                    R.color.colorAccent, null));
                        }
                    } else {
                        if (selectedDates.contains(date)) {
                            container.getDayText().setBackgroundResource(R.drawable.dc_calendar_select_bg);
                            container.getDayText().setTextColor(Color.WHITE);
                        } else {
                            container.getDayText().setBackground(null);
                        }
                    }
                } else {
                    container.getDayText().setTextColor(Color.parseColor("#e1e1e1"));
                    container.getDayText().setBackground(null);
                }
            }

            @Override
            @NonNull
            public WeekDayViewHolder create(@NonNull View view) {
                return new WeekDayViewHolder(OutPowerCheckActivity.this, view);
            }
        });
        // Every week scroll calls refreshSelectedDate, the same reload path the month view uses.
        weekCalendar.setWeekScrollListener(week -> onWeekScrolled(week));

        // Range from the first supported day up to today
        weekCalendar.setup(startDate, today, daysOfWeek.get(0));
        weekCalendar.scrollToWeek(today);
    }

    /**
     * Opens a month picker limited to 2016 through the current year, preselected on the tip's
     * month. A pick scrolls the visible calendar to that month. In week mode it uses the selected
     * day when the selected month is picked, and the first Sunday of the picked month otherwise.
     */
    private void showYearMonthPicker(int year, int month) {
        MonthPickerDialog dialog = new MonthPickerDialog(this);
        dialog.setYearRange(2016, todayYear);
        dialog.setSelectedDate(year, month);
        // Only a Chinese UI language gets the year suffix string appended to the year.
        boolean isZh = Locale.getDefault().getLanguage().equals("zh");
        dialog.setFormatter(new MonthPickerDialog.DateFormatter() {
            @Override
            public String formatYear(int selectedValue) {
                return selectedValue + (isZh ? getString(com.mibetro.midrive.base.R.string.year) : "");
            }

            @Override
            public String formatMonth(int parent, int child) {
                // child is a 1-based month, so month 1 reads index 0 of MONTH_NAME_RES_IDS.
                return getString(MONTH_NAME_RES_IDS[child - 1]);
            }
        });
        dialog.setMonthSelectListener(new MonthPickerDialog.MonthSelectListener() {
            @Override
            public void onMonthSelected(int yearPicked, int monthPicked) {
                if (monthViewExpanded) {
                    monthCalendar.scrollToMonth(YearMonth.of(yearPicked, monthPicked));
                } else {
                    if (yearPicked == selectedYear && monthPicked == selectedMonth) {
                        weekCalendar.scrollToWeek(LocalDate.of(yearPicked, monthPicked, selectedDay));
                    } else {
                        LocalDate firstDay = getFirstDateOfMonthView(yearPicked, monthPicked, DayOfWeek.SUNDAY);
                        weekCalendar.scrollToWeek(firstDay);
                    }
                }
                updateDateTip();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Animates the calendar between one week row and the full month over 100 ms. The full height
     * is the number of weeks in the visible month times the week row height, for example 6 weeks
     * of 120 px give 720 px. The month calendar becomes visible when an expand starts and is
     * hidden only when a collapse ends, so it covers the week calendar throughout both.
     */
    private void animateCalendarExpansion() {
        int originalHeight = weekCalendar.getHeight();
        int targetHeight = monthCalendar.findFirstVisibleMonth().getWeekDays().size() * originalHeight;

        // The direction follows the state before the flip: a collapsed calendar grows from
        // originalHeight to targetHeight, and an expanded one shrinks back.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(
                monthViewExpanded ? targetHeight : originalHeight,
                monthViewExpanded ? originalHeight : targetHeight
        );
        heightAnimator.addUpdateListener(this::updateCalendarHeight);
        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                if (!monthViewExpanded) {
                    monthCalendar.setVisibility(View.VISIBLE);
                    weekCalendar.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (monthViewExpanded) {
                    monthCalendar.setVisibility(View.INVISIBLE);
                    weekCalendar.setVisibility(View.VISIBLE);
                } else {
                    // After an expand, the fixed animated height is replaced with wrap_content, so
                    // months with a different number of weeks size themselves.
                    ViewGroup.LayoutParams layoutParams = monthCalendar.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    monthCalendar.setLayoutParams(layoutParams);
                }
                // The flag flips only here, after the views are swapped, so updateDateTip reads
                // the calendar that is now showing.
                monthViewExpanded = !monthViewExpanded;
                updateDateTip();
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });

        heightAnimator.setDuration(100);
        heightAnimator.start();
    }

    /**
     * Clamps the selected day to a valid date, optionally scrolls to the current month or week,
     * recomputes selectedTimeMillis and reloads the data. It runs on every calendar scroll and
     * after every day selection.
     */
    private void refreshSelectedDate(boolean scroll) {
        final int maxDay = CalendarUtil.getMonthDaysCount(selectedYear, selectedMonth);
        // In today's month, a day later than today is pulled back to today.
        if (selectedYear == todayYear && selectedMonth == todayMonth && selectedDay > todayDay) {
            selectedDay = todayDay;
        }
        // A day beyond the month's length is capped, for example 31 in a 30-day month becomes 30.
        // Without these two checks, LocalDate.of below would throw for an invalid day.
        if (selectedDay > maxDay) {
            selectedDay = maxDay;
        }
        if (scroll) {
            if (monthViewExpanded) {
                monthCalendar.scrollToMonth(currentMonth);
            } else {
                weekCalendar.scrollToWeek(LocalDate.now());
            }
        }
        // Local midnight of the selected day in epoch milliseconds, using the device's time zone.
        selectedTimeMillis = LocalDate.of(selectedYear, selectedMonth, selectedDay).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        dateClicked = false;
        updateDateTip();
        loadData();
    }

    /**
     * Writes the visible year and month into the tip as "yyyy-MM" and enables or disables the
     * arrows. Month mode reads the first visible month. Week mode reads the first in-range day of
     * the visible week.
     */
    private void updateDateTip() {
        if (monthViewExpanded) {
            CalendarMonth monthData = monthCalendar.findFirstVisibleMonth();
            if (monthData != null) {
                YearMonth currentMonth = monthData.getYearMonth();
                dateSelectTipView.setText(String.format(Locale.ENGLISH, "%d-%02d", currentMonth.getYear(), currentMonth.getMonthValue()));
                // Next is allowed only before today's month, and previous only after the first
                // supported month.
                dateSelectTipView.setNextEnabled(currentMonth.isBefore(this.currentMonth));
                dateSelectTipView.setPrevEnabled(currentMonth.isAfter(startYearMonth));
                updateTodayView();
            }
        } else {
            Week weekData = weekCalendar.findFirstVisibleWeek();
            if (weekData != null && !weekData.getDays().isEmpty()) {
                LocalDate firstDayOfWeek = null;
                List<WeekDay> days = weekData.getDays();
                // The month comes from the first in-range day, not the first cell, so a week that
                // starts before startDate still reports a valid month.
                for (WeekDay day : days) {
                    if (day.getPosition() == WeekDayPosition.RangeDate) {
                        firstDayOfWeek = day.getDate();
                        break;
                    }
                }
                if (firstDayOfWeek != null) {
                    int year = firstDayOfWeek.getYear();
                    int month = firstDayOfWeek.getMonthValue();
                    dateSelectTipView.setText(String.format(Locale.ENGLISH, "%d-%02d", year, month));
                    // In week mode, next is enabled for any month earlier than today's month.
                    dateSelectTipView.setNextEnabled(year < todayYear || (year == todayYear && month < todayMonth));
                    dateSelectTipView.setPrevEnabled(year > startDate.getYear()|| (year == startDate.getYear() && month >= startDate.getMonthValue()));
                    updateTodayView();
                }
            }
        }
    }

    /**
     * The today shortcut is hidden only while today is the selected date.
     */
    private void updateTodayView() {
        if (selectedDate.isEqual(today)) {
            todayView.setVisibility(View.GONE);
        } else {
            todayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear check for whether date is one of the given week days. The expand button uses it to
     * decide whether to open the selected month.
     */
    private boolean isDateInList(LocalDate date, List<WeekDay> dates){
        for(WeekDay d : dates){
            if(d.getDate().isEqual(date)){
                return true;
            }
        }
        return false;
    }

    /**
     * Reads on the calling thread whether the device model supports the new API, so the flag is
     * set before the calendars start the first load. That flag changes which key index is
     * requested, whether alarm type 108 is requested, whether entries without a key index are
     * dropped, and whether the off legend is shown.
     */
    private void loadDeviceCapability() {
        addDisposable(Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                DBDevice device = DeviceDatabase.getInstance(OutPowerCheckActivity.this).getDeviceById(deviceId);
                supportsNewApi = DashCamRegistry.getInstance(OutPowerCheckActivity.this)
                        .findByDevice(device).supportNewApiInOutPower();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.trampoline()).subscribe());
    }

    /**
     * Keeps each count that has a date and a value above zero. It converts each timestamp into a
     * local year, 1-based month and day, and gives every day the same colour and an empty scheme
     * text.
     */
    private List<com.haibin.calendarview.Calendar> convertCountsToDays(List<OutPowerCount> counts) {
        Calendar calendar = Calendar.getInstance();
        List<com.haibin.calendarview.Calendar> days = new ArrayList<>();
        for (OutPowerCount count : counts) {
            if (count != null && count.getDate() != null && count.getCount() != null && count.getCount().intValue() > 0) {
                calendar.setTimeInMillis(count.getDate());
                // Calendar.MONTH is 0-based, so one is added.
                days.add(createCalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), 452944667, ""));
            }
        }
        return days;
    }

    /**
     * Builds segments by the sign of the raw reading instead of by key index: positive runs go to
     * startSegments and negative runs to stopSegments. Readings before selectedTimeMillis or
     * outside the voltage band are dropped, and the rest are sorted by time.
     */
    private void buildSegmentsByPolarity(List<OutPowerEntry> entries) {
        List<Pair<Integer, String>> breaks = new ArrayList<>();
        List<OutPowerEntry> filtered = new ArrayList<>();
        List<Entry> points = new ArrayList<>();
        if (entries.size() == 0) {
            return;
        }
        // The first raw entry decides the band for the whole day. For example, 24000 mV gives 24.0
        // V, which keeps only readings of 18 V and up, while 12500 mV keeps only readings from 10
        // to 17 V.
        highVoltageSystem = Math.abs(entries.get(0).getLatest().intValue() / 1000.0F) >= 18.0;
        for (int i = 0; i < entries.size(); i++) {
            OutPowerEntry entry = entries.get(i);
            Integer latest = entry.getLatest();
            if (latest != null && entry.getLatestTs() != null && entry.getLatestTs() - selectedTimeMillis >= 0L) {
                float volt = Math.abs(latest.intValue()) / 1000.0F;
                if (highVoltageSystem) {
                    if (volt >= 18.0F) {
                        filtered.add(entry);
                    }
                } else if (volt >= 10.0F && volt <= 17.0F) {
                    filtered.add(entry);
                }
            }
        }
        Collections.sort(filtered, new Comparator<OutPowerEntry>() {
            @Override
            public int compare(OutPowerEntry first, OutPowerEntry second) {
                return (int) (first.getLatestTs() - second.getLatestTs());
            }
        });
        OutPowerEntry previous = null;
        int index = 0;
        while (index < filtered.size()) {
            OutPowerEntry current = filtered.get(index);
            if (previous != null) {
                // A sign change of the reading starts a new segment
                if (previous.getLatest().intValue() > 0 && current.getLatest().intValue() < 0) {
                    // The break index is the position of the first entry of the new run. The label
                    // records which direction the sign changed.
                    breaks.add(new Pair<>(index, "A"));
                } else if (previous.getLatest().intValue() < 0 && current.getLatest().intValue() > 0) {
                    breaks.add(new Pair<>(index, "B"));
                }
            }
            // X is whole minutes from the start of the selected day, for example a reading 90.4
            // minutes after midnight becomes 90.
            float minute = Math.round((current.getLatestTs().longValue() - selectedTimeMillis) / 60000.0F);
            float volt = Math.abs(current.getLatest().intValue() / 1000.0F);
            // Readings from 10 to 18 V are capped at 17 V.
            if (volt >= 10.0F && volt <= 18.0F) {
                if (volt > 17.0F) {
                    volt = 17.0F;
                }
            } else if (volt > 18.0F && volt > 24.0F) {
                volt = 24.0F;
            }
            points.add(new Entry(minute, volt));
            index++;
            previous = current;
        }
        // With no sign change, all points form one segment, classed by the sign of the first
        // reading.
        if (breaks.size() == 0) {
            if (filtered.size() > 0) {
                if (filtered.get(0).getLatest().intValue() > 0) {
                    startSegments.add(points);
                } else {
                    stopSegments.add(points);
                }
            }
            return;
        }
        // Each break closes the run before it. The first pass also emits the run from index 0.
        // Each middle run ends at the next break, and the last run goes to the end. For example,
        // breaks at 3 and 7 over 10 points give runs 0–3, 3–7 and 7–10, each a subList view of
        // points.
        int breakPos = 0;
        while (breakPos < breaks.size()) {
            int breakIndex = breaks.get(breakPos).first;
            AppLogger.debugTag(TAG, " convert " + breakIndex);
            OutPowerEntry beforeBreak = filtered.get(breakIndex - 1);
            if (breakPos == 0) {
                if (beforeBreak.getLatest().intValue() > 0) {
                    startSegments.add(points.subList(0, breakIndex));
                } else {
                    stopSegments.add(points.subList(0, breakIndex));
                }
            }
            breakPos++;
            if (breakPos < breaks.size()) {
                int nextBreakIndex = breaks.get(breakPos).first;
                if (filtered.get(nextBreakIndex - 1).getLatest().intValue() > 0) {
                    startSegments.add(points.subList(breakIndex, nextBreakIndex));
                } else {
                    stopSegments.add(points.subList(breakIndex, nextBreakIndex));
                }
            } else if (beforeBreak.getLatest().intValue() > 0) {
                stopSegments.add(points.subList(breakIndex, points.size()));
            } else {
                startSegments.add(points.subList(breakIndex, points.size()));
            }
        }
    }

    /**
     * Builds segments for every load path. It sorts the entries by time, fills in missing key
     * indexes, and keeps readings of the selected day that fall in the voltage band. It then cuts
     * them into runs and appends each run to startSegments ("1.2"), stopSegments ("1.3") or
     * offSegments ("1.4"). Callers clear the three lists first. It also sets highVoltageSystem and
     * firstEntry.
     */
    private void buildSegments(List<OutPowerEntry> entries) {
        List<OutPowerEntry> filtered = new ArrayList<>();
        if (entries.isEmpty()) {
            return;
        }
        // Sorts the passed list in place, so the list the caller holds in powerEntries also ends
        // up in time order.
        Collections.sort(entries, new Comparator<OutPowerEntry>() {
            @Override
            public int compare(OutPowerEntry first, OutPowerEntry second) {
                return (int) (first.getLatestTs() - second.getLatestTs());
            }
        });
        int index = 0;
        highVoltageSystem = Math.abs(entries.get(0).getLatest().intValue() / 1000.0F) >= 18.0;
        for (int i = 0; i < entries.size(); i++) {
            OutPowerEntry entry = entries.get(i);
            Integer latest = entry.getLatest();
            if (latest != null) {
                // An entry without a key index is skipped when the new API is supported. Otherwise
                // its sign decides the key: positive gets "1.2" and zero or negative gets "1.3".
                // The key is written back into the entry object.
                if (entry.getKeyIndex() == null) {
                    if (supportsNewApi) {
                        continue;
                    }
                    if (latest.intValue() > 0) {
                        entry.setKeyIndex("1.2");
                    } else {
                        entry.setKeyIndex("1.3");
                    }
                }
                // Readings stamped before the selected day's midnight are left out.
                if (entry.getLatestTs() - selectedTimeMillis >= 0L) {
                    float volt = Math.abs(latest.intValue()) / 1000.0F;
                    if (highVoltageSystem) {
                        if (volt >= 18.0F) {
                            filtered.add(entry);
                        }
                    } else if (volt >= 10.0F && volt <= 17.0F) {
                        filtered.add(entry);
                    }
                }
            }
        }
        List<Entry> segment = new ArrayList<>();
        // A mirrored layout walks the entries newest first, so the X values still come out in
        // ascending order once they are negated. For example, minutes 10, 20 and 30 become -30,
        // -20 and -10.
        if (mirrorLayout) {
            Collections.sort(filtered, new Comparator<OutPowerEntry>() {
                @Override
                public int compare(OutPowerEntry first, OutPowerEntry second) {
                    return (int) (second.getLatestTs() - first.getLatestTs());
                }
            });
        }
        OutPowerEntry previous = null;
        while (index < filtered.size()) {
            OutPowerEntry current = filtered.get(index);
            // X is minutes since the start of the selected day, negated for the mirrored chart
            float minute = (current.getLatestTs() - selectedTimeMillis) / 60000.0F;
            if (mirrorLayout) {
                minute *= -1.0F;
            }
            // Readings from 10 to 18 V are clamped to 17 V, and readings above 34 V are clamped to
            // 34 V. These limits match the Y ranges that update() sets.
            float volt = Math.abs(current.getLatest().intValue() / 1000.0F);
            if (volt >= 10.0F && volt <= 18.0F) {
                if (volt > 17.0F) {
                    volt = 17.0F;
                }
            } else if (volt > 18.0F && volt > 34.0F) {
                volt = 34.0F;
            }
            // firstEntry is the earliest kept reading in either order: the last index when
            // mirrored, index 0 otherwise.
            if (mirrorLayout) {
                if (index == filtered.size() - 1) {
                    firstEntry = new Entry(minute, volt);
                }
            } else if (index == 0) {
                firstEntry = new Entry(minute, volt);
            }
            // Closes the open run when isSegmentBreak reports a break. The run is copied before
            // clear(), so the stored list is not emptied. A key index other than the three listed
            // is not stored in any list.
            if (previous != null && isSegmentBreak(previous, current) && !segment.isEmpty()) {
                if (previous.getKeyIndex().equals("1.2")) {
                    startSegments.add(new ArrayList<>(segment));
                } else if (previous.getKeyIndex().equals("1.3")) {
                    stopSegments.add(new ArrayList<>(segment));
                } else if (previous.getKeyIndex().equals("1.4")) {
                    offSegments.add(new ArrayList<>(segment));
                }
                segment.clear();
            }
            segment.add(new Entry(minute, volt));
            index++;
            previous = current;
        }
        // The last open run is classed by the key index of the final entry.
        if (!segment.isEmpty()) {
            if (previous.getKeyIndex().equals("1.2")) {
                startSegments.add(new ArrayList<>(segment));
            } else if (previous.getKeyIndex().equals("1.3")) {
                stopSegments.add(new ArrayList<>(segment));
            } else if (previous.getKeyIndex().equals("1.4")) {
                offSegments.add(new ArrayList<>(segment));
            }
        }
    }

    /**
     * Fills the list with 1440 readings spaced 300000 ms apart, starting at selectedTimeMillis.
     * Indexes 0–99 get "1.2" with raw values 12333–12432, indexes 100–199 get "1.3" with
     * 13433–13532, and the rest get "1.4" with 14533 upward.
     */
    private void fillMockEntries(List<OutPowerEntry> entries) {
        entries.clear();
        long dayStart = this.selectedTimeMillis;
        for (int i = 0; i < 1440; i++) {
            OutPowerEntry entry = new OutPowerEntry();
            entry.setLatestTs(300000 * i + dayStart);
            if (i < 100) {
                entry.setKeyIndex("1.2");
                entry.setLatest(i + 12333);
            } else if (i < 200) {
                entry.setKeyIndex("1.3");
                entry.setLatest(i + 13333);
            } else {
                entry.setKeyIndex("1.4");
                entry.setLatest(i + 14333);
            }
            entries.add(entry);
        }
    }

    /**
     * Fills the list with at most four alarms one hour apart, starting at selectedTimeMillis.
     * Index 1 is type 108 and the others are type 105. The loop bound is drawn again on each pass,
     * so the count varies.
     */
    private void fillMockAlarms(List<DeviceAlarm> alarmList) {
        alarmList.clear();
        Random random = new Random();
        for (int i = 0; i < random.nextInt(5); i++) {
            DeviceAlarm alarm = new DeviceAlarm();
            if (i == 1) {
                alarm.setAlramType(108);
            } else {
                alarm.setAlramType(105);
            }
            alarm.setCreateTime(selectedTimeMillis + 3600000 * i);
            alarmList.add(alarm);
        }
    }

    /**
     * Handles taps from both calendar holders. It makes date the only selected date, splits it
     * into the selected fields, and redraws both calendars so the selection background moves. It
     * then reloads the data without scrolling.
     */
    void selectDate(LocalDate date) {
        selectedDates.clear();
        selectedDates.add(date);
        selectedDate = date;
        selectedYear = date.getYear();
        selectedMonth = date.getMonthValue();
        selectedDay = date.getDayOfMonth();
        AppLogger.debug("dateClick ===> selectYear:" + selectedYear + " selectMonth:" + selectedMonth + " selectDay:"
                + selectedDay);
        monthCalendar.notifyCalendarChanged();
        weekCalendar.notifyCalendarChanged();
        updateTodayView();
        refreshSelectedDate(false);
    }

    /**
     * Returns the localised short or narrow day name in the default locale, optionally
     * upper-cased.
     */
    public static String getWeekDayName(DayOfWeek dayOfWeek, boolean upperCase, boolean narrow) {
        String displayName = dayOfWeek.getDisplayName(narrow ? TextStyle.NARROW : TextStyle.SHORT, Locale.getDefault());
        return upperCase ? displayName.toUpperCase(Locale.getDefault()) : displayName;
    }

    /**
     * Returns the first date in the month that falls on firstDayOfWeek. For a month whose 1st is a
     * Wednesday, previousOrSame(SUNDAY) lands on the Sunday three days earlier, which is in the
     * previous month. One week later gives the 5th, which is returned.
     */
    public static LocalDate getFirstDateOfMonthView(int year, int month, DayOfWeek firstDayOfWeek) {
        LocalDate date = LocalDate.of(year, month, 1).with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
        while (date.getMonthValue() != month) {
            date = date.plusWeeks(1L);
        }
        return date;
    }

    /**
     * Builds a calendar day carrying the given year, 1-based month, day, scheme colour and scheme
     * text.
     */
    private com.haibin.calendarview.Calendar createCalendarDay(int year, int month, int day, int color, String text) {
        com.haibin.calendarview.Calendar calendarDay = new com.haibin.calendarview.Calendar();
        calendarDay.setYear(year);
        calendarDay.setMonth(month);
        calendarDay.setDay(day);
        calendarDay.setSchemeColor(color);
        calendarDay.setScheme(text);
        return calendarDay;
    }

    /**
     * Captures today once, sets the fixed range start of January 2016, and selects today. It must
     * run before initViews, whose calendars and tip read these fields.
     */
    private void initDates() {
        daysOfWeek = ExtensionsKt.daysOfWeek(DayOfWeek.SUNDAY);
        currentMonth = YearMonth.now();
        todayYear = currentMonth.getYear();
        todayMonth = currentMonth.getMonthValue();
        today = LocalDate.now();
        todayDay = today.getDayOfMonth();
        startYearMonth = YearMonth.of(2016, 1);
        startDate = LocalDate.of(2016, 1, 1);
        startYear = startYearMonth.getYear();
        startMonth = startYearMonth.getMonthValue();
        startDay = startDate.getDayOfMonth();
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;
        selectedDate = today;
        // Holds the current instant until refreshSelectedDate replaces it with midnight of the
        // selected day.
        selectedTimeMillis = System.currentTimeMillis();
        selectedDates.add(today);
    }

    /**
     * Labels the weekday header from daysOfWeek, so the legend layout needs one TextView per day,
     * in order. It then sets up both calendars and starts the month calendar at the week
     * calendar's height.
     */
    private void initCalendarViews() {
        legendLayout = (LinearLayout) findViewById(R.id.legendLayout);
        monthCalendar = (CalendarView) findViewById(R.id.monthCalendar);
        weekCalendar = (WeekCalendarView) findViewById(R.id.weekCalendar);
        for (int i = 0; i < legendLayout.getChildCount(); i++) {
            ((TextView) legendLayout.getChildAt(i)).setText(getWeekDayName(daysOfWeek.get(i), false, false));
        }
        initMonthCalendar(startYearMonth, currentMonth, currentMonth);
        initWeekCalendar();
        ViewGroup.LayoutParams layoutParams = monthCalendar.getLayoutParams();
        layoutParams.height = weekCalendar.getHeight();
        monthCalendar.setLayoutParams(layoutParams);
    }

    private void initViews() {
        dateSelectTipView = (DateSelectTipView) findViewById(R.id.date_select_view);
        todayView = findViewById(R.id.date_today_view);
        ((AppBarLayout) findViewById(R.id.appbar)).setOutlineProvider(null);
        // The today button sets the flag, selects today, then refreshes again with scrolling so
        // the calendar returns to the current month or week.
        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateClicked = true;
                selectDate(today);
                refreshSelectedDate(true);
            }
        });
        // YearMonth.toString gives the "yyyy-MM" form that updateDateTip writes and that the
        // split("-") parsers expect.
        dateSelectTipView.setText(currentMonth.toString());
        dateSelectTipView.setSelectListener(new DateSelectTipView.SelectListener() {
            @Override
            public void onNext() {
                showNextMonth();
            }

            @Override
            public void onPrev() {
                showPreviousMonth();
            }

            @Override
            public void onTextClick(String text) {
                // The tip text is parsed as year and month, and the picker opens on that month.
                String[] dateArr = text.split("-");
                int year = Integer.parseInt(dateArr[0]);
                int month = Integer.parseInt(dateArr[1]);
                AppLogger.debug("selectText ===> selectText:" + year + " " + month);
                showYearMonthPicker(year, month);
            }
        });
        initCalendarViews();
        expandButton = (ImageView) findViewById(R.id.expand);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing: if the visible month is the selected month, the week calendar
                // scrolls to the selected day; otherwise it scrolls to the first Sunday of the
                // visible month. This happens before the animation so the right week is ready when
                // the week calendar reappears.
                if (monthViewExpanded) {
                    YearMonth visibleMonth = monthCalendar.findFirstVisibleMonth().getYearMonth();
                    LocalDate date = visibleMonth.getYear() == selectedYear && visibleMonth.getMonthValue() == selectedMonth
                            ? LocalDate.of(selectedYear, selectedMonth, selectedDay)
                            : getFirstDateOfMonthView(visibleMonth.getYear(), visibleMonth.getMonthValue(), DayOfWeek.SUNDAY);
                    weekCalendar.scrollToWeek(date);
                    expandButton.setImageResource(R.drawable.dc_ic_canlendar_expand);
                } else {
                    // Expanding: if the visible week contains the selected date, the month
                    // calendar opens on the selected month. Otherwise it opens on the month of the
                    // week's last visible day, or the first visible day in a mirrored layout.
                    List<WeekDay> days = weekCalendar.findFirstVisibleWeek().getDays();
                    if (isDateInList(selectedDate, days)) {
                        monthCalendar.scrollToMonth(YearMonth.of(selectedYear, selectedMonth));
                    } else {
                        LocalDate visibleDate = (mirrorLayout ? weekCalendar.findFirstVisibleDay() : weekCalendar.findLastVisibleDay()).getDate();
                        LocalDate firstDate = getFirstDateOfMonthView(visibleDate.getYear(), visibleDate.getMonthValue(),
                                DayOfWeek.SUNDAY);
                        monthCalendar.scrollToMonth(YearMonth.of(firstDate.getYear(), firstDate.getMonthValue()));
                    }
                    expandButton.setImageResource(R.drawable.dc_ic_canlendar_shrink);
                }
                animateCalendarExpansion();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without an item animator, rows change at once when the chart is refreshed or alarm rows
        // are inserted and removed.
        recyclerView.setItemAnimator(null);
        adapter = new OutPowerAdapter();
        recyclerView.setAdapter(adapter);
        // Read after the adapter is set. buildSegments, the chart holder and the expand button all
        // branch on this flag.
        mirrorLayout = SystemUtils.isRtl();
        updateDateTip();
    }

    /**
     * Replaces the screen's data with a zip result. It removes the old alarm rows, rebuilds the
     * segments from the new entries, then redraws the chart and inserts the new alarm rows. The
     * removal is reported before alarms is replaced, so the adapter's counts stay in step.
     */
    private void applyQueryResult(Pair<List<OutPowerEntry>, List<DeviceAlarm>> queryResult) throws Exception {
        AppLogger.debugTag(TAG, "listListPair  " + queryResult.first.size() + " " + queryResult.second.size());
        if (!alarms.isEmpty()) {
            int count = alarms.size();
            alarms.clear();
            adapter.notifyItemRangeRemoved(1, count);
        }
        powerEntries = queryResult.first;
        startSegments.clear();
        stopSegments.clear();
        offSegments.clear();
        buildSegments(queryResult.first);
        alarms = queryResult.second;
        // The chart row reads alarms when it binds, so its rounded-corner background follows the
        // new list. Rows 1 to n then become the new alarms.
        adapter.notifyItemChanged(0);
        adapter.notifyItemRangeInserted(1, alarms.size());
    }

    /**
     * The calendar scroll listeners must return Kotlin's Unit. Both just reload data for the
     * selected day.
     */
    private Unit onMonthScrolled(CalendarMonth month) {
        refreshSelectedDate(false);
        return null;
    }

    private Unit onWeekScrolled(Week week) {
        refreshSelectedDate(false);
        return null;
    }

    /**
     * Wraps the alarm request for the selected day in an Observable. Type 105 is always requested,
     * and type 108 only with the new API. A failure emits an empty list rather than an error, so a
     * failed alarm request alone does not end the zip in loadData.
     */
    Observable<List<DeviceAlarm>> createAlarmObservable() {
        return Observable.create(new ObservableOnSubscribe<List<DeviceAlarm>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceAlarm>> emitter) throws Exception {
                Calendar calendar = Calendar.getInstance();
                List<Integer> typeList = new ArrayList<>();
                typeList.add(105);
                if (supportsNewApi) {
                    typeList.add(108);
                }
                // Local midnight of the selected day. The month is 0-based for Calendar.
                calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
                new DeviceAlarmListService(OutPowerCheckActivity.this, new ResponseCallback2<List<DeviceAlarm>>() {
                    @Override
                    public void onFailure(int status, String info) {
                        emitter.onNext(new ArrayList<>());
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(List<DeviceAlarm> response) {
                        AppLogger.debugTag(TAG, "jdoe queryEvent" + response.size());
                        emitter.onNext(response);
                        emitter.onComplete();
                    }
                }).requestAlarmListInDay(deviceId, calendar.getTimeInMillis(), typeList);
            }
        });
    }

    /**
     * Chooses the power request: the multi-key feature merges three keys, the new API sends no key
     * index, and otherwise the request uses "1.1".
     */
    Observable<List<OutPowerEntry>> createDefaultPowerObservable() {
        if (DashcamFeatures.isMultiKeyOutPower()) {
            return createMergedPowerObservable();
        }
        if (supportsNewApi) {
            return createPowerObservable(null);
        }
        return createPowerObservable("1.1");
    }

    /**
     * Requests "1.2", "1.3" and "1.4" in parallel and concatenates the results. The order of the
     * merged list does not matter because buildSegments sorts by time. A failure in any of the
     * three fails the whole merge.
     */
    Observable<List<OutPowerEntry>> createMergedPowerObservable() {
        return Observable.zip(createPowerObservable("1.2"), createPowerObservable("1.3"), createPowerObservable("1.4"),
                new Function3<List<OutPowerEntry>, List<OutPowerEntry>, List<OutPowerEntry>, List<OutPowerEntry>>() {
                    @Override
                    public List<OutPowerEntry> apply(List<OutPowerEntry> startEntries, List<OutPowerEntry> stopEntries,
                            List<OutPowerEntry> offEntries) throws Exception {
                        List<OutPowerEntry> merged = new ArrayList<>();
                        merged.addAll(startEntries);
                        merged.addAll(stopEntries);
                        merged.addAll(offEntries);
                        return merged;
                    }
                });
    }

    /**
     * Wraps one history request for the selected day. A failure becomes a CustomException carrying
     * the status and message, which loadData's error handler shows as a snackbar.
     */
    Observable<List<OutPowerEntry>> createPowerObservable(String keyIndex) {
        return Observable.create(new ObservableOnSubscribe<List<OutPowerEntry>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OutPowerEntry>> emitter) throws Exception {
                new OutPowerHistoryService(OutPowerCheckActivity.this, new ResponseCallback2<List<OutPowerEntry>>() {
                    @Override
                    public void onFailure(int status, String info) {
                        emitter.onError(new CustomException(status, info));
                    }

                    @Override
                    public void onResponse(List<OutPowerEntry> entries) {
                        AppLogger.debugTag(TAG, " queryPowerData" + entries.size());
                        emitter.onNext(entries);
                        emitter.onComplete();
                    }
                }).requestOutPowerHistory(deviceId, selectedYear, selectedMonth, selectedDay, keyIndex);
            }
        });
    }

    /**
     * Both entries must carry a key index; buildSegments assigns one or skips the entry before
     * calling this. For example, two "1.2" readings 25 minutes apart (1500000 ms) start a new run,
     * while 19 minutes apart they do not.
     */
    boolean isSegmentBreak(OutPowerEntry previous, OutPowerEntry current) {
        // Newest first when mirrored, so the gap is taken either way round
        long gap = Math.abs(current.getLatestTs() - previous.getLatestTs());
        boolean sameKey = current.getKeyIndex().equals(previous.getKeyIndex());
        // A gap of 20 minutes or a change of key index starts a new segment
        return gap >= 1200000L || !sameKey;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The order matters here. The device id must be known before loadDeviceCapability queries
        // the database, and initDates must fill the date fields before initViews builds the
        // calendars and the tip.
        super.onCreate(bundle);
        setTitle(getString(R.string.dc_out_power_monitor_title));
        setTitleBarColors(ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        setContentView(R.layout.dc_activity_out_power_check);
        // When the activity is recreated, the id comes from the state saved in
        // onSaveInstanceState.
        if (bundle != null) {
            deviceId = bundle.getString(DEVICE_KEY);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_KEY);
        }
        loadDeviceCapability();
        initDates();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(DEVICE_KEY, deviceId);
    }

    /**
     * Row 0 is the chart, rows 1 to alarms.size() are alarms, and the last row is an empty footer.
     * For example, 3 alarms give 5 rows, with the footer at position 4.
     */
    private final class OutPowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public OutPowerAdapter() {
        }

        @Override
        public int getItemCount() {
            return 1 + alarms.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_CHART;
            } else if (position == alarms.size() + 1) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_EVENT;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
                chartViewHolder.bindView(position);
            } else if (position != alarms.size() + 1) {
                ((EventViewHolder) holder).bindView(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_CHART) {
                return new ChartViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_out_powet_chart, parent, false));
            }
            if (viewType == VIEW_TYPE_EVENT) {
                return new EventViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_out_powet_event, parent, false));
            }
            // The footer is a bare View held by an EventViewHolder. onBindViewHolder skips its
            // position, so its fields are never used.
            View view = new View(parent.getContext());
            return new EventViewHolder(view);
        }
    }

    /**
     * Configures the line chart once in the constructor and redraws it on every bind from the
     * shared segment lists and alarms.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {

        private LineChart lineChart;
        private TextView startMarkView;
        private TextView stopMarkView;
        private TextView offMarkView;
        private TextView extraLabelView;
        private TextView extraSubLabelView;
        private OutPowerChartMarkerV2 marker;

        public ChartViewHolder(View itemView) {
            super(itemView);
            initChart(itemView);
        }

        /**
         * Sets up the legend icons, the renderers, a fixed 0–1440 minute X range, and a single Y
         * axis on the side that matches the layout direction. Selecting a value moves the external
         * marker view to that entry.
         */
        private void initChart(View view) {
            startMarkView = (TextView) view.findViewById(R.id.start_mark);
            stopMarkView = (TextView) view.findViewById(R.id.stop_mark);
            offMarkView = (TextView) view.findViewById(R.id.off_mark);
            marker = (OutPowerChartMarkerV2) view.findViewById(R.id.mark_v2);
            lineChart = (LineChart) view.findViewById(R.id.chart);
            marker.setChartView(lineChart);
            lineChart.setLogEnabled(false);
            lineChart.getLegend().setEnabled(false);
            lineChart.getDescription().setEnabled(false);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(false);
            lineChart.setPinchZoom(true);
            lineChart.animateXY(500, 500);
            Drawable startDrawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.dc_ic_out_power_start);
            Drawable stopDrawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.dc_ic_out_power_stop);
            Drawable offDrawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.dc_ic_out_power_off);
            startMarkView.setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, null, null, null);
            stopMarkView.setCompoundDrawablesRelativeWithIntrinsicBounds(stopDrawable, null, null, null);
            offMarkView.setCompoundDrawablesRelativeWithIntrinsicBounds(offDrawable, null, null, null);
            lineChart.setRenderer(new OutPowerLineRenderer(lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler()));
            // Round stroke caps make the ends of each line segment rounded.
            lineChart.getRenderer().getPaintRender().setStrokeCap(Paint.Cap.ROUND);

            XAxis xAxis = lineChart.getXAxis();
            // The custom X renderer moves the edge labels inward so they are not clipped.
            lineChart.setXAxisRenderer(new AxisRendererCenter(lineChart.getViewPortHandler(), xAxis,
                    lineChart.getTransformer(YAxis.AxisDependency.LEFT)));
            xAxis.setDrawAxisLine(false);
            xAxis.setGridColor(Color.parseColor("#E5E5E5"));
            xAxis.enableGridDashedLine(20.0F, 20.0F, 0.0F);
            xAxis.setGridLineWidth(0.5F);
            // X values are minutes of the day; the mirrored chart runs from -1440 to 0
            if (mirrorLayout) {
                xAxis.setAxisMinimum(-1440.0F);
                xAxis.setAxisMaximum(0.0F);
            } else {
                xAxis.setAxisMaximum(1440.0F);
                xAxis.setAxisMinimum(0.0F);
            }
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(ContextCompat.getColor(lineChart.getContext(), com.mibetro.midrive.base.R.color.textColorTertiary));
            xAxis.setAvoidFirstLastClipping(true);
            // Five forced labels over 1440 minutes fall every 360 minutes.
            xAxis.setLabelCount(5, true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Labels whole hours from minutes, ignoring the sign. For example, 360 and
                    // -360 both give "6:00", so the five labels read 0:00, 6:00, 12:00, 18:00 and
                    // 24:00.
                    return Math.round(Math.abs(value) / 60.0F) + ":00";
                }
            });

            // Only one Y axis is shown: the left one in a mirrored layout, where the unit goes
            // before the number, and the right one otherwise.
            if (mirrorLayout) {
                YAxis leftAxis = lineChart.getAxisLeft();
                leftAxis.setDrawGridLines(true);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setMinWidth(50.0F);
                leftAxis.setTextColor(ContextCompat.getColor(lineChart.getContext(),
                        com.mibetro.midrive.base.R.color.textColorTertiary));
                leftAxis.setCenterAxisLabels(true);
                leftAxis.setXOffset(9.0F);
                leftAxis.setGridColor(Color.parseColor("#E5E5E5"));
                leftAxis.setGridLineWidth(0.5F);
                leftAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return "v" + value;
                    }
                });
            } else {
                YAxis rightAxis = lineChart.getAxisRight();
                rightAxis.setDrawGridLines(true);
                rightAxis.setDrawAxisLine(false);
                rightAxis.setMinWidth(50.0F);
                rightAxis.setTextColor(ContextCompat.getColor(lineChart.getContext(),
                        com.mibetro.midrive.base.R.color.textColorTertiary));
                rightAxis.setCenterAxisLabels(true);
                rightAxis.setXOffset(9.0F);
                rightAxis.setGridColor(Color.parseColor("#E5E5E5"));
                rightAxis.setGridLineWidth(0.5F);
                rightAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return value + "v";
                    }
                });
            }
            lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    AppLogger.debugTag(TAG, "onValueSelected " + entry.toString());
                    marker.showEntry(entry, highlight);
                }

                @Override
                public void onNothingSelected() {
                    AppLogger.debugTag(TAG, "onNothingSelected");
                }
            });
        }

        /**
         * Types 1, 2 and 3 match start, stop and off segments. Each type gets its own line colour
         * and fill, with values and circles hidden and only the highlight enabled.
         */
        private LineDataSet createDataSet(List<Entry> entries, int type) {
            LineDataSet dataSet;
            if (type == 1) {
                dataSet = new LineDataSet(entries, "\u8f66\u8f86\u53d1\u52a8\u533a\u95f4");
            } else if (type == 2) {
                dataSet = new LineDataSet(entries, "\u8f66\u8f86\u7184\u706b\u533a\u95f4");
            } else {
                dataSet = new LineDataSet(entries, "\u8bb0\u5f55\u4eea\u5173\u673a");
            }
            dataSet.setDrawValues(false);
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setHighlightEnabled(true);
            dataSet.setLineWidth(2.0F);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            dataSet.setHighLightColor(Color.parseColor("#C2C2C2"));
            dataSet.setHighlightLineWidth(0.5F);
            if (type == 1) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(lineChart.getContext(), R.drawable.bg_chart_fill_start));
                dataSet.setColor(Color.parseColor("#ff68B666"));
                dataSet.setCircleColor(Color.parseColor("#ff68B666"));
            } else if (type == 2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(lineChart.getContext(), R.drawable.bg_chart_fill_stop));
                dataSet.setColor(Color.parseColor("#ffFF9A00"));
                dataSet.setCircleColor(Color.parseColor("#ffFF9A00"));
            } else {
                dataSet.setFillDrawable(ContextCompat.getDrawable(lineChart.getContext(), R.drawable.bg_chart_fill_off));
                dataSet.setColor(Color.parseColor("#ffAAAAAA"));
                dataSet.setCircleColor(Color.parseColor("#ffAAAAAA"));
            }
            return dataSet;
        }

        /**
         * Shows the axes with no data. A single hidden point keeps a 10–17 V axis with 8 labels,
         * one per volt. Touch and markers are turned off and the highlight is cleared, so nothing
         * can be selected.
         */
        private void showEmptyChart() {
            LineData chartData = new LineData();
            YAxis leftAxis = lineChart.getAxisLeft();
            YAxis rightAxis = lineChart.getAxisRight();
            // An invisible placeholder set keeps the axes drawn
            List<Entry> placeholder = new ArrayList<>();
            placeholder.add(new Entry(1.0F, 12.0F));
            LineDataSet dataSet = new LineDataSet(placeholder, null);
            dataSet.setDrawHighlightIndicators(false);
            dataSet.setDrawValues(false);
            dataSet.setVisible(false);
            chartData.addDataSet(dataSet);
            leftAxis.setAxisMaximum(17.0F);
            leftAxis.setAxisMinimum(10.0F);
            rightAxis.setAxisMaximum(17.0F);
            rightAxis.setAxisMinimum(10.0F);
            leftAxis.setLabelCount(8, true);
            rightAxis.setLabelCount(8, true);
            if (mirrorLayout) {
                leftAxis.setEnabled(true);
                rightAxis.setEnabled(false);
            } else {
                leftAxis.setEnabled(false);
                rightAxis.setEnabled(true);
            }
            lineChart.setTouchEnabled(false);
            lineChart.setDrawMarkers(false);
            lineChart.clear();
            lineChart.getLegend().setEnabled(false);
            lineChart.setHighlightPerDragEnabled(false);
            lineChart.setData(chartData);
            marker.clearHighlight();
        }

        /**
         * Rebuilds the chart from scratch on each bind. It adds one data set per segment and one
         * dashed vertical limit line per alarm, then sets the Y range and axis side, and finally
         * highlights firstEntry.
         */
        private void update() {
            if (alarms.isEmpty()) {
                // With no alarms the card is rounded on all corners; with alarms only the top is
                // rounded, so the event rows continue below it.
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16));
            } else {
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16_top));
            }
            // The off legend is shown only when the new API is supported.
            offMarkView.setVisibility(supportsNewApi ? View.VISIBLE : View.GONE);
            lineChart.setDrawMarkers(true);
            lineChart.setTouchEnabled(true);
            lineChart.setHighlightPerDragEnabled(true);
            // Limit lines from the previous day are removed before new ones are added.
            lineChart.getXAxis().removeAllLimitLines();
            YAxis leftAxis = lineChart.getAxisLeft();
            YAxis rightAxis = lineChart.getAxisRight();
            LineData chartData = new LineData();
            // With no segment at all, the empty chart is shown and firstEntry is not used.
            if (startSegments.isEmpty() && stopSegments.isEmpty() && offSegments.isEmpty()) {
                showEmptyChart();
                return;
            }
            if (!startSegments.isEmpty()) {
                for (List<Entry> segment : startSegments) {
                    chartData.addDataSet(createDataSet(segment, 1));
                }
            }
            if (!stopSegments.isEmpty()) {
                for (List<Entry> segment : stopSegments) {
                    chartData.addDataSet(createDataSet(segment, 2));
                }
            }
            if (!offSegments.isEmpty()) {
                for (List<Entry> segment : offSegments) {
                    chartData.addDataSet(createDataSet(segment, 3));
                }
            }
            if (!alarms.isEmpty()) {
                for (DeviceAlarm alarm : alarms) {
                    if (alarm.getCreateTime() != null) {
                        // The alarm's X is rounded minutes from the start of the selected day,
                        // negated when mirrored to match the data. For example, 150.4 minutes
                        // becomes 150, or -150 when mirrored.
                        int minute = Math.round((alarm.getCreateTime().longValue() - selectedTimeMillis) / 60000.0F);
                        if (mirrorLayout) {
                            minute *= -1;
                        }
                        LimitLine limitLine = new LimitLine(minute, "");
                        // Type 105 gets a red line and any other type a blue one.
                        if (alarm.getAlramType().intValue() == 105) {
                            limitLine.setLineColor(Color.parseColor("#FF4657"));
                        } else {
                            limitLine.setLineColor(Color.parseColor("#29B7FF"));
                        }
                        limitLine.enableDashedLine(20.0F, 10.0F, 0.0F);
                        limitLine.setLineWidth(DensityUtils.dpToPx(1));
                        lineChart.getXAxis().addLimitLine(limitLine);
                    }
                }
            }
            // The Y range is set from the lowest plotted value: 18 V and above uses 20–34 V, 10 V
            // and above uses 10–17 V, and anything lower keeps the axes' current range.
            float yMin = chartData.getYMin();
            AppLogger.debugTag(TAG, "  chart  min " + yMin + " max " + chartData.getYMax());
            if (yMin >= 18.0F) {
                leftAxis.setAxisMinimum(20.0F);
                leftAxis.setAxisMaximum(34.0F);
                rightAxis.setAxisMinimum(20.0F);
                rightAxis.setAxisMaximum(34.0F);
            } else if (yMin >= 10.0F) {
                leftAxis.setAxisMaximum(17.0F);
                leftAxis.setAxisMinimum(10.0F);
                rightAxis.setAxisMaximum(17.0F);
                rightAxis.setAxisMinimum(10.0F);
            }
            leftAxis.setLabelCount(8, true);
            rightAxis.setLabelCount(8, true);
            if (mirrorLayout) {
                leftAxis.setEnabled(true);
                rightAxis.setEnabled(false);
            } else {
                leftAxis.setEnabled(false);
                rightAxis.setEnabled(true);
            }
            // clear() runs before setData, so the old data and highlight are dropped before the
            // new data is set.
            lineChart.clear();
            marker.clearHighlight();
            lineChart.setData(chartData);
            AppLogger.infoTag(TAG, " mFirstEntry " + firstEntry.toString());
            // Highlights firstEntry in the data set that holds it, so the marker opens on the
            // day's earliest kept reading.
            LineDataSet firstSet = (LineDataSet) chartData.getDataSetForEntry(firstEntry);
            lineChart.highlightValue(firstEntry.getX(), firstEntry.getY(), chartData.getIndexOfDataSet(firstSet));
        }

        /**
         * The position is not used; the chart always draws from the activity's shared state.
         */
        public void bindView(int position) {
            update();
        }
    }

    /**
     * X axis renderer that moves the first label right by half its width. It moves the last label
     * left by half its width only when that label would cross the right content edge.
     */
    private static class AxisRendererCenter extends XAxisRenderer {

        public AxisRendererCenter(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
            super(viewPortHandler, xAxis, transformer);
        }

        @Override
        protected void drawLabels(Canvas canvas, float pos, MPPointF anchor) {
            float labelRotation = mXAxis.getLabelRotationAngle();
            boolean centered = mXAxis.isCenterAxisLabelsEnabled();
            // pointValuesToPixel works on x,y pairs, so the array has two slots per label and only
            // the even x slots are filled.
            int count = mXAxis.mEntryCount * 2;
            float[] positions = new float[count];
            for (int i = 0; i < count; i += 2) {
                if (centered) {
                    positions[i] = mXAxis.mCenteredEntries[i / 2];
                } else {
                    positions[i] = mXAxis.mEntries[i / 2];
                }
            }
            // Converts the label values to pixel positions in place.
            mTrans.pointValuesToPixel(positions);
            for (int i = 0; i < count; i += 2) {
                float x = positions[i];
                if (mViewPortHandler.isInBoundsX(x)) {
                    ValueFormatter formatter = mXAxis.getValueFormatter();
                    AxisBase axis = mXAxis;
                    float[] axisEntries = axis.mEntries;
                    int index = i / 2;
                    String label = formatter.getAxisLabel(axisEntries[index], axis);
                    // Keep the first and last labels inside the chart
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        int entryCount = mXAxis.mEntryCount;
                        // Only the last label is checked against the right content edge before
                        // moving. The first label always moves forward by half its width.
                        if (index == entryCount - 1 && entryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            if (x + width > mViewPortHandler.getChartWidth() - mViewPortHandler.offsetRight()) {
                                x -= width / 2.0F;
                            }
                        } else if (i == 0) {
                            x += Utils.calcTextWidth(mAxisLabelPaint, label) / 2.0F;
                        }
                    }
                    drawLabel(canvas, label, x, pos, anchor, labelRotation);
                }
            }
        }
    }

    /**
     * One alarm row: the time, a description, and a dot joined to the neighbouring rows by
     * timeline lines.
     */
    private final class EventViewHolder extends RecyclerView.ViewHolder {
        private final View dotView;
        private final View topLineView;
        private final View bottomLineView;
        private final TextView timeText;
        private final TextView descText;
        SimpleDateFormat timeFormat;

        public EventViewHolder(View view) {
            super(view);
            dotView = view.findViewById(R.id.dot);
            topLineView = view.findViewById(R.id.line1);
            bottomLineView = view.findViewById(R.id.line2);
            timeText = (TextView) view.findViewById(R.id.text_tv);
            descText = (TextView) view.findViewById(R.id.text_sub_tv);
            // The time pattern comes from a string resource and is formatted in the English
            // locale.
            timeFormat = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_HHmm), Locale.ENGLISH);
        }

        public void bindView(int position) {
            // Timeline lines: a single alarm shows none, the first row hides the line above, and
            // the last row hides the line below. Position 1 is the first alarm because row 0 is
            // the chart.
            if (alarms.size() == 1) {
                topLineView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.GONE);
            } else if (position == 1) {
                topLineView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.VISIBLE);
            } else if (position == alarms.size()) {
                topLineView.setVisibility(View.VISIBLE);
                bottomLineView.setVisibility(View.GONE);
            } else {
                topLineView.setVisibility(View.VISIBLE);
                bottomLineView.setVisibility(View.VISIBLE);
            }
            // Position minus one maps the row back to its alarm index.
            DeviceAlarm alarm = alarms.get(position - 1);
            if (alarm.getCreateTime() != null) {
                timeText.setText(timeFormat.format(new Date(alarm.getCreateTime().longValue())));
            } else {
                timeText.setText("");
            }
            if (alarm.getAlramType() != null) {
                // Type 105 gets the stop description and dot. Any other non-null type gets the
                // park-off ones.
                if (alarm.getAlramType().intValue() == 105) {
                    descText.setText(getString(R.string.dc_out_power_stop_des));
                    dotView.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                            R.drawable.dc_dot_out_power_event_stop));
                } else {
                    descText.setText(getString(R.string.dc_out_power_park_off_des));
                    dotView.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                            R.drawable.dc_dot_out_power_event_off));
                }
            } else {
                descText.setText("");
            }
        }
    }

    /**
     * Line renderer whose three overrides each delegate directly to LineChartRenderer, so it draws
     * exactly as the base class does.
     */
    private static class OutPowerLineRenderer extends LineChartRenderer {

        public OutPowerLineRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void drawHighlightLines(Canvas canvas, float x, float y, ILineScatterCandleRadarDataSet dataSet) {
            super.drawHighlightLines(canvas, x, y, dataSet);
        }

        @Override
        protected void drawCircles(Canvas canvas) {
            super.drawCircles(canvas);
        }

        @Override
        protected void drawLinear(Canvas canvas, ILineDataSet dataSet) {
            super.drawLinear(canvas, dataSet);
        }
    }
}
