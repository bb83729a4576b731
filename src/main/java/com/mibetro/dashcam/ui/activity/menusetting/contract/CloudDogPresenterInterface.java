package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Cloud electronic dog agreement: CloudDogAgreementPresenter2 (Wi-Fi) and CloudDogAgreementPresenter (BLE).
 */
public interface CloudDogPresenterInterface {
    void setAgreement(String value);
}
