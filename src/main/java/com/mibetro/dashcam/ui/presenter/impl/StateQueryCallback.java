package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;
import callback.ResponseCallback2;

/**
 * Reply to the status query sent for a status option. The recording state it reports goes to
 * onStatusCheckedForConfirm with the value and item to set; a failed query ends like a failed
 * setting.
 */
class StateQueryCallback implements ResponseCallback2<Boolean> {
    final HisiSettingPresenter presenter;
    final String value;
    final SettingMenu menu;

    StateQueryCallback(HisiSettingPresenter presenter, String value, SettingMenu menu) {
        this.presenter = presenter;
        this.value = value;
        this.menu = menu;
    }

    @Override
    public void onError(int code, String msg) {
        try {
            presenter.onStatusSettingError(new Exception(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Boolean result) {
        try {
            presenter.onStatusCheckedForConfirm(value, menu, result != null && result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
