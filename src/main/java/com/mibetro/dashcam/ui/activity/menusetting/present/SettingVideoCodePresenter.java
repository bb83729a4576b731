/*
 * Sends the chosen video encoder to the camera over BLE. The value string is stored unchanged in
 * VideoEncoder.s, placed in a MenuSetRequest with mid 0, built into a DashcamPacket and serialized
 * for the BleDeviceModel's client. The callback turns a zero result code into onSetResult with the
 * same string. Any other outcome, whether a nonzero code or a send failure, becomes onSetFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVideoCodeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.VideoCodeSetter;

public class SettingVideoCodePresenter implements VideoCodeSetter {
    private SettingVideoCodeActivity activity;
    BleDeviceModel bleClient;

    public SettingVideoCodePresenter(SettingVideoCodeActivity activity , BleDeviceModel bleClient){
        this.activity=activity;
        this.bleClient=bleClient;
    }
    @Override
    public void setVideoEncoder(final String val){
        SettingMenuProtos.SettingMenu.VideoEncoder videoEncoder = new SettingMenuProtos.SettingMenu.VideoEncoder();
        // No conversion is done here, so the activity's string reaches the camera exactly as
        // passed, unlike the boolean switch settings.
        videoEncoder.s = val;

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        SettingMenuProtos.SettingMenu.Menu m = request.menu;
        m.mid = 0;
        m.setVideoEnc(videoEncoder);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        // The callback is constructed from the outgoing packet's type and id, so the packet has to
        // be built before the send.
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                int code = packet.getSettingMenu().getResult().code;
                if (0 == code) {
                    activity.onSetResult(true, val);
                } else {
                    activity.onSetFailed();
                }
            }

            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                activity.onSetFailed();
            }
        });
    }

    @Override
    public void clear(){

    }


}
