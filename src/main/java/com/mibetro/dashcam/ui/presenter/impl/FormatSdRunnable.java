/*
 * One formatting-state poll: each run sends a ValueStringRequest whose reply FormatSdCallback
 * handles, carrying this attempt number so a retry can count up.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.cardvapi.ValueStringRequest;

class FormatSdRunnable implements Runnable {

    final DeviceSettingPresenter presenter;
    final int attempt;

    FormatSdRunnable(DeviceSettingPresenter presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        new ValueStringRequest(presenter.activity, new FormatSdCallback(this)).fetchString();
    }

}
