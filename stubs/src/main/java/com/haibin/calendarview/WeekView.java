/*
 * Stand-in for haibin CalendarView's WeekView (com.haibin:calendarview, not served): draws the
 * current week through the subclass hooks.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Holds the seven days from the Sunday on or before today, drawn in one row through the hooks; as
 * in MonthView, mSchemePaint never takes a day's scheme colour.
 */
public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
        java.util.Calendar first = java.util.Calendar.getInstance();
        int month = first.get(java.util.Calendar.MONTH);
        first.add(java.util.Calendar.DAY_OF_MONTH, -(first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (int i = 0; i < 7; i++) {
            mItems.add(createDay(first, month));
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateItemSize(7, 1);
        for (int i = 0; i < mItems.size(); i++) {
            int x = i * mItemWidth;
            onLoopStart(x);
            Calendar calendar = mItems.get(i);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = i == mCurrentItem;
            if (hasScheme) {
                boolean drawn = isSelected && onDrawSelected(canvas, calendar, x, true);
                if (drawn || !isSelected) {
                    onDrawScheme(canvas, calendar, x);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, false);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    /** Called before each day is drawn. */
    protected void onLoopStart(int x) {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
