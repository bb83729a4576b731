/*
 * A refresh header whose content comes from an inflated layout. Its overrides pass each call to
 * the base class unchanged, except state changes, which it ignores.
 */
package com.mibetro.midrive.app.view;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class EmptyRefreshHeader extends InternalAbstract implements RefreshHeader {

    public EmptyRefreshHeader(Context context) {
        this(context, null);
    }

    public EmptyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attaches the layout to this view, so the header shows whatever that layout holds.
        View.inflate(context, R.layout.refresh_layout_empty_header, this);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Returns the base class's value unchanged, so the refresh layout gets the same result as
        // without this override.
        return super.onFinish(refreshLayout, success);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
