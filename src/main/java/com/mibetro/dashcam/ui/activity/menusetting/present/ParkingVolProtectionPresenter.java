/*
 * Sets the parking voltage-protection threshold on the dashcam over BLE. setVoltageThreshold
 * parses the string into the threshold message and sends it with menu id 0x33 through the device's
 * BLE client. The outcome is passed to SetCarBatteryProAct.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.BatteryPresenter;

public class ParkingVolProtectionPresenter implements BatteryPresenter {
    private SetCarBatteryProAct activity;
    BleDeviceModel bleDevice;

    public ParkingVolProtectionPresenter(SetCarBatteryProAct activity, BleDeviceModel deviceModel) {
        this.activity = activity;
        this.bleDevice = deviceModel;
    }

    @Override
    public void setVoltageThreshold(final String threshold) {
        SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold setting = new SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold();
        // Integer.parseInt throws NumberFormatException for a string such as "12.5" or one beyond
        // the int range, before any packet is built or sent, so callers must pass whole numbers
        // like "120".
        setting.v = Integer.parseInt(threshold);
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x33;
        request.menu.setParkingVolProtectionThreshold(setting);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                // A non-zero result code is reported through onModifyResult(false, threshold)
                // rather than a separate failure method, and the progress dialog is not touched
                // here.
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onModifyResult(true, threshold);
                } else {
                    activity.onModifyResult(false, threshold);
                }
            }
        });
    }
}
