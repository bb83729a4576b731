/*
 * Switches the parking LED light effect on or off over BLE and tells SettingMonitorLightActivity
 * how it went. setValue converts the string with DashCamUtils.isEnabledValue, sets a
 * ParkingLedLightEffectSwitch under menu id 10, serializes the packet with MessageNano and sends
 * it. The callback then maps the reply to onModifyResult or onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingMonitorLightActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.MonitorLightListener;

public class MonitorLightPresenter implements MonitorLightListener {

    private SettingMonitorLightActivity activity;
    BleDeviceModel bleClient;

    public MonitorLightPresenter(SettingMonitorLightActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setValue(final String value) {
        boolean switchOn = DashCamUtils.isEnabledValue(value);

        SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch ledLightEffectSwitch =
                new SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch();
        ledLightEffectSwitch.onoff = switchOn;

        SettingMenuProtos.SettingMenu.MenuSetRequest request =
                DashCamUtils.newMenuSetRequest();
        request.menu.mid = 10;
        request.menu.setParkingLedLightEffectSwitch(ledLightEffectSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        // The callback is constructed from the outgoing packet's type and id, so the packet must
        // be fully built before this call.
        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onFailure(int errcode, DashcamProtos.DashcamPacket packet) {
                        activity.onModifyFailed();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        int code =
                                packet.getSettingMenu().getResult().code;
                        // A reply with code 0 reports true plus the original string. Other codes
                        // make no activity call, while a transport failure goes to onModifyFailed.
                        // Nothing in this class hides the progress dialog.
                        switch (code) {
                            case 0:
                                activity.onModifyResult(true, value);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }
}
