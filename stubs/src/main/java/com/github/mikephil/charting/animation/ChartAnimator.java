/*
 * Stand-in for MPAndroidChart 3.1.0's ChartAnimator (the library is not served): the x/y phases
 * the renderers read, driven from 0 to 1 by a ValueAnimator.
 */
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    private ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseY = 1f;
    protected float mPhaseX = 1f;

    public ChartAnimator() {
    }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    private ValueAnimator animator(int durationMillis, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            if (x) {
                mPhaseX = value;
            } else {
                mPhaseY = value;
            }
            if (mListener != null) {
                mListener.onAnimationUpdate(a);
            }
        });
        return animator;
    }

    public void animateX(int durationMillis) {
        animator(durationMillis, true).start();
    }

    public void animateY(int durationMillis) {
        animator(durationMillis, false).start();
    }

    /**
     * Both animators forward each update to the listener here, so the chart redraws on the frames
     * of each; the library attaches the listener only to the longer-running animator.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animator(durationMillisX, true).start();
        animator(durationMillisY, false).start();
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = Math.max(0f, Math.min(1f, phase));
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = Math.max(0f, Math.min(1f, phase));
    }
}
