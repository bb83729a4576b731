package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * System time screen: SystemTimePresenter (Wi-Fi) and SystemTimePresenter2 (BLE).
 */
public interface SystemTimeListener {
    void syncSystemTime(String value);

    void setGpsTimeEnable(String value);

    void setNetworkTimeEnable(String value);
}
