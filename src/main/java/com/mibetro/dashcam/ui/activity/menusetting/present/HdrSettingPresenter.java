/*
 * Sends the HDR on/off choice to the camera as a BLE protobuf menu-set packet and reports the
 * result to SettingHDRActivity. setHdrMode turns the string into a boolean with
 * DashCamUtils.isEnabledValue, sets it on a VideoHdrSwitch under menu id 3, and sends the
 * serialized packet. The callback reports a code-0 reply through onWdrChanged and a transport
 * failure through onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.HdrContract;

public class HdrSettingPresenter implements HdrContract {

    private SettingHDRActivity activity;

    BleDeviceModel bleClient;

    public HdrSettingPresenter(SettingHDRActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setHdrMode(final String value) {
        // The original string, not the converted boolean, is what the success callback hands back
        // to the activity.
        boolean switchOn = DashCamUtils.isEnabledValue(value);

        SettingMenuProtos.SettingMenu.VideoHdrSwitch videoHdrSwitch =
                new SettingMenuProtos.SettingMenu.VideoHdrSwitch();
        videoHdrSwitch.onoff = switchOn;

        SettingMenuProtos.SettingMenu.MenuSetRequest request =
                DashCamUtils.newMenuSetRequest();
        request.menu.mid = 3;
        request.menu.setVideoHdrSiwtch(videoHdrSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet),
                true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                int code =
                        packet.getSettingMenu().getResult().code;
                // Only result code 0 reaches the activity, with true and the original string. Any
                // other code ends here with no activity call and no dialog change.
                switch (code) {
                    case 0:
                        activity.onWdrChanged(true, value);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int errcode, DashcamProtos.DashcamPacket packet) {
                activity.onModifyFailed();
            }
        });
    }
}
