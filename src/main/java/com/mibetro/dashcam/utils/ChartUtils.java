package com.mibetro.dashcam.utils;

import android.graphics.Color;
import android.graphics.Matrix;

import com.mibetro.dashcam.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.e_2;
import com.github.mikephil.charting.components.i_2;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.b_2;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {

    /**
     * Shows the placeholder text in white and redraws the chart.
     */
    public static void resetEmptyChart(Chart chart) {
        chart.q();
        chart.O();
        chart.setNoDataText("你还没有记录数据");
        chart.setNoDataTextColor(Color.WHITE);
        chart.invalidate();
    }

    /**
     * Zoom, scaling and dragging are all off. xVals is used only for its size.
     */
    public static void styleBarChart(BarChart barChart, List<String> xVals) {
        barChart.getDescription().g(false);

        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setNoDataText("");

        i_2 xAxis = barChart.getXAxis();
        xAxis.A0(i_2.a_2.BOTTOM); // 横坐标在底部显示，默认是显示在顶部的
        xAxis.h0(false); // 是否显示横坐标上的刻度竖线
        xAxis.l0(1.0f);
        xAxis.u0(new com.github.mikephil.charting.formatter.h_2());
        xAxis.i(10);
        // The color is AARRGGBB: alpha 0x4c = 76/255, about 30% opaque white.
        xAxis.Y(Color.parseColor("#4cffffff"));
        xAxis.q0(xVals.size());//number of labels

        com.github.mikephil.charting.components.j_2 leftAxis = barChart.getAxisLeft();
        leftAxis.R0(com.github.mikephil.charting.components.j_2.b_2.OUTSIDE_CHART); // 文字在外部显示，文字的内容位置，由外往内排列。
        leftAxis.e0(0f);
        leftAxis.h0(false); // 不显示y坐标上的刻度竖线
        leftAxis.j0(true);
        leftAxis.g0(false);

        barChart.getAxisRight().g(false);

        e_2 l = barChart.getLegend();
        l.g(false);

        // Stretch the x axis horizontally when there are many labels
        Matrix m = new Matrix();
        // The stretch factor grows with the label count. Up to 10 labels keep 1x, 11 to 15 get
        // 1.5x, 16 to 20 get 2x, and more get 3x. For example, 18 labels make the content twice
        // the view width.
        if (xVals.size() <= 10) {
            m.postScale(1, 1);
        } else if (xVals.size() <= 15) {
            m.postScale(1.5f, 1);
        } else if (xVals.size() <= 20) {
            m.postScale(2f, 1);
        } else {
            m.postScale(3f, 1);
        }
        barChart.getViewPortHandler().S(m, barChart, false);
        barChart.setExtraBottomOffset(10);
        barChart.setExtraTopOffset(30);
        barChart.setFitBars(true);
        barChart.h(1500);
    }

    /**
     * The left axis range is fixed to axisMin..axisMax. The legend is drawn only when showLegend
     * is true.
     */
    public static void styleCombinedChart(CombinedChart combinedChart, List<String> xVals, float axisMin, float axisMax, boolean showLegend) {
        combinedChart.setDrawGridBackground(false);  // grid background
        combinedChart.setDrawBorders(false);               // border surrounding the chart
        combinedChart.setScaleEnabled(false);
        // Dragging stays on so the part of the chart stretched beyond the view can be scrolled
        // into view.
        combinedChart.setDragEnabled(true); // Dragging (moving the chart when it's zoomed in).
        combinedChart.setNoDataText("");

        combinedChart.getDescription().g(false);

        com.github.mikephil.charting.components.j_2 rightAxis = combinedChart.getAxisRight();
        rightAxis.g(false);

        e_2 legend = combinedChart.getLegend();
        if (showLegend) {
            legend.g(true);
            legend.h(Color.WHITE);
            legend.T(e_2.c_2.CIRCLE); // 设置图例标签类型，默认方块
            legend.Y(e_2.d_2.LEFT);
            legend.c0(e_2.f_2.BOTTOM);
            legend.a0(e_2.e_3.HORIZONTAL);
            legend.f0(20f);
            legend.W(7);
            legend.i(10);
            legend.e0(20);
        } else {
            legend.g(false);
        }

        i_2 xAxis = combinedChart.getXAxis();
        xAxis.g0(true);
        xAxis.Y(Color.parseColor("#4cffffff"));
        xAxis.h0(false); // 是否显示横坐标上的刻度竖线
        // Alpha 0x30 = 48/255, about 19% opaque white.
        xAxis.n0(Color.parseColor("#30FFFFFF"));
        xAxis.A0(i_2.a_2.BOTTOM); // 横坐标在底部显示，默认是显示在顶部的
        xAxis.i(12);
        xAxis.l(5);
        xAxis.u0(new com.github.mikephil.charting.formatter.h_2());
        xAxis.h(combinedChart.getResources().getColor(R.color.dc_color_chart));
        xAxis.l0(1.0f);

        com.github.mikephil.charting.components.j_2 leftAxis = combinedChart.getAxisLeft();
        leftAxis.c0(axisMin);
        leftAxis.e0(axisMax);
        leftAxis.g0(false);
        leftAxis.R0(com.github.mikephil.charting.components.j_2.b_2.OUTSIDE_CHART); // 文字在外部显示，文字的内容位置，由外往内排列。
        leftAxis.h0(false); //是否显示y坐标上的刻度竖线
        leftAxis.N0(true);
        leftAxis.h(combinedChart.getResources().getColor(R.color.dc_color_chart));
        leftAxis.i(12);
        leftAxis.k(15);
        leftAxis.r0(5, false);

        // Stretch the x axis horizontally when there are many labels
        Matrix m = new Matrix();

        // Same bands as styleBarChart, e.g. 25 labels give 3x.
        if (xVals.size() <= 10) {
            m.postScale(1, 1);
        } else if (xVals.size() <= 15) {
            m.postScale(1.5f, 1);
        } else if (xVals.size() <= 20) {
            m.postScale(2f, 1);
        } else {
            m.postScale(3f, 1);
        }
        combinedChart.getViewPortHandler().S(m, combinedChart,
                false);
        combinedChart.h(500);
    }

    public static b_2 createBarDataSet(List<BarEntry> values, String label, @androidx.annotation.ColorInt int colorOff, @androidx.annotation.ColorInt int colorHigh) {
        b_2 barDataSet = new b_2(values, label);
        barDataSet.a2(5f);
        barDataSet.b2(colorHigh);
        barDataSet.y0(colorOff);
        barDataSet.X(false);
        return barDataSet;
    }

    public static com.github.mikephil.charting.data.o_2 createLineDataSet(List<Entry> values, String label, @androidx.annotation.ColorInt int textColor, @androidx.annotation.ColorInt int circleColor, boolean showValues) {
        com.github.mikephil.charting.data.o_2 set = new com.github.mikephil.charting.data.o_2(values, label);
        set.y1(circleColor);
        set.y0(textColor);
        set.z2(com.github.mikephil.charting.data.o_2.a_2.HORIZONTAL_BEZIER);
        set.X(false);
        set.x2(true);
        set.w2(false);
        set.b(true);
        set.T1(0);
        if (showValues) {
            set.P0(true);
            set.e2(circleColor);
        }
        set.n2(circleColor);
        set.t2(3.5f);
        set.g2(1f);

        return set;
    }

    /**
     * setData replaces any data already on the chart. invalidate() then redraws it.
     */
    public static void showBarData(BarChart barChart, List<BarEntry> data, String label, @androidx.annotation.ColorInt int color) {
        com.github.mikephil.charting.data.e_2<BarEntry> barDataSet = new b_2(data, label);
        barDataSet.y0(Color.WHITE);
        barDataSet.y1(color);
        ArrayList dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        com.github.mikephil.charting.data.a_2 chartData = new com.github.mikephil.charting.data.a_2(dataSets);
        chartData.O(10f);
        chartData.T(.1f);
        chartData.M(Color.WHITE);
        barChart.setData(chartData);
        barChart.invalidate();
    }

    /**
     * The sets are combined in argument order. With no arguments the chart receives an empty
     * combined data object.
     */
    public static void setCombinedData(CombinedChart chart, com.github.mikephil.charting.data.n_2... dataSet) {
        com.github.mikephil.charting.data.l_2 combinedData = new com.github.mikephil.charting.data.l_2();
        for (com.github.mikephil.charting.data.n_2 data : dataSet)
            combinedData.d0(data);
        chart.setData(combinedData);
        chart.invalidate();
    }
}
