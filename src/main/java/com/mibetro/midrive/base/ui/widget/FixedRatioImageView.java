/*
 * Sizes the image so its height follows its measured width through the "ratio" attribute. A
 * missing or non-positive ratio leaves ImageView's own measuring in place.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.base.R;

/**
 * An image whose height follows its width: height = width / ratio (attribute "ratio", width over
 * height; 0 leaves the normal measuring).
 */
public class FixedRatioImageView extends AppCompatImageView {

    private float ratio;

    public FixedRatioImageView(Context context) {
        this(context, null);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        // A missing attribute yields 0, which the measuring below treats as having no ratio.
        ratio = a.getFloat(R.styleable.FixedRatioImageView_ratio, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Width is taken from the spec size whatever its mode, and the height spec is ignored. For
        // example, width 300 and ratio 1.5 give a height of 200, and the cast truncates fractions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / ratio);
        setMeasuredDimension(width, height);
    }
}
