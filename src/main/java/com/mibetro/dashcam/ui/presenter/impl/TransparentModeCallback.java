/*
 * Checks the device state before a transparent mode change is sent. When a rear camera is present,
 * the value goes out through DualStringFlagRequest.sendSecondStringFlag, and
 * TransparentModeSaveCallback handles the reply. Otherwise the progress dialog closes and a
 * rear-camera-disconnected snack appears.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.hisicardvapi.DualStringFlagRequest;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class TransparentModeCallback implements ResponseCallback2<DvrState> {
    final SettingMenu menu;
    final HisiSettingPresenter presenter;
    final String value;

    TransparentModeCallback(HisiSettingPresenter presenter, String str, SettingMenu menu) {
        this.presenter = presenter;
        this.value = str;
        this.menu = menu;
    }

    @Override
    public void onError(int i, String str) {
        this.presenter.activity.hideProgressDialog();
        this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(DvrState dvrState) {
        // only rear camera models "2" and "3" count as connected
        if (dvrState == null || (!"2".equals(dvrState.getBackcammodel()) && !"3".equals(dvrState.getBackcammodel()))) {
            this.presenter.activity.hideProgressDialog();
            this.presenter.activity.showSnack(this.presenter.activity.getString(com.mibetro.dashcam.R.string.dc_rear_cam_disconnected));
            return;
        }
        // The progress dialog stays open until TransparentModeSaveCallback handles the reply.
        new DualStringFlagRequest(this.presenter.activity, new TransparentModeSaveCallback(this)).sendSecondStringFlag(this.value);
    }
}
