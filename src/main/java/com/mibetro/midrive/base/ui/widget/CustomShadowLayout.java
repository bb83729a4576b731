package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A card frame around one child view (the device stream cards wrap their content in it); adapters unwrap
 * the child with getChildAt(0).
 */
public class CustomShadowLayout extends FrameLayout {

    public CustomShadowLayout(Context context) {
        super(context);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
