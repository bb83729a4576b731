/*
 * Completes the rear-view change after the SetNightFlag request, reaching the presenter, value and
 * menu through the RearviewCallback that created it. A reply closes the progress dialog, stores
 * the value with setRearview, refreshes the dependent rows and shows a success snack. An error
 * shows the failure snack instead.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class RearviewSaveCallback implements ResponseCallback2<Boolean> {
    final RearviewCallback parent;

    RearviewSaveCallback(RearviewCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        this.parent.presenter.activity.hideProgressDialog();
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean success) {
        this.parent.presenter.activity.hideProgressDialog();
        HisiSettingPresenter.getHisiMenu(this.parent.presenter).setRearview(this.parent.value);
        this.parent.presenter.adapter.notifyMenuDependents(this.parent.menu);
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_success));
    }
}
