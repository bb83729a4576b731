/*
 * A LinearLayout that records when inflation from XML has finished; refresh calls updateView only
 * after onFinishInflate has run and does nothing before that.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AirpurifierFloatView extends LinearLayout {

    /**
     * Set once in onFinishInflate and never cleared.
     */
    private boolean inflated;

    public AirpurifierFloatView(Context context) {
        // Both shorter constructors chain to the three-argument one, with null attributes and a
        // default style of 0.
        this(context, null);
    }

    public AirpurifierFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirpurifierFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyAttributes(TypedArray typedArray) {

    }

    private void updateView() {

    }

    public void refresh() {
        if (inflated) {
            updateView();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
    }
}
