/*
 * Turns the dashcam's reply to the APN send into events on the emitter created in
 * ApnManualEditFragment.applyApnAsync. Failure logs the result code and errors the stream; success
 * logs the reply and emits true, followed by completion. The reply packet's content is only
 * logged, never checked.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

class ApnSendCallback extends DashcamPacketCallback {

    final ObservableEmitter emitter;
    final ApnManualEditFragment fragment;

    ApnSendCallback(ApnManualEditFragment fragment, int type, int id, ObservableEmitter emitter) {
        super(type, id);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int resultCode, DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("ApnManualEditFragment", "sendApn fail:" + resultCode + (packet != null ? " p:" + packet : ""));
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("ApnManualEditFragment", "sendApn:" + packet);
        emitter.onNext(true);
        emitter.onComplete();
    }
}
