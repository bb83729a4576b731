/*
 * Base screen for one stored device. onCreate takes the device id from the saved state or the
 * launching intent, loads the device record, and throws if either is missing, so each getter that
 * reads device depends on onCreate having succeeded. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, listens for two back actions: back-to-main finishes
 * every open device screen except MainActivity, and back-to-app finishes all of them. Channel and
 * plugin name are fetched lazily from the device's plugin and cached.
 */
package com.mibetro.airpurifier.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import airpurifier.config.PluginUtils;
import com.mibetro.airpurifier.ui.BaseActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.Logger2;

public class BaseDeviceActivity extends BaseActivity{

    public static final String DEVICE_ID="deviceId";

    private String deviceId;
    /**
     * 设备信息
     */
    private DBDevice device;

    private DatabaseService deviceManager;
    private Long deviceChannel;
    private String pluginName;

    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.mibetro.airpurifier.backto.main".equals(intent.getAction())){
                // MainActivity stays open so the back-to-main broadcast leaves the user on it.
                if(!(BaseDeviceActivity.this instanceof MainActivity)){

                    finish();
                }

            }else if("com.mibetro.airpurifier.backto.app".equals(intent.getAction())){
                finish();
            }
        }
    };

    public void sendBackToMain(){
        // Asynchronous send: receivers run later, after this method returns.
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.airpurifier.backto.main"));
    }

    public String getCurrentDeviceId(){
        return device.getDeviceId();
    }

    public String getConnectKey(){
        return device.getConnectKey();
    }

    public DBDevice getDevice() {
        return device;
    }

    public Intent createDeviceIntent(Class clazz){
        Intent intent=new Intent(this,clazz);
        intent.putExtra(DEVICE_ID,device.getDeviceId());
        return intent;
    }

    public Long getDeviceChannel() {
        // The value is cached once found, but a missing plugin or platform device leaves it null,
        // so the lookup is retried on the next call.
        if(deviceChannel == null){
            IPlatformPlugin plugin = PluginUtils.getPlugin(this, deviceId);
            PlatformDevice device = plugin == null ? null : plugin.getDevice(deviceId);
            if(device != null){
                deviceChannel = plugin.getDeviceChannel(device);
            }
        }
        return deviceChannel;
    }

    public String getPluginName() {
        // A null or empty cached name triggers a lookup, so a plugin that is not found is asked
        // for again on later calls.
        if(TextUtils.isEmpty(pluginName)){
            IPlatformPlugin plugin = PluginUtils.getPlugin(this, deviceId);
            pluginName = plugin == null ? null :plugin.getPlugin();
        }
        return pluginName;
    }

    public String getDeviceName(){
        String deviceName = "";
        if(!TextUtils.isEmpty(device.getNickName())){
            deviceName = device.getNickName();
        }else{
            String deviceId = device.getDeviceId();
            // Takes the characters at length-5 and length-4, skips length-3, then takes the last
            // two, so "0123456789" gives "56" + "89" = "5689". An id shorter than five characters
            // makes substring throw.
            deviceName = deviceId.substring(deviceId.length()-5, deviceId.length()-3) + deviceId.substring(deviceId.length()-2);
            deviceName = PluginUtils.getPluginName(BaseDeviceActivity.this, getPluginName()) + "-" + deviceName;
        }
        return deviceName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.airpurifier.backto.main");
        intentFilter.addAction("com.mibetro.airpurifier.backto.app");
        localBroadcastManager.registerReceiver(backReceiver, intentFilter);
        deviceManager = DatabaseService.getInstance(this);

        // Prefers the saved state so a recreated screen reopens the same device even if the intent
        // is stale.
        if(savedInstanceState != null){
            deviceId=savedInstanceState.getString(DEVICE_ID);
        }else {
            deviceId=getIntent().getStringExtra(DEVICE_ID);
        }

        // device is assigned inside the condition, so every later reader of device sees a non-null
        // record.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDevice(deviceId)) == null) {
            Logger2.debug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backReceiver);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id that onCreate reads back when the activity is recreated.
        outState.putString(DEVICE_ID, deviceId);
    }


    public void sendBackToApp(){
        // Synchronous send: every registered screen finishes before this call returns.
        localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.airpurifier.backto.app"));
    }
}
