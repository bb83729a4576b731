/*
 * A horizontal selector that spreads a list of steps evenly across its width, each with a label
 * above a dot on a background track, plus a larger thumb drawable that the user drags or taps.
 * setSteps stores the list and re-runs init, and onMeasure then splits the width into stepWidth
 * slots and sets the thumb's travel limit. Touches move thumbOffset, and on release settleToStep
 * picks the nearest dot, animates the thumb onto it and reports the index to the StepListener once
 * the animation ends. Right-to-left layouts mirror step positions through getStepX and the index
 * arithmetic in settleToStep.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.util.List;

public class StepSeekBar extends View {
    /**
     * These are the values for stepStyle; only styleDot is ever assigned, through the field
     * initialiser.
     */
    private static final int styleLine = 1;
    private static final int styleDot = 2;
    private int defaultHeight;
    private float viewWidth;
    private List<Step> steps;
    /**
     * Width of one step slot, viewWidth divided by the step count; it is set in onMeasure and
     * stays zero before then.
     */
    private float stepWidth;

    private int trackHeight;
    private float lineLength;
    private float textSize;
    private float lineStrokeWidth;
    /**
     * Filled in init from sampleText; its height sets the label row and its width sets the
     * horizontal inset of every dot.
     */
    private Rect textBounds = new Rect();
    private int stepStyle = styleDot;
    /**
     * Largest left edge the thumb may take; set in onMeasure.
     */
    private float maxOffset;
    private int halfThumb;
    /**
     * Left edge of the thumb in pixels; onDraw copies it into thumbRect.
     */
    private int thumbOffset;

    private int dotSize;
    private int textColor;

    private TextPaint textPaint;
    private Paint stepPaint;
    /**
     * A 10dp inset, used both as the left margin of step 0 and as the gap above the track.
     */
    private float paddingLeft;

    public StepSeekBar(Context context) {
        this(context, null);
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Drawable dotSelectedDrawable;
    private Drawable backgroundDrawable;
    private Drawable dotDrawable;
    private Rect thumbRect;
    private int thumbSize;
    private int currentIndex;

    private Rect dotRect = new Rect();

    /**
     * Returns the left x of a step's slot as index times stepWidth plus the inset, mirroring the
     * index in RTL so that step 0 sits on the right; with stepWidth 100 and inset 30, index 2
     * gives 230.
     */
    private float getStepX(int index) {
        if (isRtl&&steps!=null) {
            index = steps.size() - 1 - index;
        }
        return index * stepWidth + paddingLeft;
    }

    private Rect getStepRect(int index) {
        float margin = getStepX(index);
        // Centres the dot vertically in the track and shifts it right by half the sample text
        // width, so it lines up under the centre of its label.
        int top = trackTop + (trackHeight - dotSize) / 2;
        int left = (int) (margin + textBounds.width() * 0.5f);
        return new Rect(left, top, left + dotSize, top + dotSize);
    }

    private int trackTop;

    private boolean touchingThumb = false;
    private boolean moved = false;
    private float downX;
    private ValueAnimator offsetAnimator;

    private void applyOffset(ValueAnimator valueAnimator) {
        thumbOffset = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }

    /**
     * Turns the release position into a step: the thumb centre is divided by stepWidth to find a
     * slot, then compared with the midpoint between that slot's dot and the next one to decide
     * which to snap to.
     */
    private void settleToStep() {
        float targetOffset;
        int left = thumbOffset + halfThumb;
        // Integer division picks the slot; with stepWidth 100, a thumb centre at 250 gives slot 2.
        currentIndex = left / (int) stepWidth;
        if (isRtl&&steps!=null){
            currentIndex = steps.size() - 1 - currentIndex;
        }
        Rect currentRect = getStepRect(currentIndex);
        Rect neighborRect = getStepRect(currentIndex + 1);
        // Midpoint between the two dots' left edges; lefts of 245 and 345 give 295.
        int threshold = (neighborRect.left - currentRect.left) / 2 + currentRect.left;
        
        // In RTL the next index lies to the left, so the test flips to a smaller x.
        if (isRtl ? left < threshold : left > threshold) {
            // targetOffset is the distance from the thumb centre to the chosen dot's centre;
            // subtracting it below moves the thumb centre onto that dot.
            targetOffset = left - neighborRect.left - neighborRect.width() / 2f;
            currentIndex++;
        } else {
            targetOffset = left - currentRect.left - currentRect.width() / 2f;
        }
        // Cancelling a running snap first keeps two animators from writing thumbOffset at once.
        if (offsetAnimator != null) offsetAnimator.cancel();

        // Animates from the current edge to the snapped edge; each frame goes through applyOffset,
        // which stores the value and redraws.
        offsetAnimator = ValueAnimator.ofInt(thumbOffset, thumbOffset - (int) targetOffset);
        offsetAnimator.addUpdateListener(animation -> applyOffset(animation));
        offsetAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener hears the index only after the thumb has settled, and only if one
                // is set.
                if (listener != null) {
                    listener.onStepChanged(currentIndex);
                }
            }
        });

        offsetAnimator.start();
    }

    private int startOffset;
    final boolean isRtl = SystemUtils.isRtl();
    /**
     * Returns true if the point falls inside any step's dot square grown by 4dp on every side; it
     * reads steps directly, so setSteps must have run first.
     */
    boolean isTouchOnStep(float touchX, float touchY) {
        int padding = DashCamUtils.dpToPx(4);
        for (int i = 0; i < steps.size(); i++) {
            float margin = getStepX(i);
            float top = trackTop + (trackHeight - dotSize) / 2;
            int left = (int) (margin + textBounds.width() * 0.5f);
            boolean inX = (touchX >= left - padding && touchX <= left + dotSize + padding);
            boolean inY = (touchY >= top - padding && touchY <= top + dotSize + padding);
            if (inX && inY) return true;
        }
        return false;
    }

    /**
     * Template text whose measured bounds size the label row and the dot inset, whatever the real
     * labels are.
     */
    public static final String sampleText = "30秒";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, records the start point and the thumb edge and returns true only when
                // the thumb or a dot is hit; a false return means the rest of the gesture does not
                // reach this view.
                downX = getEventX(event);
                float downY = getEventY(event);
                startOffset = thumbRect.left;
                // The left edge is exclusive and the right edge inclusive, while both vertical
                // bounds are exclusive.
                touchingThumb = downX > startOffset && downX <= startOffset + thumbSize && downY > thumbRect.top && downY < thumbRect.bottom;
                return touchingThumb || isTouchOnStep(downX, downY);
            case MotionEvent.ACTION_MOVE:
                // thumbOffset first takes the raw drag distance; only a thumb drag whose new edge
                // stays above halfThumb and at most maxOffset replaces it with the absolute edge
                // and redraws.
                int offset = (int) (getEventX(event) - downX);
                thumbOffset = offset;
                if (startOffset + offset > halfThumb && startOffset + offset <= maxOffset) {
                    if (touchingThumb) {
                        thumbOffset = startOffset + offset;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // More than 10px of travel counts as a drag; a drag that began off the thumb
                // restores the start edge and ends without snapping.
                moved = Math.abs(getEventX(event) - downX) > 10;
                if (moved && !touchingThumb) {
                    thumbOffset = startOffset;
                    return false;
                }
                // A tap or thumb drag snaps from the release x, clamped to halfThumb or maxOffset
                // at the ends and otherwise shifted left by halfThumb so the thumb centre sits
                // under the finger: a release at 300 with halfThumb 30 gives an edge at 270.
                int touchX = (int) getEventX(event);
                thumbOffset = touchX;
                if (thumbOffset < halfThumb) {
                    thumbOffset = halfThumb;
                } else if (thumbOffset >= maxOffset) {
                    thumbOffset = (int) maxOffset;
                } else {
                    thumbOffset = touchX - halfThumb;
                }
                settleToStep();
                break;
        }
        return super.onTouchEvent(event);
    }

    protected float getEventX(MotionEvent event) {
        return event.getX();
    }

    protected float getEventY(MotionEvent event) {
        return event.getY();
    }

    /**
     * currentIndex changes as soon as settleToStep starts snapping, before the listener is told;
     * init resets it to 0.
     */
    public Step getStep(){
        return steps.get(currentIndex);
    }

    /**
     * Sets up the paints, drawables and sizes and resets currentIndex to 0; setSteps calls it
     * again, so replacing the list returns the bar to its first step.
     */
    void init() {
        stepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textSize = DashCamUtils.spToPx(14);
        textPaint.setTextSize(textSize);

        defaultHeight = DashCamUtils.dpToPx(70);
        paddingLeft = DashCamUtils.dpToPx(10);
        // sampleText is measured at 14sp, while onDraw draws the labels at 12sp.
        textPaint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);

        dotSelectedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot_selected, null);
        backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_step_bar, null);
        dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot, null);

        thumbRect = new Rect();
        thumbSize = DashCamUtils.dpToPx(25);
        lineLength = DashCamUtils.dpToPx(15);
        halfThumb = (int) (thumbSize * 0.5f);
        // In RTL, step 0's x depends on stepWidth, which onMeasure sets, so the thumb is placed
        // here only if an earlier measure already set it.
        if (isRtl) {
            if (stepWidth > 0) {
                thumbOffset = (int) getStepX(0) + (int) (thumbSize * 0.6f * 0.5f);
            }
        }else {
            // The thumb starts at the inset plus 30% of its size, since 0.6 * 0.5 = 0.3.
            thumbOffset = (int) (paddingLeft + thumbSize * 0.6f * 0.5f);
        }
        // The track begins below the label row, at the inset plus the sample text height.
        trackTop = (int) paddingLeft + textBounds.height();
        lineStrokeWidth = 50;
        trackHeight = DashCamUtils.dpToPx(26);
        dotSize = DashCamUtils.dpToPx(8);
        // Centres the thumb square vertically on the track; onDraw rewrites its horizontal edges
        // from thumbOffset every frame.
        thumbRect.set(thumbOffset, trackTop + (trackHeight - thumbSize) / 2,
                thumbOffset + thumbSize, trackTop + (trackHeight - thumbSize) / 2 + thumbSize);
        textColor = ResourcesCompat.getColor(getResources(), com.mibetro.midrive.base.R.color.textColorSecondary, null);
        currentIndex = 0;
    }

    /**
     * One entry of the bar: a label, an optional int value and an optional colour, where a colour
     * of 0 leaves the label in the current colour.
     */
    public static class Step {
        public Step(String label, int value) {
            this.label = label;
            this.value = value;
        }
        public Step(int color, String label) {
            this.color = color;
            this.label = label;
        }
        public Step(String label) {
            this.label = label;
        }

        String label;
        int value;
        /**
         * Stays zero unless the colour constructor is used.
         */
        @ColorInt
        int color;

        public int getValue() {
            return value;
        }
    }

    /**
     * Replaces the list, resets the bar through init and requests a new layout, so that stepWidth
     * and maxOffset are computed again.
     */
    public void setSteps(List<Step> steps) {
        this.steps = steps;
        init();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (steps == null || steps.isEmpty()) return;

        // The background spans the full width at the track's vertical position.
        backgroundDrawable.setBounds(0, trackTop, getWidth(), trackTop + trackHeight);
        backgroundDrawable.draw(canvas);

        for (int i = 0; i < steps.size(); i++) {
            stepPaint.reset();
            // textColor is a field, so a step's colour carries over to every later step that has
            // none of its own; only init restores the default.
            if (steps.get(i).color != 0) {
                textColor = steps.get(i).color;
            }
            stepPaint.setColor(textColor);

            float marginLeft = getStepX(i);
            /**draw label**/
            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DashCamUtils.spToPx(12));
            textPaint.setColor(textColor);
            float textWidth = textPaint.measureText(steps.get(i).label);
            // The label is centred on the dot's centre (the step x plus half the sample width plus
            // half a dot), with its baseline at the sample text height.
            float margin = marginLeft + textBounds.width() * 0.5f + dotSize / 2f;
            canvas.drawText(steps.get(i).label, margin - textWidth / 2, textBounds.height(), textPaint
            );
            /**draw line**/
            if (stepStyle == styleLine) {
                /**draw handle line**/
                canvas.drawLine(marginLeft, paddingLeft + textBounds.height(), marginLeft,
                        paddingLeft + lineLength + textBounds.height(),
                        stepPaint);
                // Connector lines join each step to the next, so the last step gets none.
                if (i != steps.size() - 1) {
                    stepPaint.setStrokeWidth(lineStrokeWidth);
                    stepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawLine(marginLeft, trackTop, marginLeft + stepWidth, trackTop, stepPaint);
                }
            } else {
                // Uses the same geometry as getStepRect, but reuses dotRect rather than building a
                // new Rect.
                float top = (trackTop + (trackHeight - dotSize) / 2);
                float left = (marginLeft + textBounds.width() * 0.5f);
                dotRect.set((int) left, (int) top, (int) left + dotSize, (int) top + dotSize);
                dotDrawable.setBounds(dotRect);
                dotDrawable.draw(canvas);
            }
        }

        // The thumb is drawn last, over the dots, at thumbOffset.
        thumbRect.left = thumbOffset;
        thumbRect.right = thumbRect.left + thumbSize;
        dotSelectedDrawable.setBounds(thumbRect);
        dotSelectedDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and UNSPECIFIED fall back to the 70dp defaultHeight.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), defaultHeight);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        // Each step gets an equal share of the width: 300px across 4 steps gives a stepWidth of
        // 75.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (steps != null && !steps.isEmpty()) {
            stepWidth = viewWidth / steps.size();
            // The thumb edge may go no further than the width minus the sample text width and half
            // the thumb.
            maxOffset = viewWidth - textBounds.width() - halfThumb;
            // Here the RTL thumb placement put off in init takes effect, now that stepWidth is
            // known, provided no offset has been set yet.
            if (isRtl && thumbOffset <= 0) {
                thumbOffset = (int) getStepX(0) + (int) (thumbSize * 0.6f * 0.5f);
            }
        }
    }

    private StepListener listener;

    public void setOnStepChangeLister(StepListener listener) {
        this.listener = listener;
    }

    public interface StepListener {
        void onStepChanged(int index);
    }
}
