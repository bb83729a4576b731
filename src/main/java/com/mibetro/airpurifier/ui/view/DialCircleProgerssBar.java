/*
 * Draws a square dial of short arc ticks around a circle, showing progress from 0 to 100 as a run
 * of gradient-colored ticks whose last one is drawn thicker. Tick spacing, widths, start angle and
 * colors come from styled attributes read once in the constructor, which also fixes the segment
 * count and remembers the constructing thread. onMeasure must run before onDraw because it creates
 * the arc bounds and the color evaluator. setProgress and refresh either invalidate directly or
 * use postInvalidate, depending on the calling thread.
 */
package com.mibetro.airpurifier.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.airpurifier.R;

public class DialCircleProgerssBar extends View {

    private Paint paint;
    private RectF arcBounds;
    private int size;
    private float splitAngle;
    private float currentTickSize;
    private float normalTickSize;
    private float blockAngle;
    /**
     * Degrees where tick 0 begins. The default -90 puts it at the top, and later ticks follow
     * clockwise as canvas angles grow.
     */
    private int startAngle;
    private int defaultStartAngle = -90;
    private final int defaultSplitAngle = 3;
    private final int defaultBlockAngle = 3;
    private final float defaultNormalTickSize = 60;
    private final float defaultCurrentTickSize = 85;

    private int segmentCount;

    private int progress;

    private int gradientStartColor;
    private int gradientEndColor;
    private int normalTickColor;

    private final int defaultStartColor = 0xFF00FF00;
    private final int defaultEndColor = 0xFFFF0000;
    private final int defaultNormalColor = 0xFF888888;

    private ArgbEvaluator colorEvaluator;
    private Thread ownerThread;
    private Object lock = new Object();



    public DialCircleProgerssBar(Context context) {
        this(context, null);
    }

    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialCircleProgerssBar, defStyleAttr, 0);
        readAttributes(array);
    }

    private void readAttributes(TypedArray array) {
        splitAngle = array.getDimension(R.styleable.DialCircleProgerssBar_tick_split_angle, defaultSplitAngle);
        normalTickSize = array.getDimension(R.styleable.DialCircleProgerssBar_normal_tick_size, defaultNormalTickSize);
        currentTickSize = array.getDimension(R.styleable.DialCircleProgerssBar_current_tick_size, defaultCurrentTickSize);
        blockAngle = array.getDimension(R.styleable.DialCircleProgerssBar_tick_block_angle, defaultBlockAngle);
        startAngle = array.getInteger(R.styleable.DialCircleProgerssBar_tick_start_angle, defaultStartAngle);
        gradientStartColor = array.getColor(R.styleable.DialCircleProgerssBar_gradient_start_color, defaultStartColor);
        gradientEndColor = array.getColor(R.styleable.DialCircleProgerssBar_gradient_end_color, defaultEndColor);
        normalTickColor = array.getColor(R.styleable.DialCircleProgerssBar_tick_normal_color, defaultNormalColor);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Number of ticks that fit in a full turn: with the default 3-degree gap and 3-degree
        // tick, 360 / 6 = 60. The cast truncates, so leftover degrees stay empty.
        segmentCount = (int) (360 / (splitAngle + blockAngle));
        // Remembered so that setProgress and refresh can tell whether they run on the thread that
        // built the view.
        ownerThread = Thread.currentThread();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square whose side is the smaller of the resolved width and height. An
        // UNSPECIFIED dimension resolves to 0 and so collapses it.
        size = resolveSize(widthMeasureSpec);
        int h = resolveSize(heightMeasureSpec);
        size = size < h ? size : h;
        setMeasuredDimension(size, size);
        // Inset by half the thick tick width so that the widest stroke, centered on the arc, stays
        // inside the view.
        arcBounds = new RectF(currentTickSize / 2, currentTickSize / 2,
                size - currentTickSize / 2, size - currentTickSize / 2);
        colorEvaluator = new ArgbEvaluator();

    }

    private int resolveSize(int spec) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        switch(specMode) {
            case MeasureSpec.UNSPECIFIED:
                return 0;
            case MeasureSpec.AT_MOST:
                return Math.max(0, specSize);
            case MeasureSpec.EXACTLY:
            default:
                return specSize;
        }
    }

    public void refresh() {
        synchronized (lock) {
            if (Thread.currentThread() != ownerThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Number of lit ticks, truncated. Progress 50 with 60 segments gives 30: ticks 0 to 28 are
        // drawn at normal width in gradient color, tick 29 at the thick width, and ticks 30 to 59
        // in the normal gray. Progress 0 lights none.
        int ticks = (int) (((progress * 1.0f) / 100) * segmentCount);
        for (int i = 0; i < segmentCount; i++) {
            if (i == ticks - 1) {
                paint.setStrokeWidth(currentTickSize);
                // The gradient fraction is the tick's angular offset over 360, so with 60 ticks
                // tick 29 gets 174/360, about 0.48 of the way from the start color to the end
                // color.
                paint.setColor(((Integer) colorEvaluator.evaluate(i * (blockAngle + splitAngle) / 360f,
                        gradientStartColor,
                        gradientEndColor)).intValue());
            } else if (i < ticks) {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor(((Integer) colorEvaluator.evaluate(i * (blockAngle + splitAngle) / 360f,
                        gradientStartColor,
                        gradientEndColor)).intValue());
            } else {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor(normalTickColor);
            }
            // Each tick is an open arc of blockAngle degrees (useCenter false), placed at its
            // index times the tick-plus-gap step from startAngle.
            canvas.drawArc(arcBounds, i * (splitAngle + blockAngle) + startAngle, blockAngle, false, paint);
        }
    }

    /**
     * Values are not clamped. Above 100, every tick is lit at normal width and none is thick,
     * because ticks - 1 falls past the last index.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (lock) {
            if (Thread.currentThread() != ownerThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }
}
