/*
 * Saves the camera's no-movement auto-shutdown timer over BLE and reports back to
 * SettingParkMonitorEnterTimeActivity. applyValue parses the chosen minutes, sets them on a
 * SysNoMoveAutoShutdownTimer under menu id 23, serializes the packet and sends it. The callback
 * turns a code-0 reply into onEnterTimeSaved and every other outcome into onNoMoveTimeSaveFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.EnterTimePresenter;

public class ParkMonitorEnterTimePresenter2 implements EnterTimePresenter {

    private SettingParkMonitorEnterTimeActivity activity;
    BleDeviceModel bleClient;

    public ParkMonitorEnterTimePresenter2(SettingParkMonitorEnterTimeActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void applyValue(final String value) {
        SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer shutdownTimer =
                new SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer();
        // The string is taken as whole minutes, so "10" sends minutes = 10. A non-numeric string
        // throws NumberFormatException and nothing is sent.
        shutdownTimer.minutes = Integer.parseInt(value);

        SettingMenuProtos.SettingMenu.MenuSetRequest request =
                DashCamUtils.newMenuSetRequest();
        request.menu.mid = 23;
        request.menu.setSysNoMoveAutoShutdownTimer(shutdownTimer);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
                    // A transport failure goes straight to onNoMoveTimeSaveFailed. Only a reply
                    // from the device hides the progress dialog first.
                    @Override
                    public void onFailure(int i, DashcamProtos.DashcamPacket packet) {
                        activity.onNoMoveTimeSaveFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                        int code = packet.getSettingMenu().getResult().code;
                        // Every non-zero code calls the same failure method as a lost packet, so
                        // this call alone does not tell the activity which of the two happened.
                        switch (code) {
                            case 0:
                                activity.onEnterTimeSaved(true, value);
                                break;

                            default:
                                activity.onNoMoveTimeSaveFailed();
                                break;
                        }
                    }
                });
    }
}
