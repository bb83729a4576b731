package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

/**
 * Preview presenter of the second Mstar model group, and of Mstar models on the common operate
 * layout. The device is driven as MainLoadPresenterImpl drives it.
 */
public class MainLoadV2PresenterImpl extends MainLoadPresenterImpl {

    public MainLoadV2PresenterImpl(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam) {
        this(activity, player, previewContainer, dashCam, false);
    }

    public MainLoadV2PresenterImpl(MainActivity activity, AbstractPreviewPlayer player, VideoPreviewContainer previewContainer, DashCam dashCam,
                                   boolean commonLayout) {
        super(activity, player, previewContainer);
    }
}
