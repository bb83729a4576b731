/*
 * Draws a solid circle at the view's center with fading rings that grow outward from its edge
 * while the animation runs. start() seeds one ring and requests a draw; each onDraw pass draws
 * every ring, grows and fades it, adds a new ring once the newest has spread past maxRadius, drops
 * the oldest when a fourth appears, and reschedules itself while running. onMeasure forces a
 * square and sets viewSize and scale, which bound growth and drive the fade; onSizeChanged fixes
 * the center.
 */
package com.mibetro.powerstation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.powerstation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散效果的View
 */
public class SpreadView extends View {

    private float centerX;
    private float centerY;
    private Paint centerPaint;
    private Paint spreadPaint;

    private boolean running;

    /**
     * Base radius of the solid center circle. Each ring is drawn at this plus its own offset, so a
     * new ring first appears at this value.
     */
    private int radius = 100;
    /**
     * Pixels added to a ring's offset on each frame it is still growing.
     */
    private int spreadDistance = 5;
    /**
     * Offset the newest ring must exceed before the next ring is started, which sets the gap
     * between rings.
     */
    private int maxRadius = 80;
    /**
     * Milliseconds between animation frames.
     */
    private int frameDelay = 15;

    /**
     * Parallel lists, one entry per ring, oldest first; index i of radii and alphas describe the
     * same ring, so they must always be added to and removed from together.
     */
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();
    private int viewSize;
    /**
     * Fade per pixel of offset, 125 divided by viewSize, so a ring would reach alpha 0 at an
     * offset equal to the full view size.
     */
    private float scale;

    public boolean isRunning() {
        return running;
    }

    /**
     * Adds the first ring at offset 0 with alpha 125; the draw it requests starts the
     * self-rescheduling frame loop.
     */
    public void start() {
        running = true;
        alphas.add(125);
        radii.add(0);
        invalidate();
    }

    /**
     * Clears the rings but does not invalidate, so the last frame stays on screen until the next
     * redraw, which draws only the center circle.
     */
    public void stop() {
        running = false;
        alphas.clear();
        radii.clear();
    }

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each attribute falls back to the field's initial value or the accent color when absent
        // from the layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);

        radius = ta.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = ta.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = ta.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.ps_colorAccent));
        int spreadColor = ta.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.ps_colorAccent));
        spreadDistance = ta.getInt(R.styleable.SpreadView_spread_distance, spreadDistance);
        ta.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < radii.size();i++) {
            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);

            int r = radii.get(i);

            canvas.drawCircle(centerX, centerY, radius + r, spreadPaint);

            // A ring grows and fades only while its offset is under half the view size; after that
            // it is redrawn unchanged. With viewSize 400, scale is 0.3125, so a ring at offset 100
            // gets alpha 125 - 31.25, truncated to 93, and moves to 105.
            if (alpha > 0 && (r < viewSize / 2)) {
                int newAlpha = (int) ((125 - (r * scale)));
                alphas.set(i, newAlpha > 0 ? newAlpha : 1);
                radii.set(i, r+=spreadDistance);
            }
        }

        // add new cycle
        if (radii.size() > 0 && alphas.size() > 0) {
            // The newest ring is last. With spreadDistance 5 and maxRadius 80, it reaches 85 after
            // 17 frames, so a new ring starts about every 17 frames.
            int lastRadius = radii.get(radii.size() - 1);
            if (lastRadius > maxRadius) {
                radii.add(0);
                alphas.add(125);
            }

            // remove the oldest (largest) circle
            if (radii.size() >= 4) {
                alphas.remove(0);
                radii.remove(0);
            }
        }

        // Drawn after the rings so it covers their inner part, leaving only the band beyond radius
        // visible.
        canvas.drawCircle(centerX, centerY, radius, centerPaint);

        // Keeps the animation going; once stop() clears running, the next pass draws without
        // scheduling another.
        if (running) postInvalidateDelayed(frameDelay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes only from the width spec, so the view is always square regardless of
        // height.
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, size);
        viewSize = size;
        scale = 125.0f / viewSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is recomputed here rather than in onMeasure because the final size is only
        // known after layout.
        centerX = w / 2.0f;
        centerY = h / 2.0f;
    }
}
