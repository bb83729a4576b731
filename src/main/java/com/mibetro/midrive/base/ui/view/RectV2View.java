/*
 * Draws the crop frame, a shape sized by static crop dimensions that ScaleV2View also reads to
 * place its cut-out. The constructor loads the drawable and sets its radius and bounds once, and
 * onDraw only paints it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * 裁剪选择矩形框
 */
public class RectV2View extends View {

    public static final float ratio = 2.0f;
    /**
     * Static and shared by all instances: a 250dp square, so with a radius of half the height the
     * default frame is a circle.
     */
    public static float cropWidth = DensityUtils.dp2px(250);
    public static float cropHeight = DensityUtils.dp2px(250);
    private GradientDrawable cropDrawable;
    public static float cropRadius = cropHeight / 2;

    public RectV2View(Context context) {
        this(context, null);
    }

    public RectV2View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectV2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Rect bounds = new Rect(0, 0, (int) cropWidth, (int) cropHeight);
        // The cast requires shape_face_crop to resolve to a GradientDrawable; its bounds start at
        // 0,0 and match the measured size.
        cropDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_face_crop);
        cropDrawable.setCornerRadius(cropRadius);
        cropDrawable.setBounds(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cropDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) cropWidth, (int) cropHeight);
    }

    /**
     * false switches only this instance's drawable to 7dp corners; true keeps the current radius,
     * and the static cropRadius is not changed here.
     */
    public void setCropRadius(boolean round) {
        if (!round) {
            cropDrawable.setCornerRadius(DensityUtils.dp2px(7));
        }
    }
}
