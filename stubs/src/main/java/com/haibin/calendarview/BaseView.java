/*
 * Stand-in for haibin CalendarView's BaseView (com.haibin:calendarview, not served): a day grid
 * view with the paints and cell sizes the library's month/week view subclasses draw with. It lays
 * out the days of the current month (or week) and asks the subclass hooks to draw each one.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives subclasses styled paints, a day list and cell sizes: updateItemSize splits the view into
 * columns and rows and puts the text baseline near mid-cell, and a click turns the last touch-down
 * point into a row-major index, so a tap in the third row, second column picks mItems[15].
 */
public abstract class BaseView extends View implements View.OnClickListener {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected List<Calendar> mItems = new ArrayList<>();
    protected Map<String, Calendar> mSchemeDates = new HashMap<>();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;
    protected int mCurrentItem = -1;
    private float mTouchX;
    private float mTouchY;

    public BaseView(Context context) {
        super(context);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        }
        mCurMonthTextPaint.setColor(0xFF111111);
        mOtherMonthTextPaint.setColor(0xFFe1e1e1);
        mSchemeTextPaint.setColor(0xFF111111);
        mSelectTextPaint.setColor(Color.WHITE);
        mCurDayTextPaint.setColor(Color.RED);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80cfcfcf);
        setOnClickListener(this);
    }

    /** Marks the days whose yyyyMMdd key is in the map as having a scheme. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        for (Calendar c : mItems) {
            Calendar s = mSchemeDates.get(c.toString());
            c.setScheme(s == null ? null : s.getScheme());
            c.setSchemeColor(s == null ? 0 : s.getSchemeColor());
        }
        invalidate();
    }

    public List<Calendar> getItems() {
        return mItems;
    }

    public Calendar getSelectedCalendar() {
        return mCurrentItem >= 0 && mCurrentItem < mItems.size() ? mItems.get(mCurrentItem) : null;
    }

    protected Calendar createDay(java.util.Calendar date, int currentMonth) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        Calendar c = new Calendar();
        c.setYear(date.get(java.util.Calendar.YEAR));
        c.setMonth(date.get(java.util.Calendar.MONTH) + 1);
        c.setDay(date.get(java.util.Calendar.DAY_OF_MONTH));
        c.setCurrentMonth(date.get(java.util.Calendar.MONTH) == currentMonth);
        c.setCurrentDay(date.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                && date.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR));
        return c;
    }

    protected void updateItemSize(int columns, int rows) {
        mItemWidth = Math.max(1, getWidth() / columns);
        mItemHeight = Math.max(1, getHeight() / Math.max(1, rows));
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
    }

    /** Called once the cell sizes are known, before the days are drawn. */
    protected void onPreviewHook() {
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** Selects the tapped day. */
    @Override
    public void onClick(View v) {
        if (mItemWidth <= 0 || mItemHeight <= 0) {
            return;
        }
        int index = (int) (mTouchY / mItemHeight) * 7 + (int) (mTouchX / mItemWidth);
        if (index >= 0 && index < mItems.size()) {
            // Only the index changes and the view redraws; the library also passes the picked day
            // to the calendar's selection listeners, which nothing does here.
            mCurrentItem = index;
            invalidate();
        }
    }
}
