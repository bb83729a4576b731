/*
 * Draws a horizontal track with a thumb image at a pixel offset derived from a value-to-max ratio.
 * updateOffsetByProgress moves the thumb at once; updateOffsetWithAnimation calls onHideStart,
 * then slides it over 300 ms, showing the turn-right or turn-left image while it moves. When the
 * slide ends, the thumb returns to the idle image if showIdleDrawable is set, and a main-thread
 * message posted 3 s later calls onHideEnd. A new slide starting within those 3 s removes that
 * message, so onHideEnd only fires after 3 s without movement.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;

public class PTZSlidingView extends View {
    /**
     * Largest thumb offset in pixels: the track width minus the thumb width.
     */
    private int maxOffset;    //最大偏移量

    // 尺寸参数
    public int width = dpToPx(70);
    private int height = dpToPx(20);
    private final int thumbWidth = dpToPx(20);
    private int thumbHeight = dpToPx(20);

    // 位置状态
    private int offset = 0;    // 左右滑动偏移
    /**
     * Destination of the current or last animated slide; the direction image is chosen by
     * comparing offset with it.
     */
    private int targetOffset;

    // 动画相关
    private ValueAnimator offsetAnimator;
    private Drawable backgroundDrawable;
    private Drawable idleDrawable;
    private Drawable turnLeftDrawable;
    private Drawable turnRightDrawable;
    private Drawable currentDrawable;
    private OnHideViewCallback hideCallback;

    private static final int MSG_HIDE = 1;
    private HideHandler hideHandler;

    public interface OnHideViewCallback {
        void onHideEnd();
        void onHideStart();
    }

    /**
     * Runs on the main looper, so onHideEnd is always delivered on the main thread, and only if a
     * callback is set.
     */
    private class HideHandler extends Handler {
        public HideHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_HIDE && hideCallback != null) {
                hideCallback.onHideEnd();
            }
        }
    }


    /**
     * Read in onAnimationEnd: false keeps the direction image after a slide finishes, though a
     * cancelled slide still switches to the idle image.
     */
    private volatile boolean showIdleDrawable = true;

    public PTZSlidingView(Context context) {
        this(context, null);
    }

    public PTZSlidingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTZSlidingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    /**
     * Builds the animator once and reuses it, always animating from the current offset to
     * this.targetOffset. Cancelling a running slide fires onAnimationCancel and then
     * onAnimationEnd, which queues a hide message; the restarted animation's onAnimationStart
     * removes it again.
     */
    private void animateToOffset(int targetOffset) {
        if (offsetAnimator == null) {
            offsetAnimator = ValueAnimator.ofInt(offset, this.targetOffset);
            offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            offsetAnimator.addUpdateListener(this::onOffsetUpdate);
            offsetAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // 如果正在执行消失任务，取消它
                    if (hideHandler.hasMessages(MSG_HIDE)) {
                        hideHandler.removeMessages(MSG_HIDE);
                    }
                    // Moving toward a larger offset shows the turn-right image: offset 0 with
                    // target 30 picks turnRightDrawable.
                    currentDrawable = offset < PTZSlidingView.this.targetOffset ? turnRightDrawable : turnLeftDrawable;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (showIdleDrawable) {
                        currentDrawable = idleDrawable;
                    }
                    // 启动延迟消失任务
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    currentDrawable = idleDrawable;
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            offsetAnimator.setDuration(300);
        }
        if (offsetAnimator.isRunning()) {
            offsetAnimator.cancel();
        }
        offsetAnimator.setIntValues(offset, this.targetOffset);
        offsetAnimator.start();

    }

    /**
     * dp转px的快捷方法（静态）
     */
    public static int dpToPx(int dp) {
        // Uses the system display metrics instead of a context, so it can run in field
        // initialisers; the result is truncated, so 70 dp at density 2.625 gives 183 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()
        );
    }

    private void initDrawables() {
        hideHandler = new HideHandler(Looper.getMainLooper());
        backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_bg, null);
        idleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_idle, null);
        turnLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_left, null);
        turnRightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_right, null);
        currentDrawable = idleDrawable;
        // Computed once from the default sizes (70 dp − 20 dp = 50 dp) and not recomputed when
        // onMeasure changes width.
        maxOffset = width - thumbWidth;
    }


    private void onOffsetUpdate(ValueAnimator value) {
        // Each animation frame writes the thumb position and redraws it.
        offset = (int) value.getAnimatedValue();
        invalidate();

    }

    public void resetToIdle() {
        showIdleDrawable = true;
        currentDrawable = idleDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景
        backgroundDrawable.setBounds(0, 0, width, height);
        backgroundDrawable.draw(canvas);

        // 绘制当前状态图标
        currentDrawable.setBounds(offset, 0, offset + thumbWidth, thumbHeight);
        currentDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        // The thumb follows the measured height so it fills the track vertically.
        thumbHeight = height;

        // 设置自身尺寸
        setMeasuredDimension(width, height);
    }

    /**
     * 根据进度更新偏移量
     * @param currentValue 当前值
     * @param maxValue 最大值
     * @param isMax 是否从最大值一端计算
     */
    public void updateOffsetByProgress(float currentValue, float maxValue, Boolean isMax) {
        // Skips a zero maximum to avoid dividing by zero; the ratio is clamped to 0..1. With isMax
        // true, current 30 and max 120 give (120 − 30) / 120 = 0.75; at density 3 maxOffset is 210
        // − 60 = 150, so offset = 112.
        if (maxValue == 0) return;
        float process = isMax ? (maxValue - currentValue) / maxValue : currentValue / maxValue;
        process = process > 0 ? (process < 1 ? process : 1) : 0f;
        this.offset = (int) (process * maxOffset);
        invalidate();
    }

    /**
     * 根据进度以动画更新偏移量
     * @param currentValue 当前值
     * @param maxValue 最大值
     * @param isMax 是否从最大值一端计算
     */
    public void updateOffsetWithAnimation(float currentValue, float maxValue, Boolean isMax) {
        if (maxValue == 0) return;
        float process = isMax ? (maxValue - currentValue) / maxValue : currentValue / maxValue;
        if (process <= 0) {
            process = 0;
        } else if (process >= 1) {
            process = 1;
        }
        // When the target equals the current offset nothing happens: no onHideStart and no
        // animation.
        this.targetOffset = (int) (process * maxOffset);
        if(this.targetOffset != offset) {
            if (this.hideCallback != null) {
                this.hideCallback.onHideStart();
            }
            animateToOffset(this.targetOffset);
        }
    }

    public void setOnHideViewCallback(OnHideViewCallback callback) {
        this.hideCallback = callback;
    }

    /**
     * The stored value is used as is; false keeps the direction image when a slide ends.
     */
    public void setShowIdleDrawable(boolean needHide) {
        this.showIdleDrawable = needHide;
        invalidate();
    }

}
