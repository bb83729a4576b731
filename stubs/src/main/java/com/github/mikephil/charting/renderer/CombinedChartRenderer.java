/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, not served): draws a combined chart's
 * bar data, then its line data.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChartRenderer extends DataRenderer {
    private final BarChartRenderer bars;
    private final LineChartRenderer lines;
    private final CombinedChart chart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        bars = new BarChartRenderer(chart, animator, viewPortHandler);
        lines = new LineChartRenderer(chart, animator, viewPortHandler);
    }

    @Override
    public void initBuffers() {
        bars.initBuffers();
    }

    @Override
    public void drawData(Canvas c) {
        bars.drawData(c);
        lines.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        if (chart.getBarData() != null) {
            bars.drawValues(c);
        }
        if (chart.getLineData() != null) {
            lines.drawValues(c);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        if (chart.getLineData() != null) {
            lines.drawExtras(c);
        }
    }

    /**
     * Draws no highlights in this stub; the library hands each sub-renderer the highlights whose
     * data index selects its data.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
