/*
 * Completes the Completable built by sendServerNetConfig when the camera acknowledges the
 * DNS/server configuration packet. A failure is logged under the fragment's tag and fails the
 * chain with a CustomException.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.CompletableEmitter;

/**
 * Constructed with the sent packet's type and id, which the superclass stores for the camera's
 * reply.
 */
class ServerNetConfigCallback extends DashcamPacketCallback {
    final CellularActiveFragment fragment;
    final CompletableEmitter emitter;

    ServerNetConfigCallback(CellularActiveFragment fragment, int type, int id, CompletableEmitter emitter) {
        super(type, id);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, DashcamProtos.DashcamPacket pkt) {
        AppLogger.infoTag("ActiveFragment", "sendServerNetConfig fail:" + errorCode + (pkt != null ? " p:" + pkt : ""));
        emitter.onError(new CustomException(-1, "sendServerNetConfig fail"));
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket pkt) {
        AppLogger.infoTag("ActiveFragment", "sendServerNetConfig:" + pkt);
        emitter.onComplete();
    }
}
