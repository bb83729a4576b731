/*
 * Runnable posted by scheduleFormatCheck for one status poll, carrying the presenter and attempt
 * count into FormatStatusCallback, which stops or schedules the next task.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.cardvapi.ValueStringRequest;

class RetryFormatTask implements Runnable {
    final DeviceSettingPresenterImpl presenter;
    final int retryCount;

    RetryFormatTask(DeviceSettingPresenterImpl outerInstance, int retryCount) {
        this.presenter = outerInstance;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        new ValueStringRequest(this.presenter.activity, new FormatStatusCallback(this)).fetchString();
    }
}
