/*
 * A relative layout in which every constructor inflates home_stream_unknow_layout into itself, and
 * that is its only setup.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;

public class HomeStreamUnKnowView extends RelativeLayout {

    public HomeStreamUnKnowView(Context context) {
        super(context);
        initView(context);
    }

    public HomeStreamUnKnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeStreamUnKnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API 21, which is why this one
     * carries the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeStreamUnKnowView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // With this view as the root, the inflated views are attached as its children.
        LayoutInflater.from(context).inflate(R.layout.home_stream_unknow_layout, this);
    }
}
