package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Watermark screen: SpeedPositionWatermarkPresenter (Wi-Fi) and WatermarkPresenter (BLE).
 */
public interface SpeedPositionWatermarkListener {
    void setWatermark(String value);
}
