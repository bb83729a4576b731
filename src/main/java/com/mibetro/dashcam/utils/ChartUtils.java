/*
 * Configures MPAndroidChart bar and combined charts for a dark background and builds their data
 * sets. A caller styles a chart with styleBarChart or styleCombinedChart, builds BarDataSet or
 * LineDataSet objects with the create methods, and then attaches data with showBarData or
 * setCombinedData, each of which ends with invalidate so the chart redraws. Both style methods
 * widen the visible x range through the viewport matrix by label count, so with scaling disabled
 * the user reaches hidden entries only by dragging.
 */
package com.mibetro.dashcam.utils;

import android.graphics.Color;
import android.graphics.Matrix;

import com.mibetro.dashcam.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {

    /**
     * Drops the chart's data and shows white placeholder text instead; notifyDataSetChanged lets
     * the chart recompute after the clear, and invalidate forces the redraw so the placeholder
     * appears at once.
     */
    public static void resetEmptyChart(Chart chart) {
        chart.clear();
        chart.notifyDataSetChanged();
        chart.setNoDataText("你还没有记录数据");
        chart.setNoDataTextColor(Color.WHITE);
        chart.invalidate();
    }

    /**
     * Zoom and scaling are off; dragging is on. xVals is used only for its size.
     */
    public static void styleBarChart(BarChart barChart, List<String> xVals) {
        barChart.getDescription().setEnabled(false);

        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(true);
        // Empty no-data text, so nothing is drawn before data is attached, unlike the placeholder
        // that resetEmptyChart sets.
        barChart.setNoDataText("");

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 横坐标在底部显示，默认是显示在顶部的
        xAxis.setDrawGridLines(false); // 是否显示横坐标上的刻度竖线
        // Granularity 1 keeps labels on whole x steps, and the formatter with zero decimals prints
        // x = 3.0 as "3".
        xAxis.setGranularity(1.0f);
        xAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        xAxis.setTextSize(10);
        xAxis.setAxisLineColor(Color.parseColor("#4cffffff"));
        xAxis.setLabelCount(xVals.size());//number of labels

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 文字在外部显示，文字的内容位置，由外往内排列。
        // Bars grow from a fixed zero baseline rather than from the lowest value.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false); // 不显示y坐标上的刻度竖线
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);

        barChart.getAxisRight().setEnabled(false);

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        // Stretch the x axis horizontally when there are many labels
        Matrix m = new Matrix();
        // postScale stretches x only; e.g. 12 labels fall in the 11–15 band and give 1.5, so about
        // two thirds of the x range is visible and the rest is reached by dragging; 21 or more
        // labels give 3, one third visible.
        if (xVals.size() <= 10) {
            m.postScale(1, 1);
        } else if (xVals.size() <= 15) {
            m.postScale(1.5f, 1);
        } else if (xVals.size() <= 20) {
            m.postScale(2f, 1);
        } else {
            m.postScale(3f, 1);
        }
        // Applies the matrix to the viewport; false skips an immediate redraw here.
        barChart.getViewPortHandler().refresh(m, barChart, false);
        barChart.setExtraBottomOffset(10);
        barChart.setExtraTopOffset(30);
        // Fits the x range to whole bars so the first and last bars are not cut in half at the
        // edges.
        barChart.setFitBars(true);
        barChart.animateY(1500);
    }

    /**
     * Unlike styleBarChart, the left axis range comes from the caller and the legend is optional.
     */
    public static void styleCombinedChart(CombinedChart combinedChart, List<String> xVals, float axisMin, float axisMax, boolean showLegend) {
        combinedChart.setDrawGridBackground(false);  // grid background
        combinedChart.setDrawBorders(false);               // border surrounding the chart
        combinedChart.setScaleEnabled(false);
        combinedChart.setDragEnabled(true); // Dragging (moving the chart when it's zoomed in).
        combinedChart.setNoDataText("");

        combinedChart.getDescription().setEnabled(false);

        YAxis rightAxis = combinedChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = combinedChart.getLegend();
        // Legend on: small circles in one horizontal row at the bottom left, white text; off
        // otherwise.
        if (showLegend) {
            legend.setEnabled(true);
            legend.setTextColor(Color.WHITE);
            legend.setForm(Legend.LegendForm.CIRCLE); // 设置图例标签类型，默认方块
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setXEntrySpace(20f);
            legend.setFormSize(7);
            legend.setTextSize(10);
            legend.setFormToTextSpace(20);
        } else {
            legend.setEnabled(false);
        }

        XAxis xAxis = combinedChart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#4cffffff"));
        xAxis.setDrawGridLines(false); // 是否显示横坐标上的刻度竖线
        xAxis.setGridColor(Color.parseColor("#30FFFFFF"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 横坐标在底部显示，默认是显示在顶部的
        xAxis.setTextSize(12);
        xAxis.setYOffset(5);
        xAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        // Axis text color comes from an app color resource, shared by both axes.
        xAxis.setTextColor(combinedChart.getResources().getColor(R.color.dc_color_chart));
        xAxis.setGranularity(1.0f);

        YAxis leftAxis = combinedChart.getAxisLeft();
        // Fixed bounds: the axis no longer adapts to the data, so the caller must pass a range
        // that covers its values.
        leftAxis.setAxisMinimum(axisMin);
        leftAxis.setAxisMaximum(axisMax);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 文字在外部显示，文字的内容位置，由外往内排列。
        leftAxis.setDrawGridLines(false); //是否显示y坐标上的刻度竖线
        leftAxis.setDrawZeroLine(true);
        leftAxis.setTextColor(combinedChart.getResources().getColor(R.color.dc_color_chart));
        leftAxis.setTextSize(12);
        leftAxis.setXOffset(15);
        // Five labels; force false lets the library round the steps to readable values instead of
        // spacing them exactly.
        leftAxis.setLabelCount(5, false);

        // Stretch the x axis horizontally when there are many labels
        Matrix m = new Matrix();

        // Same label-count bands as styleBarChart: e.g. 18 labels give a 2x stretch, showing half
        // the x range at a time.
        if (xVals.size() <= 10) {
            m.postScale(1, 1);
        } else if (xVals.size() <= 15) {
            m.postScale(1.5f, 1);
        } else if (xVals.size() <= 20) {
            m.postScale(2f, 1);
        } else {
            m.postScale(3f, 1);
        }
        combinedChart.getViewPortHandler().refresh(m, combinedChart,
                false);
        combinedChart.animateY(500);
    }

    /**
     * Builds an unattached bar set: bars use colorOff normally and colorHigh when highlighted,
     * with value labels hidden; the caller wraps it in BarData.
     */
    public static BarDataSet createBarDataSet(List<BarEntry> values, String label, @androidx.annotation.ColorInt int colorOff, @androidx.annotation.ColorInt int colorHigh) {
        BarDataSet barDataSet = new BarDataSet(values, label);
        barDataSet.setBarBorderWidth(5f);
        barDataSet.setHighLightColor(colorHigh);
        barDataSet.setColor(colorOff);
        barDataSet.setDrawValues(false);
        return barDataSet;
    }

    /**
     * Builds a smoothed line set with filled circles at each point and no area fill.
     */
    public static LineDataSet createLineDataSet(List<Entry> values, String label, @androidx.annotation.ColorInt int textColor, @androidx.annotation.ColorInt int circleColor, boolean showValues) {
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(circleColor);
        set.setValueTextColor(textColor);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setDrawCircleHole(false);
        set.setHighlightEnabled(true);
        set.setFillAlpha(0);
        // Value labels stay hidden unless showValues is set; then they are drawn in circleColor,
        // replacing the textColor set above.
        if (showValues) {
            set.setDrawValues(true);
            set.setValueTextColor(circleColor);
        }
        set.setCircleColor(circleColor);
        set.setCircleRadius(3.5f);
        set.setLineWidth(1f);

        return set;
    }

    /**
     * Replaces the chart's data with one bar set in the given color, with white value labels.
     */
    public static void showBarData(BarChart barChart, List<BarEntry> data, String label, @androidx.annotation.ColorInt int color) {
        BarDataSet barDataSet = new BarDataSet(data, label);
        barDataSet.setValueTextColor(Color.WHITE);
        barDataSet.setColor(color);
        ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData chartData = new BarData(dataSets);
        chartData.setValueTextSize(10f);
        // Bar width is in x-axis units: with entries one unit apart, 0.1 leaves each bar a tenth
        // of the gap between neighbours.
        chartData.setBarWidth(.1f);
        chartData.setValueTextColor(Color.WHITE);
        barChart.setData(chartData);
        barChart.invalidate();
    }

    /**
     * Merges bar and line data into one CombinedData; each kind fills one slot, so a later BarData
     * or LineData replaces an earlier one of the same kind, and other data kinds are skipped. With
     * no arguments the chart gets an empty CombinedData.
     */
    public static void setCombinedData(CombinedChart chart, BarLineScatterCandleBubbleData... dataSet) {
        CombinedData combinedData = new CombinedData();
        for (BarLineScatterCandleBubbleData data : dataSet) {
            if (data instanceof BarData) {
                combinedData.setData((BarData) data);
            } else if (data instanceof com.github.mikephil.charting.data.LineData) {
                combinedData.setData((com.github.mikephil.charting.data.LineData) data);
            }
        }
        chart.setData(combinedData);
        chart.invalidate();
    }
}
