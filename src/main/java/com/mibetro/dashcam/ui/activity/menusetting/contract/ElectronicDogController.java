package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Cloud electronic dog screen: CloudElectronicDogPresenter (Wi-Fi) and ElectronicDogPresenter (BLE).
 */
public interface ElectronicDogController {
    void setEdogOn(String value);

    void setEdogPhoto(String value);

    void setEdogRateLimit(String value);

    void setRoadCondition(String value);

    void updateEdogAuth(String value);

    void notifyEdogOff(String value);
}
