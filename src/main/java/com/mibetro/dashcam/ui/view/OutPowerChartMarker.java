/*
 * Draws a chart marker from an inflated layout. It implements MPAndroidChart's IMarker.
 * refreshContent measures and lays the view out at its natural size. getOffsetForDrawingAtPoint
 * keeps the marker inside the chart horizontally and pins it to the top. draw shifts the canvas by
 * that offset and draws the view there. The chart is held weakly, and without it the right-edge
 * and bottom clamps are skipped.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.utils.AppLogger;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class OutPowerChartMarker extends RelativeLayout implements IMarker {
    /**
     * Base offset set by the caller. setOffsetValues changes this object in place.
     */
    private MPPointF offset = new MPPointF();

    /**
     * A weak reference, so the marker does not keep the chart alive. It returns null before
     * setChartView or after the chart is collected.
     */
    private WeakReference<Chart> chartRef;

    /**
     * Returned by every getOffsetForDrawingAtPoint call and overwritten on the next one, so
     * callers must not keep it.
     */
    private MPPointF reusableOffset = new MPPointF();

    public OutPowerChartMarker(Context context, int layoutResource) {
        super(context);
        setupLayoutResource(layoutResource);
    }

    private void setupLayoutResource(int layoutResource) {
        View inflated = LayoutInflater.from(getContext()).inflate(layoutResource, this);
        inflated.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED specs let the layout take its wrap_content size, which layout then applies
        // from the origin.
        inflated.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        MPPointF point = getOffsetForDrawingAtPoint(x, y);

        // Saving and restoring keeps the translation from affecting whatever the chart draws
        // afterwards.
        int saveId = canvas.save();
        AppLogger.debugTag("power", " " + x + " " + y + " " + point.x + " " + point.y);
        canvas.translate(x + point.x, y + point.y);
        // This calls the one-argument View.draw to render the layout, not this two-argument
        // method.
        draw(canvas);

        canvas.restoreToCount(saveId);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {

        MPPointF offset = getOffset();
        MPPointF mOffset2 = reusableOffset;
        mOffset2.x = offset.x;
        mOffset2.y = offset.y;

        View chart = getChartView();
        float width = getWidth();
        float height = getHeight();

        // Left clamp example: xpos 10 with offset.x −50 gives −40 < 0, so x becomes −10 and the
        // marker's left edge sits at 0.
        if (mOffset2.x + xpos < 0) {
            mOffset2.x = -xpos;
        } else if (chart != null && xpos + width + mOffset2.x > chart.getWidth()) {
            // Right clamp example: chart width 500, xpos 480, marker width 100, offset 0. That
            // gives 580 > 500, so x becomes 500−480−100 = −80 and the marker's right edge sits at
            // 500.
            mOffset2.x = chart.getWidth() - xpos - width;
        }

        if (mOffset2.y + ypos < 0) {
            mOffset2.y = -ypos;
        } else if (chart != null && ypos + height + mOffset2.y > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - ypos - height;
        }
        // The vertical offset always places the marker at the top of the chart
        mOffset2.y = -ypos;

        return mOffset2;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Measured again on every refresh so that drawing uses the current content size. The entry
        // and highlight are not read here.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Changes the current offset object in place, so an MPPointF passed to setOffset is changed
     * too.
     */
    public void setOffsetValues(float offsetX, float offsetY) {
        offset.x = offsetX;
        offset.y = offsetY;
    }

    public Chart getChartView() {
        return chartRef == null ? null : chartRef.get();
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    public void setChartView(Chart chart) {
        chartRef = new WeakReference<Chart>(chart);
    }

    /**
     * null resets the offset to a new zero point, so getOffset never returns null.
     */
    public void setOffset(MPPointF offset) {
        this.offset = offset;

        if (this.offset == null) {
            this.offset = new MPPointF();
        }
    }
}
