/*
 * Settles the apply-step emitter from the device's reply to the APN write. Any success callback
 * emits true and completes; the reply's contents are only logged. Any failure ends in an error,
 * which the fragment shows as the apply-failure dialog.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

class SendApnCallback extends DashcamPacketCallback {

    final ApnAutoSyncFragment fragment;
    final ObservableEmitter<Object> emitter;
    SendApnCallback(ApnAutoSyncFragment fragment, int dataType, int cmd, ObservableEmitter<Object> emitter) {
        super(dataType, cmd);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int ret, DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("ApnAutoSyncFragment","sendApns fail:" + ret + (packet == null? "" : " p:" + packet));
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("ApnAutoSyncFragment","sendApns:" + packet);
        emitter.onNext(true);
        emitter.onComplete();
    }


}
