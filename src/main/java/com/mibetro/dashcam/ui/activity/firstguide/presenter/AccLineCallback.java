/*
 * Turns the device's status reply into an RxJava Single for checkConnection. A reply of exactly
 * "YES" yields true and any other reply yields false. A request error fails the Single with an
 * exception.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResponseCallback2;

class AccLineCallback implements ResponseCallback2<String> {
    final MstarGuidePresenterImpl presenter;
    final SingleEmitter emitter;

    AccLineCallback(MstarGuidePresenterImpl presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int i, String s) {
        emitter.onError(new Exception("ApiApkGetAccLine error"));
    }

    @Override
    public void onResponse(String response) {
        emitter.onSuccess("YES".equals(response));
    }
}
