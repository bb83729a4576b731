/*
 * Turns a string reply into exactly one Boolean emission on an RxJava emitter, followed by
 * completion. The value is true only when the reply equals DashCamConstants.VersionStateYes; any
 * other reply, null included, gives false.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.constants.DashCamConstants;

import io.reactivex.ObservableEmitter;

import callback.ResponseCallback2;

class CheckResultCallback implements ResponseCallback2<String> {
    final RecordingCheckPresenter presenter;
    final ObservableEmitter emitter;

    CheckResultCallback(RecordingCheckPresenter presenter, ObservableEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String message) {
        // Errors end the stream with the message wrapped in an Exception, and no value is emitted.
        this.emitter.onError(new Exception(message));
    }

    @Override
    public void onResponse(String response) {
        if (DashCamConstants.VersionStateYes.equals(response)) {
            this.emitter.onNext(true);
        } else {
            this.emitter.onNext(false);
        }
        this.emitter.onComplete();
    }
}
