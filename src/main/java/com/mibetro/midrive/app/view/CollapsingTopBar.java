/*
 * Drives this MotionLayout's animation from the collapse of the AppBarLayout that holds it,
 * turning each scroll offset into motion progress.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingTopBar extends MotionLayout implements AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {

    public CollapsingTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 down to minus the total scroll range, so an offset of -100 with a
        // range of 200 gives progress 0.5.
        setProgress((float) -verticalOffset / appBarLayout.getTotalScrollRange());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The direct parent must be an AppBarLayout, or this cast throws.
        AppBarLayout appBarLayout = (AppBarLayout) getParent();
        appBarLayout.addOnOffsetChangedListener(this);
    }
}
