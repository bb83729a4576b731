package com.mibetro.dashcam.ui.presenter.impl;

import callback.ResponseCallback2;
import io.reactivex.ObservableEmitter;

/**
 * Reply to the device status check of DeviceSettingPresenter. A status read from the device means
 * the setting can be changed now (true); a reply without a status gives false, and a failed
 * request ends the check with an error.
 */
class CardvStatusCallback implements ResponseCallback2<String> {
    final DeviceSettingPresenter presenter;
    final ObservableEmitter<Boolean> emitter;

    CardvStatusCallback(DeviceSettingPresenter presenter, ObservableEmitter<Boolean> emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        emitter.onError(new Exception(msg));
    }

    @Override
    public void onResponse(String status) {
        emitter.onNext(status != null);
        emitter.onComplete();
    }
}
