/*
 * Turns the dashcam status request's callback into an RxJava emitter. A response is emitted and
 * the stream completes. A failure ends the stream with a fixed-message error and drops the code
 * and info. Nothing is sent once the subscriber has disposed.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.model.DashcamStatus;

import io.reactivex.ObservableEmitter;
import callback.ResponseCallback2;

class DashcamStatusCallback implements ResponseCallback2<DashcamStatus> {
    final P2PMonitorActivity activity;
    final ObservableEmitter emitter;

    DashcamStatusCallback(P2PMonitorActivity activity, ObservableEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(DashcamStatus object) {
        if (!emitter.isDisposed()) {
            emitter.onNext(object);
            emitter.onComplete();
        }
    }

    @Override
    public void onFailure(int errorCode, String info) {
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception("ApiGetDashcamStatus fail"));
        }
    }
}
