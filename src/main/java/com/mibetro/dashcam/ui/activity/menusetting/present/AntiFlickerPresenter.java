/*
 * Sends the video anti-flicker choice to the camera over Bluetooth LE as a protobuf menu-set
 * packet and reports the outcome to SettingP1nActivity. setValue parses the chosen value, puts it
 * in a VideoAntiFlickerSwitch under menu id 5, serializes the packet and hands it to the BLE
 * client. The anonymous DashcamPacketCallback then routes the reply back to the activity.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.P1nListener;

public class AntiFlickerPresenter implements P1nListener {

    private SettingP1nActivity activity;
    BleDeviceModel bleClient;

    public AntiFlickerPresenter(SettingP1nActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setValue(final String value) {
        SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch flickerSwitch =
                new SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch();
        // Integer.parseInt throws NumberFormatException for a non-numeric value, so the caller
        // must pass a decimal string such as "1". The exception surfaces before anything is sent.
        flickerSwitch.type = Integer.parseInt(value);

        SettingMenuProtos.SettingMenu.MenuSetRequest request =
                DashCamUtils.newMenuSetRequest();
        request.menu.mid = 5;
        request.menu.setVideoAntiFlicker(flickerSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onFailure(int i, DashcamProtos.DashcamPacket packet) {
                        activity.onModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                        // The result code is read from the reply packet. Only code 0 counts as
                        // success; any other code calls onModifyFailed, the same method a
                        // transport failure calls.
                        int code = packet.getSettingMenu().getResult().code;
                        switch (code) {
                            case 0:
                                activity.onModifyResult(true, value);
                                break;

                            default:
                                activity.onModifyFailed();
                                break;
                        }
                    }
                });
    }
}
