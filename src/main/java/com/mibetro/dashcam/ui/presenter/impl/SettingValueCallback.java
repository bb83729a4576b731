package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

/**
 * Reply to the value request sent by onSettingValueChecked. On success the menu is read back from the device, so the row shows the stored value.
 */
class SettingValueCallback implements ResponseCallback2<Boolean> {
    final HisiSettingPresenter presenter;
    final String value;
    final SettingMenu menu;

    SettingValueCallback(HisiSettingPresenter presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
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
        if (result != null && result) {
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_success));
            presenter.loadMenu();
        } else {
            presenter.activity.hideProgressDialog();
            presenter.activity.showSnack(presenter.activity.getString(R.string.modify_fail));
            presenter.onMenuChanged(menu);
        }
    }
}
