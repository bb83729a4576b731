/*
 * Builds its content in code: a horizontal row with an icon and a status line, added to the
 * SmartRefresh component. onStateChanged swaps the status text as the pull passes through its
 * states and starts the spin once refreshing begins. onFinish stops the spin and shows the
 * complete message. Subclasses can restyle it through the two getters, as BearRefreshHeader does
 * with the icon.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's pull-to-refresh header: a spinning icon and a line telling what releasing does.
 */
public class CommonRefreshHeader extends SimpleComponent implements RefreshHeader {

    private final ImageView refreshing;
    private final TextView refreshText;
    private final Animation spin;

    public CommonRefreshHeader(Context context) {
        this(context, null);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // The 12 dp vertical padding, the 20 dp icon and the 8 dp gap below are all converted to
        // pixels with the system display density.
        int padding = DensityUtils.dpToPx(12);
        content.setPadding(0, padding, 0, padding);
        refreshing = new ImageView(context);
        refreshing.setImageResource(R.mipmap.base_ic_progress_circle);
        int size = DensityUtils.dpToPx(20);
        content.addView(refreshing, new LinearLayout.LayoutParams(size, size));
        refreshText = new TextView(context);
        refreshText.setText(R.string.cube_ptr_pull_down_to_refresh);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtils.dpToPx(8);
        content.addView(refreshText, lp);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Pivots at half the icon's width and height so it turns in place. Each turn takes 1000 ms
        // and repeats forever, with a linear interpolator so the speed does not ease at each turn.
        spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    public TextView getRefreshText() {
        return refreshText;
    }

    /**
     * Exposed so subclasses can change the drawable; the spin animation applies to whatever image
     * is set.
     */
    public ImageView getRefreshing() {
        return refreshing;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        switch (newState) {
            case PullDownToRefresh:
                refreshText.setText(R.string.cube_ptr_pull_down_to_refresh);
                break;
            case ReleaseToRefresh:
                refreshText.setText(R.string.cube_ptr_release_to_refresh);
                break;
            case Refreshing:
            case RefreshReleased:
                refreshText.setText(R.string.cube_ptr_refreshing);
                // Starts the spin for either state; it keeps running until onFinish clears it.
                refreshing.startAnimation(spin);
                break;
            // States not listed, such as None, leave both the text and the spin as they were.
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // This is the only call that stops the spin; the icon keeps turning until the layout
        // finishes the refresh.
        refreshing.clearAnimation();
        refreshText.setText(R.string.cube_ptr_refresh_complete);
        return super.onFinish(refreshLayout, success);
    }
}
