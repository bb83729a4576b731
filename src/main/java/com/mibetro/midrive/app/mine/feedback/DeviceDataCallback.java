/*
 * Receives the reply to the account device list request that FeedBackPresenter starts. A reply
 * fills the presenter's card and offline device pipelines and reloads its device manager. An error
 * makes the manager collect devices only when it knows none yet. Both paths end by refreshing the
 * EDOG option.
 */
package com.mibetro.midrive.app.mine.feedback;

import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.utils.AppLogger;

import callback.ResponseCallback2;

class DeviceDataCallback implements ResponseCallback2<AccountDeviceDataPage> {
    final FeedBackPresenter presenter;
    DeviceDataCallback(FeedBackPresenter feedBackPresenter) {
        this.presenter = feedBackPresenter;
    }

    @Override
    public void onError(int errorCode, String t) {
        if (FeedBackPresenter.getDeviceService(presenter).getDeviceCount() == 0) {
            FeedBackPresenter.getDeviceService(presenter).collectDevices();
        } else {
            AppLogger.errorTag(FeedBackPresenter.getTag() + "888", "onErrorResponse: ");
        }
        // Runs after an error too, so the EDOG option matches whatever devices the manager holds
        // at that point.
        FeedBackPresenter.checkElectronicDogDevices(presenter);
    }

    @Override
    public void onResponse(AccountDeviceDataPage data) {
        FeedBackPresenter.getCardDeviceList(presenter).setData(data.getCardeviceserviceCardeviceList());
        FeedBackPresenter.getOfflineDeviceList(presenter).setData(data.getOfflinedeviceserviceDeviceList());
        FeedBackPresenter.getDeviceService(presenter).reset();
        FeedBackPresenter.getDeviceService(presenter).loadDevices(30);
        FeedBackPresenter.checkElectronicDogDevices(presenter);
    }
}
