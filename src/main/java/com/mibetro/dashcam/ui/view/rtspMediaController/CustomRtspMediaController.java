/*
 * Media controller for the live RTSP view that also drives an external picture button and a PTZ
 * control view. Live status and visibility changes go into a shared VisibilityModel, which is
 * published through a LiveData. The PTZ view's state is posted on LiveDataBus under
 * KEY_CONTROL_PTZ_VIEW as a (controlsHidden, visibility) pair. Both views must be attached through
 * their setters before any updates reach them.
 */
package com.mibetro.dashcam.ui.view.rtspMediaController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.viewer.RtspMediaController;

public class CustomRtspMediaController extends RtspMediaController {
    /**
     * Bus key whose payload is a Pair of the controls-hidden flag and a View visibility constant.
     */
    public static final String KEY_CONTROL_PTZ_VIEW = "key_control_ptz_view";
    private View pictureBtn;
    private View ptzControlView;
    /**
     * Mirrors the last live status passed to setLiveStatus; true hides the extra controls.
     */
    private boolean controlsHidden = true;
    private boolean supportRearCam = false;
    private boolean ptz = false;

    /**
     * When false, setLiveStatus always hides the picture button and applyVisibility leaves the
     * button untouched.
     */
    private boolean landScapePicStatus = true;
    private MutableLiveData<VisibilityModel> visibleLiveData;
    private VisibilityModel visibleModel;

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
    public void setLiveStatus(boolean live) {
        super.setLiveStatus(live);
        controlsHidden = live;
        if (ptzControlView != null) {
            // Going live posts (true, GONE); leaving live posts (false, VISIBLE).
            LiveDataBus.getInstance().with(KEY_CONTROL_PTZ_VIEW, Pair.class).postValue(Pair.create(controlsHidden, controlsHidden ? View.GONE : View.VISIBLE));
        }
        if (pictureBtn != null) {
            if (landScapePicStatus) {
                pictureBtn.setVisibility(live ? View.GONE : View.VISIBLE);
            } else {
                pictureBtn.setVisibility(View.GONE);
            }
        }

        // The model always reports VISIBLE here, whatever the controller's real visibility is.
        getVisibleModel().setVisibility(View.VISIBLE);
        getVisibleModel().setControlsHidden(controlsHidden);
        // The same mutable model instance is posted every time, so observers read its current
        // fields.
        getVisibleLiveData().postValue(visibleModel);

    }

    @Override
    public void hideControls() {
        super.hideControls();
    }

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
        // With rear-camera support, observers of the model are told first. The picture button and
        // PTZ view are updated here only when PTZ is also enabled; without rear-camera support
        // they are always updated.
        if (supportRearCam) {
            getVisibleModel().setVisibility(visibility);
            getVisibleModel().setControlsHidden(controlsHidden);
            getVisibleLiveData().postValue(visibleModel);
            if (ptz) {
                applyVisibility(visibility);
            }
        } else {
            applyVisibility(visibility);
        }
    }

    /**
     * Re-applies the current visibility, so the picture button and the PTZ control view follow
     * the controller again.
     */
    public void refresh() {
        setVisibility(getVisibility());
    }

    public void setSupportRearCam(boolean supportRearCam) {
        this.supportRearCam = supportRearCam;
    }

    public void setmIsPtz(boolean ptz) {
        this.ptz = ptz;
    }


    private void applyVisibility(int visibility) {
        if (pictureBtn != null && landScapePicStatus)
            pictureBtn.setVisibility(controlsHidden ? View.GONE : visibility);
        if (ptzControlView != null) {
            LiveDataBus.getInstance().with(KEY_CONTROL_PTZ_VIEW, Pair.class).postValue(Pair.create(controlsHidden, visibility));
        }
    }

    public void setLandScapePicStatus(boolean landScapePicStatus) {
        this.landScapePicStatus = landScapePicStatus;
    }

    public View getmPictureBtn() {
        return pictureBtn;
    }

    public void setPictureBtn(View pictureBtn) {
        this.pictureBtn = pictureBtn;
    }

    public void setPtzControlView(View ptzControlView) {
        this.ptzControlView = ptzControlView;
    }
}
