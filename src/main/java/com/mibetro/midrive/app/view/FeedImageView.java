/*
 * Image view that covers chosen corners of its content with white quarter-corner fills and can
 * force a square size. It reads the same FeedItemView attributes as the frame layout, plus
 * all_round and isSquare. At draw time allRound is OR-ed with each corner flag, so while it is
 * true every corner is filled, whatever the per-corner flags hold. Rounding happens only when the
 * radius_w radius is above 0.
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
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.app.R;

public class FeedImageView extends AppCompatImageView {
    private boolean startTopRound;
    private boolean startBottomRound;
    private boolean endTopRound;
    private boolean endBottomRound;
    /**
     * Set only by the all_round attribute or by setAllRound; no method here sets it back to false.
     */
    private boolean allRound;

    private float radius = 0;

    private final Paint fillPaint; // the paint used to fill in the gaps
    private final Paint layerPaint;

    /**
     * When true, onMeasure makes the view exactly as tall as it is wide.
     */
    private boolean square;

    public FeedImageView(Context context) {
        this(context, null);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = a.getBoolean(R.styleable.FeedItemView_round_start_top, false);
            startBottomRound = a.getBoolean(R.styleable.FeedItemView_round_start_bottom, false);
            endTopRound = a.getBoolean(R.styleable.FeedItemView_round_end_top, false);
            endBottomRound = a.getBoolean(R.styleable.FeedItemView_round_end_bottom, false);
            allRound = a.getBoolean(R.styleable.FeedItemView_all_round, false);
            radius = a.getDimension(R.styleable.FeedItemView_radius_w, 0);
            // Attribute values are copied into fields before the TypedArray is recycled on the
            // next line.
            square = a.getBoolean(R.styleable.FeedItemView_isSquare, false);
            a.recycle();
        }

        // create the paints we use where layers combine
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // plain paint for the offscreen layer, no transfer mode is set
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();

        Path bottomLeft = new Path();
        // With radius 20 and height 100 this path runs (0,80), (0,100), (20,100), then arcs from
        // 90 to 180 degrees around (20,80) back to (0,80).
        bottomLeft.moveTo(0, height - radius);
        bottomLeft.lineTo(0, height);
        bottomLeft.lineTo(radius, height);
        bottomLeft.arcTo(new RectF(0, height - 2 * radius,
                2 * radius, height), 90, 90);
        bottomLeft.close();
        canvas.drawPath(bottomLeft, fillPaint);
    }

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

    private void drawTopLeftCorner(Canvas canvas) {
        Path topLeft = new Path();
        topLeft.moveTo(0, radius);
        topLeft.lineTo(0, 0);
        topLeft.lineTo(radius, 0);
        // The negative sweep runs counter-clockwise from the circle's top point (r,0) to its left
        // point (0,r).
        topLeft.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
        topLeft.close();
        canvas.drawPath(topLeft, fillPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {

        int width = getWidth();

        Path topRight = new Path();
        topRight.moveTo(width - radius, 0);
        topRight.lineTo(width, 0);
        topRight.lineTo(width, radius);
        // Sweeps -90 degrees from the right point (w,r) to the top point (w-r,0), closing the
        // corner area.
        topRight.arcTo(new RectF(width - 2 * radius, 0, width, radius * 2), 0, -90);
        topRight.close();
        canvas.drawPath(topRight, fillPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw after onDraw, so the corner fills drawn here land on top of
        // the image that onDraw painted.
        if (radius > 0) {
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint,
                    Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            // Each corner is filled when its own flag or allRound is true.
            if (startTopRound || allRound) {
                drawTopLeftCorner(canvas);
            }
            if (endTopRound || allRound) {
                drawTopRightCorner(canvas);
            }
            if (startBottomRound || allRound) {
                drawBottomLeftCorner(canvas);
            }
            if (endBottomRound || allRound) {
                drawBottomRightCorner(canvas);
            }
            canvas.restore();
        } else
            super.dispatchDraw(canvas);
    }

    /**
     * Clears only the four per-corner flags and leaves allRound as it is. Once setAllRound has
     * been called, all corners keep being filled.
     */
    public void resetRounds() {
        startTopRound = false;
        startBottomRound = false;
        endTopRound = false;
        endBottomRound = false;
        invalidate();
    }

    public void setAllRound() {
        allRound = true;
        invalidate();
    }

    /**
     * Also leaves allRound unchanged, so passing all false cannot square the corners while
     * allRound is set.
     */
    public void setRounds(boolean startTopRound, boolean startBottomRound, boolean endTopRound, boolean endBottomRound) {
        this.startTopRound = startTopRound;
        this.startBottomRound = startBottomRound;
        this.endTopRound = endTopRound;
        this.endBottomRound = endBottomRound;
        invalidate();
    }

    /**
     * These single-corner setters skip invalidate, so the change appears only at the next redraw.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and 0 for UNSPECIFIED.
            // For example, an exact width of 300 gives 300 by 300, and heightMeasureSpec is
            // ignored.
            int width = View.getDefaultSize(0, widthMeasureSpec);
            setMeasuredDimension(width, width);
            // Also caps ImageView's maximum height and width at that size.
            setMaxHeight(width);
            setMaxWidth(width);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
