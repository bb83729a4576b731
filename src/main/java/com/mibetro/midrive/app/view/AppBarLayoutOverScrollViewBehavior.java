/*
 * Lets an AppBarLayout stretch when the user pulls down past its top: the view tagged "overScroll"
 * is scaled up, and the bar's bottom and the view tagged "middle" move down with it. onLayoutChild
 * finds the tagged views and records their resting heights once. onNestedPreScroll feeds pull
 * deltas to applyOverScroll while the bar is at or below its resting bottom. onStopNestedScroll
 * calls animateBack, which restores everything either with a 200 ms animation or at once after a
 * fast fling. Both paths report a 0..1 stretch fraction to the optional OverScrollListener.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout的下拉放大类
 */
public class AppBarLayoutOverScrollViewBehavior extends AppBarLayout.Behavior {
    /**
     * Tags the views are looked up by in the CoordinatorLayout; the layout must set these tags for
     * the effect to work.
     */
    private static final String OVER_SCROLL_TAG = "overScroll";
    private static final String TOOLBAR_TAG = "toolbar";
    private static final String MIDDLE_TAG = "middle";
    private View overScrollView;
    private Toolbar toolbar;
    private ViewGroup middleView;
    private int originalBottom;
    private int currentBottom;
    private int overScrollViewHeight;
    private float overScrollDistance;
    private float overScrollScale;
    private int middleViewHeight;
    /**
     * Scale increase that counts as a full stretch; a scale of 1.3 or more reports a fraction of
     * 1.
     */
    private final float dampingFactor = 0.3f;
    private boolean nestedScrolling;
    private boolean animating = false;
    /**
     * Pull distance in pixels at which the scale reaches its maximum of 2.0.
     */
    private static final float MAX_OVER_SCROLL_DISTANCE = 1500;
    public AppBarLayoutOverScrollViewBehavior() {
        super();
    }

    public AppBarLayoutOverScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        // The superclass lays out the bar first, so the heights read in initHeights are the
        // measured ones.
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // Each lookup runs only until the view is found, so later layouts keep the first views
        // found.
        if (toolbar == null) {
            toolbar = (Toolbar) parent.findViewWithTag(TOOLBAR_TAG);
        }
        if (middleView == null) {
            middleView = parent.findViewWithTag(MIDDLE_TAG);
        }
        if (overScrollView == null) {
            overScrollView = parent.findViewWithTag(OVER_SCROLL_TAG);
            if (overScrollView != null) {
                // Resting heights are recorded only once, when the overScroll view is first found.
                initHeights(child);
            }
        }

        child.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
            }
        });
        return handled;
    }



    /**
     * 开始时，记录一些必要的信息
     */
    private void initHeights(AppBarLayout child) {
        // Lets the scaled overScroll view draw outside the bar's bounds.
        child.setClipChildren(false);
        // The bar's height at first layout is used as its resting bottom, which assumes its top is
        // at 0.
        originalBottom = child.getHeight();
        overScrollViewHeight = overScrollView.getHeight();
        middleViewHeight = middleView.getHeight();
    }

    /**
     * 弹回的逻辑
     * @param child
     */
    private void animateBack(final AppBarLayout child) {
        // A running spring-back animation blocks both a second animation and new over-scroll in
        // onNestedPreScroll.
        if (animating) {
            return;
        }
        // Nothing is pulled, so there is nothing to restore.
        if (overScrollDistance > 0) {
            animating = true;
            // Cleared before restoring so the next pull starts again from zero distance.
            overScrollDistance = 0;
            // The flag is false only when onNestedPreFling saw a downward fling faster than 100,
            // so flings snap back at once.
            if (nestedScrolling) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(overScrollScale, 1.0f).setDuration(200);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        ViewCompat.setScaleX(overScrollView, value);
                        ViewCompat.setScaleY(overScrollView, value);
                        // The bottom moves linearly from currentBottom back to originalBottom by
                        // the animated fraction. For example, 360 to 300 is at 330 halfway.
                        child.setBottom((int) (currentBottom - (currentBottom - originalBottom) * animation.getAnimatedFraction()));
                        // Keeps the middle view's bottom on the bar's bottom as it moves.
                        middleView.setTop((int) ((currentBottom - (currentBottom - originalBottom) * animation.getAnimatedFraction()) - middleViewHeight));
                        if (overScrollListener != null) {
                            // At the start of a full stretch the scale is 1.3 or more, so the
                            // fraction is 1; it falls to 0 as the scale reaches 1.
                            float animPercent = Math.min((value - 1.0f) / dampingFactor, 1.0f);
                            overScrollListener.onOverScroll(
                                animPercent,
                                true
                            );
                        }
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // Only the end listener clears the flag; a cancelled animation is not
                        // handled.
                        animating = false;
                    }
                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {
                    }
                });
                valueAnimator.start();
            } else {
                // Snap path: scale, bottom and middle view go straight back to rest, and the
                // listener gets 0.
                ViewCompat.setScaleX(overScrollView, 1);
                ViewCompat.setScaleY(overScrollView, 1);
                child.setBottom(originalBottom);
                middleView.setTop(originalBottom - middleViewHeight);
                animating = false;
                if (overScrollListener != null) {
                    overScrollListener.onOverScroll(0,true);
                }
            }
        }
    }

    /**
     * 滚动的逻辑
     * @param child
     */
    private void applyOverScroll(AppBarLayout child, View target, int dyUnconsumed) {
        // Negative deltas are pulls, so they grow the distance; positive deltas shrink it.
        overScrollDistance += -dyUnconsumed;
        overScrollDistance = Math.min(overScrollDistance, MAX_OVER_SCROLL_DISTANCE);

        // Scale is 1 plus distance over 1500, never below 1. A 300 px pull gives 1.2, and 1500
        // gives 2.0.
        overScrollScale = Math.max(1f, overScrollDistance /MAX_OVER_SCROLL_DISTANCE + 1);
        ViewCompat.setScaleX(overScrollView, overScrollScale);
        ViewCompat.setScaleY(overScrollView, overScrollScale);


        // The bar grows by half the view's extra height, since scaling is about the view's centre.
        // A 600 px view at scale 1.2 adds 300 * 0.2 = 60 px.
        currentBottom = originalBottom + (int)(overScrollViewHeight / 2 * (overScrollScale - 1));
        child.setBottom(currentBottom);

        // prevent from scrolling content
        target.setScrollY(0);

        // The middle view keeps its recorded height and stays pinned to the new bottom.
        middleView.setTop(currentBottom - middleViewHeight);
        middleView.setBottom(currentBottom);
        if (overScrollListener != null) {
            // Scale 1.2 gives (0.2 / 0.3) ≈ 0.67.
            float animPercent = Math.min((overScrollScale - 1.0f) / dampingFactor, 1.0f);
            overScrollListener.onOverScroll(
                animPercent,
                false
            );
        }
    }


    //主要记录fling的状态
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY) {
        // Only a downward fling above 100 clears the flag, which makes the later animateBack snap
        // without animating.
        if (velocityY > 100) {
            nestedScrolling = false;
        }
        return super.onNestedPreFling(coordinatorLayout, abl, target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        // Springs back before the superclass handles the stop.
        animateBack(child);
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Each new nested scroll re-enables the animated spring-back.
        nestedScrolling = true;
        // Scrolls from this view type are always accepted, whatever their axes.
        if (target instanceof DisInterceptNestedScrollView) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int[] consumed, int type) {
        // Over-scroll needs the overScroll view found in layout and no spring-back running.
        if (!animating && overScrollView != null) {
            // A pull is taken while the bar is at or below its resting bottom, and a push up only
            // while it is still stretched. Otherwise the superclass scrolls the bar normally.
            if ((dyConsumed < 0 && child.getBottom() >= originalBottom) ||
                    (dyConsumed > 0 && child.getBottom() > originalBottom)) {
                // Returning without calling super leaves consumed untouched and the bar's normal
                // offset unchanged.
                applyOverScroll(child, target, dyConsumed);
                return;
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, consumed, type);
    }

    OverScrollListener overScrollListener;

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * Receives the stretch fraction in 0..1, with move false while the user pulls and true during
     * spring-back.
     */
    public interface OverScrollListener {
        void onOverScroll(float animPercent, boolean move);
    }

}
