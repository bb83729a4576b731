package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Car battery protection screen: SetCarBatteryPresenter (Wi-Fi) and ParkingVolProtectionPresenter (BLE).
 */
public interface BatteryPresenter {
    void setVoltageThreshold(String value);
}
