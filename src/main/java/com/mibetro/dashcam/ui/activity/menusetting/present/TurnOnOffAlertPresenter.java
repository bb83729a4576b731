/*
 * Sets the power-on and power-off alert tones together from one on/off string and sends them to
 * the dashcam over BLE. changeSoundEnable builds a two-entry tone switch list with the same flag
 * in both entries. It wraps the list in a menu set request with menu id 17 and sends the built
 * packet. A reply with result code 0 calls onSettingResult with the requested string. A transport
 * failure or any other code calls onRequestStart on the activity.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.AlertSettingController;

public class TurnOnOffAlertPresenter implements AlertSettingController {
    private TurnOnOffAlertActivity activity;
    BleDeviceModel device;

    public TurnOnOffAlertPresenter(TurnOnOffAlertActivity activity, BleDeviceModel device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void changeSoundEnable(final String alertSetting) {
        // One flag drives both entries, so this method never turns one tone on without the other.
        boolean bSwithOn = DashCamUtils.isEnabledValue(alertSetting);

        SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[] soundPowerOnoffToneSwitchs = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[2];
        final SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch powerOnSwitch = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
        final SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch powerOffSwitch = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();

        // type 1 goes on the entry named powerOnSwitch and type 0 on powerOffSwitch. The list
        // holds them in that order, at index 0 and then 1.
        powerOnSwitch.type = 1;
        powerOnSwitch.onoff = bSwithOn;

        powerOffSwitch.type = 0;
        powerOffSwitch.onoff = bSwithOn;

        soundPowerOnoffToneSwitchs[0] = powerOnSwitch;
        soundPowerOnoffToneSwitchs[1] = powerOffSwitch;

        SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List powerOnoffToneSwitchList = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
        powerOnoffToneSwitchList.list = soundPowerOnoffToneSwitchs;

        SettingMenuProtos.SettingMenu.MenuSetRequest setRequest = DashCamUtils.newMenuSetRequest();
        // mid 17 goes with the tone switch list set on the next line, the same pairing the other
        // presenters use with their own ids (12, 13, 18, 19).
        setRequest.menu.mid = 17;
        setRequest.menu.setSoundPowerOnoffToneSwitch(powerOnoffToneSwitchList);

        final DashcamProtos.DashcamPacket sendSwithRequestPacket = DashCamUtils.buildSetPacket(setRequest);

        // The send passes 2, the serialized packet, true, and a callback keyed by the built
        // packet's type and id, as the other setting presenters do.
        device.getBleClient().send(2, MessageNano.toByteArray(sendSwithRequestPacket), true, new DashcamPacketCallback(sendSwithRequestPacket.type, sendSwithRequestPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                // A transport failure calls onRequestStart without hideProgressDialog, which runs
                // only when a reply packet arrives.
                activity.onRequestStart();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.Result result = responsePacket.getSettingMenu().getResult();
                // Only code 0 counts as success. For example, a reply with code 1 has already
                // hidden the dialog and then calls onRequestStart.
                if (result.code == 0) {
                    activity.onSettingResult(true, alertSetting);
                } else {
                    activity.onRequestStart();
                }
            }
        });
    }
}
