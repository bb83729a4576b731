/*
 * Sets parking activity detection over BLE: one method switches it on or off, the other sets its
 * sensitivity. Each builds a protobuf message under its own menu id, 9 for the switch and 54 for
 * sensitivity, and sends it through the shared BleDeviceModel. On a code-0 reply the activity is
 * handed an action that writes the value into activity.hisiMenu. Code 7 shows the park-monitor
 * failure dialog, other codes hide the progress dialog, and transport failures call
 * onSwitchFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.EventDetectContract;

public class SettingEventDetectionPresenter implements EventDetectContract {

    private SettingEventDetectionActivity activity;
    BleDeviceModel bleClient;

    public SettingEventDetectionPresenter(SettingEventDetectionActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }


    @Override
    public void setEventDetection(final String value) {
        // The device receives a boolean, but the original string is what is later written into
        // hisiMenu.
        boolean switchOn = DashCamUtils.isEnabledValue(value);

        SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch activityDetectSwitch =
                new SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch();
        activityDetectSwitch.onoff = switchOn;

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 9;
        request.menu.setParkingActivityDetectSiwtch(activityDetectSwitch);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket packet) {
                switch (packet.getSettingMenu().getResult().code) {
                    case 0:
                        // applyEnable is passed as an action rather than called here, so the local
                        // menu value changes only when the activity runs it. Because applyEnable
                        // throws Exception, the activity's action type must allow checked
                        // exceptions.
                        activity.onSwitchChanged(value, () -> applyEnable(value));
                        break;

                    // the device refused the parking monitor change
                    case 7:
                        activity.showErrorDialog(R.string.dc_park_monitor_fail);
                        break;

                    default:
                        // Any other code only hides the progress dialog, leaves hisiMenu unchanged
                        // and makes no success or failure call.
                        activity.hideProgressDialog();
                        break;
                }
            }

            // This helper lives inside the anonymous callback so the lambda above can reach it. It
            // writes the string unchanged into the activity's menu state.
            private void applyEnable(String enable) throws Exception {
                activity.hisiMenu.setParking_activity_enable(enable);
            }

            @Override
            public void onFailure(int errcode, DashcamProtos.DashcamPacket packet) {
                activity.onSwitchFailed();
            }
        });
    }

    @Override
    public void setParkingSensitivity(final String value) {
        SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity settingMenu = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity();
        // Integer.parseInt throws NumberFormatException on a non-numeric string before any request
        // is built. "3" is sent as level = 3.
        settingMenu.level = Integer.parseInt(value);

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 54;
        request.menu.setParkingActivityDetectSensitivity(settingMenu);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet),
                true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        switch (packet.getSettingMenu().getResult().code) {
                            case 0:
                                // As with the switch, the sensitivity is stored locally only
                                // through the action handed to onOperationDone, which also
                                // receives true.
                                activity.onOperationDone(true, () -> applySensitivity(value));
                                break;
                            // the device refused the parking monitor change
                            case 7:
                                activity.showErrorDialog(R.string.dc_park_monitor_fail);
                                break;
                            default:
                                activity.hideProgressDialog();
                                break;
                        }
                    }

                    private void applySensitivity(String sensitivity) throws Exception {
                        activity.hisiMenu.setParking_activity_sens(sensitivity);
                        // The check is exact string equality and runs after the menu value is
                        // stored. Only "4" triggers the high-temperature alert; "04" is sent as
                        // level 4 but shows no alert.
                        if ("4".equals(sensitivity)) {
                            DialogHelper.showOverHighTempAlert(activity);
                        }
                    }

                    @Override
                    public void onFailure(int errcode, DashcamProtos.DashcamPacket packet) {
                        activity.onSwitchFailed();
                    }
                });
    }
}
