/*
 * Adapts the park-monitoring request from setRearCameraEnabled to a Single<Boolean>. The device's
 * Boolean passes through, and a request error fails the Single with an exception, so subscribers
 * must handle the error path.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class ParkMonitoringCallback implements ResponseCallback2<Boolean> {
    final MstarGuidePresenterImpl presenter;
    final SingleEmitter emitter;

    ParkMonitoringCallback(MstarGuidePresenterImpl presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onError(new Exception("ApiSetParkMonitoring error"));
    }

    @Override
    public void onResponse(Boolean response) {
        emitter.onSuccess(response);
    }
}
