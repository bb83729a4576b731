/*
 * Checks, on each start, whether a dashcam's 4G SIM plugin needs activating and prompts the user.
 * onStartCommand parses a DBDevice from the JSON "device" extra and connects over BLE when the
 * device has an id and a Bluetooth MAC. A successful connection triggers a device-info request,
 * and the ICCID from its WWAN info is sent to SimPluginActivateCheckService. Status 2 shows the
 * connect dialog and status 3 shows the change dialog; confirming either one opens
 * ActivePluginActivity for that device. The connecting flag and the cached bleClient are the state
 * kept across starts.
 */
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
import com.mibetro.dashcam.ble.BleConstants;
import com.mibetro.dashcam.ble.DashcamBleDevice;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginActivateCheckService;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.SimPluginStatus;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import callback.ResponseCallback2;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

public class Check4GService extends Service {
    private static final String TAG = Check4GService.class.getSimpleName();
    private DashcamBleDevice bleClient;
    private String bleClientMac;
    /**
     * True from a connect request until its success or failure callback, so starts that arrive
     * while a connection is pending are dropped.
     */
    private boolean connecting;

    /**
     * Offered when the check reports status 3; cancel only dismisses, confirm opens the activation
     * screen.
     */
    private void showChangeDialog(DBDevice device) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_4g_check_change));
        String deviceName = DashCamUtils.getDeviceDisplayName(device);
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
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DBDevice device = JSON.parseObject(intent.getStringExtra("device"), DBDevice.class);
        // A device without an id or MAC is ignored, and the service still returns normally.
        if (device != null && !TextUtils.isEmpty(device.getDeviceId()) && !TextUtils.isEmpty(device.getBtMac())) {
            connectBle2(device);
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so an
        // interrupted check is not retried.
        return START_NOT_STICKY;
    }

    private void connectBle2(DBDevice device) {
        // With Bluetooth off the check ends silently; the flag is not set, so a later start can
        // try again.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }

        if (connecting) {
            return;
        }
        connecting = true;
        BluetoothManager.get().connectBle(device.getBtMac(), false,
                BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
                    @Override
                    public void onResponse(BluetoothGatt bluetoothGatt) {
                        // The flag is cleared first in both callbacks, so neither a success nor a
                        // failure blocks later attempts.
                        connecting = false;
                        Logger2.infoTag(TAG, "response onConnectSuccess");
                        requestDeviceInfo(device);


                    }

                    @Override
                    public void onFailed(int code) {
                        connecting = false;
                        Logger2.infoTag(TAG, "response onConnectFailure,status==" + code);
                    }
                }, BleConstants.isSpecialModel() ? 23 : 0);

    }

    private void requestDeviceInfo(DBDevice device) {
        // The client is bound to the device's MAC. Later calls reuse it only for the same MAC.
        if (bleClient == null || !TextUtils.equals(bleClientMac, device.getBtMac())) {
            bleClient = new DashcamBleDevice(device.getBtMac());
            bleClientMac = device.getBtMac();
        }
        // onSetup runs before every send, whether the client was just created or reused.
        bleClient.onSetup();
        DashcamProtos.DashcamPacket send = new DashcamProtos.DashcamPacket();
        // The request is a type-2 packet with id 0, and the callback is built from the same type
        // and id.
        send.type = 2;
        send.id = 0;
        bleClient.send(2, MessageNano.toByteArray(send), true, new DashcamPacketCallback(send.type, send.id) {
            @Override
            public void onSuccess(DashcamProtos.DashcamPacket t) {
                Logger2.infoTag(TAG, "getDeviceInfo:" + new Gson().toJson(t));

                // When the reply carries no WWAN device info, the flow stops here and no dialog is
                // shown.
                if (t.getWwan() != null && t.getWwan().getDeviceInfo() != null) {
                    checkSimStatus(device, t.getWwan().getDeviceInfo().iccid);

                }


            }

            @Override
            public void onFailure(int code1, DashcamProtos.DashcamPacket t) {
                // Failures are only logged; the packet is serialized into the log only when one
                // was returned.
                Logger2.infoTag(TAG, "getDeviceInfo fail:" + code1 + (t != null ? " p:" + new Gson().toJson(t) : ""));

            }
        });
    }

    /**
     * Shown for status 2; it has the same buttons as showChangeDialog and differs only in its
     * title and message strings.
     */
    private void showConnectDialog(DBDevice device) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_4g_check_connect));
        String deviceName = DashCamUtils.getDeviceDisplayName(device);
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
        new SimPluginActivateCheckService(this, new ResponseCallback2<SimPluginStatus>() {
            @Override
            public void onResponse(SimPluginStatus data) {
                if (data != null) {
                    // Only statuses 2 and 3 prompt the user; any other status, a null response or
                    // an error ends the check silently.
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
        }).checkSimPluginActivation(device.getDeviceId(), iccid);
    }

    private void startActivePlugin(DBDevice device) {
        Intent intent = new Intent(this, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
