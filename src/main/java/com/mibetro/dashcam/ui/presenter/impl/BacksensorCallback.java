/*
 * Handles the first reply when the back-sensor setting is changed, as the first of two chained
 * requests. A true reply sends the chosen value through HisiOptionSetterO, and a
 * BacksensorSaveCallback finishes the change. A false reply closes the progress dialog and shows a
 * one-button notice. An error shows the modify-failure snack.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterO;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import callback.ResponseCallback2;

class BacksensorCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    /**
     * Read by BacksensorSaveCallback through its parent field once the second request answers.
     */
    final String value;
    final HisiSettingPresenter presenter;

    BacksensorCallback(HisiSettingPresenter presenter, String value, SettingMenu menu) {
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
        if (success.booleanValue()) {
            // The progress dialog stays open on this path, and BacksensorSaveCallback closes it
            // when the second request ends.
            new HisiOptionSetterO(this.presenter.activity, new BacksensorSaveCallback(this)).applyOptionP(this.value);
            return;
        }
        this.presenter.activity.hideProgressDialog();
        MessageDialog dialog = new MessageDialog(this.presenter.activity);
        dialog.setMessage(this.presenter.activity.getString(com.mibetro.dashcam.R.string.dc_backsensor_fail));
        dialog.setSingleButton(this.presenter.activity.getString(R.string.know), null);
        dialog.show();

    }
}
