/*
 * Bar chart view that reads an integer corner radius from its XML attributes and draws its bars
 * with rounded corners. The one- and two-argument constructors both chain into the three-argument
 * one, which reads the attribute once the base chart is built.
 */
package com.mibetro.dashcam.ui.view.mpandroidchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mibetro.dashcam.R;
import com.github.mikephil.charting.charts.BarChart;

public class RoundBarChart extends BarChart {
    private int roundRadius = 0;

    public RoundBarChart(Context context) {
        this(context, null);
    }

    public RoundBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.RoundBarChart));
    }

    private void readAttributes(TypedArray styledAttributes) {
        roundRadius = styledAttributes.getInt(R.styleable.RoundBarChart_roundRadiusXY, 0);
        // Replaces the renderer the base chart created. This runs after super(), once mAnimator
        // and mViewPortHandler exist. The attribute value is passed on unchanged and is used later
        // as a pixel radius; it defaults to 0, which gives square corners.
        mRenderer = new RoundBarRenderer(this, mAnimator, mViewPortHandler, roundRadius);
        styledAttributes.recycle();
    }

    @Override
    protected void init() {
        super.init();
    }
}
