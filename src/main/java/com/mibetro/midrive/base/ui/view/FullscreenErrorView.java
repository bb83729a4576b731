/*
 * Shows one of three full-screen states: error, loading or empty. Each uses the icon, title,
 * subtitle and action views found by id in onFinishInflate. The view must come from XML that
 * contains those ids, because the fields stay null until inflation finishes and the show methods
 * rely on them. Each show method makes the view visible and decides which children appear.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import com.linecorp.apng.ApngDrawable;

public class FullscreenErrorView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView actionView;

    public FullscreenErrorView(Context context) {
        super(context);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes the raw APNG loading animation at 140dp square; on failure it prints the exception
     * and returns null, which leaves the icon empty.
     */
    private ApngDrawable createLoadingDrawable() {
        ApngDrawable apngDrawable = null;
        try {
            apngDrawable = ApngDrawable.Companion.decode(getContext().getResources(), R.raw.base_ic_loading, DensityUtils.dp2px(140), DensityUtils.dp2px(140));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apngDrawable;
    }

    public void showError(Drawable avatar, @NonNull String errorMsg, String errorSubMsg, String action, OnClickListener onClickListener) {
        // A null avatar keeps the icon from the previous call, for example the loading animation
        // set by showLoading.
        if (avatar != null) {
            iconView.setImageDrawable(avatar);
        }
        setVisibility(VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(errorMsg);

        // A null or empty subtitle hides the line with GONE, so it takes no space.
        if (!TextUtils.isEmpty(errorSubMsg)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(errorSubMsg);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // Unlike the subtitle, an empty action string still shows the action view; only null hides
        // it.
        if (action != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(action);
        } else {
            actionView.setVisibility(View.GONE);
        }

        if (onClickListener != null) {
            actionView.setOnClickListener(onClickListener);
        } else {
            // Passing null clears a listener left from an earlier call.
            actionView.setOnClickListener(null);
        }

        // Turns off root clickability, which a root listener from showEmpty may have enabled; that
        // listener stays set but no longer fires on taps.
        setClickable(false);
    }

    public void showLoading(Drawable avatar, @NonNull String errorMsg) {
        if (avatar != null)
            iconView.setImageDrawable(avatar);
        else {
            avatar = createLoadingDrawable();
            iconView.setImageDrawable(avatar);
        }

        setVisibility(VISIBLE);
        // Only loading sets an opaque white background, and neither showError nor showEmpty resets
        // it, so it remains after switching modes.
        setBackgroundColor(0xFFFFFFFF);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);

        titleView.setText(errorMsg);


        // A caller's ApngDrawable is started as well. Other drawables, or a null decode result,
        // are not animated.
        if (avatar instanceof ApngDrawable)
            ((ApngDrawable) avatar).start();
    }

    public void showEmpty(Drawable avatar, @NonNull String errorMsg, OnClickListener onClickListener) {
        if (avatar != null) {
            iconView.setImageDrawable(avatar);
        }
        setVisibility(VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);

        titleView.setText(errorMsg);

        // In empty mode the whole view is the tap target, not the action view, which stays hidden.
        if (onClickListener != null) {
            setOnClickListener(onClickListener);
        } else {
            setClickable(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are inflated, so these ids must exist in this view's layout.
        iconView = (ImageView)findViewById(R.id.error_icon);
        titleView = (TextView) findViewById(R.id.error_msg);
        subtitleView = (TextView) findViewById(R.id.error_msg_sub);
        actionView = (TextView) findViewById(R.id.error_action);
    }
}
