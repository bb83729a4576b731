/*
 * Places children in wrapped rows, the way text wraps. Each child goes after the previous one and
 * moves to a new row when it would pass the padded edge. onMeasure walks the children in the same
 * order to add up row heights for its own height. onLayout then positions them from the left, or
 * from the right when SystemUtils.isRtl() is true. Gaps between children and between rows come
 * from the styled spacing attributes.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.SystemUtils;

public class FlowLayout extends ViewGroup {
    /**
     * Gap added after each child in a row; verticalSpacing is the gap between rows. Both stay 0
     * when the attributes are absent.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);
        // The pixel values are read from the FlowLayout styleable before the TypedArray is
        // recycled below.
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        a.recycle();

        init();
    }

    private void init() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width in this view's own coordinates; l and r are positions in the parent.
        int right = r - l;
        int curTop = getPaddingTop();
        boolean isRtl = SystemUtils.isRtl();
        int curFlag;
        // curFlag is the next free edge in the row. In LTR it starts at the left padding and
        // grows; in RTL it starts at the width minus the right padding and shrinks.
        if (isRtl) {
            curFlag = right - getPaddingRight();
        } else {
            curFlag = getPaddingLeft();
        }
        int curRowMaxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int rowWidth = child.getMeasuredWidth();
            int rowHeight = child.getMeasuredHeight();

            // Wraps when the child would cross the opposite padding. Example for LTR: width 300,
            // padding 10, spacing 8, three 100-wide children. The first goes at 10–110 and the
            // second at 118–218. The third would need 226+100+10=336>300, so it starts a new row
            // at 10.
            if ((isRtl && (curFlag - rowWidth - getPaddingLeft() < 0)) || (!isRtl && (curFlag + rowWidth + getPaddingRight() > right))) {
                if (isRtl) {
                    curFlag = right - getPaddingRight();
                } else {
                    curFlag = getPaddingLeft();
                }
                // The new row starts below the tallest child of the finished row plus
                // verticalSpacing.
                curTop += curRowMaxHeight + verticalSpacing;
                curRowMaxHeight = 0;
            }

            if (isRtl) {
                child.layout(curFlag - rowWidth, curTop, curFlag, curTop + rowHeight);
                curFlag -= rowWidth + horizontalSpacing;
            } else {
                child.layout(curFlag, curTop, curFlag + rowWidth, curTop + rowHeight);
                curFlag += rowWidth + horizontalSpacing;
            }
            // Tracks the tallest child in the current row so the next wrap knows how far down to
            // move.
            curRowMaxHeight = Math.max(curRowMaxHeight, rowHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a provisional size, which setMeasuredDimension at the end replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Width available for children, inside the padding.
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int curTotalHeight = 0;
        int curRowWidth = 0;
        int curRowMaxHeight = 0;

        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Each width here includes one horizontalSpacing, the last child in a row too.
            // Example: sizeWidth 280, spacing 8, 100-wide children give 108, then 216, then
            // 324>280, so the third child opens a new row.
            int childWidth = child.getMeasuredWidth() + horizontalSpacing;
            int childHeight = child.getMeasuredHeight();

            curRowWidth += childWidth;
            if (curRowWidth <= sizeWidth) {
                curRowMaxHeight = Math.max(curRowMaxHeight, childHeight);
            } else {
                // Closes the previous row, adding its height plus verticalSpacing, and this child
                // becomes the first in the new row.
                curTotalHeight += curRowMaxHeight + verticalSpacing;
                curRowWidth = childWidth;
                curRowMaxHeight = childHeight;
            }
        }

        // The padding cancels out, so this always equals the width spec's size, whatever its mode.
        int realWidth = getPaddingLeft() + getPaddingRight() + sizeWidth;
        // The last row adds its height with no trailing verticalSpacing. An empty layout measures
        // as its vertical padding only.
        int realHeight = getPaddingTop() + getPaddingBottom() + curTotalHeight + curRowMaxHeight;
        int finalWidth = realWidth;
        int finalHeight = realHeight;

        if (modeWidth == MeasureSpec.EXACTLY) {
            finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Only an EXACTLY height replaces the height computed from the rows.
        if (modeHeight == MeasureSpec.EXACTLY) {
            finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }
}
