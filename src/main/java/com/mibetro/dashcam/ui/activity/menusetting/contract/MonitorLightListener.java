package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Monitor light screen: MonitorLightPresenter2 (Wi-Fi) and MonitorLightPresenter (BLE).
 */
public interface MonitorLightListener {
    void setValue(String value);
}
