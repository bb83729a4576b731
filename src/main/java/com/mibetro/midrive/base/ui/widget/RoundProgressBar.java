/*
 * A View that draws a full background ring in one colour, then a progress arc in another over it.
 * The arc starts at the top and sweeps clockwise in proportion to progress out of MAX. Progress is
 * clamped on entry and redrawn through postInvalidate, and colours and stroke width are read once
 * from attributes.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibetro.midrive.base.R;

/**
 * A ring that fills clockwise from the top with the progress (0-100). Colours and ring width come
 * from round_color, round_progress_color and round_width.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int progressColor;
    private float roundWidth;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_round_color, Color.LTGRAY);
        progressColor = a.getColor(R.styleable.RoundProgressBar_round_progress_color, Color.WHITE);
        // The ring width defaults to 4dp, converted to pixels through the display density.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_round_width, 4 * getResources().getDisplayMetrics().density);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Access to progress is synchronized. postInvalidate, unlike invalidate, may be called off the
     * UI thread.
     */
    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = roundWidth / 2;
        float size = Math.min(getWidth(), getHeight());
        // The oval is the largest centred square, inset by half the stroke so the stroke stays
        // inside the view. For example, a 200 by 100 view with width 10 gives bounds 55, 5, 145,
        // 95.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - roundWidth, top + size - roundWidth);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);
        paint.setColor(progressColor);
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise. For example,
        // progress 25 sweeps 90 degrees, over the full ring drawn just before.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
