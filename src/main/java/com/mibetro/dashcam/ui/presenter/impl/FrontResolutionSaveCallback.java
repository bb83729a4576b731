/*
 * Handles the reply to the resend that follows when the user confirms a front resolution change in
 * FrontResolutionCallback's dialog. On true it writes the value to the front resolution field of
 * the presenter's menu model, refreshes the dependent rows and shows a success snack. A false
 * reply or an error shows the failure snack.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class FrontResolutionSaveCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    final FrontResolutionCallback parent;
    final String value;

    FrontResolutionSaveCallback(FrontResolutionCallback parent, String str, SettingMenu settingMenu) {
        this.parent = parent;
        this.value = str;
        this.menu = settingMenu;
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // FrontResolutionCallback.onError already closed the progress dialog before it showed the
        // confirmation, so no hideProgressDialog call appears here.
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean success) {
        if (success.booleanValue()) {
            HisiSettingPresenter.getHisiMenu(this.parent.presenter).setFront_resolution(this.value);
            this.parent.presenter.adapter.notifyMenuDependents(this.menu);
            this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_success));
            return;
        }
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }
}
