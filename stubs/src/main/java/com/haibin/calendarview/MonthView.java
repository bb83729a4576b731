/*
 * Stand-in for haibin CalendarView's MonthView (com.haibin:calendarview, not served): draws the
 * six weeks around the current month through the subclass hooks.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Holds 42 days from the Sunday on or before this month's 1st, drawn 7 by 6 through the hooks;
 * unlike the library, mSchemePaint is never set from a day's scheme colour.
 */
public abstract class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
        java.util.Calendar first = java.util.Calendar.getInstance();
        int month = first.get(java.util.Calendar.MONTH);
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        first.add(java.util.Calendar.DAY_OF_MONTH, -(first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (int i = 0; i < 42; i++) {
            mItems.add(createDay(first, month));
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateItemSize(7, 6);
        for (int i = 0; i < mItems.size(); i++) {
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            Calendar calendar = mItems.get(i);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = i == mCurrentItem;
            if (hasScheme) {
                boolean drawn = isSelected && onDrawSelected(canvas, calendar, x, y, true);
                if (drawn || !isSelected) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /** Called before each day is drawn. */
    protected void onLoopStart(int x, int y) {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
