/*
 * Shows any view as a toast inside the current activity. show() adds a LinearLayout container,
 * centred, to the activity's content frame and measures the view. It then fills in any missing
 * animators and duration, and enqueues the toast on the ToastManager singleton. The manager later
 * puts the view into the container, runs the show animator, and after getDuration() milliseconds
 * runs the hide animator and removes the view. The context must be an Activity, because
 * attachToRoot casts it.
 */
package com.mibetro.midrive.base.ui.toast;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.midrive.base.utils.DensityUtils;

public class CustomToast {

    /**
     * Display time in milliseconds; show() applies it when the duration is still 0, meaning it was
     * never set.
     */
    public static final int SHORT_DURATION = 1800;

    /**
     * A longer display time in milliseconds; nothing here applies it, so callers pass it to
     * setDuration.
     */
    public static final int LONG_DURATION = 3500;

    private Context context;
    private View view;
    private ViewGroup container;
    private ViewGroup contentRoot;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private int duration;
    private ToastCallback callback;

    public CustomToast(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public static CustomToast create(Context context, View view) {
        return new CustomToast(context, view);
    }

    /**
     * A toast of plain text (white on a dark rounded box).
     */
    public static CustomToast makeText(Context context, CharSequence text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Horizontal padding is 12dp and vertical padding is half of that, 6dp.
        int padding = DensityUtils.dp2px(12);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // ARGB 0xCC000000 is black with alpha 0xCC of 0xFF, about 80% opacity.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtils.dp2px(8));
        textView.setBackground(background);
        return create(context, textView);
    }

    private void attachToRoot() {
        // The cast throws ClassCastException for a non-Activity context. The content frame is a
        // FrameLayout, which is why the container gets FrameLayout.LayoutParams.
        contentRoot = ((Activity) context).findViewById(android.R.id.content);
        container = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // In a FrameLayout, a centred child's bottom margin shifts it upward, so the toast sits
        // 200 raw pixels (not dp) above the exact centre.
        layoutParams.bottomMargin = 200;
        container.setLayoutParams(layoutParams);
        contentRoot.addView(container);

        if (view != null) {
            // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST lets the view
            // take its wrapped size and have measured dimensions before any animation.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // A null view is refused here, after the container has already been added to the
            // content frame.
            throw new UnsupportedOperationException("only has custom view");
        }
    }

    public long getDuration() {
        return duration;
    }

    public AnimatorSet getHideAnimator() {
        return hideAnimator;
    }

    public AnimatorSet getShowAnimator() {
        return showAnimator;
    }

    public View getView() {
        return view;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ToastCallback getCallback() {
        return callback;
    }

    /**
     * True only while the view is attached and visible all the way up; ToastManager uses this to
     * skip a toast already on screen.
     */
    public boolean isShown() {
        return view != null && view.isShown();
    }

    public CustomToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CustomToast setHideAnimator(AnimatorSet hideAnimator) {
        this.hideAnimator = hideAnimator;
        return this;
    }

    public CustomToast setCallback(ToastCallback callback) {
        this.callback = callback;
        return this;
    }

    public CustomToast setShowAnimator(AnimatorSet showAnimator) {
        this.showAnimator = showAnimator;
        return this;
    }

    /**
     * Animators and a duration set before this call are kept; only the missing ones get defaults.
     */
    public void show() {
        attachToRoot();
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            // The default entrance rises from 50dp below while scaling and fading from 0 to 1, all
            // over 300 ms.
            showAnimator.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", new float[]{ DensityUtils.dp2px(50), 0f}),
                    ObjectAnimator.ofFloat(view, "scaleX", new float[]{0f, 1f}),
                    ObjectAnimator.ofFloat(view, "scaleY", new float[]{0f, 1f}),
                    ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f}));
            showAnimator.setDuration(300);
        }

        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            // The default exit is the exact reverse of the entrance: it sinks 50dp, shrinks to 0
            // and fades out over 300 ms.
            hideAnimator.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", new float[]{0f, DensityUtils.dp2px(50)}),
                    ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f, 0f}),
                    ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f, 0f}),
                    ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f}));
            hideAnimator.setDuration(300);
        }

        // Zero counts as unset, so a zero-length toast can't be requested; it becomes 1800 ms.
        if (duration == 0) {
            duration = SHORT_DURATION;
        }

        // Enqueuing comes last, so the manager finds the container, both animators and the
        // duration already in place.
        ToastManager.getInstance().enqueue(this);
    }

    /**
     * ToastManager calls onShow as the show animation starts, and onDismiss after the hide
     * animation ends and the view has been removed.
     */
    public interface ToastCallback {

        void onShow(CustomToast toast);

        void onDismiss(CustomToast toast);
    }
}
