/*
 * Receives the outcome of the month and day send started by the presenter's uploadBirthday and
 * only logs it, with the error message on failure.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.utils.AppLogger;

import callback.ResponseCallback2;

class BirthdayBindCallback implements ResponseCallback2<Boolean> {

    final HisiMainLoadSuperPresenter presenter;

    BirthdayBindCallback(HisiMainLoadSuperPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int errorCode, String msg) {
        AppLogger.debugTag("888", "===> : setUserInfo  bind birthday error " + msg);
    }

    @Override
    public void onResponse(Boolean result) {
        AppLogger.debugTag("888", "===> : setUserInfo  bind birthday success ");
    }
}
