/*
 * Handles the reply to a resolution change for the front, inner or rear camera. A true reply
 * writes the value into the matching field of the presenter's menu model, refreshes the dependent
 * rows and shows a success snack. One error type instead opens a cancel/confirm dialog. Confirming
 * resends the value under the "enter_front_resolution" key through SetDualValue, and
 * FrontResolutionSaveCallback handles that reply. Other errors and false replies show the failure
 * snack.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDualValue;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import callback.ResponseCallback2;

class FrontResolutionCallback implements ResponseCallback2<Boolean> {
    final SettingMenu menu;
    final HisiSettingPresenter presenter;
    final String value;

    FrontResolutionCallback(HisiSettingPresenter presenter, SettingMenu menu, String value) {
        this.presenter = presenter;
        this.menu = menu;
        this.value = value;
    }

    /**
     * Called only from the confirm button of the dialog in onError, and it passes the same value
     * and menu on to the save callback.
     */
    private void saveFrontResolution(String value, SettingMenu menu, View view) {
        new SetDualValue(presenter.activity, new FrontResolutionSaveCallback(this, value, menu)).send("enter_front_resolution", value);
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        // Closed first so that neither the confirmation dialog nor the snack is shown over the
        // progress dialog.
        presenter.activity.hideProgressDialog();
        // the device asks for confirmation before the front resolution is changed
        if (errorType == -6700) {
            MessageDialog dialog = new MessageDialog(presenter.activity);
            dialog.setMessage(presenter.activity.getString(R.string.dc_change_font_solution_tips));
            // Cancel sends no request, so neither the device nor the model is changed.
            dialog.setLeftButton(presenter.activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(presenter.activity.getString(com.mibetro.midrive.base.R.string.confirm), view -> saveFrontResolution(this.value, this.menu, view));
            dialog.show();
            return;
        }
        presenter.activity.showSnack(presenter.activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean success) {
        presenter.activity.hideProgressDialog();
        if (success.booleanValue()) {
            // A menu other than the three cameras matches no case, so no field is written, but the
            // dependents are still refreshed and success is still shown.
            switch (this.menu) {
                case FRONT_CAMERA:
                    HisiSettingPresenter.getHisiMenu(presenter).setFront_resolution(this.value);
                    break;
                case INNER_CAMERA:
                    HisiSettingPresenter.getHisiMenu(presenter).setInside_resolution(this.value);
                    break;
                case REAR_CAMERA:
                    HisiSettingPresenter.getHisiMenu(presenter).setRear_resolution(this.value);
                    break;
            }
            presenter.adapter.notifyMenuDependents(this.menu);
            presenter.activity.showSnack(presenter.activity.getString(com.mibetro.midrive.base.R.string.modify_success));
            return;
        }
        presenter.activity.showSnack(presenter.activity.getString(com.mibetro.midrive.base.R.string.modify_fail));
    }
}
