/*
 * Draws the image with an elliptical hole cut out around a target point, so content beneath shows
 * through. The radii come from the xRadius and yRadius attributes, and the centre comes from
 * setTarget. Until a non-negative target and positive radii exist, the image draws normally.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.base.R;

/**
 * An image with an elliptical hole (radii xRadius/yRadius) around a target point, so what lies
 * below shows through; used by the feature-tips overlay.
 */
public class PiercedImageView extends AppCompatImageView {

    private final Path hole = new Path();
    private final RectF holeRect = new RectF();
    private float xRadius;
    private float yRadius;
    /**
     * -1 marks "no target yet", and any negative coordinate disables the hole.
     */
    private float targetX = -1;
    private float targetY = -1;

    public PiercedImageView(Context context) {
        this(context, null);
    }

    public PiercedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PiercedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PiercedImageView);
        xRadius = a.getDimension(R.styleable.PiercedImageView_xRadius, 0);
        yRadius = a.getDimension(R.styleable.PiercedImageView_yRadius, 0);
        a.recycle();
    }

    /**
     * The hole's centre, in this view's coordinates.
     */
    public void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a target or with non-positive radii, drawing falls back to the plain image.
        if (targetX < 0 || targetY < 0 || xRadius <= 0 || yRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        hole.reset();
        // For example, target (100, 80) with radii 40 and 20 gives the oval bounds 60, 60, 140,
        // 100.
        holeRect.set(targetX - xRadius, targetY - yRadius, targetX + xRadius, targetY + yRadius);
        hole.addOval(holeRect, Path.Direction.CW);
        // Everything except the inside of the oval is drawn, and the restore that follows limits
        // the clip to this draw.
        canvas.clipOutPath(hole);
        super.onDraw(canvas);
        canvas.restore();
    }
}
