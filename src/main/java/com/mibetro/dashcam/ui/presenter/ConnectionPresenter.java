/*
 * Contract for driving a device connection: start it, report progress and success, cancel it, and
 * expose the device records.
 */
package com.mibetro.dashcam.ui.presenter;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;

public interface ConnectionPresenter {

    public void connect();

    public void success();

    public void onConnecting();

    public void cancel();

    DBDeviceInfo getDeviceInfo();

    DBDevice getDevice();
}
