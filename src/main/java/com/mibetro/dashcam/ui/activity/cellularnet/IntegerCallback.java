/*
 * Adapts a ResponseCallback2 of Integer to an RxJava emitter: a failure becomes onError carrying
 * the message, and a response emits that one value and then completes the stream.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import io.reactivex.ObservableEmitter;

import callback.ResponseCallback2;

class IntegerCallback implements ResponseCallback2<Integer> {
    final P2PSettingFragment fragment;
    final ObservableEmitter emitter;

    IntegerCallback(P2PSettingFragment fragment, ObservableEmitter emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        emitter.onError(new Exception(msg));
    }

    @Override
    public void onResponse(Integer data) {
        emitter.onNext(data);
        emitter.onComplete();
    }

}
