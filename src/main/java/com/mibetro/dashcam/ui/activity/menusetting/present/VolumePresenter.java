/*
 * Sets speaker mute and speaker volume level on the dashcam over BLE and reports the results to
 * VolumeActivity. Both setters follow the same steps: build the specific sound message, and attach
 * it to a fresh menu set request with its menu id (18 for mute, 19 for volume level). They then
 * build the packet with DashCamUtils, serialize it and send it with a callback. Only a reply whose
 * result code is 0 counts as success. A transport failure or a non-zero code calls onModifyFail.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.VolumeSettingController;

public class VolumePresenter implements VolumeSettingController {
    private VolumeActivity activity;
    BleDeviceModel device;

    public VolumePresenter(VolumeActivity activity, BleDeviceModel device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void setMuteEnable(final String muteSetting) {
        // Any string that isEnabledValue rejects turns mute off. The flag goes straight into the
        // onoff field.
        boolean bSwithOn = DashCamUtils.isEnabledValue(muteSetting);
        final SettingMenuProtos.SettingMenu.SoundSpeakerMute speakerMute = new SettingMenuProtos.SettingMenu.SoundSpeakerMute();
        speakerMute.onoff = bSwithOn;

        SettingMenuProtos.SettingMenu.MenuSetRequest setRequest = DashCamUtils.newMenuSetRequest();
        // mid 18 goes with the mute payload. setVolumeLevel below uses 19 for its own payload.
        setRequest.menu.mid = 18;
        setRequest.menu.setSoundSpeakerMute(speakerMute);

        final DashcamProtos.DashcamPacket sendSwithRequestPacket = DashCamUtils.buildSetPacket(setRequest);

        // The callback is created from the built packet's type and id, read after buildSetPacket
        // has returned.
        device.getBleClient().send(2, MessageNano.toByteArray(sendSwithRequestPacket), true, new DashcamPacketCallback(sendSwithRequestPacket.type, sendSwithRequestPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                // A transport failure skips hideProgressDialog, which runs only when a reply
                // packet arrives.
                activity.onModifyFail();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.Result result = responsePacket.getSettingMenu().getResult();
                if (result.code == 0) {
                    // The caller's muteSetting string is echoed back, not the boolean that was
                    // sent.
                    activity.onMuteResult(true, muteSetting);
                } else {
                    activity.onModifyFail();
                }
            }
        });
    }

    @Override
    public void setVolumeLevel(final String volumeSetting) {
        final SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel speakerVolumeLevel = new SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel();
        // Integer.parseInt throws NumberFormatException on empty or non-numeric input, so nothing
        // is sent in that case. For example, "7" sends level 7.
        speakerVolumeLevel.level = Integer.parseInt(volumeSetting);

        SettingMenuProtos.SettingMenu.MenuSetRequest setRequest = DashCamUtils.newMenuSetRequest();
        // mid 19 tags this request as the volume level entry.
        setRequest.menu.mid = 19;
        setRequest.menu.setSoundSpeakerVolumeLevel(speakerVolumeLevel);

        final DashcamProtos.DashcamPacket sendSwithRequestPacket = DashCamUtils.buildSetPacket(setRequest);

        device.getBleClient().send(2, MessageNano.toByteArray(sendSwithRequestPacket), true, new DashcamPacketCallback(sendSwithRequestPacket.type, sendSwithRequestPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                activity.onModifyFail();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.Result result = responsePacket.getSettingMenu().getResult();
                if (result.code == 0) {
                    // On code 0 the activity gets the requested level string, such as "7", not a
                    // value read back from the reply.
                    activity.onVolumeLevelResult(true, volumeSetting);
                } else {
                    activity.onModifyFail();
                }
            }
        });
    }
}
