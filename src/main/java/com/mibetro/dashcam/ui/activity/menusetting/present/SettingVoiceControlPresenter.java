/*
 * Switches voice control on or off over BLE. DashCamUtils.isEnabledValue turns the value string
 * into the onoff flag of a SmartgoVoiceControlSwitch, which goes into a MenuSetRequest with mid
 * 15, is built into a DashcamPacket and is serialized for the BleDeviceModel's client. A reply
 * with result code 0 reports onSetResult with the original string. A nonzero code or a send
 * failure calls onSetFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVoiceControlActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.VoiceControlSetter;

public class SettingVoiceControlPresenter implements VoiceControlSetter {
    private SettingVoiceControlActivity activity;
    BleDeviceModel bleClient;

    public SettingVoiceControlPresenter(SettingVoiceControlActivity activity , BleDeviceModel bleClient){
        this.activity=activity;
        this.bleClient=bleClient;
    }

    @Override
    public void setVoiceControl(final String val) {
        // The boolean is used only in the packet; the activity later gets val itself back, so it
        // sees the string it chose rather than the converted flag.
        boolean enabled = DashCamUtils.isEnabledValue(val);
        SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch voiceControlSwitch = new SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch();
        voiceControlSwitch.onoff = enabled;


        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        SettingMenuProtos.SettingMenu.Menu m = request.menu;
        m.mid = 15;
        m.setSmartgoVoiceControlSwitch(voiceControlSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                // The dialog is hidden before the code is checked, so it closes whether the camera
                // accepts or rejects the change.
                activity.hideProgressDialog();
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


}
