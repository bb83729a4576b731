/*
 * Receives the device's reply to the network-config read and settles the read-step emitter. A
 * reply counts only if it carries a Wwan device network config with non-empty mcc and mnc; that
 * config is emitted, then completion. Every other reply, and every failure, becomes an error that
 * the fragment shows as the read-SIM failure dialog. Both outcomes are logged under the fragment's
 * tag.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.text.TextUtils;

import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

class DeviceConfigCallback extends DashcamPacketCallback {

    final ApnAutoSyncFragment fragment;
    final ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter;
    DeviceConfigCallback(ApnAutoSyncFragment fragment, int dataType, int cmd,ObservableEmitter<WwanProtos.Wwan.DeviceNetWorkConfig> emitter) {
        super(dataType, cmd);
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int ret, DashcamProtos.DashcamPacket packet) {
        // The packet can be null on failure, so it is appended to the log only when present.
        AppLogger.debugTag("ApnAutoSyncFragment","getDeviceConfig fail:" + ret + (packet == null? "" : " p:" + packet));
        emitter.onError(new Exception());
    }

    @Override
    public void onSuccess(DashcamProtos.DashcamPacket packet) {
        AppLogger.debugTag("ApnAutoSyncFragment","getDeviceConfig:" + packet);
        // For example, a config with mcc set but an empty mnc fails this check and ends in
        // onError, just as a missing Wwan does.
        if(packet.getWwan() != null
                && packet.getWwan().getDeviceNetworkConfig() != null
                && !TextUtils.isEmpty(packet.getWwan().getDeviceNetworkConfig().mcc)
                && !TextUtils.isEmpty(packet.getWwan().getDeviceNetworkConfig().mnc)){

            emitter.onNext(packet.getWwan().getDeviceNetworkConfig());
            emitter.onComplete();

        }else {
            emitter.onError(new Exception());
        }
    }


}
