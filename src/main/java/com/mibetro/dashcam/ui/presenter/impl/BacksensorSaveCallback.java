/*
 * Finishes the back-sensor change after the second request, reaching the presenter, value and menu
 * through the BacksensorCallback that created it. A reply closes the progress dialog, stores the
 * value in the presenter's menu model, refreshes the dependent menu rows and shows a success
 * snack. An error shows the failure snack instead.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class BacksensorSaveCallback implements ResponseCallback2<Boolean> {
    final BacksensorCallback parent;

    BacksensorSaveCallback(BacksensorCallback parent) {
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
        HisiSettingPresenter.getHisiMenu(this.parent.presenter).setBacksensorrec(this.parent.value);
        this.parent.presenter.adapter.notifyMenuDependents(this.parent.menu);
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_success));
    }
}
