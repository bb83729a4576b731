/*
 * Draws a circular gauge: a full grey ring, a teal arc sweeping clockwise from the top, a
 * kilometre figure in the centre and a label beneath it. Callers either set progress and
 * kilometres directly and then invalidate, or call animateTo, whose animator feeds each frame
 * through updateFromAnimator into both fields. The animated value is treated as a percentage and
 * converted to an arc sweep in degrees, and onDraw reads the shared fields on every redraw.
 */
package com.mibetro.midrive.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class WheelPathProgressView extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint kmPaint;
    private Paint labelPaint;
    /**
     * Sweep angle in degrees, not a percentage; 360 closes the ring.
     */
    private float progress;
    private float kmNumber;
    private float radius;
    /**
     * Measured once from kmPaint at its 40dp size; changing that text size later requires
     * measuring again, or the centre figure drifts off centre.
     */
    private Paint.FontMetrics fontMetrics;
    private Context context;

    public WheelPathProgressView(Context context) {
        this(context, null);
    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        progress = 0;
        kmNumber = 0;
        radius = dipToPx(70);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#293039"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(dipToPx(20));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#12C6CE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dipToPx(20));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        kmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        kmPaint.setColor(Color.parseColor("#FFFFFF"));
        kmPaint.setStyle(Paint.Style.FILL);
        kmPaint.setTextSize(dipToPx(40));
        kmPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = new Paint.FontMetrics();
        kmPaint.getFontMetrics(fontMetrics);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor("#FFFFFF"));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(dipToPx(12));
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses the system display metrics rather than this view's context, which lets it work as a
     * static helper.
     */
    public static float dipToPx(int dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public void resetValues() {
        progress = 0;
        kmNumber = 0;
        // The setters below do not invalidate on their own, so this call is what makes the reset
        // visible.
        invalidate();
    }

    /**
     * Animates a value from 0 to the target over 2 seconds, so each call restarts
     * from an empty ring. The update listener applies each value to the progress and kilometre
     * figure.
     */
    public void animateTo(float newTargetValue) {
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(0f, newTargetValue);
        objectAnimator.addUpdateListener(animation -> WheelPathProgressView.this.updateFromAnimator(animation));
        objectAnimator.setDuration(2000);
        objectAnimator.start();
    }

    private void updateFromAnimator(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // Maps the percentage to degrees: a value of 25 gives a 90-degree sweep, while the centre
        // figure shows 25.0.
        setProgress(360 * value / 100);
        setKmNumber(value);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, backgroundPaint);
        // A start angle of -90 puts the arc's origin at twelve o'clock, and the bounding box
        // matches the background circle, so both strokes overlap exactly.
        canvas.drawArc(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f +  radius, -90, progress, false, progressPaint);
        // One decimal place with the default locale's separator, so 12.345 shows as 12.3.
        String km = String.format("%.1f", kmNumber);
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically; with
        // ascent -37 and descent 10, the baseline sits 13.5 px below the middle.
        canvas.drawText(km, getWidth() / 2f, getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, kmPaint);
        canvas.drawText(context.getString(R.string.wheel_path_total_km_desc), getWidth() / 2f, getHeight() / 2 + dipToPx(35), labelPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setKmNumber(float kmNumber) {
        this.kmNumber = kmNumber;
    }

    /**
     * Callers must invalidate afterwards, as updateFromAnimator does, for the new sweep to appear.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
