/*
 * Concrete Hisi main-load presenter that adds nothing to HisiMainLoadSuperPresenter beyond an
 * empty menu-loaded callback and an onCreate that only delegates.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

public class HisiMainLoadPresenterImpl extends HisiMainLoadSuperPresenter {
    private static final String TAG = "HisiMainLoadPresenterImpl";

    public HisiMainLoadPresenterImpl(MainActivity activity, AbstractPreviewPlayer player,  VideoPreviewContainer previewContainer, DashCam dashCam) {
        super(activity, player, previewContainer, dashCam);
    }

    /**
     * Menu results are ignored here, so no icon or toggle state is refreshed from the menu.
     */
    @Override
    void onMenuLoaded(HisiMenu hisiSettings) {

    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
    }
}
