/*
 * Draws each day of a single-row week strip for the calendar library's WeekView, with the same
 * look as the month view: a filled circle for the selected day, a day number coloured by state, a
 * faint circle on today and a small dot for days with a scheme. Week callbacks get only an x, so
 * every vertical position is measured from the view's top rather than from a cell's y. The paints
 * are set once in the constructor, and onPreviewHook sizes selectedRadius from the cell size.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

/**
 * 描述：自定义界面
 */
public class SimpleWeekView extends WeekView {
    @SuppressWarnings("unused")
    public SimpleWeekView(Context context) {
        super(context);

        // Paint for future days; centred alignment lets cx mark the middle of the text.
        todayTextPaint.setAntiAlias(true);
        todayTextPaint.setTextAlign(Paint.Align.CENTER);
        todayTextPaint.setColor(Color.parseColor("#33000000"));
        todayTextPaint.setFakeBoldText(true);
        todayTextPaint.setTextSize(DensityUtils.spToPx(14));

        // Accent colour for the selected-day circle drawn in onDrawSelected.
        mSelectedPaint.setColor(Color.parseColor("#ffFF631B"));

        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setColor(Color.RED);
        // Final, so only the constructor may set it; onDrawText places the marker dot three of
        // these steps up from the bottom.
        markerOffset = DensityUtils.dpToPx( 3);

        schemePaint.setAntiAlias(true);
        schemePaint.setStyle(Paint.Style.FILL);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        // Translucent accent used for today's circle.
        schemePaint.setColor(Color.parseColor("#1aFF631B"));

        // dotRadius is fixed here, while selectedRadius waits for onPreviewHook() to run.
        dotRadius = DensityUtils.dpToPx(2);
    }

    @Override
    protected void onPreviewHook() {
        // Takes two fifths of the shorter cell side, with the integer division done first: 75
        // gives 75/5*2 = 30.
        selectedRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }
    private int selectedRadius;
    private final Paint markerPaint = new Paint();
    private final Paint schemePaint = new Paint();
    private Paint todayTextPaint = new Paint();
    private final int markerOffset;
    private int dotRadius;

    /**
     * 标记在onDrawText中绘制
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    /**
     * 绘制选中的日子
     *
     * @param canvas     画布
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @return 始终返回false
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        // There is no y offset because the single week row starts at the view's top, so the cell
        // centre is at half the item height.
        int cy =  mItemHeight / 2;
        canvas.drawCircle(cx, cy, selectedRadius, mSelectedPaint);
        return false;
    }

    /**
     * 绘制日历文本
     *
     * @param canvas     画布
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param hasScheme  是否是标记的日期
     * @param isSelected 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // With only one row, mTextBaseLine serves directly as the absolute baseline.
        float baselineY = mTextBaseLine;
        int cx =  x + mItemWidth / 2;
        int cy =  mItemHeight / 2;
        // The marker dot sits three markerOffset steps, 9dp, above mItemHeight.
        int top =  mItemHeight - markerOffset * 3;
        // Only days strictly after the current clock count as future; they get the faded
        // todayTextPaint unless selected or marked.
        boolean isFuture = calendar.getTimeInMillis()>System.currentTimeMillis();
        boolean hasCalendar = calendar.isCurrentDay();

        // Selection beats scheme, and scheme beats future, so each cell gets exactly one text
        // paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            // A marked day uses mCurDayTextPaint when it is today and mSchemeTextPaint otherwise,
            // whatever its month.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
        } else if (isFuture) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, todayTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth()? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        if (hasCalendar) {
            // Drawn after the number, so the translucent circle overlays it.
            canvas.drawCircle(cx, cy, selectedRadius, schemePaint);
        }
        if (hasScheme) {
            // markerPaint is shared across cells, so its colour is reset before each dot: white on
            // a selected day, accent otherwise.
            if (isSelected) {
                markerPaint.setColor(Color.WHITE);
            } else {
                markerPaint.setColor(Color.parseColor("#ffFF631B"));
            }
            canvas.drawCircle(cx, top, dotRadius, markerPaint);

        }
    }
}
