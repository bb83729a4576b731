/*
 * Receives the parking-monitor attributes queried after a parking-monitor change and copies them
 * into the presenter's menu model.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.hisi.HisiParkingMonitorAttr;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class ParkingMonitorSaveCallback implements ResponseCallback2<HisiParkingMonitorAttr> {
    final ParkingMonitorCallback parent;

    ParkingMonitorSaveCallback(ParkingMonitorCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // A failed query ends with the same failure snack as a failed change and leaves the model
        // as it was.
        this.parent.presenter.activity.hideProgressDialog();
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(HisiParkingMonitorAttr attr) {
        this.parent.presenter.activity.hideProgressDialog();
        // Parking on, threshold and entry time are all taken from the queried attributes, so the
        // model matches what the device reports. The adapter then refreshes the rows that depend
        // on the original menu.
        HisiSettingPresenter.getHisiMenu(this.parent.presenter).setParking_on(attr.getParking_on());
        HisiSettingPresenter.getHisiMenu(this.parent.presenter).setParking_threshold(attr.getParking_threshold());
        HisiSettingPresenter.getHisiMenu(this.parent.presenter).setParking_entertime(attr.getParking_entertime());
        this.parent.presenter.adapter.notifyMenuDependents(this.parent.menu);
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_success));
    }
}
