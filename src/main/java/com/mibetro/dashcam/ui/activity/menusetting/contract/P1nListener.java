package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Anti-flicker screen: P1nPresenter (Wi-Fi) and AntiFlickerPresenter (BLE).
 */
public interface P1nListener {
    void setValue(String value);
}
