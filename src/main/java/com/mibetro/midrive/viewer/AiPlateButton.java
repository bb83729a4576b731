/*
 * Shows a 48dp icon with a 48dp scan image stacked on it and a small badge that sticks out past
 * the top-end corner. setState picks the icon drawable, shows the badge unless the state is open,
 * and shows the scan image only while the state is open-pending. updateScanForWindow lets the
 * caller hide and re-show the scan image on visibility changes without touching the stored state.
 * Child clipping is turned off on this view and on its parent so the overhanging badge stays
 * visible.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.utils.DensityUtils;

/**
 * Ai车牌按钮
 */
public class AiPlateButton extends FrameLayout {

    /**
     * Has no initializer, so it holds 0; the state field starts at -1, which matches none of the
     * three constants, so the first setState call with any of them always passes the equality
     * guard.
     */
    public static int STATE_UNKNOWN; //未知
    public static int STATE_OPEN_PENDING = 1; //打开中
    public static int STATE_OPEN = 2; //打开状态
    private ImageView rotatingIcon;
    private AppCompatImageView scanLottieView;
    private ImageView betaBadge;
    private int state = -1;

    public AiPlateButton(@NonNull Context context) {
        this(context, null);
    }

    public AiPlateButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiPlateButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AiPlateButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        //添加图标View
        rotatingIcon = new ImageView(context);
        // Icon and scan image share the same 48dp size and default top-start gravity, so the scan
        // image covers the icon exactly when visible.
        LayoutParams iconParams = new LayoutParams(DensityUtils.dpToPx(48), DensityUtils.dpToPx(48));
        addView(rotatingIcon, iconParams);

        scanLottieView = new AppCompatImageView(context);
        scanLottieView.setVisibility(GONE);
        LayoutParams lottieParams = new LayoutParams(DensityUtils.dpToPx(48), DensityUtils.dpToPx(48));
        addView(scanLottieView, lottieParams);

        betaBadge = new ImageView(context);
        betaBadge.setImageResource(R.mipmap.midrive_media_ic_plate_beta);
        // The badge neither takes clicks nor focus, so touches on it go to this button.
        betaBadge.setClickable(false);
        betaBadge.setFocusable(false);
        setClipChildren(false);
        LayoutParams betaParams = new LayoutParams(DensityUtils.dpToPx(33), DensityUtils.dpToPx(16), Gravity.END | Gravity.TOP);
        // The 33dp-wide badge is pushed 17dp past the end edge, so more than half of it lies
        // outside the bounds; it is only drawn because clipping is off here and on the parent.
        betaParams.setMarginEnd(-DensityUtils.dpToPx(17));
        addView(betaBadge, betaParams);
    }

    private void showScanLottie() {
        scanLottieView.setVisibility(VISIBLE);
        // Each call starts a new Glide load into the scan view.
        com.bumptech.glide.Glide.with(getContext())
                .load(R.mipmap.ai_plate_scan_lottie)
                .into(scanLottieView);
    }

    private void startRotateAnimation() {
        // Pivots on the icon's centre; one full turn lasts 500 ms and restarts forever until
        // stopRotateAnimation clears it.
        RotateAnimation ra = new RotateAnimation(
                0f, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(500);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setRepeatMode(Animation.RESTART);
        ra.setFillAfter(true);
        rotatingIcon.startAnimation(ra);
    }

    private void hideScanLottie() {
        scanLottieView.setVisibility(GONE);
    }

    private void stopRotateAnimation() {
        rotatingIcon.clearAnimation();
    }

    /**
     * Acts only while open-pending, since in the other states setState has already hidden the scan
     * image and it must stay hidden.
     */
    public void updateScanForWindow(int visibility) {
        if (visibility == View.VISIBLE) {
            if (state == STATE_OPEN_PENDING) {
                showScanLottie();
            }
        } else {
            if (state == STATE_OPEN_PENDING) {
                hideScanLottie();
            }
        }
    }

    public void setState(int state) {
        // Setting the same state again returns early, so no drawable reload or new Glide load
        // happens.
        if (this.state == state) return;

        this.state = state;

        // 根据状态更新图标
        Drawable iconDrawable = null;
        // Only STATE_OPEN gets the open icon; pending, unknown and any other value get the closed
        // icon.
        if (this.state == STATE_OPEN) {
            iconDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_ic_plate_open, null);
        } else {
            iconDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.midrive_media_ic_plate_close, null);
        }

        rotatingIcon.setImageDrawable(iconDrawable);

        // The badge is hidden only in the open state.
        betaBadge.setVisibility(this.state == STATE_OPEN ? GONE : VISIBLE);

        // 更新动画
        if (this.state == STATE_OPEN_PENDING) {
            showScanLottie();
        } else {
            hideScanLottie();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 设置父布局不裁剪子视图
        ViewParent parent = getParent();
        // Needed for the badge's negative margin; if the parent is not a ViewGroup nothing changes
        // and the overhang may be clipped.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }
    }
}
