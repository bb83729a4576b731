/*
 * Pull-to-refresh header that shows an APNG animation, decoded from a raw resource at 48 by 28 dp,
 * next to a status text. onStateChanged sets the text for each pull state and starts the animation
 * when refreshing begins. onFinish shows the success text, stops the animation and puts in a
 * freshly decoded drawable for the next pull. hideReleaseText keeps the release prompt empty until
 * the first onFinish, and from then on the prompt text is shown.
 */
package com.mibetro.midrive.app.view;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

import com.linecorp.apng.ApngDrawable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MainRefreshHeader extends InternalAbstract implements RefreshHeader {
    private ImageView headerImage;
    private TextView headerText;
    private Context context;
    /**
     * Cleared in onFinish, so only pulls before the first finished refresh show an empty release
     * prompt.
     */
    boolean hideReleaseText = true;

    private ApngDrawable loadingAnimation;

    public MainRefreshHeader(Context context) {
        this(context, null);
    }

    public MainRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        View header = View.inflate(context, R.layout.layout_main_data_refresh_header, this);
        headerImage = (ImageView) header.findViewById(R.id.headerIv);
        headerText = (TextView) header.findViewById(R.id.headerTv);
        loadingAnimation = createLoadingAnimation();
        headerImage.setImageDrawable(loadingAnimation);
    }

    /**
     * Returns null when decoding fails; every use checks for null, so the header still works, just
     * without the icon.
     */
    private ApngDrawable createLoadingAnimation() {
        try {
            return ApngDrawable.Companion.decode(context.getResources(), R.raw.ic_pull_refresh, (int) DensityUtils.dpToPx(context.getResources(), 48), (int) DensityUtils.dpToPx(context.getResources(), 28));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        AppLogger.debug("sssss onStateChanged " + newState);
        if (newState == RefreshState.Refreshing) {
            headerText.setText(getContext().getString(R.string.data_refreshing));
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        } else if (newState == RefreshState.ReleaseToRefresh) {
            // The release prompt stays empty until a refresh has finished once.
            if (hideReleaseText) {
                headerText.setText("");
            } else {
                headerText.setText(getContext().getString(com.mibetro.midrive.base.R.string.custom_refresh_start));
            }
        } else if (newState == RefreshState.None) {
            headerText.setText("");
        } else if (newState == RefreshState.PullDownToRefresh) {
            // Uses the resource-id overload of setText.
            headerText.setText(com.mibetro.midrive.base.R.string.cube_ptr_pull_down_to_refresh);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        headerText.setText(getContext().getString(R.string.data_refresh_success));
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            // The stopped drawable is replaced by a newly decoded one, and the image view is
            // updated to match.
            loadingAnimation = createLoadingAnimation();
            headerImage.setImageDrawable(loadingAnimation);
        }
        hideReleaseText = false;
        return super.onFinish(layout, success);
    }

}
