/*
 * Ends the preparation Completable from prepareConnection once the device answers, whatever the
 * reply. An error also completes, so a failing request never stops the andThen chain built in
 * setWifiEnabled.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.CompletableEmitter;

import callback.ResponseCallback2;

class ParkCompleteCallback implements ResponseCallback2<Boolean> {
    final MstarGuidePresenterImpl presenter;
    final CompletableEmitter emitter;

    ParkCompleteCallback(MstarGuidePresenterImpl presenter, CompletableEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onComplete();
    }

    @Override
    public void onResponse(Boolean response) {
        emitter.onComplete();
    }
}
