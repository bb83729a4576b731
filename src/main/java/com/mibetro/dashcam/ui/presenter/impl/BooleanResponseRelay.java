/*
 * Bridges a ResponseCallback2 of Boolean into an RxJava emitter. A response emits that one value
 * and completes the stream. A failure ends the stream with an Exception whose message is the
 * failure text.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import io.reactivex.ObservableEmitter;
import callback.ResponseCallback2;

class BooleanResponseRelay implements ResponseCallback2<Boolean> {
    final StatusPresenter statusPresenter;
    final ObservableEmitter<Boolean> emitter;

    BooleanResponseRelay(StatusPresenter statusPresenter, ObservableEmitter<Boolean> emitter) {
        this.statusPresenter = statusPresenter;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, String messageResId) {
        emitter.onError(new Exception(messageResId));
    }

    @Override
    public void onResponse(Boolean result) {
        emitter.onNext(result);
        emitter.onComplete();
    }
}
