package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Base of the app's own refresh headers and footers (a SmartRefresh SimpleComponent).
 */
public abstract class InternalAbstract extends SimpleComponent {

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
