/*
 * Extends the RTSP preview toolbar so that an optional picture button follows the toolbar's
 * visibility, but stays hidden whenever setLiveStatus last passed true. When a PTZ control view is
 * attached, each visibility change also posts the pair (controlsHidden, visibility) on LiveDataBus
 * under KEY_CONTROL_PTZ_VIEW; that view itself is never changed here.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.viewer.RtspMediaController;

/**
 * 自定义视频预览工具条
 */
public class CustomRtspMediaController extends RtspMediaController {
    public static final String KEY_CONTROL_PTZ_VIEW = "key_control_ptz_view";

    /**
     * Starts true, so the picture button stays gone until setLiveStatus(false) is called.
     */
    private boolean controlsHidden = true;
    private View pictureBtn;
    private View ptzControlView;

    public CustomRtspMediaController(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLiveStatus(boolean hidden) {
        super.setLiveStatus(hidden);
        this.controlsHidden = hidden;
        if (null != pictureBtn) {
            pictureBtn.setVisibility(hidden ? GONE : View.VISIBLE);
        }
    }

    public void setPictureBtn(View pictureBtn) {
        this.pictureBtn = pictureBtn;
    }

    public void setPtzControlView(View ptzControlView) {
        this.ptzControlView = ptzControlView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (null != pictureBtn) {
            // Example: after setLiveStatus(false), setVisibility(VISIBLE) shows the button and
            // setVisibility(GONE) hides it; after setLiveStatus(true) it stays GONE either way.
            pictureBtn.setVisibility(controlsHidden ? GONE : visibility);
        }
        // Only the presence of ptzControlView gates the post; subscribers to the key decide what
        // to do with the pair.
        if(null != ptzControlView)
            LiveDataBus.getInstance().with(KEY_CONTROL_PTZ_VIEW, Pair.class).postValue(Pair.create(controlsHidden, visibility));
    }
}
