/*
 * Adapts the park-switch request to the Single<Boolean> used by setWifiEnabled. A request error is
 * emitted as false rather than as an error, so onAccResult receives it.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class ParkSwitchCallback implements ResponseCallback2<Boolean> {
    final MstarGuidePresenterImpl presenter;
    final SingleEmitter emitter;

    ParkSwitchCallback(MstarGuidePresenterImpl presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onSuccess(false);
    }

    @Override
    public void onResponse(Boolean response) {
        emitter.onSuccess(response);
    }
}
