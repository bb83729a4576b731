package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Volume screen: VolumePresenter2 (Wi-Fi) and VolumePresenter (BLE).
 */
public interface VolumeSettingController {
    void setMuteEnable(String value);

    void setVolumeLevel(String value);
}
