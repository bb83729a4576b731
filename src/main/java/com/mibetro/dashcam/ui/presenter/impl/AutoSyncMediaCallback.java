/*
 * Takes the device's reply to an auto-sync change for HisiSettingPresenter. A true result reloads
 * the menu, while an error, false or null result hides the progress dialog, shows a failure
 * message and passes the menu to onMenuChanged.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

/**
 * Reply to the AUTO_SYNC_MEDIA switch request. On success the menu is read back from the device, so the row shows the stored value.
 */
class AutoSyncMediaCallback implements ResponseCallback2<Boolean> {
    final HisiSettingPresenter presenter;
    final SettingMenu menu;

    AutoSyncMediaCallback(HisiSettingPresenter presenter, SettingMenu menu) {
        this.presenter = presenter;
        this.menu = menu;
    }

    @Override
    public void onError(int code, String msg) {
        presenter.activity.hideProgressDialog();
        presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
        presenter.onMenuChanged(menu);
    }

    @Override
    public void onResponse(Boolean result) {
        // A null result counts as failure, so unboxing never throws here.
        if (result != null && result) {
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_success));
            presenter.loadMenu();
        } else {
            // This branch mirrors onError, so a rejected change and a failed request look the same
            // to the user.
            presenter.activity.hideProgressDialog();
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
            presenter.onMenuChanged(menu);
        }
    }
}
