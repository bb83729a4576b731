package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Turn-on/off alert screen: TurnOnOffAlertPresenter2 (Wi-Fi) and TurnOnOffAlertPresenter (BLE).
 */
public interface AlertSettingController {
    void changeSoundEnable(String value);
}
