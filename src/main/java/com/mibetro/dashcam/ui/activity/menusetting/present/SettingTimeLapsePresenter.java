/*
 * Turns the parking time-lapse switch on or off over BLE. The string value becomes a boolean
 * ParkingTimeLapseSwitch, which is placed in a MenuSetRequest with mid 11, wrapped into a
 * DashcamPacket, serialized and sent through the BleDeviceModel's client. On a zero result code,
 * the outcome goes to the activity directly or, for VersionDefaultOne, only after a confirmation
 * dialog, and code 7 shows the not-connected alert. The isOp flag decides whether a success in the
 * direct branch is reported through onLapseSetResult or through onLapseSetSilentResult.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.TimeLapseListener;

public class SettingTimeLapsePresenter implements TimeLapseListener {


    private SettingTimeLapseActivity activity;
    BleDeviceModel bleClient;

    public SettingTimeLapsePresenter(SettingTimeLapseActivity activity , BleDeviceModel bleClient){
        this.activity=activity;
        this.bleClient=bleClient;
    }

    @Override
    public void setTimeLapse(String value) {
        // Calls from the activity always pass isOp true, so a success in the direct branch is
        // reported through onLapseSetResult.
        sendTimeLapseSwitch(value, true);
    }

    private void sendTimeLapseSwitch(final String value, final boolean isOp){
        boolean enabled = DashCamUtils.isEnabledValue(value);

        SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch timelapseSwitch = new SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch();
        timelapseSwitch.onoff = enabled;


        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        SettingMenuProtos.SettingMenu.Menu m = request.menu;
        m.mid = 11;
        m.setParkingTimeLapseSwitch(timelapseSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                activity.hideProgressDialog();
                // Only codes 0 and 7 have a branch; for any other code the dialog is hidden and
                // nothing else happens.
                int code = packet.getSettingMenu().getResult().code;
                if (code == 0) {
                    // Only VersionDefaultOne asks for confirmation. Inside the dialog lambdas,
                    // this is the anonymous callback, so revertTimeLapse() and confirmTimeLapse()
                    // are its private methods below.
                    if (DashCamConstants.VersionDefaultOne.equals(value)) {
                        // ask for confirmation; on cancel the switch is turned back off
                        DialogHelper.showWireOpenConfirm(activity, () -> this.revertTimeLapse(), () -> this.confirmTimeLapse(value), activity.getPluginName());
                    } else {
                        if (isOp){
                            activity.onLapseSetResult(true,value);
                        }else {
                            activity.onLapseSetSilentResult(true,value);
                        }
                    }
                } else if (code == 7) {
                    activity.showNotConnectedAlert();
                }
            }
            // Resends VersionDefaultZero with isOp false, so if that resend succeeds and takes the
            // direct branch, it reports through onLapseSetSilentResult rather than
            // onLapseSetResult.
            private void revertTimeLapse() throws Exception {
                sendTimeLapseSwitch(DashCamConstants.VersionDefaultZero,false);
            }
            private void confirmTimeLapse(String value) throws Exception {
                // Runs only when the user accepts the dialog, so the activity hears of the change
                // at that point, not when the camera first answers.
                activity.onLapseSetResult(true,value);
            }
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                activity.onModifyFail();
            }
        });
    }

}
