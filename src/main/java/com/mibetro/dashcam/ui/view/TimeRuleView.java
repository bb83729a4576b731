/*
 * Draws a horizontal time ruler for one bound TimePart: a tinted bar with a gradient underline,
 * tick marks one unit apart with HH:mm labels on the long ones, an optional gap marker, and a "no
 * more data" label area at one or both ends. bindTimePart must come before the first measure,
 * because onMeasure and getRuleCount read timePart. onMeasure derives ruleWidth, totalWidth,
 * scaleTop and ruleGradient, and onDraw relies on all of them. setCenterWidth and setRectHeight
 * only store values, which take effect at the next measure.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeRuleView extends View {

    public static final int ONE_SECOND_MILLIS = 1000;
    public static final int ONE_MINUTE_MILLIS = ONE_SECOND_MILLIS * 60;
    public static final String HOUR_MINUTE_FORMAT = "HH:mm";

    /**
     * Copied from the TimePart in bindTimePart; it gates the gap bar and whether gapWidth is added
     * to totalWidth.
     */
    private boolean hasGap = false;

    private Paint paint;
    private TextPaint gradationPaint;

    /**
     * Pixel distance between neighbouring ticks; each tick stands for getUnit() milliseconds.
     */
    private int unitGap;
    /**
     * Set in onMeasure as ruleCount * unitGap, before gradientForType uses it as the gradient's
     * end x.
     */
    private int ruleWidth = 0;
    /**
     * Replaced first by the gapWidth attribute and then by getGapWidthForType in bindTimePart.
     */
    private int gapWidth = DashCamUtils.dpToPx(20);
    private int totalWidth;
    private int totalHeight;
    /**
     * Height of the tinted bar; the tick area starts below it at scaleTop.
     */
    private int rectHeight;
    private int shortRuleIntervalMillis;
    private int longRuleIntervalMillis;
    private int scaleStrokeWidth;
    /**
     * Seconds per tick; the value 10 switches the mid and long tick rule to whole minutes.
     */
    private float unitSeconds = 60;
    private float smallScaleHeight;
    private float midScaleHeight;
    /**
     * Set in onMeasure to rectHeight + lineThickness + 10 px, just under the gradient underline.
     */
    private float scaleTop;
    private float gradationTextSize;
    private float gradationTextGap;
    private int bgColor = Color.parseColor("#444444");
    private final int midScaleColor = Color.parseColor("#999999");
    private int gradationColor;
    private int gapColor = Color.parseColor("#888888");
    private Drawable gapDrawable;
    /**
     * Space below the bar for ticks and labels; totalHeight = rectHeight + extraHeight.
     */
    private final int extraHeight = DashCamUtils.dpToPx(35);
    /**
     * Measured once with gradationPaint at gradationTextSize; used to center each HH:mm label on
     * its tick and to skip labels that would cross a view edge.
     */
    private final float halfTimeLabelWidth;
    private final float lineThickness = DashCamUtils.dpToPx(1);
    private TimePart timePart;
    /**
     * Width of the label area at the left and/or right end, supplied through setCenterWidth.
     */
    int centerWidth = 0;
    float cornerRadius = 8f;
    String noMoreDataText;
    /**
     * Holds the two halves of noMoreDataText when the whole text is too wide for centerWidth.
     */
    String[] splitLabels = new String[2];

    /**
     * Underline gradient plus the hex base colour of the bar fill; built in onMeasure, so
     * drawRuleBackground needs a measure to have run.
     */
    private Pair<LinearGradient, String> ruleGradient;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes must run before initPaints, since the paints read gradationTextSize and
     * gradationColor, and halfTimeLabelWidth needs the finished gradationPaint.
     */
    public TimeRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
        halfTimeLabelWidth = gradationPaint.measureText("00:00") * 0.5f;
    }

    /**
     * For gap types 2 and 5, draws a 1dp vertical line near the middle of the gap strip at the
     * right edge. With gapWidth 40dp its left edge is totalWidth - 20dp - 1dp, and it runs from 0
     * down to the bottom of the long ticks.
     */
    private void drawGapBar(Canvas canvas) {
        if (!hasGap) {
            return;
        }

        canvas.save();
        if (timePart.getGapType() == 2
                || timePart.getGapType() == 5) {
            int left = totalWidth - (int) (gapWidth * 0.5f) - DashCamUtils.dpToPx(1);
            gapDrawable.setBounds(left, 0,
                    left + DashCamUtils.dpToPx(1),
                    (int) (scaleTop + midScaleHeight));
            gapDrawable.draw(canvas);
        }
        paint.reset();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(totalWidth - gapWidth, 0, totalWidth, totalHeight, paint);
        canvas.restore();
    }

    /**
     * 根据外部设置的TimePart 画刻度
     */
    private void drawScale(Canvas canvas, int startX) {
        if (null == timePart) {
            return;
        }
        //画刻度
        canvas.save();
        paint.reset();
        // Half the stroke is added so the first line lies fully inside startX.
        int tempX = startX + scaleStrokeWidth / 2;
        paint.setColor(bgColor);
        paint.setStrokeWidth(scaleStrokeWidth);

        //起始时间：开始时间向下取整到10秒
        long timeMillis = floorToTensOfSeconds(timePart.getStartTime()).getTime();
        // One more tick than units, so both ends get a tick: a 60 s span with a 60 s unit gives
        // getRuleCount 1 and draws 2 ticks.
        long ruleCount = getRuleCount() + 1;
        while (ruleCount-- > 0) {
            // The long test comes first because every minute divisible by 10 also passes the mid
            // test.
            if (isLargeScaleTime(timeMillis)) {
                // A label is drawn only if both its edges stay inside 0..totalWidth.
                if (tempX - halfTimeLabelWidth > 0 && tempX + halfTimeLabelWidth < totalWidth) {
                    String time = DateUtils.formatMillisWithFormat(timeMillis, new SimpleDateFormat(HOUR_MINUTE_FORMAT, Locale.ENGLISH));
                    canvas.drawText(time, tempX - halfTimeLabelWidth, scaleTop + midScaleHeight + gradationTextGap + gradationTextSize, gradationPaint);
                }
                //画长刻度
                paint.setColor(midScaleColor);
                canvas.drawLine(tempX, scaleTop, tempX, scaleTop + midScaleHeight, paint);
            } else if (isMidScaleTime(timeMillis)) {
                //画中刻度
                paint.setColor(midScaleColor);
                canvas.drawLine(tempX, scaleTop, tempX, scaleTop + midScaleHeight, paint);
            } else {
                //画短刻度
                paint.setColor(bgColor);
                // Centers the short tick within the long tick height: 9dp and 7dp give a 1dp
                // offset.
                float offset = (midScaleHeight - smallScaleHeight) / 2;
                canvas.drawLine(tempX, scaleTop + offset, tempX, scaleTop + smallScaleHeight + offset, paint);
            }
            // Time and x advance together, so the tick at x = startX + k * unitGap shows the
            // floored start plus k units.
            timeMillis += getUnit();
            tempX += unitGap;
        }
        canvas.restore();
    }

    /**
     * Shares paint and gradationPaint with the other draw steps; it resets paint, and it sets
     * gradationPaint to grey at 14sp, which stays in place after it returns.
     */
    private void drawLabels(Canvas canvas) {
        paint.reset();
        paint.setColor(Color.TRANSPARENT);
        gradationPaint.setColor(Color.parseColor("#999999"));
        gradationPaint.setTextSize(DashCamUtils.spToPx(14));
        Rect bounds = new Rect();
        Rect bounds1 = new Rect();
        Rect bounds2 = new Rect();
        gradationPaint.getTextBounds(noMoreDataText, 0, noMoreDataText.length(), bounds);
        // bounds1 stays empty unless the text is split here, so its width later tells which layout
        // to use.
        if (bounds.width() > centerWidth - 30) {
            String text = noMoreDataText;
            // Splits at half the character count: a 7-character text gives 3 and 4 characters.
            String substring1 = text.substring(0, text.length() / 2);
            String substring2 = text.substring(text.length() / 2);
            gradationPaint.getTextBounds(substring1, 0, substring1.length(), bounds1);
            gradationPaint.getTextBounds(substring2, 0, substring2.length(), bounds2);
            splitLabels[0] = substring1;
            splitLabels[1] = substring2;
        }
        // The left gap type puts its label area at the right end, from totalWidth - centerWidth to
        // totalWidth.
        if (isLeftGapType()) {
            canvas.drawRect(totalWidth - centerWidth, rectHeight, totalWidth, totalHeight, paint);
            if (bounds1.width() > 0) {
                float leftTextX = totalWidth - centerWidth + (centerWidth - bounds1.width()) / (2.0F);
                canvas.drawLine(leftTextX, totalHeight / 2, totalWidth, totalHeight / 2, paint);
                canvas.save();
                // Moves the origin to the area's horizontal center and to y = (totalHeight / 2 +
                // 20) / 2 in integer math; totalHeight 200 gives y 60.
                canvas.translate(totalWidth - centerWidth / 2, (totalHeight / 2 + 20) / 2);
                drawMultiLineText(canvas, splitLabels, gradationPaint);
                canvas.restore();
            } else {
                // Centered horizontally; the baseline y is half of totalHeight minus the text
                // height.
                canvas.drawText(noMoreDataText, totalWidth - centerWidth + (centerWidth - bounds.width()) / (2.0F), (totalHeight - bounds.height()) * 0.5f, gradationPaint);
            }
        }
        // The right gap type uses x 0..centerWidth, which onDraw keeps free by starting the ruler
        // at centerWidth.
        if (isRightGapType()) {
            canvas.drawRect(0, rectHeight, centerWidth, totalHeight, paint);
            if (bounds1.width() > 0) {
                canvas.save();
                canvas.translate(centerWidth / 2, (totalHeight / 2 + 20) / 2);
                drawMultiLineText(canvas, splitLabels, gradationPaint);
                canvas.restore();
            } else {
                canvas.drawText(noMoreDataText, (centerWidth - bounds.width()) / (2.0F), (totalHeight - bounds.height()) * 0.5f, gradationPaint);
            }
        }
    }

    private void drawMultiLineText(Canvas canvas, String[] strings, TextPaint tp) {
        // 计算文字高度
        Paint.FontMetrics fm = tp.getFontMetrics();
        float fontHeight = Math.abs(fm.top) + fm.bottom;
        float ascent = Math.abs(fm.ascent);
        float descent = fm.descent;
        float bottom = fm.bottom;
        float y = 0;
        // 计算开始Y
        int length = strings.length;
        float startY = length * fontHeight;
        float middle = (length - 1) / 2.0F;

        for (int i = 0, temp = strings.length; i < temp; i++) {

            float textWidth = tp.measureText(strings[i]);
            if (i < middle) {
                y = -(startY / 2 - i * fontHeight - Math.abs(fm.top));
            } else if (i > middle) {
                y = (startY / 2 - (length - i - 1) * fontHeight) - bottom;
            } else {
                y = (ascent - descent) / 2;
            }
            canvas.drawText(strings[i], -textWidth / 2, y, tp);
        }
    }

    /**
     * The fill uses the gradient pair's colour at alpha 51 of 255. It is clipped above rectHeight
     * - cornerRadius, so only the top corners are round. The gradient strip then covers rectHeight
     * - cornerRadius to rectHeight + lineThickness, and the clip leaves only the lower half-radius
     * corners of its rounded rect.
     */
    private void drawRuleBackground(Canvas canvas, float startX) {
        if (null == timePart) {
            return;
        }
        long ruleWidth = getRuleCount() * unitGap;
        paint.setColor(ColorUtils.setAlphaComponent(Color.parseColor(ruleGradient.second), 51));
        float endX = startX + ruleWidth;
        canvas.save();
        canvas.clipRect(startX, 0, endX, rectHeight - cornerRadius);
        canvas.drawRoundRect(startX, 0, endX, rectHeight, cornerRadius, cornerRadius, paint);
        canvas.restore();
        paint.reset();
        paint.setShader(ruleGradient.first);
        canvas.save();
        canvas.clipRect(startX, rectHeight - cornerRadius, endX, rectHeight + lineThickness);
        canvas.drawRoundRect(startX, rectHeight - cornerRadius * 2f, endX, rectHeight + lineThickness, cornerRadius * 0.5f, cornerRadius * 0.5f, paint);
        canvas.restore();
    }

    /**
     * Types 1 and 6 give 10dp, 2 and 5 give 40dp, and any other type gives 0.
     */
    public static int getGapWidthForType(int gapType) {
        switch (gapType) {
            case 1:
            case 6:
                return DashCamUtils.dpToPx(10);
            case 2:
            case 5:
                return DashCamUtils.dpToPx(40);
            default:
                return 0;
        }
    }

    /**
     * The text is parsed back with the pattern yyyy-MM-dd HH:mm:ss. When formatDateTime yields
     * that pattern, replacing its last character with 0 clears the units digit of the seconds, so
     * 10:15:37 becomes 10:15:30.
     */
    private Date floorToTensOfSeconds(Date date) {
        String time = DateUtils.formatDateTime(date);
        String substring = time.substring(0, time.length() - 1) + "0";
        return DateUtils.parseDateWithPattern(substring, "yyyy-MM-dd HH:mm:ss");
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);
        bgColor = typedArray.getColor(R.styleable.TimeRuleView_bgColor, bgColor);
        scaleStrokeWidth = DashCamUtils.dpToPx(1);

        smallScaleHeight = typedArray.getDimension(R.styleable.TimeRuleView_smallScaleHeight, DashCamUtils.dpToPx(7));
        midScaleHeight = typedArray.getDimension(R.styleable.TimeRuleView_midScaleHeight, DashCamUtils.dpToPx(9));
        gradationColor = typedArray.getColor(R.styleable.TimeRuleView_gradationColor, Color.GRAY);
        gradationTextSize = typedArray.getDimension(R.styleable.TimeRuleView_gradationTextSize, DashCamUtils.spToPx(12));
        gradationTextGap = typedArray.getDimension(R.styleable.TimeRuleView_gradationTextGap, DashCamUtils.dpToPx(2));
        gapColor = typedArray.getColor(R.styleable.TimeRuleView_gapColor, gapColor);
        unitGap = (int) typedArray.getDimension(R.styleable.TimeRuleView_unitGap, getResources().getDimension(R.dimen.dc_timeline_unit_gap));
        gapWidth = (int) typedArray.getDimension(R.styleable.TimeRuleView_gapWidth, gapWidth);
        // rectHeight is still 0 when the constructor calls this, so the attribute or its 46dp
        // default is read.
        if (rectHeight == 0) {
            rectHeight = (int) typedArray.getDimension(R.styleable.TimeRuleView_rectHeight, DashCamUtils.dpToPx(46));
        }
        shortRuleIntervalMillis = ONE_SECOND_MILLIS * 300;
        longRuleIntervalMillis = ONE_SECOND_MILLIS * 600;
        noMoreDataText = context.getString(R.string.dc_timeline_no_more_data);
        // Adds 1.5 * cornerRadius (12 px) of room for the rounded underline below the bar.
        rectHeight += cornerRadius * 1.5f;
        // The TypedArray must be recycled after its last read.
        typedArray.recycle();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        gradationPaint.setTextSize(gradationTextSize);
        gradationPaint.setColor(gradationColor);
        gapDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_timeline_gap_date_line, null);
    }

    /**
     * 中刻度时间，每5分钟刻度（单位为10秒时为每分钟）
     */
    private boolean isMidScaleTime(long time) {
        // Time-lapse parts get no mid or long ticks, so all their ticks are short and unlabelled.
        if (isTimeLapse()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Besides the minute rule, a tick within two units of either end never counts. With 60 s
        // units, a tick must lie at least 120000 ms after the start and 120000 ms before the end.
        calendar.setTimeInMillis(time);
        // >= startTime + 2个单位 && <= endTime - 2个单位
        return (unitSeconds == 10 ? calendar.get(Calendar.SECOND) == 0 : calendar.get(Calendar.MINUTE) % 5 == 0)
                && time >= timePart.getStartTime().getTime() + unitSeconds * ONE_SECOND_MILLIS * 2
                && time <= timePart.getEndTime().getTime() - unitSeconds * ONE_SECOND_MILLIS * 2;
    }

    /**
     * 长刻度时间，每10分钟刻度（单位为10秒时为每分钟）
     */
    private boolean isLargeScaleTime(long time) {
        // With 10 s units this rule matches the mid rule (second 0), so every whole minute becomes
        // a long, labelled tick.
        if (isTimeLapse()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // >= startTime + 2个单位 && <= endTime - 2个单位
        return (unitSeconds == 10 ? calendar.get(Calendar.SECOND) == 0 : calendar.get(Calendar.MINUTE) % 10 == 0)
                && time >= timePart.getStartTime().getTime() + unitSeconds * ONE_SECOND_MILLIS * 2
                && time <= timePart.getEndTime().getTime() - unitSeconds * ONE_SECOND_MILLIS * 2;
    }

    public int getGapSpace() {
        return gapWidth;
    }

    /**
     * Unlisted types fall to the default pair. The gradient runs from x 0 to ruleWidth, so it
     * reflects the width from the latest measure.
     */
    public Pair<LinearGradient, String> gradientForType(String type) {
        switch (type) {
            case "1":
            case "6":
            case "16":
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{-115909, -44421}, null, Shader.TileMode.CLAMP), "#FF485F");
            case "2":
            case "7":
            case "17":
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{-10901, -13784}, null, Shader.TileMode.CLAMP), "#FFCB31");
            case "5":
            case "9":
            case "19":
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{-7575043, -8684547}, null, Shader.TileMode.CLAMP), "#866FFD");
            case "12":
            case "13":
            case "20":
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{-27826, -27826}, null, Shader.TileMode.CLAMP), "#FF934E");
            default:
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{-15278195, -12591536}, null, Shader.TileMode.CLAMP), "#3CDE55");
        }
    }

    public int getGapWidth() {
        return gapWidth;
    }

    /**
     * Returns ceil(span / unit) with a floor of 1: 125 s at a 60 s unit gives 2.08 and then 3,
     * while a zero or negative span gives 1.
     */
    public long getRuleCount() {
        long ruleCount = (long) Math.ceil((float) (timePart.getEndTime().getTime() - timePart.getStartTime().getTime()) / (getUnit()));
        return ruleCount < 1 ? 1 : ruleCount;
    }

    public int getRuleWidth() {
        return ruleWidth;
    }

    /**
     * For right gap types, leaves out the label area at the left.
     */
    public int getRuleWidthAndGap() {
        if (isRightGapType()) {
            return totalWidth - centerWidth;
        } else {
            return totalWidth;
        }
    }

    public TimePart getTimePart() {
        return timePart;
    }

    public int getUnit() {
        // Milliseconds per tick; time-lapse parts multiply by their scale, so 10 s with scale 30
        // gives 300000.
        return (int) (isTimeLapse() ? unitSeconds * ONE_SECOND_MILLIS * timePart.getTimeLapseScale() : unitSeconds * ONE_SECOND_MILLIS);
    }

    public int getUnitGap() {
        return unitGap;
    }

    /**
     * Counts from the unfloored start time, index units at a time.
     */
    public Date getTimeAt(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timePart.getStartTime());
        calendar.add(Calendar.MILLISECOND, index * getUnit());
        return calendar.getTime();
    }

    public boolean isGapEnabled() {
        return hasGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Right-gap labels are drawn first and shift the ruler right by centerWidth; left-gap
        // labels are drawn last, over the right end.
        int startX = 0;
        if (isRightGapType()) {
            drawLabels(canvas);
            startX = centerWidth;
        }
        //画区间背景
        drawRuleBackground(canvas, startX);

        drawScale(canvas, startX);

        //画遮罩
        drawGapBar(canvas);

        if (isLeftGapType()) {
            drawLabels(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int ruleCount = (int) getRuleCount();
        if (ruleCount == 0) {
            ruleCount = 1;
        }
        ruleWidth = ruleCount * unitGap;
        ruleGradient = gradientForType(String.valueOf(timePart.getType()));
        // getGapWidthForType returns 0 for many types, so hasGap alone may add no width.
        totalWidth = ruleWidth + (hasGap ? gapWidth : 0);
        if (isLeftGapType() || isRightGapType()) {
            totalWidth += centerWidth;
        }
        // Gap type 7 is both left and right, so it gets two label areas: ruleWidth + gap + 2 *
        // centerWidth.
        if (isLeftGapType() && isRightGapType()) {
            totalWidth += centerWidth;
        }
        totalHeight = rectHeight + extraHeight;
        scaleTop = rectHeight + lineThickness + 10;
        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * Type 7 also counts as a right gap type.
     */
    public boolean isLeftGapType() {
        return 4 == timePart.getGapType() || 7 == timePart.getGapType();
    }

    public boolean isRightGapType() {
        return 3 == timePart.getGapType()
                || 5 == timePart.getGapType()
                || 6 == timePart.getGapType()
                || 7 == timePart.getGapType();
    }

    public boolean isTimeLapse() {
        return DashCamUtils.isGroupOneValue(String.valueOf(timePart.getType()));
    }

    /**
     * 绑定时间区间，并设置每个刻度的秒数。
     */
    public void bindTimePart(TimePart timePart, int unitSeconds) {
        this.timePart = timePart;
        this.hasGap = timePart.isHasGap();
        this.unitSeconds = unitSeconds;
        gapWidth = getGapWidthForType(timePart.getGapType());
        if (unitSeconds == 10) {
            shortRuleIntervalMillis = ONE_SECOND_MILLIS * 30;
            longRuleIntervalMillis = ONE_MINUTE_MILLIS;
        }
        // The size and the bar's gradient follow the part, so a reused view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Stores the value only; it takes effect once the view is next measured.
     */
    public void setCenterWidth(int centerWidth) {
        this.centerWidth = centerWidth;
    }

    /**
     * Replaces the value, including the corner allowance added in initAttributes; scaleTop and
     * totalHeight follow at the next measure.
     */
    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public interface IndexListener {
        void onIndexChanged(int index);
    }
}
