/*
 * Keeps one device's server-side details fresh as a task on a TaskQueue. run calls
 * fetchDeviceDetail at most once every five seconds. A response is written into DatabaseService,
 * its account data goes to the application as JSON, and observers receive the DeviceWholeDetail.
 * runSafely also notifies observers, but with the PlatformDevice, so observers get two kinds of
 * argument. Every path through run and the request callbacks ends by calling onInit.
 */
package com.mibetro.airpurifier.ui.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.DeviceDetailRequest;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;

import callback.ResponseCallback2;

/**
 * 设备详情加载
 */

public class DeviceDetailLoader extends ObservableTask {
    private Context context;
    /**
     * Time of the last response, set even when the response is null; a failure leaves it
     * unchanged.
     */
    private long lastFetchTime;
    private PlatformDevice device;

    public DeviceDetailLoader(Context appContext, TaskQueue taskQueue, PlatformDevice device) {
        super(taskQueue);
        this.context = appContext;
        this.device = device;
    }

    private void fetchDeviceDetail() {
        new DeviceDetailRequest(context, new ResponseCallback2<DeviceWholeDetail>() {

            @Override
            public void onFailure(int code, String msg) {
                // A failure passes the current time to setDelay and notifies no observers.
                DeviceDetailLoader.this.setDelay(System.currentTimeMillis());
                DeviceDetailLoader.this.onInit();
            }

            @Override
            public void onResponse(DeviceWholeDetail response) {
                // Set before the null check, so an empty response still starts the five-second
                // wait.
                lastFetchTime = System.currentTimeMillis();
                if (response != null) {
                    if (response.getDbDevice() != null) {
                        DatabaseService.getInstance(context).saveDevice(response.getDbDevice());
                    }
                    if (response.getCarserviceAccountcar() != null) {
                        BaseApplication.fromContext(context).onAccountChanged(JSON.toJSONString(response.getCarserviceAccountcar()));
                    }
                    DeviceDetailLoader.this.setChanged();
                    DeviceDetailLoader.this.notifyObservers(response);
                }
                DeviceDetailLoader.this.onInit();
            }
        }).getDeviceDetail(device.getDeviceId());
    }

    @Override
    public void runSafely() {
        super.runSafely();
        setChanged();
        notifyObservers(device);
    }

    @Override
    public void run() throws Exception {
        onInit();
        if (isReady()) {
            // Fetches only when more than 5000 ms have passed. With a response at t, a run at
            // t+3000 or exactly t+5000 skips and one at t+5001 fetches; lastFetchTime starts at 0,
            // so the first ready run always fetches.
            if (System.currentTimeMillis() - lastFetchTime > 5000) {
                fetchDeviceDetail();
            } else {
                onInit();
            }
        } else {
            onInit();
        }
    }
}
