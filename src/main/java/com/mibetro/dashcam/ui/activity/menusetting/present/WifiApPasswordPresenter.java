/*
 * Changes the camera's Wi-Fi access-point password. changePassword puts the password string into a
 * SysWifiApPasswd payload under menu id 25 and builds a set packet. It sends the packet's bytes
 * through the client from bleClient with a DashcamPacketCallback. Result code 0 passes the
 * password to onPwdChanged, while code 7 and a send failure both call onModifyFailed. isReady
 * returns true on every call.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ChangePwdView;

public class WifiApPasswordPresenter implements ChangePwdView {

    private ChangePwdActivity activity;

    /**
     * Package-private holder of the device model whose getBleClient() sends the password packet.
     */
    BleDeviceModel bleClient;

    public WifiApPasswordPresenter(ChangePwdActivity activity,
                                   BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public boolean isReady() {
        // A constant, so callers get true on every call whatever state the connection is in.
        return true;
    }

    @Override
    public void changePassword(final String password) {
        SettingMenuProtos.SettingMenu.SysWifiApPasswd wifiApPasswd = new SettingMenuProtos.SettingMenu.SysWifiApPasswd();
        // The password is set exactly as given; no length or character check is made in this
        // method.
        wifiApPasswd.s = password;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 25;
        request.menu.setSysWifiApPasswd(wifiApPasswd);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        // The dialog is hidden as soon as a response arrives, before its code is
                        // read.
                        activity.hideProgressDialog();
                        int code = response.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onPwdChanged(true, password);
                        } else if (code == 7) {
                            activity.onModifyFailed();
                        }
                    }

                    @Override
                    public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                        // A send failure reports the same onModifyFailed as result code 7.
                        activity.onModifyFailed();
                    }
                });
    }
}
