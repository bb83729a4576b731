/*
 * Media controller that republishes each visibility change through a lazily created LiveData, by
 * way of one reused VisibilityModel whose controlsHidden flag is never set here.
 */
package com.mibetro.dashcam.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.mibetro.midrive.viewer.RtspMediaController;

public class CustomRtspMediaControllerWithAngleCheck extends RtspMediaController {
    private MutableLiveData<VisibilityModel> visibleLiveData;
    private VisibilityModel visibleModel;

    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaControllerWithAngleCheck(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first use, so observers and setVisibility share the same instance.
     */
    public MutableLiveData<VisibilityModel> getVisibleLiveData() {
        if (visibleLiveData == null) {
            visibleLiveData = new MutableLiveData<>();
        }
        return visibleLiveData;
    }

    private VisibilityModel getVisibleModel() {
        if (visibleModel == null) {
            visibleModel = new VisibilityModel();
        }
        return visibleModel;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        getVisibleModel().setVisibility(visibility);
        // postValue delivers on the main thread, so observers may only see the latest of several
        // rapid changes.
        getVisibleLiveData().postValue(visibleModel);
    }
}
