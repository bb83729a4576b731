/*
 * Sends the three parking collision settings to the camera over BLE and reports each outcome to
 * ParkActivity. Each public method builds one protobuf message and attaches it to a fresh
 * MenuSetRequest with its own menu id: 8 for reaction time, 6 for the detection switch and 7 for
 * sensitivity. The request is wrapped with DashCamUtils.buildSetPacket and sent through the shared
 * BleDeviceModel. Each request's anonymous callback hides the dialog on any reply, routes code 0
 * to a setting-specific activity method, and routes transport failures to onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.ParkPresenterApi;

public class ParkCollisionPresenter implements ParkPresenterApi {

    private ParkActivity activity;
    BleDeviceModel bleClient;

    public ParkCollisionPresenter(ParkActivity activity, BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setCollisionResponseStrategy(final String value) {
        SettingMenuProtos.SettingMenu.ParkingCollisionReactTime reactTime = new SettingMenuProtos.SettingMenu.ParkingCollisionReactTime();
        // The value must be a decimal string; otherwise Integer.parseInt throws
        // NumberFormatException before any request is built. The number is sent as minutes
        // unchanged, so "3" becomes minutes = 3.
        reactTime.minutes = Integer.parseInt(value);

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 8;
        request.menu.setParkingCollisionReactTime(reactTime);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);

        bleClient.getBleClient().send(2,
                MessageNano.toByteArray(packet),
                true, new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                        int code = packet.getSettingMenu().getResult().code;
                        // Only code 0 is reported, as onResponseResult(true, value). Any other
                        // code has already hidden the dialog and stops here.
                        switch (code) {
                            case 0:
                                activity.onResponseResult(true, value);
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

    @Override
    public void setCollisionDetectionEnable(final String value) {
        // Unlike the other two setters, this one sends a boolean produced by
        // DashCamUtils.isEnabledValue. The original string is kept for onDetectionEnableResult.
        boolean enabled = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.ParkingCollisionSwitch collisionSwitch = new SettingMenuProtos.SettingMenu.ParkingCollisionSwitch();
        collisionSwitch.onoff = enabled;

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 6;
        request.menu.setParkingCollisionSwitch(collisionSwitch);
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
                        int code = packet.getSettingMenu().getResult().code;

                        // Code 0 confirms the switch. Code 7 opens the activity's fail dialog
                        // after the progress dialog was hidden above. Any other code only leaves
                        // the dialog hidden.
                        switch (code) {
                            case 0:
                                activity.onDetectionEnableResult(true, value);
                                break;

                            // the device refused the parking monitor change
                            case 7:
                                activity.showFailDialog();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void setCollisionDetectionSens(final String value) {
        SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity sensitivity = new SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity();
        // Parsed the same way as the reaction time, so "2" becomes level = 2.
        sensitivity.level = Integer.parseInt(value);

        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 7;
        request.menu.setParkingCollisionSensitivity(sensitivity);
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
                        int code = packet.getSettingMenu().getResult().code;
                        // Success passes true and the original string to onSensitivityResult. A
                        // non-zero code makes no activity call beyond the dialog already hidden.
                        switch (code) {
                            case 0:
                                activity.onSensitivityResult(true, value);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }
}
