/*
 * A device screen that also holds a Bluetooth connection to the current device. The connection is
 * obtained in onCreate from BleConnectionManager, after the base class has loaded the device's id,
 * connect key and plugin name. sendRequest queues commands on that connection, and disconnect
 * releases it and clears the field, so sendRequest must not be called after disconnect.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;

import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.midrive.base.utils.Logger2;

/**
 * 类描述:带连接的设备页面
 */
public class BaseDeviceConnectActivity extends BaseDeviceActivity {

    private BleConnectionManager deviceConnection;

    public void disconnect(){
        if(deviceConnection != null){
            Logger2.debugTag("BaseDeviceConnectActivity", "disconnct ");
            deviceConnection.release();
            deviceConnection=null;
        }
    }

    public void sendRequest(byte[] command, BleConnectionManager.ResponseHandler<byte[]> responseHandler) {
        deviceConnection.enqueueRequest(command,responseHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debugTag("BaseDeviceConnectActivity"," onCreate");
        deviceConnection = BleConnectionManager.getInstance(this,this.getCurrentDeviceId(), this.getConnectKey(), this.getPluginName());
    }
}
