/*
 * Sends three time settings to the camera, each as a MenuSetRequest set packet through the client
 * from bleClient: network time sync (menu id 31), GPS time sync (menu id 30) and the system time
 * string (menu id 32). The two switches turn the string into a boolean with isEnabledValue, while
 * syncSystemTime sends the string as is. Each response is judged by its setting-menu result code.
 * Code 0 reports the value to the method's own activity callback; any other code or a send failure
 * calls onModifyFail. The methods share no state besides the activity and bleClient fields.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SystemTimeListener;

public class SystemTimePresenter2 implements SystemTimeListener {

    private SettingSystemTimeActivity activity;

    /**
     * Package-private holder of the device model used by all three senders.
     */
    BleDeviceModel bleClient;

    public SystemTimePresenter2(SettingSystemTimeActivity activity,
                                BleDeviceModel bleClient) {
        this.activity = activity;
        this.bleClient = bleClient;
    }

    @Override
    public void setNetworkTimeEnable(final String value) {
        // The string is mapped to the on/off flag sent to the device and is kept unchanged for the
        // success callback.
        boolean on = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch switchSetting = new SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch();
        switchSetting.onoff = on;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        // Each request carries one payload whose setter matches its mid: 31 here, 30 for GPS and
        // 32 for the time itself.
        request.menu.mid = 31;
        request.menu.setSysTimeSyncWithNetworkSwitch(switchSetting);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        // The callback is constructed with the outgoing packet's type and id.
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        // onNetworkTimeResult only runs in the code 0 branch, which is why its
                        // first argument is the constant true.
                        int code = response.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onNetworkTimeResult(true, value);
                        } else {
                            activity.onModifyFail();
                        }
                    }

                    @Override
                    public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                        activity.onModifyFail();
                    }
                });
    }

    @Override
    public void setGpsTimeEnable(final String value) {
        // Same flow as setNetworkTimeEnable, but with the GPS switch field and onGpsTimeResult.
        boolean on = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch setting = new SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch();
        setting.onoff = on;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 30;
        request.menu.setSysTimeSyncWithGpsSwitch(setting);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        // The dialog is hidden before the code check, as in the network-time
                        // handler.
                        activity.hideProgressDialog();
                        int code = response.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onGpsTimeResult(true, value);
                        } else {
                            activity.onModifyFail();
                        }
                    }

                    @Override
                    public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                        activity.onModifyFail();
                    }
                });
    }

    @Override
    public void syncSystemTime(final String value) {
        SettingMenuProtos.SettingMenu.SysTime sysTime = new SettingMenuProtos.SettingMenu.SysTime();
        // value is copied into the v field unparsed; no format check is made in this method.
        sysTime.v = value;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 32;
        request.menu.setSysTime(sysTime);
        DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(request);
        bleClient.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        // Result code 0 passes the sent string to onSystimeResult; any other code
                        // goes to onModifyFail.
                        int code = response.getSettingMenu().getResult().code;
                        if (code == 0) {
                            activity.onSystimeResult(true, value);
                        } else {
                            activity.onModifyFail();
                        }
                    }

                    @Override
                    public void onFailure(int error, DashcamProtos.DashcamPacket packet) {
                        // A send failure reaches the same onModifyFail as a nonzero result code,
                        // so the activity receives the same call for both.
                        activity.onModifyFail();
                    }
                });
    }

}
