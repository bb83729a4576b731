package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Screen standby screen: StandbyModePresenter (Wi-Fi) and ScreenStandbyPresenter (BLE).
 */
public interface ScreenStandbyListener {
    void onModeSelected(String value);
}
