package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Parking collision screen: SettingParkPresenter (Wi-Fi) and ParkCollisionPresenter (BLE). Only the Wi-Fi
 * side turns detection on through enableCollisionDetection.
 */
public interface ParkPresenterApi {
    void setCollisionDetectionEnable(String value);

    void setCollisionDetectionSens(String value);

    void setCollisionResponseStrategy(String value);

    default void enableCollisionDetection() {
    }
}
