/*
 * Inflates home_stream_empty_layout and turns a click on the view with id add into a run of the
 * stored callback. The TouchDispatcher methods pass touch queries and dispatch straight to the
 * ClickDispatcher built in initView. That dispatcher holds the click listener for the add view.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import callback.ActionCallback;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.helper.ClickDispatcher;
import com.mibetro.midrive.base.ui.helper.TouchDispatcher;

public class HomeStreamEmptyView extends RelativeLayout implements TouchDispatcher {

    private ClickDispatcher helper;

    public HomeStreamEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        helper = new ClickDispatcher(context, this);
        LayoutInflater.from(context).inflate(R.layout.home_stream_empty_layout, this);
        helper.setClickListener(R.id.add, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set the click does nothing. Any exception the callback throws
                // is printed and swallowed rather than leaving the click handler.
                if (callback != null) {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return helper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return helper.dispatchTouch(x, y);
    }

    private ActionCallback callback;

    /**
     * eventId is not used. Each call replaces the previous callback, and passing null makes clicks
     * do nothing.
     */
    public void setCallback(int eventId, ActionCallback callback){
        this.callback = callback;
    }
}
