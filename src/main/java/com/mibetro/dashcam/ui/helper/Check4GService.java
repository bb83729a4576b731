package com.mibetro.dashcam.ui.helper;

import com.mibetro.midrive.base.utils.Logger2;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.BleConstants;
import com.mibetro.dashcam.manager.BleDeviceClient;
import com.mibetro.dashcam.manager.ResponseCallback;
import com.mibetro.dashcam.network.request.SimPluginService;
import com.mibetro.dashcam.protocol.message.DeviceInfoMessage;
import com.mibetro.dashcam.util.DeviceHelper;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginStatus;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.google.gson.Gson;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

/**
 * Start-only service. It connects to a device over BLE, reads the SIM ICCID, asks the server for
 * the SIM plugin status, and prompts the user when action is needed.
 */
public class Check4GService extends Service {
    private static final String TAG = Check4GService.class.getSimpleName();
    private BleDeviceClient bleClient;
    private boolean connecting;

    /**
     * Shown for plugin status 3. Confirm opens plugin activation; cancel only closes the dialog.
     */
    private void showChangeDialog(DBDevice device) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_4g_check_change));
        String deviceName = DeviceHelper.getDeviceName(device);
        dialog.setMessage(getString(R.string.dc_4g_check_change_des, deviceName));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivePlugin(device);
            }
        });//确定
        dialog.show();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both a device id and a BLE MAC are required, otherwise nothing starts. START_NOT_STICKY
        // keeps the system from recreating the service after a kill.
        DBDevice device = JSON.parseObject(intent.getStringExtra("device"), DBDevice.class);
        if (device != null && !TextUtils.isEmpty(device.getDeviceId()) && !TextUtils.isEmpty(device.getBtMac())) {
            connectBle2(device);
        }
        return START_NOT_STICKY;
    }

    private void connectBle2(DBDevice device) {
        // With Bluetooth off the check is skipped silently; there is no retry.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }

        // Blocks a second connect while one is in flight. Both callbacks clear the flag, so a
        // failure does not lock out later attempts.
        if (connecting) {
            return;
        }
        connecting = true;
        BluetoothManager.get().connectBle(device.getBtMac(), false,
                BleConstants.CONNECT_OPTIONS, new BleResponse<BluetoothGatt>() {
                    @Override
                    public void onResponse(BluetoothGatt bluetoothGatt) {
                        connecting = false;
                        Logger2.infoTag(TAG, "response onConnectSuccess");
                        requestDeviceInfo(device);


                    }

                    @Override
                    public void onFailed(int code) {
                        connecting = false;
                        Logger2.infoTag(TAG, "response onConnectFailure,status==" + code);
                    }
                }, BleConstants.isMtuRequestEnabled() ? 23 : 0);

    }

    private void requestDeviceInfo(DBDevice device) {
        // The client is created once, bound to the MAC of the first device seen. Later calls reuse
        // it even for another device.
        if (bleClient == null)
            bleClient = new BleDeviceClient(device.getBtMac());
        bleClient.prepare();
        DeviceInfoMessage.Request send = new DeviceInfoMessage.Request();
        send.cmd = 2;
        send.subCmd = 0;
        bleClient.send(2, ((c.d.d.a.k) null).a(send), true, new ResponseCallback<DeviceInfoMessage.Request>(send.cmd, send.subCmd) {
            @Override
            public void onSuccess(DeviceInfoMessage.Request t) {
                Logger2.infoTag(TAG, "getDeviceInfo:" + new Gson().toJson(t));

                // Without SIM info there is no ICCID to query, so the server check is skipped.
                if (t.getDeviceInfo() != null && t.getDeviceInfo().getSimInfo() != null) {
                    checkSimStatus(device, t.getDeviceInfo().getSimInfo().iccid);

                }


            }

            @Override
            public void onFailure(int code1, DeviceInfoMessage.Request t) {
                Logger2.infoTag(TAG, "getDeviceInfo fail:" + code1 + (t != null ? " p:" + new Gson().toJson(t) : ""));

            }
        });
    }

    /**
     * Shown for plugin status 2. Confirm opens plugin activation.
     */
    private void showConnectDialog(DBDevice device) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_4g_check_connect));
        String deviceName = DeviceHelper.getDeviceName(device);
        dialog.setMessage(getString(R.string.dc_4g_check_connect_des, deviceName));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivePlugin(device);
            }
        });//确定
        dialog.show();
    }

    private void checkSimStatus(DBDevice device, String iccid) {
        new SimPluginService(this, new ResponseListener<SimPluginStatus>() {
            @Override
            public void onResponse(SimPluginStatus data) {
                if (data != null) {
                    // Status 2 asks to connect and 3 asks to change. Any other status, null data
                    // or a request error shows nothing.
                    if (2 == data.getStatus()) {
                        showConnectDialog(device);
                    } else if (3 == data.getStatus()) {
                        showChangeDialog(device);
                    }


                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        }).query(device.getDeviceId(), iccid);
    }

    private void startActivePlugin(DBDevice device) {
        Intent intent = new Intent(this, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        startActivity(intent);
    }
}
