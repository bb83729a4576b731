/*
 * Draws a rectangular outline as a progress bar: a full border in the secondary color, with a
 * clockwise stroke in the progress color covering the given percentage of the perimeter. onMeasure
 * builds the perimeter path and its PathMeasure, setProgress cuts the segment, and onDraw strokes
 * it. As a result, setProgress draws nothing until the view has been measured.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;

public class RectProgress extends View {
    private int progressColor;
    private int secondaryProgressColor;
    private int strokeWidth;
    private Paint paint;
    /**
     * Measures trackPath. Its length stays 0 until onMeasure sees a non-zero size.
     */
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path trackPath = new Path();
    private final Path progressPath = new Path();

    public RectProgress(Context context) {
        this(context, null);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RectProgress, defStyleAttr, 0);
        progressColor = ta.getColor(R.styleable.RectProgress_progressColor, ResourcesCompat.getColor(getResources(), R.color.color_accent_80, null));
        secondaryProgressColor = ta.getColor(R.styleable.RectProgress_secondaryProgressColor, ResourcesCompat.getColor(getResources(), R.color.grey_ddd, null));
        // The stroke width defaults to 25 pixels when the attribute is absent.
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RectProgress_storkWidth, 25);
        ta.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景边框
        paint.setColor(secondaryProgressColor);
        // The stroke is centered on the rectangle edges, so half of its width falls outside the
        // view bounds.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The perimeter is built only once: after pathMeasure has a length, later measure passes
        // leave trackPath unchanged.
        if (w != 0 && h != 0 && pathMeasure.getLength() == 0) {
            // Clockwise from the top-left corner, so progress runs along the top edge first, then
            // the right, bottom and left edges.
            trackPath.addRect(0, 0, w, h, Path.Direction.CW);
            pathMeasure.setPath(trackPath, false);
        }
    }

    public void setProgress(int percent) {
        progressPath.reset();
        // For example, a 100 x 50 view has a perimeter of 300, so percent 50 gives a 150 segment:
        // the top edge (100) plus the right edge (50). PathMeasure clamps the stop distance to the
        // length, so values above 100 draw the whole perimeter.
        pathMeasure.getSegment(0,  percent / 100f * pathMeasure.getLength(), progressPath, true);
        // postInvalidate allows progress updates to come from a non-UI thread.
        postInvalidate();
    }
}
