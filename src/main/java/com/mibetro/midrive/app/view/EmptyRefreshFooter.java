/*
 * A refresh footer whose content comes from an inflated layout, with all behavior inherited from
 * its base class.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import com.scwang.smart.refresh.layout.api.RefreshFooter;

public class EmptyRefreshFooter extends InternalAbstract implements RefreshFooter {

    public EmptyRefreshFooter(Context context) {
        this(context, null);
    }

    public EmptyRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attaches the layout to this view, so the footer shows whatever that layout holds.
        View.inflate(context, R.layout.layout_empty_footer, this);
    }
}
