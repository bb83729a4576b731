/*
 * Shows one centred line under the list that follows the SmartRefresh load-more states. It shows
 * loading text when loading starts, a complete message when it finishes, and a fixed message once
 * setNoMoreData(true) is called. The noMoreData flag guards the other two updates so that message
 * is not overwritten.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The app's load-more footer: "loading" while a page loads, "no more data" once the list is
 * complete.
 */
public class CommonRefreshFooter extends SimpleComponent implements RefreshFooter {

    private final TextView text;
    private boolean noMoreData;

    public CommonRefreshFooter(Context context) {
        this(context, null);
    }

    public CommonRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // The 12 dp vertical padding is converted with the system display density.
        int padding = DensityUtils.dpToPx(12);
        text.setPadding(0, padding, 0, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        // Clearing the flag also blanks the text, so the footer shows nothing until the next load
        // begins; the true return reports that this footer supports the no-more-data state.
        text.setText(noMoreData ? getContext().getString(R.string.load_finish_no_more_data) : "");
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        // Both the release state and the loading state set the loading text, so it appears as soon
        // as the layout reports either one.
        if (!noMoreData && (newState == RefreshState.Loading || newState == RefreshState.LoadReleased)) {
            text.setText(R.string.custom_loading);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (!noMoreData) {
            text.setText(R.string.custom_load_complete);
        }
        // The value from SimpleComponent is handed back to the layout unchanged.
        return super.onFinish(refreshLayout, success);
    }
}
