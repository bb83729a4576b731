/*
 * Rounds chosen corners of a frame by drawing its children into an offscreen layer, then painting
 * white over each chosen corner outside a quarter circle of the configured radius. The four corner
 * flags and the radius come from the FeedItemView styled attributes. The setters can change the
 * flags later, but nothing here changes the radius. dispatchDraw reads the flags and the radius on
 * every draw, so a change shows at the next redraw. Only resetRounds and setRounds ask for that
 * redraw themselves.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mibetro.midrive.app.R;

public class FeedFrameLayout extends FrameLayout {
    private boolean startTopRound;
    private boolean startBottomRound;
    private boolean endTopRound;
    private boolean endBottomRound;
    /**
     * Corner radius in pixels, taken from radius_w. While it stays 0 (the default, and the value
     * when no attributes are given), dispatchDraw skips the layer and the corner fills entirely.
     */
    private float radius = 0;

    private final Paint fillPaint; // the paint used to fill in the gaps
    private final Paint layerPaint;

    public FeedFrameLayout(Context context) {
        this(context, null);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // With no AttributeSet this block is skipped, so all four flags stay false and the
            // radius stays 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = a.getBoolean(R.styleable.FeedItemView_round_start_top, false);
            startBottomRound = a.getBoolean(R.styleable.FeedItemView_round_start_bottom, false);
            endTopRound = a.getBoolean(R.styleable.FeedItemView_round_end_top, false);
            endBottomRound = a.getBoolean(R.styleable.FeedItemView_round_end_bottom, false);
            radius = a.getDimension(R.styleable.FeedItemView_radius_w, 0);
            a.recycle();
        }

        // create the paints we use where layers combine
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        // Anti-aliasing smooths the curved edge of each corner fill.
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // plain paint for the offscreen layer, no transfer mode is set
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    /**
     * Fills the area between the bottom-left corner and a quarter arc. With radius 20 and height
     * 100, the path runs (0,80) to (0,100) to (20,100), then arcs from 90 to 180 degrees around
     * (20,80) back to (0,80). Because the arc starts at the current point, arcTo adds no joining
     * line.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();

        Path bottomLeft = new Path();
        bottomLeft.moveTo(0, height - radius);
        bottomLeft.lineTo(0, height);
        bottomLeft.lineTo(radius, height);
        bottomLeft.arcTo(new RectF(0, height - 2 * radius,
                2 * radius, height), 90, 90);
        bottomLeft.close();
        canvas.drawPath(bottomLeft, fillPaint);
    }

    /**
     * Traces (w-r,h) to (w,h) to (w,h-r), then sweeps 90 degrees from the circle's right point to
     * its bottom point at (w-r,h).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        Path bottomRight = new Path();
        bottomRight.moveTo(width - radius, height);
        bottomRight.lineTo(width, height);
        bottomRight.lineTo(width, height - radius);
        bottomRight.arcTo(new RectF(width - 2 * radius, height - 2 * radius,
                width, height), 0, 90);
        bottomRight.close();
        canvas.drawPath(bottomRight, fillPaint);
    }

    /**
     * Traces (0,r) to (0,0) to (r,0), then sweeps -90 degrees from the top of the circle (angle
     * -90) to its left point at (0,r).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path topLeft = new Path();
        topLeft.moveTo(0, radius);
        topLeft.lineTo(0, 0);
        topLeft.lineTo(radius, 0);
        topLeft.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
        topLeft.close();
        canvas.drawPath(topLeft, fillPaint);
    }

    /**
     * Traces (w-r,0) to (w,0) to (w,r), then sweeps -90 degrees from the circle's right point back
     * to its top point at (w-r,0).
     */
    private void drawTopRightCorner(Canvas canvas) {

        int width = getWidth();

        Path topRight = new Path();
        topRight.moveTo(width - radius, 0);
        topRight.lineTo(width, 0);
        topRight.lineTo(width, radius);
        topRight.arcTo(new RectF(width - 2 * radius, 0, width, radius * 2), 0, -90);
        topRight.close();
        canvas.drawPath(topRight, fillPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            // Children and corner fills go into one offscreen layer the size of the canvas. The
            // restore call below composites that layer back with layerPaint, so each saveLayer
            // must stay paired with one restore.
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint,
                    Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            // Corners are painted after super.dispatchDraw so they cover the children. Start
            // always maps to the left edge and end to the right; layout direction is never
            // checked.
            if (startTopRound) {
                drawTopLeftCorner(canvas);
            }
            if (endTopRound) {
                drawTopRightCorner(canvas);
            }
            if (startBottomRound) {
                drawBottomLeftCorner(canvas);
            }
            if (endBottomRound) {
                drawBottomRightCorner(canvas);
            }
            canvas.restore();
        } else
            super.dispatchDraw(canvas);
    }

    /**
     * Clears every corner flag and asks for a redraw, so the frame goes back to square corners.
     */
    public void resetRounds() {
        startTopRound = false;
        startBottomRound = false;
        endTopRound = false;
        endBottomRound = false;
        invalidate();
    }

    /**
     * Sets every flag but does not call invalidate, so the rounding shows only at the next redraw
     * triggered elsewhere.
     */
    public void setAllRounds() {
        startTopRound = true;
        startBottomRound = true;
        endTopRound = true;
        endBottomRound = true;
    }


    public void setRounds(boolean startTopRound, boolean startBottomRound, boolean endTopRound, boolean endBottomRound) {
        this.startTopRound = startTopRound;
        this.startBottomRound = startBottomRound;
        this.endTopRound = endTopRound;
        this.endBottomRound = endBottomRound;
        invalidate();
    }

    /**
     * The single-corner setters also skip invalidate. Call invalidate after them, or use
     * setRounds, to see the change at once.
     */
    public void setStartTopRound(boolean startTopRound) {
        this.startTopRound = startTopRound;
    }

    public void setStartBottomRound(boolean startBottomRound) {
        this.startBottomRound = startBottomRound;
    }

    public void setEndTopRound(boolean endTopRound) {
        this.endTopRound = endTopRound;
    }

    public void setEndBottomRound(boolean endBottomRound) {
        this.endBottomRound = endBottomRound;
    }
}
