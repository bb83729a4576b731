/*
 * Sets the screen-off mode: onModeSelected parses the chosen string into an int mode and wraps it
 * in a MenuSetRequest with menu id 21. It then builds a set packet with DashCamUtils and sends its
 * nano-protobuf bytes through the client from bleClient. On a delivered response, result code 0
 * reports the value to onStandbySettingResult. Any other code, like a send failure, calls
 * stopStandbyMode.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ScreenStandbyListener;

public class ScreenStandbyPresenter implements ScreenStandbyListener {
    private ScreenStandbyModeActivity activity;

    /**
     * Package-private holder of the device model whose getBleClient() sends the packet.
     */
    BleDeviceModel bleClient;

    public ScreenStandbyPresenter(ScreenStandbyModeActivity activity,
                                  BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void onModeSelected(final String value) {
        SettingMenuProtos.SettingMenu.SysScreenOffMode sysScreenOffMode = new SettingMenuProtos.SettingMenu.SysScreenOffMode();
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 21;
        // Integer.parseInt throws NumberFormatException for null or non-numeric input, so "2"
        // becomes mode 2, but a non-digit string throws before anything is sent.
        sysScreenOffMode.mode = Integer.parseInt(value);
        request.menu.setSysScreenOffMode(sysScreenOffMode);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        // The callback is constructed with the type and id of the packet built just above.
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        // The dialog is hidden before the code is read, so it goes away on both
                        // outcomes of a delivered response.
                        int code = response.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onStandbySettingResult(true, value);
                        } else {
                            activity.stopStandbyMode();
                        }
                    }

                    @Override
                    public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                        activity.stopStandbyMode();
                    }
                });
    }

}
