package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Sound record screen: SettingRecordPresenter (Wi-Fi) and SoundRecordPresenter (BLE).
 */
public interface RecordView {
    void setOption(String value);
}
