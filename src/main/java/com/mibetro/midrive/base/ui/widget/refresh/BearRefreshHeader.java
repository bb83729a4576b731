/*
 * Keeps all of the common header's text, spin and state handling, and only replaces its icon after
 * the parent constructor has built it.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.midrive.base.R;

/**
 * The refresh header with the bear loading icon.
 */
public class BearRefreshHeader extends CommonRefreshHeader {

    public BearRefreshHeader(Context context) {
        this(context, null);
    }

    public BearRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshing().setImageResource(R.mipmap.bear_loading);
    }
}
