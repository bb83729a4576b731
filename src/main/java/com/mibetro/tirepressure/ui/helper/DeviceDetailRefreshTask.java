/*
 * Fetches one device's details from the server and publishes them to observers. A fetch happens
 * only when isReady() holds and more than 5000 ms have passed since the last successful response.
 * The response callback saves the returned device to DatabaseService, passes the account-car data
 * as JSON to the application, and notifies observers with the DeviceWholeDetail. runSafely
 * notifies them with the PlatformDevice instead, so observers must handle either type.
 */
package com.mibetro.tirepressure.ui.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.GetDeviceDetailRequest;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import callback.ResponseCallback2;

public class DeviceDetailRefreshTask extends ObservableTask {

    private Context context;
    private PlatformDevice device;
    /**
     * Stays zero until the first successful response, so a first run that is ready always fetches.
     * Errors leave it unchanged, so a failure does not hold off the next attempt.
     */
    private long lastRefreshTime;

    public DeviceDetailRefreshTask(Context context, TaskQueue taskQueue, PlatformDevice device) {
        super(taskQueue);
        this.context = context;
        this.device = device;
    }

    @Override
    public void run() throws Exception {
        onInit();
        // Example: a success at time t and a run at t+3000 ms gives 3000 <= 5000, so no request is
        // sent.
        if (!isReady() || System.currentTimeMillis() - lastRefreshTime <= 5000) {
            onInit();
        } else {
            fetchDeviceDetail();
        }
    }

    private void fetchDeviceDetail() {
        new GetDeviceDetailRequest(this.context, new ResponseCallback2<DeviceWholeDetail>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                setDelay(System.currentTimeMillis());
                onInit();
            }

            @Override
            public void onResponse(DeviceWholeDetail detail) {
                lastRefreshTime = System.currentTimeMillis();
                if (detail != null) {
                    if (detail.getDbDevice() != null) {
                        DatabaseService.getInstance(context).saveDevice(detail.getDbDevice());
                    }
                    if (detail.getCarserviceAccountcar() != null) {
                        BaseApplication.fromContext(context).onAccountChanged(JSON.toJSONString(detail.getCarserviceAccountcar()));
                    }
                    // Observers hear of a response only when detail is non-null. onInit runs after
                    // both success and error.
                    setChanged();
                    notifyObservers(detail);
                }
                onInit();
            }
        }).getDeviceDetail(this.device.getDeviceId());
    }

    @Override
    public void runSafely() {
        super.runSafely();
        setChanged();
        notifyObservers(this.device);
    }
}
