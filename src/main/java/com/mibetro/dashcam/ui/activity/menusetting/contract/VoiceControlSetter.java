package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Voice control screen: VoiceControlPresenter (Wi-Fi) and SettingVoiceControlPresenter (BLE).
 */
public interface VoiceControlSetter {
    void setVoiceControl(String value);
}
