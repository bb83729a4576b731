/*
 * Applies the reply to a request that changes either the collision response strategy or the
 * parking delay time. The progress dialog is closed on every reply. A true reply writes the value
 * into the presenter's menu model, has the adapter refresh the rows that depend on this menu, and
 * shows a success snack. A false reply or an error shows the failure snack and leaves the model
 * unchanged.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class CollisionOrParkingDelayCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    final HisiSettingPresenter presenter;
    final String value;

    CollisionOrParkingDelayCallback(HisiSettingPresenter presenter, String value, SettingMenu menu) {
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
            // without a collision response strategy the value is stored as parking delay time
            if (HisiSettingPresenter.getHisiMenu(this.presenter).getCollision_response_strategy() != null) {
                HisiSettingPresenter.getHisiMenu(this.presenter).setCollision_response_strategy(this.value);
            } else {
                HisiSettingPresenter.getHisiMenu(this.presenter).setParking_delaytime(this.value);
            }
            // The model is written first so that the refreshed rows read the new value.
            this.presenter.adapter.notifyMenuDependents(this.menu);
            this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_success));
            return;
        }
        this.presenter.activity.showSnack(this.presenter.activity.getString(R.string.modify_fail));
    }
}
