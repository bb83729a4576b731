/*
 * Adapts a ResponseCallback2 of Boolean to an RxJava emitter, so a callback-style request can feed
 * an Observable.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;

import io.reactivex.ObservableEmitter;

class EmitterResultCallback implements ResponseCallback2<Boolean> {

    final ObservableEmitter<Boolean> emitter;

    EmitterResultCallback(ObservableEmitter<Boolean> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // Failure becomes an error that carries only the message. The error code is dropped.
        emitter.onError(new Exception(msg));
    }

    @Override
    public void onResponse(Boolean result) {
        // A response emits exactly one value and then completes the stream.
        emitter.onNext(result);
        emitter.onComplete();
    }
}
