/*
 * Load-more footer for the SmartRefresh layout that switches between a loading row and a
 * completion row. Entering Loading shows the loading row with an icon spinning without end.
 * onFinish stops the spin and fills the completion row according to the success flag and the more
 * flag. setNoMoreData ignores its argument, so the no-more state comes only from setMore and
 * setNoMoreText, and these must be set before onFinish to affect the shown text.
 */
package com.mibetro.midrive.app.view;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MainRefreshFooter extends InternalAbstract implements RefreshFooter {
    public static final String LOG_TAG = "MainRefreshFooter";

    private View loadView;
    private ImageView loadImage;
    private TextView loadText;

    private View completeView;
    private ImageView finishImage;
    private TextView finishText;

    private Animation loadAnimation;

    /**
     * True shows the "finished" text after a successful load; false shows the no-more image and
     * noMoreText.
     */
    private boolean more = true;
    private String noMoreText;


    public MainRefreshFooter(Context context) {
        this(context, null);
    }

    public MainRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // With this view as root, View.inflate attaches the layout and returns this view. The
        // local variable shadows the field, which gets the load_v child on the next line.
        View loadView = View.inflate(context, R.layout.layout_main_data_footer, this);
        this.loadView = loadView.findViewById(R.id.load_v);
        this.loadImage = (ImageView) loadView.findViewById(R.id.footer_load_iv);
        this.loadText = (TextView) loadView.findViewById(R.id.footer_load_txt);

        this.completeView = loadView.findViewById(R.id.complete_v);
        this.finishImage = (ImageView) loadView.findViewById(R.id.footer_iv);
        this.finishText = (TextView) loadView.findViewById(R.id.footer_txt);

        // One full turn about the icon's centre every 1500 ms at constant speed, repeating until
        // clearAnimation in onFinish.
        loadAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        loadAnimation.setDuration(1500);
        loadAnimation.setRepeatCount(Animation.INFINITE);
        loadAnimation.setInterpolator(new LinearInterpolator());

    }

    /**
     * Always returns true without changing state.
     */
    @Override
    public boolean setNoMoreData(boolean success) {
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        Log.d(LOG_TAG, "onStateChanged " + oldState + "   " + newState);
        // Only Loading changes views here; other states leave whichever row was last shown.
        if (newState == RefreshState.Loading) {
            completeView.setVisibility(View.GONE);
            loadView.setVisibility(View.VISIBLE);
            loadImage.startAnimation(loadAnimation);
            loadText.setText(getContext().getString(R.string.data_loading));
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        loadView.setVisibility(View.GONE);
        loadImage.clearAnimation();

        completeView.setVisibility(View.VISIBLE);

        // Success with more shows text only; success without more shows the image and noMoreText;
        // failure shows the fail text without the image.
        if (success) {
            if (more) {
                finishImage.setVisibility(View.GONE);
                finishText.setText(getContext().getText(R.string.data_load_finish));
            } else {
                finishImage.setVisibility(View.VISIBLE);
                // A null or empty noMoreText becomes an empty label.
                finishText.setText(TextUtils.isEmpty(noMoreText) ? "" : noMoreText);
            }
        } else {
            finishImage.setVisibility(View.GONE);
            finishText.setText(getContext().getText(R.string.data_load_fail));
        }
        return super.onFinish(layout, success);
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }
}
