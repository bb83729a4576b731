/*
 * Draws each day cell of a month grid for the calendar library's MonthView. The constructor sets
 * up three extra paints and recolours the base selected paint, and onPreviewHook sizes the
 * selection circle from the current cell size. The draw callbacks then paint a filled circle
 * behind a selected day, the day number in a paint picked by its state, a faint circle on today
 * and a small dot for days with a scheme. Scheme markers are drawn in onDrawText rather than
 * onDrawScheme, so the dot colour can follow the selection state.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * 描述：自定义界面
 */
public class SimpleMonthView extends MonthView {
    @SuppressWarnings("unused")
    public SimpleMonthView(Context context) {
        super(context);

        // Paint for day numbers whose time lies after now; centred alignment makes cx in
        // onDrawText the middle of the text.
        todayTextPaint.setAntiAlias(true);
        todayTextPaint.setTextAlign(Paint.Align.CENTER);
        todayTextPaint.setColor(Color.parseColor("#33000000"));
        todayTextPaint.setFakeBoldText(true);
        todayTextPaint.setTextSize(DensityUtils.spToPx(14));

        // Accent colour for the selected-day circle that onDrawSelected draws; mSelectedPaint
        // itself belongs to the base class.
        mSelectedPaint.setColor(Color.parseColor("#ffFF631B"));

        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        // This red is overwritten before every dot is drawn in onDrawText, so it never shows.
        markerPaint.setColor(Color.RED);
        // Final, so only this constructor may set it; onDrawText places the marker dot three of
        // these steps above the cell bottom.
        markerOffset = DensityUtils.dpToPx( 3);

        schemePaint.setAntiAlias(true);
        schemePaint.setStyle(Paint.Style.FILL);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        // Translucent accent used for the circle over today's cell, so the number stays readable
        // beneath it.
        schemePaint.setColor(Color.parseColor("#1aFF631B"));
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs before the multiply, so the radius is two fifths of the smaller of
        // mItemWidth and mItemHeight, rounded down: 100 gives 100/5*2 = 40, and 52 gives 10*2 = 20.
        selectedRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        dotRadius = DensityUtils.dpToPx(2);
    }
    /**
     * Set only in onPreviewHook; until that runs it is zero, and any circle drawn with it has no
     * radius.
     */
    private int selectedRadius;
    private int dotRadius;
    private final Paint markerPaint = new Paint();
    private final Paint todayTextPaint = new Paint();
    private final Paint schemePaint = new Paint();
    private final  int markerOffset;

    @Override
    protected void onLoopStart(int x, int y) {

    }

    /**
     * 绘制选中的日子
     *
     * @param canvas    画布
     * @param calendar  日历日历calendar
     * @param x         日历Card x起点坐标
     * @param y         日历Card y起点坐标
     * @param hasScheme 是否是标记的日期
     * @return 始终返回false
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // x and y are the cell's top-left corner, so half the item size gives the cell centre for
        // the circle.
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, selectedRadius, mSelectedPaint);
        return false;
    }

    /**
     * 标记在onDrawText中绘制
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }


    /**
     * 绘制日历文本
     *
     * @param canvas     画布
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx =  x + mItemWidth / 2;
        // The marker dot is centred three markerOffset steps, 9dp, above y + mItemHeight.
        int top =y +  mItemHeight - markerOffset * 3;
        // True only when the cell is today; it gates the schemePaint circle below.
        boolean hasCalendar = calendar.isCurrentDay();
        float baselineY = y + mTextBaseLine;
        // A day counts as future only when its stored millis exceed the current clock; such days
        // fall to todayTextPaint unless selected or marked.
        boolean isFuture = calendar.getTimeInMillis()>System.currentTimeMillis();
        int cy = y + mItemHeight / 2;
        // Selection wins over scheme, and scheme over future, so a selected future day uses
        // mSelectTextPaint and a marked future day keeps the scheme colours.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else if (isFuture) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, todayTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        if (hasCalendar) {
            // Drawn after the text, so this translucent circle lies over the number rather than
            // under it.
            canvas.drawCircle(cx, cy, selectedRadius, schemePaint);
        }
        if (hasScheme) {
            // markerPaint is shared by every cell, so its colour is set before each dot: white on
            // a selected day, accent colour otherwise.
            if (isSelected) {
                markerPaint.setColor(Color.WHITE);
            } else {
                markerPaint.setColor(Color.parseColor("#ffFF631B"));
            }
            canvas.drawCircle(cx, top, dotRadius, markerPaint);

        }
    }
}
