/*
 * Bar renderer that draws each data set's shadow bars and value bars as rounded shapes instead of
 * plain rectangles. drawDataSet first draws optional full-height shadow bars from entry x
 * positions. It then fills the shared bar buffer for this data set, converts it to pixels and
 * draws one rounded path per bar, applying per-bar colour, an optional gradient and an optional
 * border. The radius comes from the constructor or setRadius and is used as both the x and y
 * radius on every corner.
 */
package com.mibetro.dashcam.ui.view.mpandroidchart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundBarRenderer extends BarChartRenderer {
    /**
     * Scratch rectangle reused for every shadow bar, so that loop allocates nothing per bar.
     */
    private RectF roundRect = new RectF();
    private float radius = 0;

    public RoundBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler, int roundRadius) {
        super(chart, animator, viewPortHandler);
        radius = roundRadius;
    }

    @Override
    protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {
        Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());
        this.mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        this.mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));
        // A border is drawn only for a strictly positive width; a width of 0 skips the border
        // pass.
        boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;
        float phaseX = this.mAnimator.getPhaseX();
        float phaseY = this.mAnimator.getPhaseY();
        // draw the background bars
        if (this.mChart.isDrawBarShadowEnabled()) {
            this.mShadowPaint.setColor(dataSet.getBarShadowColor());
            float barWidth = this.mChart.getBarData().getBarWidth();
            float halfBarWidth = barWidth / 2.0f;
            float x;
            // The number of shadow bars grows with the horizontal animation phase. For example, 10
            // entries at phaseX 0.45 give ceil(4.5) = 5 bars. min() caps the count at the entry
            // count when the phase reaches 1.
            int count = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount());
            for (int j = 0; j < count; j++) {
                x = dataSet.getEntryForIndex(j).getX();
                this.roundRect.left = x - halfBarWidth;
                this.roundRect.right = x + halfBarWidth;
                // Only left and right matter here, because top and bottom are overwritten with the
                // content edges after the conversion, so each shadow spans the full chart height.
                trans.rectValueToPixel(this.roundRect);
                // A bar lying wholly left of the viewport is skipped. The first bar starting right
                // of it ends the loop, which relies on entries being ordered by x.
                if (!this.mViewPortHandler.isInBoundsLeft(this.roundRect.right)) continue;
                if (!this.mViewPortHandler.isInBoundsRight(this.roundRect.left)) break;
                this.roundRect.top = this.mViewPortHandler.contentTop();
                this.roundRect.bottom = this.mViewPortHandler.contentBottom();
                canvas.drawRoundRect(this.roundRect, radius, radius, this.mShadowPaint);
            }
        }
        // initialize the buffer
        BarBuffer buffer = this.mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(this.mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(this.mChart.getBarData().getBarWidth());
        // After feed() and the pixel conversion, the buffer holds four floats per bar in the order
        // left, top, right, bottom.
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        boolean isSingleColor = dataSet.getColors().size() == 1;
        if (isSingleColor) {
            this.mRenderPaint.setColor(dataSet.getColor());
        }
        // The step is 4 because each bar uses four buffer slots, so j / 4 is the bar's entry
        // index.
        for (int j = 0; j < buffer.size(); j += 4) {
            if (!this.mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) continue;
            if (!this.mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break;
            if (!isSingleColor) {
                this.mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            if (dataSet.getGradientColor() != null) {
                GradientColor gradient = dataSet.getGradientColor();
                // The gradient runs vertically along the bar's left edge, from its bottom (j + 3)
                // to its top (j + 1). When both gradient settings are present, the per-bar one set
                // just below is the one that takes effect.
                this.mRenderPaint.setShader(new LinearGradient(buffer.buffer[j], buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.MIRROR));
            }

            if (dataSet.getGradientColors() != null) {
                this.mRenderPaint.setShader(new LinearGradient(buffer.buffer[j], buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        dataSet.getGradientColor((j / 4)).getStartColor(), dataSet.getGradientColor(j / 4).getEndColor(), Shader.TileMode.MIRROR));
            }
            RectF rectF = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
            Path path = new Path();
            // The eight values are x/y radius pairs for the four corners, so every corner gets the
            // same radius.
            path.addRoundRect(rectF, new float[]{radius, radius, radius, radius, radius, radius, radius,
                    radius}, Path.Direction.CCW);
            canvas.drawPath(path, this.mRenderPaint);
            if (drawBorder) {
                // The border is drawn as a square-cornered rectangle over the same bounds as the
                // rounded bar.
                canvas.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                        buffer.buffer[j + 3], this.mBarBorderPaint);
            }
        }
    }

    /**
     * Takes effect on the next draw; the value is in pixels.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
