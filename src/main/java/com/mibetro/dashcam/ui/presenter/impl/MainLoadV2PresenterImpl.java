package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.presenter.BooleanReceiver;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

/**
 * Preview presenter of the second Mstar model group, and of Mstar models on the common operate
 * layout. The device is driven as MainLoadPresenterImpl drives it. On the common layout
 * (commonLayout) it shows the Mstar row's Gallery, Setting and Ota, hides the voice icon and the
 * camera toggle that only Hisi presenters drive and hands its controls' state to the bottom album
 * fragment.
 */
public class MainLoadV2PresenterImpl extends MainLoadPresenterImpl {

    private final MainActivity activity;
    private final boolean commonLayout;

    public MainLoadV2PresenterImpl(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam) {
        this(activity, player, previewContainer, dashCam, false);
    }

    public MainLoadV2PresenterImpl(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam,
                                   boolean commonLayout) {
        super(activity, player, previewContainer);
        this.activity = activity;
        this.commonLayout = commonLayout;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        super.onCreate(owner);
        if (commonLayout) {
            for (int id : new int[]{R.id.browser, R.id.setting, R.id.ota}) {
                activity.findViewById(id).setVisibility(View.VISIBLE);
            }
            activity.findViewById(R.id.record_iv).setVisibility(View.GONE);
            activity.findViewById(R.id.common_toggle_camera_iv).setVisibility(View.GONE);
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        if (commonLayout && activity.getMainFragment() instanceof BooleanReceiver) {
            ((BooleanReceiver) activity.getMainFragment()).setEnabledState(enabled);
        }
    }
}
