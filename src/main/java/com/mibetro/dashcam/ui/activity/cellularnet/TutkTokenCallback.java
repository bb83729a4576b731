/*
 * Turns the token service's callback into an RxJava emitter for the token step of a connection.
 * Each outcome is logged under the activity's tag with the device id. A response is emitted once
 * and the stream completes, while a failure ends the stream with a fixed-message error. Nothing is
 * emitted once the subscriber has disposed.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.model.TutkToken;

import io.reactivex.ObservableEmitter;
import callback.ResponseCallback2;

class TutkTokenCallback implements ResponseCallback2<TutkToken> {
    final P2PMonitorActivity activity;
    final String deviceId;
    final ObservableEmitter emitter;

    TutkTokenCallback(P2PMonitorActivity activity, String deviceId, ObservableEmitter emitter) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(TutkToken object) {
        // Each token field is read through a null check, so logging a null response cannot throw.
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                "P2PMonitorActivity",
                "getTutkToken ok deviceId=" + deviceId
                        + " tutkUID=" + (object != null ? object.getTutkUID() : null)
                        + " region=" + (object != null ? object.getRegion() : null)
                        + " remainingTs=" + (object != null ? object.getRemainingTs() : null));
        if (!emitter.isDisposed()) {
            emitter.onNext(object);
            emitter.onComplete();
        }
    }

    @Override
    public void onFailure(int errorCode, String info) {
        com.mibetro.midrive.base.utils.AppLogger.debugTag(
                "P2PMonitorActivity",
                "getTutkToken fail deviceId=" + deviceId
                        + " error=" + errorCode + " msg=" + info);
        // The service's error code and message appear only in the log; the emitted exception
        // carries a fixed text.
        if (!emitter.isDisposed()) {
            emitter.onError(new Exception("ApiGetTutkToken fail"));
        }
    }
}
