/*
 * Sends an on/off flag for the video watermark switch. setWatermark converts the string with
 * isEnabledValue and places it in a VideoWatermarkSwitch under menu id 4. It then builds a set
 * packet and sends its bytes through the client from bleClient. Success passes the original string
 * to onModifyResult; a nonzero result code or a send failure ends in onModifyFail.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SpeedPositionWatermarkListener;

public class WatermarkPresenter implements SpeedPositionWatermarkListener {

    private SettingSpeedPositionWatermarkActivity activity;

    /**
     * Package-private holder of the device model whose getBleClient() sends the packet.
     */
    BleDeviceModel bleClient;

    public WatermarkPresenter(SettingSpeedPositionWatermarkActivity activity,
                              BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setWatermark(final String value) {
        // The boolean is what goes to the device; value is only echoed back to onModifyResult.
        boolean enabled = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.VideoWatermarkSwitch videoWatermarkSwitch = new SettingMenuProtos.SettingMenu.VideoWatermarkSwitch();
        videoWatermarkSwitch.onoff = enabled;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 4;
        request.menu.setVideoWatermarkSwitch(videoWatermarkSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        // The DashcamPacketCallback is constructed with the outgoing packet's own type and id.
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                int code = response.getSettingMenu().getResult().code;
                // On a delivered response, result code 0 reports success; any other code reports failure.
                if (code == 0) {
                    activity.onModifyResult(true, value);
                } else {
                    activity.onModifyFail();
                }
            }

            @Override
            public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                // A transport failure ends in the same handler as a setting rejected with a
                // nonzero code.
                activity.onModifyFail();
            }
        });
    }
}
