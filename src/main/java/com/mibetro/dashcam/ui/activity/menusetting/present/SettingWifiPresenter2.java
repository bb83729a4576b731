/*
 * Sends the Wi-Fi auto-boot switch chosen in SettingWifiActivity to the camera over BLE. The value
 * string becomes the onoff flag of a SysWifiApAutoBootSwitch, which is placed in a MenuSetRequest
 * with mid 24, built into a DashcamPacket and serialized for the BleDeviceModel's client. Result
 * code 0 reports onWifiBootResult with the original string. A nonzero code or a send failure ends
 * in onModifyFail.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingWifiActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.WifiSettingController;

public class SettingWifiPresenter2 implements WifiSettingController {

    private SettingWifiActivity activity;
    BleDeviceModel bleClient;

    public SettingWifiPresenter2(SettingWifiActivity activity , BleDeviceModel bleClient){
        this.activity=activity;
        this.bleClient=bleClient;
    }


    @Override
    public void setWifiBootEnable(final String val) {
        boolean on = DashCamUtils.isEnabledValue(val);
        SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch autoBoot = new SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch();
        autoBoot.onoff = on;

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        SettingMenuProtos.SettingMenu.Menu m = request.menu;
        m.mid = 24;
        m.setSysWifiApAutoBootSwitch(autoBoot);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        // The bytes come from MessageNano.toByteArray on the finished packet, and the callback is
        // constructed from that packet's type and id.
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                // The dialog is closed before the code is checked, so it is hidden on both
                // acceptance and rejection.
                activity.hideProgressDialog();
                int code = packet.getSettingMenu().getResult().code;
                if (0 == code) {
                    // val is echoed back unchanged, so the activity can show the exact choice it
                    // sent.
                    activity.onWifiBootResult(true, val);
                } else {
                    activity.onModifyFail();
                }
            }

            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                activity.onModifyFail();
            }
        });
    }


}
