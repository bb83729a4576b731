/*
 * Sends two G-sensor emergency-recording settings to the dashcam over BLE and reports the outcome
 * to GsensorActivity. Each setter wraps its value in the matching menu message and tags a fresh
 * set request with a menu id: 13 for collision sensitivity, 12 for the record switch. It then
 * builds a packet through DashCamUtils and sends it serialized. A reply counts as success only
 * when its result code is 0. A transport failure or any other code calls onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.GsensorListener;

public class GsensorPresenter implements GsensorListener {

    private GsensorActivity activity;
    BleDeviceModel device;

    public GsensorPresenter(GsensorActivity activity, BleDeviceModel device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void setEmergencyVideoSens(final String sensitivitySetting) {
        final SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity collisionSensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric string, before
        // anything is sent. For example, "3" gives sens 3.
        collisionSensitivity.sens = Integer.parseInt(sensitivitySetting);

        SettingMenuProtos.SettingMenu.MenuSetRequest setRequest = DashCamUtils.newMenuSetRequest();
        // mid 13 tags this request as the collision-sensitivity entry, with the payload attached
        // on the next line.
        setRequest.menu.mid = 13;
        setRequest.menu.setSmartgoEmerRecordCollisionSensitivity(collisionSensitivity);

        final DashcamProtos.DashcamPacket sendSwithRequestPacket = DashCamUtils.buildSetPacket(setRequest);

        // The third argument is true here, unlike DeviceCommandSender's sends. The callback is
        // keyed by the built packet's type and id.
        device.getBleClient().send(2, MessageNano.toByteArray(sendSwithRequestPacket), true, new DashcamPacketCallback(sendSwithRequestPacket.type, sendSwithRequestPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                // A transport failure goes straight to onModifyFailed without hideProgressDialog,
                // which runs only when a reply packet arrives.
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.Result result = responsePacket.getSettingMenu().getResult();
                // Code 0 is the only accepted result. The caller's string, not the parsed number,
                // is passed back to the activity.
                if (result.code == 0) {
                    activity.onSensitivityResult(true, sensitivitySetting);
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }

    @Override
    public void setEmergencyVideoEnable(final String enableSetting) {
        // isEnabledValue turns the string into the boolean that the switch message carries.
        boolean bSwithOn = DashCamUtils.isEnabledValue(enableSetting);
        final SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch smartgoEmergencyRecordSwitch = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch();
        smartgoEmergencyRecordSwitch.onoff = bSwithOn;

        SettingMenuProtos.SettingMenu.MenuSetRequest setRequest = DashCamUtils.newMenuSetRequest();
        // mid 12 tags this request as the emergency-record switch entry.
        setRequest.menu.mid = 12;
        setRequest.menu.setSmartgoEmerRecordSwitch(smartgoEmergencyRecordSwitch);

        final DashcamProtos.DashcamPacket sendSwithRequestPacket = DashCamUtils.buildSetPacket(setRequest);

        device.getBleClient().send(2, MessageNano.toByteArray(sendSwithRequestPacket), true, new DashcamPacketCallback(sendSwithRequestPacket.type, sendSwithRequestPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket responsePacket) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket responsePacket) {
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.Result result = responsePacket.getSettingMenu().getResult();
                if (result.code == 0) {
                    // The activity receives the same enableSetting string it passed in, so it can
                    // show the chosen value.
                    activity.onEnableResult(true, enableSetting);
                } else {
                    activity.onModifyFailed();
                }
            }
        });

    }
}
