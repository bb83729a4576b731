/*
 * Handles the dashcam's reply to the user APN request from ApnManualStartFragment by reading the
 * userApn string from the packet's Wwan user APN info and parsing it as JSON.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.text.TextUtils;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

class GetApnCallback extends DashcamPacketCallback {

    final ObservableEmitter emitter;
    final ApnManualStartFragment fragment;

    GetApnCallback(ApnManualStartFragment fragment, int type, int id, ObservableEmitter emitter) {
        super(type, id);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int resultCode, DashcamProtos.DashcamPacket packet) {
        AppLogger.debugTag("ApnManualStartFragment", "getUserApnSettings fail:" + resultCode + (packet != null ? " p:" + packet : ""));
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket packet) {
        AppLogger.debugTag("ApnManualStartFragment", "getUserApnSettings:" + packet);
        // The stream gets an error unless every step succeeds: a missing Wwan or user APN info, an
        // empty userApn, or text that is not valid JSON all leave config null. For example,
        // userApn {"apn":"a"} yields a one-key config that is emitted and then completed.
        JSONObject config = null;
        if (packet.getWwan() != null
                && packet.getWwan().getUserApnInfo() != null
                && !TextUtils.isEmpty(packet.getWwan().getUserApnInfo().userApn)) {
            String value = packet.getWwan().getUserApnInfo().userApn;
            try {
                config = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (config != null) {
            emitter.onNext(config);
            emitter.onComplete();
        } else {
            emitter.onError(new Exception());
        }
    }
}
