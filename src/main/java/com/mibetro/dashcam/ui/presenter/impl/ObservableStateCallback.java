/*
 * Adapts a string reply to an RxJava emitter. A reply equal to DashCamConstants.VersionStateYes
 * emits true and any other reply emits false, and both then complete the stream. A failed request
 * emits an error carrying the error text.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.constants.DashCamConstants;

import io.reactivex.ObservableEmitter;
import callback.ResponseCallback2;

class ObservableStateCallback implements ResponseCallback2<String> {
    final DeviceSettingPresenter presenter;
    final ObservableEmitter emitter;

    ObservableStateCallback(DeviceSettingPresenter presenter, ObservableEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        emitter.onError(new Exception(error));
    }

    @Override
    public void onResponse(String response) {
        if (DashCamConstants.VersionStateYes.equals(response)) {
            emitter.onNext(Boolean.TRUE);
        } else {
            emitter.onNext(Boolean.FALSE);
        }
        emitter.onComplete();
    }
}
