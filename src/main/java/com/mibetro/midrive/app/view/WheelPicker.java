/*
 * Draws every list item as centred text in one column. Each row is itemHeight() tall and sits
 * above or below the middle by its index difference from the selected position, and all rows are
 * shifted together by the live drag offset. Touch events feed that offset. The up or cancel event
 * rounds it to whole rows, moves the selection and resets the offset to zero. The listener hears
 * of the drag start, every move, the stop and then the new position, while setSelectedItemPosition
 * changes the selection without calling it.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items with the selected one in the middle. Dragging scrolls it; on
 * release it settles on the nearest item and reports it. Text sizes and colours are given per
 * distance from the middle: index 0 is the selected row, 1 the rows next to it, 2 the rows beyond.
 */
public class WheelPicker extends View {

    /**
     * Values passed to onWheelScrollStateChanged: DRAGGING on touch down, IDLE on release or
     * cancel.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * Rows the measured height makes room for: the selected row plus two on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selectedPosition;
    /**
     * Pixel sizes handed straight to Paint.setTextSize. When the array is shorter than a row's
     * distance, its last entry serves every row further away.
     */
    private int[] textSizes = {48, 40, 32};
    private int[] textColors = {Color.BLACK, Color.GRAY, Color.LTGRAY};
    private int selectedTextColor = Color.BLACK;
    private OnWheelChangeListener listener;
    private float downY;
    /**
     * Pixels the finger has moved since touch down, positive when dragging down. It is zero
     * whenever no drag is in progress.
     */
    private float scrollOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        // Keeps the selection inside the new list.
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        // Out-of-range positions, including every position on an empty list, are ignored rather
        // than clamped, and no listener is called.
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setItemTextSizeArray(int... sizes) {
        if (sizes != null && sizes.length > 0) {
            textSizes = sizes;
            requestLayout();
            invalidate();
        }
    }

    public void setItemTextColorArray(int[] colors) {
        if (colors != null && colors.length > 0) {
            textColors = colors;
            invalidate();
        }
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    private int itemHeight() {
        // Row height follows the selected text size: with the default 48 px text, rows are (int)
        // 86.4 = 86 px.
        return (int) (textSizes[0] * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is five rows plus padding (5 × 86 = 430 px by default) and six
        // selected-size characters wide (288 px). resolveSize then fits these to the parent's
        // limits.
        int height = resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(textSizes[0] * 6 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        // The selected row sits at the vertical middle, moved by the drag offset, so all rows
        // follow the finger.
        float centerY = getHeight() / 2f + scrollOffset;
        float x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            int distance = Math.abs(i - selectedPosition);
            float y = centerY + (i - selectedPosition) * h;
            // Rows more than one row height outside the view are not drawn, although the loop
            // still visits every index.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            int level = Math.min(distance, textSizes.length - 1);
            paint.setTextSize(textSizes[level]);
            paint.setColor(distance == 0 ? selectedTextColor : textColors[Math.min(distance, textColors.length - 1)]);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Lowering the baseline by half of ascent plus descent centres the glyphs vertically
            // on y. Items go through String.valueOf, so a null item is drawn as "null".
            canvas.drawText(String.valueOf(data.get(i)), x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel declines the touch stream, so no drag state or callback starts.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                // Consuming ACTION_DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the touch-down point, not the previous move, so it
                // holds the whole drag so far.
                scrollOffset = event.getY() - downY;
                if (listener != null) {
                    listener.onWheelScrolled((int) scrollOffset);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down by one item height selects the previous item, up the next.
                int moved = Math.round(-scrollOffset / itemHeight());
                // For example, with 86 px rows, a drag up of 130 px gives round(130 / 86) =
                // round(1.51) = 2, so selection 3 becomes 5. The result is clamped to the list, so
                // overshooting lands on the first or last item.
                int position = Math.max(0, Math.min(selectedPosition + moved, data.size() - 1));
                scrollOffset = 0;
                selectedPosition = position;
                invalidate();
                // IDLE is reported before the selection, and onWheelSelected fires even when the
                // position did not change.
                if (listener != null) {
                    listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                    listener.onWheelSelected(position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
