/*
 * Applies the reply to a change of the parking response strategy. The progress dialog is closed
 * first for every outcome. A true reply writes the value into the presenter's menu model through
 * setParking_activity_res_strategy, refreshes the dependent rows and shows a success snack. A
 * false reply or an error shows the failure snack and leaves the model as it was.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class ParkingResponseStrategyCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    final HisiSettingPresenter presenter;
    final String value;

    ParkingResponseStrategyCallback(HisiSettingPresenter presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
        this.menu = menu;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        this.presenter.activity.hideProgressDialog();
        this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean success) {
        this.presenter.activity.hideProgressDialog();
        if (success.booleanValue()) {
            HisiSettingPresenter.getHisiMenu(this.presenter).setParking_activity_res_strategy(this.value);
            // Runs after the model write, so the rows that depend on this menu redraw with the new
            // strategy.
            this.presenter.adapter.notifyMenuDependents(this.menu);
            this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_success));
            return;
        }
        this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_fail));
    }
}
