package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * G-sensor screen: GsensorPresenter2 (Wi-Fi) and GsensorPresenter (BLE).
 */
public interface GsensorListener {
    void setEmergencyVideoEnable(String value);

    void setEmergencyVideoSens(String value);
}
