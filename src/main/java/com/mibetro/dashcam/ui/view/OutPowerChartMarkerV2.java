/*
 * Draws a chart marker: a rounded box showing a value with a "V" unit and an mm:ss time, a
 * vertical guide line below it, and a two-ring dot at the highlighted point of a LineChart. The
 * caller links the chart with setChartView, calls showEntry with the touched entry and highlight,
 * and calls clearHighlight to blank it. The first showEntry only reveals the marker after a 500 ms
 * delayed runnable; once revealed, later calls redraw at once. onDraw translates the canvas to the
 * highlight's x, so every x it uses is relative to that point, and calculateOffset keeps the box
 * inside the chart's width.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class OutPowerChartMarkerV2 extends View {

    TextPaint unitPaint;
    private float unitTextWidth;
    /**
     * Held weakly so the marker does not keep the chart alive; getChartView returns null before
     * setChartView or once the chart is collected.
     */
    private WeakReference<LineChart> chartRef;
    private Paint bgPaint;
    /**
     * Reused every draw: set to the marker size, then shifted by the horizontal offset, so its
     * width always equals markerWidth.
     */
    private final RectF bounds = new RectF();
    private Paint linePaint;
    private float lineWidth;
    private int lineColor;
    private Highlight highlight;
    TextPaint timePaint;
    TextPaint valuePaint;
    private Paint dotPaint;
    private Entry entry;
    private float markerHeight;
    private float markerWidth;
    private float cornerRadius;
    private float valueTextWidth;
    private float timeTextWidth;
    private String timeText;
    private String valueText;
    private String unitText;
    private float labelSpacing;
    private final Rect valueTextBounds = new Rect();
    private final Rect timeTextBounds = new Rect();
    private final Rect unitTextBounds = new Rect();
    private final Path path = new Path();
    /**
     * Set to true only by the delayed runnable below; onDraw draws nothing while it is false.
     */
    private boolean isShowing = false;
    // 延迟显示标记
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            isShowing = true;
            invalidate();
        }
    };

    public OutPowerChartMarkerV2(Context context) {
        this(context, null);
    }

    public OutPowerChartMarkerV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutPowerChartMarkerV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Returns how far the box's left edge sits from the highlight x (u), keeping the box inside
     * the chart. LTR, with markerWidth 267 px and a 1080 px chart: u = 100 is under half a box, so
     * offset = -100 and the box starts at 0; u = 1000 is past 1080 - 133.5, so offset = -133.5 -
     * (1000 + 133.5 - 1080) = -187 and the right edge lands at 1080; otherwise offset = -133.5
     * centres it. The RTL branch tests the right edge first and needs u of at least a full box
     * width to centre.
     */
    private float calculateOffset(float u) {
        View v = getChartView();
        // Without a chart there is no width to clamp against, so the box starts at the highlight
        // x.
        if (v == null) {
            return 0.0F;
        }
        float offset = 0.0F;
        int layoutDirection = getLayoutDirection();
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            if (u > v.getWidth() - markerWidth / 2) {
                offset = (-markerWidth / 2) - ((u + markerWidth / 2) - v.getWidth());
            } else if (u >= this.bounds.width()) {
                offset = -markerWidth / 2;
            } else if (u < this.bounds.width() / 2) {
                offset = -u;
            }
        } else {
            if (u < this.bounds.width() / 2) {
                offset = -u;
            } else if (u > v.getWidth() - markerWidth / 2) {
                offset = (-markerWidth / 2) - ((u + markerWidth / 2) - v.getWidth());
            } else if (u >= this.bounds.width() / 2) {
                offset = -markerWidth / 2;
            }
        }
        return offset;
    }

    
    /**
     * Sizes are in pixels from dp or sp: the box is 89 x 60 dp with a 10 dp corner radius, and the
     * value text is 22 sp bold while time and unit are 12 sp.
     */
    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        markerHeight = Utils.convertDpToPixel(60);
        markerWidth = Utils.convertDpToPixel(89);
        bgPaint.setColor(Color.parseColor("#ffEFEFEF"));
        cornerRadius =Utils.convertDpToPixel(10); // 圆角半径
        bounds.set(0, 0, markerWidth, markerHeight);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(0, 0, 0));
        // Only this alpha survives, since onDraw overwrites the colour with lineColor, and
        // setColor also replaces alpha.
        linePaint.setAlpha(120);
        lineWidth = Utils.convertDpToPixel(0.5F);
        lineColor = Color.parseColor("#C2C2C2");
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);

        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(DensityUtils.spToPx(22));
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));

        timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextSize(DensityUtils.spToPx(12));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));

        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(DensityUtils.spToPx(12));
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
    }

    /**
     * With highlight null, onDraw returns early, so the marker disappears; removing the callback
     * stops a pending delayed reveal.
     */
    public void clearHighlight() {
        highlight = null;
        entry = null;
        // 清除延迟显示消息
        removeCallbacks(hideRunnable);
        invalidate();
    }

    /**
     * Formats and measures the texts here so onDraw only positions them. entry.getX() is taken as
     * seconds, with its sign dropped: 125 gives "02:05". The value is rounded to one decimal:
     * 3.456 becomes 3.5.
     */
    public void showEntry(Entry entry, Highlight highlight) {
        this.entry = entry;
        this.highlight = highlight;
        
        int minute = (int) Math.abs(entry.getX()) / 60;
        int second = (int) Math.abs(entry.getX()) % 60;
        timeText = String.format(Locale.US, "%02d:%02d", minute, second);
        valueText = String.valueOf(Math.round(entry.getY() * 10) / 10f);
        // 使用TextPaint来测量文本宽度
        this.valueTextWidth = valuePaint.measureText(valueText);
        this.timeTextWidth = timePaint.measureText(timeText);
        valuePaint.getTextBounds(valueText, 0, valueText.length(), valueTextBounds);
        timePaint.getTextBounds(timeText, 0, timeText.length(), timeTextBounds);
        unitText = "V";
        unitTextWidth = unitPaint.measureText(unitText);
        unitPaint.getTextBounds(unitText, 0, unitText.length(), unitTextBounds);
        // The first call waits 500 ms before showing, and any earlier pending reveal is removed
        // first so only one is queued.
        if (!isShowing) {
            removeCallbacks(hideRunnable);

            postDelayed(hideRunnable, 500);
        } else {
            invalidate();
        }
    }

    public LineChart getChartView() {
        return chartRef == null ? null : chartRef.get();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 清理延迟显示消息
        removeCallbacks(hideRunnable);
    }

    
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the delayed reveal has run and a highlight is set.
        if (highlight == null || !isShowing) return;
        float u = highlight.getDrawX();
        float v = highlight.getDrawY();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        int saveState = canvas.save();
        // From here on x = 0 is the highlight's x; the guide line and dots are drawn at 0.
        canvas.translate(u, 0);
        float offset = calculateOffset(u);
        bounds.setEmpty();
        bounds.set(0, 0, markerWidth, markerHeight);
        bounds.offset(offset, 0);

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);

        // 绘制文本
        float textStartX;
        // Value+unit 居中 Time 居中
        float valueTotalWidth = bounds.width();
        float valueCenterX;
        float unitCenterX;
        float timeCenterX;

        // textStartX equals markerWidth, so halving it gives the box centre (plus offset).
        textStartX = bounds.width();

        // The value is shifted by half of the unit width plus 2 dp so that value and unit together
        // stay centred, and the unit sits past the value's far edge. In RTL the unit is placed on
        // the value's left instead.
        if (SystemUtils.isRtl()) {
            // RTL模式：单位显示在数值左侧
            float unitTextWidth = unitTextBounds.width();
            valueCenterX = valueTotalWidth + unitTextWidth - DensityUtils.dpToPx(2);
            valueCenterX = valueCenterX / 2 + offset;
            unitCenterX = textStartX - this.valueTextBounds.width() - unitTextWidth - DensityUtils.dpToPx(2);
            unitCenterX = unitCenterX / 2 + offset;
        } else {
            // LTR模式：单位显示在数值右侧
            float unitTextWidth = unitTextBounds.width();
            valueCenterX = valueTotalWidth - unitTextWidth - DensityUtils.dpToPx(2);
            valueCenterX = valueCenterX / 2 + offset;
            unitCenterX = textStartX + this.valueTextBounds.width() + DensityUtils.dpToPx(2);
            unitCenterX = unitCenterX / 2 + offset;
        }
        timeCenterX = textStartX / 2 + offset;
        Paint.FontMetrics fmValue = valuePaint.getFontMetrics();
        float valueH = fmValue.bottom - fmValue.top;
        // Half of |ascent + descent| is the distance from a line's vertical centre down to its
        // baseline; adding it turns a centre y into a drawText baseline.
        float valueBaseline = Math.abs(fmValue.ascent + fmValue.descent) / 2;

        Paint.FontMetrics fmTime = timePaint.getFontMetrics();
        float timeH = fmTime.bottom - fmTime.top;
        float timeBaseline = Math.abs(fmTime.ascent + fmTime.descent) / 2;

        Paint.FontMetrics fmUnit = unitPaint.getFontMetrics();
        float unitH = fmUnit.bottom - fmUnit.top;
        float unitBaseline = Math.abs(fmUnit.ascent + fmUnit.descent) / 2;

        // 计算文字间距（单位：px，可根据实际 DPI 转换）
        float spacing = 4f;
        float textTotalH = valueH + spacing + timeH;

        // 矩形区域顶部和高度
        float rectTop = bounds.top;
        float rectHeight = bounds.height();

        // 居中起始位置
        float startY = rectTop + (rectHeight - textTotalH) / 2;

        // 第一行 valueText 中心Y
        float valueCenterY = startY + valueH / 2 + valueBaseline;
        // The unit baseline is lifted 3 px above the value baseline.
        float unitCenterY = valueCenterY - 3;

        // 第二行 timeText 中心Y
        float timeCenterY = startY + valueH + spacing + timeH / 2 + timeBaseline;

        canvas.drawText(valueText, valueCenterX, valueCenterY, valuePaint);

        canvas.drawText(unitText, unitCenterX, unitCenterY, unitPaint);

        canvas.drawText(timeText, timeCenterX, timeCenterY, timePaint);

        float viewBottom = 0f;
        LineChart chart = getChartView();
        if (chart != null) {
            // The guide line runs from the box's bottom for the chart height minus its bottom
            // offset, ending at the x-axis area when the chart's top aligns with markerHeight.
            viewBottom = chart.getHeight()-chart.getViewPortHandler().offsetBottom();
        }

        canvas.drawLine(0f, markerHeight, 0f, markerHeight + (viewBottom), linePaint);

        // 画大小圆点
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        // drawY is shifted down by markerHeight, so chart coordinates are treated as starting
        // markerHeight below this view's top. A white 14 dp dot is drawn first, then an 8 dp dot
        // in the data set colour on top.
        canvas.drawCircle(0f, markerHeight + v, Utils.convertDpToPixel(14f) / 2, dotPaint);
        int color = getColor();
        if (color != Color.WHITE) dotPaint.setColor(color);
        canvas.drawCircle(0f, markerHeight + v, Utils.convertDpToPixel(8f) / 2, dotPaint);

        canvas.restoreToCount(saveState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Colour of the highlighted data set, found by the highlight's data-set index; white when
     * there is no chart or highlight, which leaves the inner dot white.
     */
    int getColor() {
        if (getChartView() == null || this.highlight == null) return Color.WHITE;
        return getChartView().getLineData().getDataSetByIndex(highlight.getDataSetIndex()).getColor();
    }

    public void setChartView(LineChart chartView) {
        this.chartRef = new WeakReference<>(chartView);
    }
}
