package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * HDR screen: HdrPresenter (Wi-Fi) and HdrSettingPresenter (BLE).
 */
public interface HdrContract {
    void setHdrMode(String value);
}
