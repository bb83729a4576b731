package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Video encoder screen: VideoCodePresenter (Wi-Fi) and SettingVideoCodePresenter (BLE).
 */
public interface VideoCodeSetter {
    void setVideoEncoder(String value);

    void clear();
}
