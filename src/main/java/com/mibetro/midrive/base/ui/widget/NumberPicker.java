/*
 * Extends the platform number wheel and paints an optional unit label at its right edge after the
 * children draw. Its own listener and formatter interfaces are adapted onto the platform ones
 * through lambdas and method references. The listener adapter passes this subclass, so callers get
 * a NumberPicker typed to it.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The platform number wheel with a unit label drawn beside the selected value (e.g. "year"),
 * and listener/formatter types of its own.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter2 {
        String format(int value);
    }

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14sp is converted to pixels for the current density. Right alignment makes the x
        // coordinate given to drawText the label's right end.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        setWillNotDraw(false);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        // The wrapper passes this subclass instead of the platform picker. A null listener clears
        // the underlying listener rather than wrapping null.
        super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(NumberPicker.this, oldVal, newVal));
    }

    public void setFormatter(final Formatter2 formatter) {
        // The method reference adapts Formatter2 to the platform Formatter, and null clears any
        // formatter.
        super.setFormatter(formatter == null ? null : formatter::format);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!TextUtils.isEmpty(label)) {
            // The baseline is placed so the text's vertical midpoint sits at half the height. For
            // example, height 200, ascent -30 and descent 8 give 100 - (-22)/2 = 111.
            float y = getHeight() / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
            // The label is drawn after the children so it lies over the wheel, ending at the right
            // padding edge.
            canvas.drawText(label, getWidth() - getPaddingRight(), y, labelPaint);
        }
    }
}
