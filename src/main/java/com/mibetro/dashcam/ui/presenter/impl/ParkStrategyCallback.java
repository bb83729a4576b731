/*
 * Handles the reply to a ParkStrategy change made from DeviceSettingPresenter. The progress dialog
 * is hidden on every outcome. Only an accepted change stores the value through setParkRespStrategy
 * in the presenter's menuSettings and asks the adapter to refresh the rows that depend on the
 * changed menu. A rejected or failed request shows the modify-failure message and caches nothing.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;

import callback.ResponseCallback2;

class ParkStrategyCallback implements ResponseCallback2<Boolean> {

    /**
     * Holds the presenter, not a callback, despite its name.
     */
    final DeviceSettingPresenter parkStrategyCallback;
    final String ParkStrategy;
    final SettingMenu menu;

    ParkStrategyCallback(DeviceSettingPresenter presenter, String ParkStrategy,
                                SettingMenu menu) {
        this.parkStrategyCallback = presenter;
        this.ParkStrategy = ParkStrategy;
        this.menu = menu;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        parkStrategyCallback.activity.hideProgressDialog();
        parkStrategyCallback.activity.showSnack(parkStrategyCallback.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean response) {
        parkStrategyCallback.activity.hideProgressDialog();
        if (response) {
            parkStrategyCallback.menuSettings.setParkRespStrategy(ParkStrategy);
            parkStrategyCallback.adapter.notifyMenuDependents(menu);
            parkStrategyCallback.activity.showSnack(parkStrategyCallback.activity.getString(R.string.modify_success));
        } else {
            parkStrategyCallback.activity.showSnack(parkStrategyCallback.activity.getString(R.string.modify_fail));
        }
    }
}
