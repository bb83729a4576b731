/*
 * Turns the reply to a BLE packet into the outcome of an RxJava Completable: onSuccess completes
 * the emitter and onFailure errors it, and both log under the connecting fragment's tag. The
 * Wi-Fi-on command of the connecting fragment uses it.
 */
package com.mibetro.dashcam.ui.fragment;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.CompletableEmitter;

class OpenWifiCallback extends DashcamPacketCallback {
    final WifiConnectingFragment fragment;
    final CompletableEmitter emitter;
    OpenWifiCallback(WifiConnectingFragment fragment, int type, int id, CompletableEmitter emitter) {
        super(type, id);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int what, DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("WifiConnectingFragment", "openWifi fail:" + what + (packet != null ? " p:" + packet : ""));
        // The failure code is only logged, so downstream receives a bare Exception with no
        // message.
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket packet) {
        AppLogger.infoTag("WifiConnectingFragment", "openWifi:" + packet);
        emitter.onComplete();
    }
}
