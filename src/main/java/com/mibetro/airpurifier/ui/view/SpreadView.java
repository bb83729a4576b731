/*
 * Draws a solid center circle behind which translucent circles spread outward and fade, like a
 * ripple, while spreading is on. startSpread seeds one circle, and onDraw drives the animation.
 * Each frame draws every circle, then grows each circle's offset by spreadDistance and lowers its
 * alpha in proportion to that offset. It starts a fresh circle once the newest passes maxRadius
 * and drops the oldest when there are four. While spreading is true, each onDraw schedules the
 * next frame frameDelay milliseconds later; stopSpread clears the circles and ends that loop.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.airpurifier.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    private Paint centerPaint;
    private Paint ringPaint;

    /**
     * Radius of the center circle; each spreading circle is drawn at this radius plus its own
     * offset.
     */
    private int baseRadius = 100;
    private int spreadDistance = 5;
    /**
     * Offset that the newest circle must pass before another one is started.
     */
    private int maxRadius = 80;
    private int diameter;
    private float scale;
    private float centerX, centerY;

    public boolean isSpreading() {
        return spreading;
    }

    private boolean spreading;

    public SpreadView(Context context) {
        this(context, null, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        baseRadius = array.getInt(R.styleable.SpreadView_spread_radius, baseRadius);
        maxRadius = array.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = array.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.ap_colorAccent));
        int ringColor = array.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.ap_colorAccent));
        spreadDistance = array.getInt(R.styleable.SpreadView_spread_distance, spreadDistance);
        array.recycle();
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setAlpha(255);
        ringPaint.setColor(ringColor);
    }

    /**
     * Milliseconds between frames, used by the postInvalidateDelayed call at the end of onDraw.
     */
    private int frameDelay = 15;

    /**
     * Seeds one ring with alpha 125 at offset 0. Each later frame is scheduled by onDraw.
     */
    public void startSpread() {
        spreading = true;
        alphas.add(125);
        radii.add(0);
        invalidate();
    }

    public void stopSpread() {
        // No redraw is requested here. The circles vanish on the next draw, after which no further
        // frame is posted.
        spreading = false;
        alphas.clear();
        radii.clear();
    }

    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < radii.size(); i++) {
            int alpha = alphas.get(i);
            ringPaint.setAlpha(alpha);
            int radius = radii.get(i);
            canvas.drawCircle(centerX, centerY, baseRadius + radius, ringPaint);
            // A circle stops changing once its offset reaches half the view width. The new values
            // are stored after drawing, so they appear on the next frame.
            if (alpha > 0 && radius < diameter / 2) {
                // Alpha falls linearly with offset. In a 400 px view the scale is 125/400 =
                // 0.3125, so offset 100 gives 125 - 31.25, truncated to 93. The floor of 1 also
                // keeps the circle growing, since the check above needs alpha > 0.
                alpha = (int) ((125 - radius * scale));
                alphas.set(i, alpha > 0 ? alpha : 1);
                radius = radius + spreadDistance;
                radii.set(i, radius);
            }
        }
        if (radii.size() > 0 && alphas.size() > 0) {
            // With the defaults (step 5, maxRadius 80), the newest circle passes 80 at offset 85,
            // seventeen frames after it started, so a new circle appears about every 17 frames.
            if (radii.get((radii.size() - 1)) > maxRadius) {
                radii.add(0);
                alphas.add(125);
            }
            // 移除最早的圆圈
            if (radii.size() >= 4) {
                // Adding and then trimming at four leaves at most three circles after each frame,
                // always dropping the oldest.
                alphas.remove(0);
                radii.remove(0);
            }
        }

        // Drawn after the spreading circles so the center circle covers their inner part.
        canvas.drawCircle(centerX, centerY, baseRadius, centerPaint);
        if (spreading) {
            postInvalidateDelayed(frameDelay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width alone sets both sides, so the view is a square as wide as its width spec;
        // diameter and the alpha scale follow from it.
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, size);
        diameter = size;
        scale = 125f / diameter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center follows the size actually assigned by layout.
        centerX = w / 2f;
        centerY = h / 2f;
    }
}
