/*
 * Turns a ResponseCallback2 reply into events on an Rx emitter: a response is emitted as the
 * single item and the stream completes, while an error becomes an Exception carrying the message.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import io.reactivex.ObservableEmitter;

import callback.ResponseCallback2;

class ModeCallback implements ResponseCallback2<Integer> {
    final P2PSettingFragment2 fragment;
    final ObservableEmitter emitter;
    ModeCallback(P2PSettingFragment2 fragment, ObservableEmitter emitter) { this.fragment = fragment; this.emitter = emitter; }
    @Override
    public void onError(int i, String s) {
        emitter.onError(new Exception(s));
    }

    @Override
    public void onResponse(Integer integer) {
        emitter.onNext(integer);
        emitter.onComplete();
    }
}
