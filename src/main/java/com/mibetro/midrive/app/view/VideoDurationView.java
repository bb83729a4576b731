/*
 * Shows a horizontal stepped slider that picks one of 19 values, 12 to 30, with labels such as
 * "12s" or "s12" under RTL. onSizeChanged turns the view width into the track rectangle and the
 * per-step width. onDraw uses these, with currentIndex, to paint the bar, dots, end labels, the
 * filled segment with its thumb, and a cursor bubble holding the selected label. Touches map an x
 * position to the nearest step, move the selection by a short animation and report the chosen
 * value to the listener when it ends. Under RTL every position is mirrored from the right edge.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoDurationView extends View {

    private static final String TAG = "VideoDurationView";

    /**
     * 通用宽高
     */
    private int defaultHeight;
    /**
     * Copied from getWidth() in onSizeChanged; RTL positions are measured back from this width.
     */
    private int viewWidth;

    /**
     * 文字
     */
    private TextPaint textPaint;
    private int textSize;
    /**
     * Measured once from sampleLabel; its height centres every label vertically and its width sets
     * labelOffsetX.
     */
    private Rect textBounds = new Rect();

    private int horizontalPadding;
    private int barHeight;
    /**
     * Horizontal inset by horizontalPadding on both sides and placed at trackTop; stays empty
     * until onSizeChanged runs.
     */
    private Rect trackRect = new Rect();
    private final Rect dotRect = new Rect();

    private final Rect thumbRect = new Rect();
    /**
     * onSizeChanged fixes one edge of the filled segment and drawThumb moves the other. In LTR the
     * left edge sits at horizontalPadding, and in RTL the right edge sits at viewWidth -
     * horizontalPadding.
     */
    private final Rect thumbBarRect = new Rect();

    private final Rect touchRect = new Rect();

    /**
     * Set in init to cursorHeight + gap (28 + 4 = 32 dp), which leaves a band above the bar for
     * the cursor and labels.
     */
    private int trackTop;
    private final int gap = dpToPx(4);
    private final Rect cursorRect = new Rect();
    private final int cursorWidth = dpToPx(40);
    private final int cursorHeight = dpToPx(28);

    /**
     * 档位宽度
     */
    private int stepWidth;

    /**
     * 侧边文字留白
     */
    private int labelOffsetX;

    /**
     * 档位点尺寸
     */
    private int dotWidth;

    /**
     * 暂时只有两种颜色
     */
    private int unselectedColor;
    private int selectedColor;

    /**
     * 底部的条状图
     */
    private Drawable barDrawable;
    /**
     * 手拖拽部分的进度条
     */
    private Drawable thumbBarDrawable;
    /**
     * 档位点的图片
     */
    private Drawable dotDrawable;
    /**
     * 拖拽按钮
     */
    private Drawable thumbDrawable;
    /**
     * 选中回显
     */
    private Drawable cursorDrawable;

    /**
     * 拖拽按钮尺寸
     */
    private int thumbWidth;

    private List<StepItem> items;
    /**
     * Index into items, not a value; the initial 1 selects 13. drawThumb draws nothing while it is
     * negative.
     */
    private int currentIndex = 1;
    /**
     * Index under the last down or move inside touchRect; -1 until then. ACTION_UP commits it
     * through animateTo.
     */
    int pendingIndex = -1;

    /**
     * Animated from its previous value, 0 at first, to indexToX of the new index. onDraw itself
     * positions everything from currentIndex.
     */
    private int animatedX;

    private ValueAnimator positionAnimator;

    /**
     * Used only to measure text height and half-width, so it follows the RTL label format.
     */
    private String sampleLabel = SystemUtils.isRtl() ? "s30" : "30s";

    private OnStepChangeListener stepChangeListener;

    public VideoDurationView(Context context) {
        this(context, null);
    }

    public VideoDurationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDurationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Uses the system display metrics and truncates, so 5 dp at density 2.75 gives 13 px, not 14.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Fills only the horizontal extent of dotRect, because onSizeChanged already set its vertical
     * extent. With 19 items, dots go on indices 0, 2, … 18, which is 10 dots including both ends.
     */
    private void drawStepBar(final Canvas canvas) {
        barDrawable.setBounds(trackRect);
        barDrawable.draw(canvas);
        if (items == null || items.isEmpty()) {
            return;
        }
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                final int x = indexToX(i);
                dotRect.left = x - dotWidth / 2;
                dotRect.right = x + dotWidth / 2;
                dotDrawable.setBounds(dotRect);
                dotDrawable.draw(canvas);
            }
        }
    }

    /**
     * The bubble spans x ± thumbWidth and runs from the view top down to gap above the filled bar.
     */
    private void drawCursor(final Canvas canvas, final int index) {
        int x = indexToX(index);
        cursorRect.set(x - thumbWidth, 0, x + thumbWidth, thumbBarRect.top - gap);
        cursorDrawable.setBounds(cursorRect);
        cursorDrawable.draw(canvas);
    }

    /**
     * Only the moving edge of thumbBarRect is updated, half a step past the thumb centre, so the
     * fill covers every step up to the selection.
     */
    private void drawThumb(final Canvas canvas) {
        if (currentIndex < 0) {
            return;
        }
        int x = indexToX(currentIndex);
        if (AppUtils.isRtlLocale()) {
            thumbBarRect.left = x - stepWidth / 2;
        } else {
            thumbBarRect.right = x + stepWidth / 2;
        }
        thumbBarDrawable.setBounds(thumbBarRect);
        thumbBarDrawable.draw(canvas);
        thumbRect.left = x - thumbWidth / 2;
        thumbRect.right = x + thumbWidth / 2;
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
    }

    /**
     * Only the first and last labels stay visible at all times; onDraw adds the selected one.
     */
    private void drawEndLabels(final Canvas canvas) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            if (i == 0 || i == count - 1) {
                drawLabel(canvas, i);
            }
        }
    }

    /**
     * The baseline sits half a text height below the middle of the band above the track. The
     * selected label is lifted by gap and drawn white inside the cursor; x is shifted left by half
     * the sample width to centre the text.
     */
    private void drawLabel(final Canvas canvas, final int index) {
        int x = indexToX(index) - labelOffsetX;
        int y;
        if (currentIndex == index) {
            y = trackTop / 2 + textBounds.height() / 2 - gap;
            textPaint.setColor(selectedColor);
        } else {
            y = trackTop / 2 + textBounds.height() / 2;
            textPaint.setColor(unselectedColor);
        }

        canvas.drawText(StepItem.labelOf(items.get(index)), x, y, textPaint);
    }

    private int positionToIndex(final float eventX) {
        // Distance is taken from the track edge toward the reading direction and truncated to
        // whole pixels before comparing.
        int width = trackRect.right - trackRect.left;
        float x;
        if (AppUtils.isRtlLocale()) {
            x = (int) (trackRect.right - eventX);
        } else {
            x = (int) (eventX - trackRect.left);
        }
        if (x <= 0) {
            return 0;
        }
        if (x >= width) {
            return items.size() - 1;
        }
        // Inverts indexToX and rounds to the nearest step. With stepWidth 20 at density 1,
        // x = 190 gives round((190 + 15 - 5) / 20) - 1 = 9. Outside the track it clamps to the
        // first or last index. In RTL the distance is measured from the right edge.
        int index = Math.round((x + horizontalPadding - dpToPx(5)) / stepWidth) - 1;
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    /**
     * Step centres sit (index + 1) steps plus 5 dp in from the leading edge. With width 400 at
     * density 1, stepWidth is 19, so LTR index 0 is at 24 and index 18 at 366, and RTL index 0 is
     * at 376.
     */
    private int indexToX(final int index) {
        if (AppUtils.isRtlLocale()) {
            return viewWidth - (index + 1) * stepWidth - dpToPx(5);
        } else {
            return (index + 1) * stepWidth + dpToPx(5);
        }
    }

    /**
     * The track grown by 20 dp on every side. Returning false for ACTION_DOWN means Android sends
     * no further move or up events of that gesture to this view.
     */
    private boolean isInTouchArea(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        int padding = dpToPx(20);
        return x + padding >= trackRect.left
                && y + padding >= trackRect.top
                && x - padding <= trackRect.right
                && y - padding <= trackRect.bottom;
    }

    /**
     * Must run before any layout, because onSizeChanged and onDraw rely on these sizes, colours,
     * drawables and items.
     */
    private void init() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        defaultHeight = dpToPx(60);
        textSize = spToPx(12);
        horizontalPadding = dpToPx(15);
        barHeight = dpToPx(20);
        dotWidth = dpToPx(6);
        unselectedColor = ResourcesCompat.getColor(getResources(), R.color.textColorTertiary, null);
        selectedColor = ResourcesCompat.getColor(getResources(), R.color.white, null);

        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(sampleLabel, 0, sampleLabel.length(), textBounds);
        labelOffsetX = textBounds.width() / 2;
        trackTop = cursorHeight + gap;
        barDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_step_bar, null);
        thumbBarDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_step_bar_thum, null);
        dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_trip_step_bar_dot, null);
        thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thum, null);
        cursorDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_bg_cursor, null);
        thumbWidth = dpToPx(20);

        items = new ArrayList<>();
        // The bounds 12 and 31 give 19 items whose values equal their numbers; index i holds value
        // i + 12.
        for (int i = 12; i < 31; i++) {
            items.add(new StepItem(SystemUtils.isRtl() ? ("s" + i) : (i + "s"), i));
        }
    }

    /**
     * Invalidates on each frame so the view redraws while the animator runs.
     */
    private void onAnimatedValue(ValueAnimator animation) {
        animatedX = (Integer) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * currentIndex changes at once, so the next draw already shows the new step. The listener
     * reads currentIndex when an animator ends, so it reports whatever index is current at that
     * moment.
     */
    private void animateTo(final int index) {
        this.currentIndex = index;
        if (positionAnimator != null) {
            positionAnimator.cancel();
        }
        positionAnimator = ValueAnimator.ofInt(animatedX, indexToX(currentIndex));
        // 30 ms is brief enough that a drag still feels like it snaps from step to step.
        positionAnimator.setDuration(30L);
        positionAnimator.addUpdateListener(VideoDurationView.this::onAnimatedValue);
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (stepChangeListener != null) {
                    stepChangeListener.onStepChanged(StepItem.valueOf(items.get(currentIndex)));
                }
            }
        });
        positionAnimator.start();
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Drawn back to front, so the thumb covers the dots and the cursor bubble sits under the
     * selected label.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStepBar(canvas);
        drawEndLabels(canvas);
        drawThumb(canvas);
        drawCursor(canvas, currentIndex);
        drawLabel(canvas, currentIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A wrap_content height (AT_MOST) is replaced by the 60 dp default height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();

        trackRect.set(horizontalPadding, trackTop, viewWidth - horizontalPadding, trackTop + barHeight);
        thumbBarRect.set(
                AppUtils.isRtlLocale() ? viewWidth - horizontalPadding : horizontalPadding,
                trackTop,
                AppUtils.isRtlLocale() ? viewWidth - horizontalPadding : 0,
                trackTop + barHeight);

        // Dots and thumb are centred vertically on the bar; their x bounds are filled while
        // drawing.
        int centerY = (trackRect.top + trackRect.bottom) / 2;
        dotRect.set(0, centerY - dotWidth / 2, 0, centerY + dotWidth / 2);
        thumbRect.set(0, centerY - thumbWidth / 2, 0, centerY + thumbWidth / 2);

        if (items == null || items.isEmpty()) {
            return;
        }
        // With width 400 at density 1, the track is 15 to 385, and 370 / 19 = 19.47 truncates to
        // 19.
        stepWidth = (int) ((float) (trackRect.right - trackRect.left) / items.size());
        cursorRect.set(horizontalPadding, 0, cursorWidth + horizontalPadding, cursorHeight);

        // 触摸区域比默认高度多出 20dp
        touchRect.set(0, 0, viewWidth, defaultHeight + dpToPx(20));
    }

    /**
     * DOWN only records a pending index; MOVE animates at each step change; UP commits the pending
     * index if the drag did not already reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (touchRect.contains(x, y)) {
                    pendingIndex = positionToIndex(event.getX());
                }
                return isInTouchArea(event);
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                if (touchRect.contains(x, y)) {
                    int index = positionToIndex(event.getX());
                    this.pendingIndex = index;
                    if (currentIndex != index) {
                        animateTo(index);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag currentIndex already equals pendingIndex, so only a tap without
                // movement animates here.
                if (currentIndex != pendingIndex) {
                    animateTo(pendingIndex);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Searches by value rather than index, and the last match wins. Unknown values leave the
     * selection unchanged. The view redraws without animating and without calling the listener.
     */
    public void setCurrentTime(int i) {
        int index = -1;
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).getValue() == i) {
                index = j;
            }
        }
        if (index != -1) {
            currentIndex = index;
            invalidate();
        }
    }

    public void setOnStepChangeListener(OnStepChangeListener stepChangeListener) {
        this.stepChangeListener = stepChangeListener;
    }

    /**
     * Pairs a display label with the value sent to the listener.
     */
    public static class StepItem {
        private String label;
        private int value;

        public StepItem(String label, int value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Package-level static accessors read the same fields as the getters below.
         */
        static String labelOf(StepItem i) {
            return i.label;
        }

        static int valueOf(StepItem i) {
            return i.value;
        }

        public String getLabel() {
            return label;
        }

        public int getValue() {
            return value;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Receives the StepItem value, for example 20 for the label "20s".
     */
    public interface OnStepChangeListener {
        void onStepChanged(int value);
    }
}
