/*
 * Handles the reply to a parking sensitivity change made from DeviceSettingPresenter. The progress
 * dialog is hidden on every outcome. Only an accepted change stores the new value in the
 * presenter's menuSettings and tells the adapter to refresh the rows that depend on the changed
 * menu. A rejected or failed request shows the modify-failure message and leaves the cached
 * settings unchanged.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;

import callback.ResponseCallback2;

class ParkSensCallback implements ResponseCallback2<Boolean> {

    final DeviceSettingPresenter parkSensCallback;
    final String ParkSens;
    final SettingMenu menu;

    ParkSensCallback(DeviceSettingPresenter presenter, String ParkSens,
                                SettingMenu menu) {
        this.parkSensCallback = presenter;
        this.ParkSens = ParkSens;
        this.menu = menu;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        parkSensCallback.activity.hideProgressDialog();
        parkSensCallback.activity.showSnack(parkSensCallback.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean response) {
        parkSensCallback.activity.hideProgressDialog();
        if (response) {
            parkSensCallback.menuSettings.setParkingSens(ParkSens);
            parkSensCallback.adapter.notifyMenuDependents(menu);
            parkSensCallback.activity.showSnack(parkSensCallback.activity.getString(R.string.modify_success));
        } else {
            parkSensCallback.activity.showSnack(parkSensCallback.activity.getString(R.string.modify_fail));
        }
    }
}
