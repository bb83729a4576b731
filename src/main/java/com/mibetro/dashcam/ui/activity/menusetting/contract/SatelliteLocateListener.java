package com.mibetro.dashcam.ui.activity.menusetting.contract;

/**
 * Satellite screen: SatelliteLocatePresenter2 (Wi-Fi) and SatelliteLocatePresenter (BLE).
 */
public interface SatelliteLocateListener {
    void requestSatelliteLocate();

    void setPositioningMode(int mode);
}
