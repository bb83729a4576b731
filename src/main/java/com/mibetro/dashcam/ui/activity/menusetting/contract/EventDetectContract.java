package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Event detection screen: EventDetectionPresenter (Wi-Fi) and SettingEventDetectionPresenter (BLE).
 */
public interface EventDetectContract {
    void setEventDetection(String value);

    void setParkingSensitivity(String value);
}
