/*
 * Lays out children in rows from left to right, wrapping to a new row when the next child does not
 * fit, with fixed 60 px horizontal and 30 px vertical gaps. onMeasure walks the children to find
 * the widest row and the summed row heights, then resolves both against the measure specs.
 * onLayout repeats the wrapping with the measured child sizes and the final width to place each
 * child.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class OutPowerGroup extends ViewGroup {
	private final int columns = 3;

	private int rows;

	/**
	 * Raw pixels, not scaled by screen density.
	 */
	private final int horizontalSpacing = 60;
	private final int verticalSpacing = 30;

	public OutPowerGroup(Context context) {
		super(context);
	}

	public OutPowerGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutPowerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* Measures the children, wrapping them into rows that fit the available width. */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		// Width available to children inside the horizontal padding.
		final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int totalWidth = 0;
		int totalHeight = 0;

		int y = 0;
		int actualWidthInLine = 0; // 实际累计的宽度
		int actualHeightInLine = 0;
		boolean isFirst = true;

		// 对Layout中的view们进行循环
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			if (!isFirst) {
				actualWidthInLine += horizontalSpacing;
			} else {
				isFirst = false;
			}

			// A row break adds the gap plus the finished row's tallest child to y. For example,
			// rows 40 and 50 tall give a total height of 40 + 30 + 50 = 120.
			if (maxWidth <= actualWidthInLine + child.getMeasuredWidth()) {
				// new row
				y += verticalSpacing;
				y += actualHeightInLine;
				totalWidth = Math.max(totalWidth, actualWidthInLine);
				actualWidthInLine = actualHeightInLine = 0;
				isFirst = false;
			}

			actualHeightInLine = Math.max(actualHeightInLine, child.getMeasuredHeight());
			actualWidthInLine += child.getMeasuredWidth();
		}
		// The last row is never closed inside the loop, so its height is added here.
		totalHeight = y + actualHeightInLine;
		setMeasuredDimension(measureWidth(widthMeasureSpec, Math.max(totalWidth, actualWidthInLine)),
							 measureHeight(heightMeasureSpec, totalHeight));
	}

	/**
	 * EXACTLY returns the spec size, AT_MOST caps content plus padding at the spec size, and
	 * UNSPECIFIED returns content plus padding. For example, content 200 with padding 10 + 10
	 * under AT_MOST 180 gives 180. The result is never below the suggested minimum.
	 */
	private int measureHeight(int measureSpec, int contentHeight) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			result = contentHeight + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return Math.max(result, getSuggestedMinimumHeight());
	}

	/**
	 * Resolves width with the same rules that measureHeight applies to height.
	 */
	private int measureWidth(int measureSpec, int contentWidth) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			result = contentWidth + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return Math.max(result, getSuggestedMinimumWidth());
	}

	/* Places the children left to right, starting a new row when a child does not fit. */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingLeft = getPaddingLeft();
		int top = getPaddingTop();
		// The group's own width, since children are placed in its local coordinates.
		int right = r - l;
		int x = paddingLeft, y = top, actualLineHeight = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Wraps when the child's right edge plus the right padding would pass the group's
			// width.
			if (right < (x + child.getMeasuredWidth()+ getPaddingRight() )) {
				// Row is full, reset to left of view group and move down
				x = getPaddingLeft();
				y += verticalSpacing;
				y += actualLineHeight;
				actualLineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y+child.getMeasuredHeight());
			actualLineHeight = Math.max(actualLineHeight, child.getMeasuredHeight());
			// The gap is added after every child, so it sits between neighbours in a row.
			x += child.getMeasuredWidth() + horizontalSpacing ;
		}
	}

}
