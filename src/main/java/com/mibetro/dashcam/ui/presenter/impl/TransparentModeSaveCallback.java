/*
 * Handles the reply to the transparent mode request that is sent once TransparentModeCallback has
 * found a rear camera. The progress dialog closes for every outcome. A true reply stores the value
 * with setTransparent_mode, refreshes the dependent rows and shows a success snack. A false reply
 * or an error shows the failure snack.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.R;
import callback.ResponseCallback2;

class TransparentModeSaveCallback implements ResponseCallback2<Boolean> {
    final TransparentModeCallback parent;

    TransparentModeSaveCallback(TransparentModeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int i, String str) {
        this.parent.presenter.activity.hideProgressDialog();
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }

    @Override
    public void onResponse(Boolean bool) {
        this.parent.presenter.activity.hideProgressDialog();
        if (bool.booleanValue()) {
            // The value comes from the parent callback and is the same string that was sent to the
            // device.
            HisiSettingPresenter.getHisiMenu(this.parent.presenter).setTransparent_mode(this.parent.value);
            this.parent.presenter.adapter.notifyMenuDependents(this.parent.menu);
            this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_success));
            return;
        }
        this.parent.presenter.activity.showSnack(this.parent.presenter.activity.getString(R.string.modify_fail));
    }
}
