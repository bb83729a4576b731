package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Wi-Fi auto-boot screen: SettingWifiPresenter (Wi-Fi) and SettingWifiPresenter2 (BLE).
 */
public interface WifiSettingController {
    void setWifiBootEnable(String value);
}
