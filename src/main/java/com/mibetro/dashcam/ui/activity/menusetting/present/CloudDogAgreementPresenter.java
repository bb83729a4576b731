/*
 * Sends the data-collection authorization switch to the dashcam over BLE and reports the outcome
 * to SetCloudDogAgreementAct. setAgreement turns the string value into a boolean with
 * DashCamUtils.isEnabledValue and wraps it in a menu set request. It then builds a packet and
 * sends it through the device's BLE client. The callback, keyed by the request packet's type and
 * id, chooses between onAgreementResult and onRequestFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.ui.activity.menusetting.contract.CloudDogPresenterInterface;

public class CloudDogAgreementPresenter implements CloudDogPresenterInterface {
    private SetCloudDogAgreementAct activity;
    BleDeviceModel bleDevice;


    /**
     * Stores the screen and the BLE device model; setAgreement calls getBleClient on the model, so
     * deviceModel must be non-null by the time a request is made.
     */
    public CloudDogAgreementPresenter(SetCloudDogAgreementAct activity, BleDeviceModel deviceModel) {
        this.activity = activity;
        this.bleDevice = deviceModel;
    }

    @Override
    public void setAgreement(final String value) {
        final boolean flag = DashCamUtils.isEnabledValue(value);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch smartgoDataCollectAuthSwitch = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();

        smartgoDataCollectAuthSwitch.onoff = flag;
        SettingMenuProtos.SettingMenu.MenuSetRequest request = DashCamUtils.newMenuSetRequest();
        request.menu.mid = 0x30;
        request.menu.setSmartgoDataCollectAuthSwitch(smartgoDataCollectAuthSwitch);
        final DashcamProtos.DashcamPacket requestPacket = DashCamUtils.buildSetPacket(request);
        bleDevice.getBleClient().send(2, MessageNano.toByteArray(requestPacket), true, new DashcamPacketCallback(requestPacket.type, requestPacket.id) {
            @Override
            public void onFailure(int reason, DashcamProtos.DashcamPacket response) {
                activity.onRequestFailed();
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                activity.hideProgressDialog();
                // Only result code 0 counts as success, and the original string value, not the
                // parsed boolean, is handed back to the activity.
                if (response.getSettingMenu().getResult().code == 0) {
                    activity.onAgreementResult(value);
                } else {
                    activity.onRequestFailed();
                }
            }
        });
    }
}
