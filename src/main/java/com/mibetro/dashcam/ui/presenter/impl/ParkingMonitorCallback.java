/*
 * Reacts to a parking-monitor change by reading the parking-monitor attributes back from the
 * device rather than storing a sent value. Any reply, true or false, starts a
 * ParkingMonitorAttrRequest query that reports to ParkingMonitorSaveCallback. Only an error ends
 * the chain early, with the failure snack.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.hisicardvapi.ParkingMonitorAttrRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class ParkingMonitorCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    final HisiSettingPresenter presenter;

    ParkingMonitorCallback(HisiSettingPresenter presenter, SettingMenu menu) {
        this.presenter = presenter;
        this.menu = menu;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        this.presenter.activity.hideProgressDialog();
        this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean success) {
        // The progress dialog stays open here, and ParkingMonitorSaveCallback closes it.
        new ParkingMonitorAttrRequest(this.presenter.activity, new ParkingMonitorSaveCallback(this)).sendQuery();
    }
}
