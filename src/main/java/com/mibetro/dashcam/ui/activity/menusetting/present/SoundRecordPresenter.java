/*
 * Switches sound recording on or off. setOption turns the string into a boolean with
 * DashCamUtils.isEnabledValue and puts it in a SoundRecordVoiceSwitch under menu id 20. It then
 * sends the built set packet's bytes through the client from bleClient. Result code 0 reports
 * success and the original string to onSaveResult; a nonzero code or a send failure calls
 * onSaveFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.RecordView;

public class SoundRecordPresenter implements RecordView {
    private SettingRecordActivity activity;

    /**
     * Package-private holder of the device model whose getBleClient() is used for sending.
     */
    BleDeviceModel bleClient;

    public SoundRecordPresenter(SettingRecordActivity activity,
                                BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setOption(final String value) {
        // Only the derived boolean goes to the device; the original string is what is passed back
        // to onSaveResult.
        boolean on = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch audioVideoSwitch = new SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch();
        audioVideoSwitch.onoff = on;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        // mid is set on the request's menu, and the switch payload is then attached with the
        // matching setter.
        request.menu.mid = 20;
        request.menu.setSoundRecordVoiceSwitch(audioVideoSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                // The dialog is hidden on any delivered response, before the result code decides
                // success or failure.
                activity.hideProgressDialog();
                int code = response.getSettingMenu().getResult().code;
                if (code == 0) {
                    activity.onSaveResult(true, value);
                } else {
                    activity.onSaveFailed();
                }
            }

            @Override
            public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                activity.onSaveFailed();
            }
        });
    }

}
