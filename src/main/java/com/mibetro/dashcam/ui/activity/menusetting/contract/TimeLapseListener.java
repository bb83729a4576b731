package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Time-lapse screen: TimeLapsePresenter (Wi-Fi) and SettingTimeLapsePresenter (BLE).
 */
public interface TimeLapseListener {
    void setTimeLapse(String value);
}
