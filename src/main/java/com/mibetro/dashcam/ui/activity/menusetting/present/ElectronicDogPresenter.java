/*
 * Drives the cloud electronic-dog settings screen by sending one switch at a time to the dashcam
 * over BLE. Each setter follows the same path. DashCamUtils.isEnabledValue turns the string into a
 * boolean, which fills one Smartgo switch message tagged with its own menu id. DashCamUtils then
 * builds the set packet, and the BLE client sends it with a DashcamPacketCallback tied to that
 * packet's type and id. Result code 0 calls the setting's own result method on
 * SettingCloudElectronicDogActivity with the original string; other codes (except 8 in setEdogOn)
 * and transport failures call onModifyFailed. notifyEdogOff sends nothing and only forwards the
 * value.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.ElectronicDogController;

public class ElectronicDogPresenter implements ElectronicDogController {
    private SettingCloudElectronicDogActivity activity;
    /**
     * Every setter reaches the device through bleDevice.getBleClient(), so this field must be
     * non-null before any setter runs.
     */
    BleDeviceModel bleDevice;

    public ElectronicDogPresenter(SettingCloudElectronicDogActivity activity, BleDeviceModel deviceModel) {
        this.activity = activity;
        this.bleDevice = deviceModel;
    }

    /**
     * Reports the value through the same onAgreementResult that updateEdogAuth calls on code 0,
     * with no BLE traffic at all.
     */
    @Override
    public void notifyEdogOff(String value) {
        activity.onAgreementResult(value);
    }

    /**
     * Sends the same switch message with menu id 0x30 as CloudDogAgreementPresenter.setAgreement,
     * but failures here go to onModifyFailed rather than onRequestFailed.
     */
    @Override
    public void updateEdogAuth(final String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch setting = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();

        setting.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x30;
        request.menu.setSmartgoDataCollectAuthSwitch(setting);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                // The dialog is hidden before the result code is checked, so it closes on both
                // branches of a received response.
                activity.hideProgressDialog();
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onAgreementResult(value);
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }

    /**
     * On code 0 the activity gets onRoadConditionResult(true, value). The first argument is true
     * on every call from here, because a non-zero code goes to onModifyFailed instead of passing
     * false.
     */
    @Override
    public void setRoadCondition(final String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch setting = new SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch();
        setting.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x2f;
        request.menu.setSmartgoEdogRoadconditionsSwitch(setting);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onRoadConditionResult(true, value);
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }

    /**
     * Same flow with the photo switch and menu id 0x2d; success is reported through
     * onEdogPhotoResult(true, value).
     */
    @Override
    public void setEdogPhoto(final String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch setting = new SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch();
        setting.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x2d;
        request.menu.setSmartgoEdogPhotoSwitch(setting);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onEdogPhotoResult(true, value);
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }


    /**
     * The main switch uses menu id 0xe. It is the only setter here with a third outcome: result
     * code 8 calls onAgreementRequired and does not call onEdogOnResult.
     */
    @Override
    public void setEdogOn(String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoEdogSwitch setting = new SettingMenuProtos.SettingMenu.SmartgoEdogSwitch();
        setting.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0xe;
        request.menu.setSmartgoEdogSwitch(setting);

        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        // The anonymous callback reads this final copy of value.
        final String finalValue = value;
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                int rspCode = response.getSettingMenu().getResult().code;
                if (rspCode == 0) {
                    // The 4G dialog is shown only for the exact string "1", before onEdogOnResult
                    // runs; any other string skips it, even one that isEnabledValue treats as
                    // enabled.
                    if ("1".equals(finalValue)) {
                        activity.showFourGDialog();
                    }
                    activity.onEdogOnResult(true, finalValue);
                } else if (rspCode == 8) {
                    activity.onAgreementRequired();
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }


    /**
     * Rate-limit switch with menu id 0x2e. The parameter is not declared final, but the callback
     * may read it because it is never reassigned.
     */
    @Override
    public void setEdogRateLimit(String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch setting = new SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch();
        setting.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x2e;
        request.menu.setSmartgoEdogRatelimitSwitch(setting);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onModifyFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onEdogRateLimitResult(true, value);
                } else {
                    activity.onModifyFailed();
                }
            }
        });
    }
}
