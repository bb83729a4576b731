/*
 * Moves one device's BLE link through integer states and tells every BleStateListener about each
 * change. connect opens the link through BluetoothManager, and connectAndSync then sets up the
 * GATT client, watches link status, makes this the manager's current device and starts
 * authentication. Authentication first sends the user id encrypted with the stored key. If the
 * device answers with a challenge, ChallengeAuth2 gets a reply from the server, which is sent back
 * to the device. Success enables AES on the client and ends in state 4, any failure ends in 3.
 * From 3, connect retries authentication on the open link.
 */
package com.mibetro.powerstation.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import callback.ResponseCallback2;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth2;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.AuthInfo;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.Response2;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.SyncInfo;
import com.mibetro.powerstation.protobuf.nano.PowerStationMessages.FloatValue;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;


import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE 连接模型，负责 BLE 连接管理、创建 BleGattClient、认证
 */
public class BleDeviceModel {

    private static final String TAG = "BleDeviceModel";

    /**
     * Built from the upper-cased MAC in the constructor and replaced by setGattClient.
     */
    private BleGattClient gattClient;
    private String btMac;
    private String deviceId;
    private String deviceName;
    private String ssid;
    /**
     * Encrypts the user id in the sync step and keys AES on the client; sendAuthResult replaces it
     * with the server's key and saves that key to the database.
     */
    private String btAesKey;
    //state 0 : STATE_DISCONNECTED, 1 : CONNECTING, 2 : CONNECTED, 3 : AUTH_REQUIRED, 4 : AUTHED
    private int state = 0;

    /**
     * A copy-on-write list lets a listener remove itself inside onStateChanged while updateState
     * is iterating, as BleConnectOnSubscribe does.
     */
    private CopyOnWriteArrayList<BleStateListener> stateListeners = new CopyOnWriteArrayList<>();

    public BleDeviceModel(DBDevice dbDevice) {
        this.deviceId = dbDevice.getDeviceId();
        // connectStateListener matches callbacks against this value with exact equals.
        this.btMac = dbDevice.getBtMac().toUpperCase();
        this.ssid = dbDevice.getSsid();
        this.btAesKey = dbDevice.getBtAesKey();
        this.gattClient = new BleGattClient(this.btMac);
    }

    public void addStateListener(BleStateListener stateListener) {
        // Null entries and any earlier copy of the same instance are removed first, so each
        // listener is held once and a re-added listener moves to the end.
        for (BleStateListener l : stateListeners) {
            if (l == null || l == stateListener) {
                stateListeners.remove(l);
            }
        }
        stateListeners.add(stateListener);
    }

    public void removeStateListener(BleStateListener stateListener) {
        for (BleStateListener l : stateListeners) {
            if (l == null || l == stateListener) {
                stateListeners.remove(l);
            }
        }
    }

    public void removeAllListeners() {
        for (BleStateListener l : stateListeners) {
            if (l != null) {
                stateListeners.remove(l);
            }
        }
    }

    public void onReset() {
    }

    public void connect() {
        // Only state 0 opens a new link and state 3 reruns authentication, so calls made in states
        // 1, 2 or 4 do nothing.
        if (this.state == 0) {
            // State 1 is announced before connectBle, so listeners see "connecting" even when the
            // result comes back quickly.
            updateState(1);
            BluetoothManager.get()
                    .connectBle(btMac,
                            false, BleConstants.CHARACTERISTIC_PAIRS,
                            new BleResponse<BluetoothGatt>() {

                                @Override
                                public void onResponse(BluetoothGatt data) {
                                    AppLogger.verboseTag(TAG,"response onConnectSuccess,addConnectStatusChangeListener");
                                    connectAndSync();
                                }

                                @Override
                                public void onFailed(int code) {
                                    AppLogger.verboseTag(TAG,"response onConnectFailure,status==" + code);
                                    // Codes 22 and 19 only change what is logged; every failure
                                    // returns the model to state 0.
                                    if (code == 22) {
                                        AppLogger.debugTag(TAG,"GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                                    } else if (code == 19) {
                                        AppLogger.debugTag(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                                    }
                                    updateState(0);
                                }
                            });

        } else if (this.state == 3) {
            startAuthSync();
        }
    }

    private void connectAndSync() {
        // The client is set up before startAuthSync sends on it.
        gattClient.onSetup();
        registerConnectListener();
        BleDeviceManager.getInstance().switchTo(this);
        startAuthSync();

    }


    /**
     * 手动调用 disconnect 时需要内部 reset 清理所有状态
     */
    public void disconnect() {
        // 手动调用 disconnect 时需要内部 reset 清理所有状态
        updateState(0);

        // State 0 is set first so that updateState cancels the client's pending requests and
        // listeners hear 0 before the status listener is dropped and the client cleared.
        unregisterConnectListener();

        if (this.gattClient != null) {
            this.gattClient.clear();
        }

        // The result is ignored; the state is already 0 whatever the outcome.
        BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void code) {
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }

    public BleGattClient getGattClient() {
        return gattClient;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getState() {
        return state;
    }

    /**
     * State 4 is announced once the new client is stored and its status listener registered, so
     * listeners reacting to 4 send through the new client.
     */
    public void setGattClient(BleGattClient gattClient) {
        this.gattClient = gattClient;
        registerConnectListener();
        // This path skips startAuthSync and goes straight to state 4.
        BleDeviceManager.getInstance().switchTo(this);
        updateState(4);
    }

    private void updateState(int state) {
        // Listeners are notified even when the state has not changed.
        this.state = state;

        if (state == 0) {
            if (this.gattClient != null) {
                // Pending requests are cancelled before listeners are told about state 0.
                this.gattClient.cancelAll();
            }
        }

        for (BleStateListener stateListener : stateListeners) {
            // Listeners run synchronously on the thread that changed the state.
            stateListener.onStateChanged(this.state);
        }
    }

    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String mac, int status) {
            if (mac != null && mac.equals(btMac)) {
                boolean connected = false;
                if (status == 2) {
                    // true 设备连接
                    connected = true;
                }
                // Relational operators bind tighter, so this is connected == (state > 1). Example:
                // status 2 while in state 4 gives true == true, so it is ignored. Status 0 while
                // in state 1 gives false == false, which still resets to 0. Status 0 while in
                // state 4 falls to the else branch.
                if (connected == state > 1) {
                    // 状态无更新忽略
                    AppLogger.verbose(String.format("%s ble onConnectStatusChanged is same :%s,%b,status==%d", TAG, mac, connected, state));
                    if (state == 1) {
                        updateState(0);
                    }
                } else {
                    AppLogger.verboseTag(TAG, String.format("ble onConnectStatusChanged:%s,%b", mac, connected));
                    // Only status 0 changes state; for example, status 2 while in state 1 is
                    // logged only.
                    if (status == 0) {
                        updateState(0);
                    }
                }

            }
        }
    };

    private void registerConnectListener() {
        BluetoothManager.get().addConnectStatusListener(btMac, connectStateListener);
    }

    private void unregisterConnectListener() {
        BluetoothManager.get().removeConnectStatusListener(btMac, connectStateListener);
    }

    private void startAuthSync() {
        AppLogger.verboseTag(TAG,"to authSync");
        // State 2 is announced before the token check, so with no token listeners see 2 and then 3
        // and nothing is sent.
        updateState(2);
        Context context = BaseApplication.getAppContext();
        final UserToken userToken = BaseApplication.fromContext(context).getUserToken();
        if (userToken == null) {
            updateState(3);
            return;
        }

        StationMessage request = new StationMessage();
        // BleSyncCallback accepts a reply only if it carries the same type 1 and status 3.
        request.type = 1;
        request.status = 3;

        FloatValue metadata = new FloatValue();
        metadata.mode = 0;
        metadata.ratio = Build.VERSION.SDK_INT;
        // If encryption throws, the message is still sent with an empty data array.
        byte[] data = new byte[0];

        try {
            data = DeviceAesCrypt.encrypt(
                    btAesKey,
                    String.valueOf(userToken.userID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SyncInfo syncInfo = new SyncInfo();
        syncInfo.data = data;
        syncInfo.timestamp = userToken.userID;
        syncInfo.metadata = metadata;
        Response2 response2 = new Response2();
        response2.setSyncInfo(syncInfo);

        request.setAuthentication(response2);
        gattClient.send(3, MessageNano.toByteArray(request), true, new BleSyncCallback(request.type, request.status) {
            @Override
            public void onSuccess(StationMessage r) {
                AppLogger.infoTag(TAG, "to authSync ok " + (r != null ? r : " null " ));
                // There are three outcomes. An AuthInfo means a challenge step is needed, an
                // ErrorInfo gives state 3, and neither means the device accepted the current key.
                if (r.getAuthentication() != null && r.getAuthentication().getAuthInfo() != null) {
                    startAuthRequest(r.getAuthentication().getAuthInfo());
                } else {
                    if (r.getAuthentication() != null && r.getAuthentication().getErrorInfo() != null) {
                        int code = r.getAuthentication().getErrorInfo().code;
                        updateState(3);
                    } else {
                        // AES is enabled before state 4, so listeners that send on 4 already go
                        // through encryption.
                        gattClient.enableAesEncryption(btAesKey);
                        updateState(4);
                    }
                }
            }

            @Override
            public void onError(int errorCode, StationMessage m) {
                AppLogger.verboseTag(TAG, "authSync fail:" + errorCode + (m != null ? " p:" + JSON.toJSONString(m) : ""));
                updateState(3);
            }
        });
    }

    /**
     * Passes the device's challenge both as URL-safe Base64 and as the raw AuthInfo; a failure or
     * a null response gives state 3.
     */
    private void startAuthRequest(AuthInfo authData) {
        AppLogger.verboseTag(TAG,"authStart");
        ChallengeAuth2 challengeAuth = new ChallengeAuth2(BaseApplication.getAppContext(),
                new ResponseCallback2<AuthChallengeResponse>() {

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        AppLogger.verboseTag(TAG, "authStart fail:" + errorCode + "msg:" + msg);
                        updateState(3);
                    }

                    @Override
                    public void onResponse(AuthChallengeResponse resp) {
                        AppLogger.verboseTag(TAG,"authStart: success");
                        if (resp != null) {
                            sendAuthResult(resp);
                        } else {
                            updateState(3);
                        }
                    }
                });
        challengeAuth.challengeAuth(btMac,
                deviceId,
                Base64.encodeToString(authData.data, Base64.URL_SAFE),
                authData);
    }

    private void sendAuthResult(final AuthChallengeResponse response) {
        AppLogger.verboseTag(TAG,"sendAuthResult");
        StationMessage request = new StationMessage();
        request.type = 1;
        // The reply is matched on type 1 and status 2, which keeps it apart from the sync
        // exchange.
        request.status = 2;

        FloatValue metadata = new FloatValue();
        metadata.mode = 0;
        metadata.ratio = Build.VERSION.SDK_INT;

        AuthInfo authInfo = new AuthInfo();
        // The server's reply body is decoded with default Base64 flags before it goes to the
        // device.
        authInfo.data = Base64.decode(response.getChallengeRespBody(), Base64.DEFAULT);
        authInfo.metadata = metadata;
        Response2 response2 = new Response2();
        response2.setAuthInfo(authInfo);

        request.setAuthentication(response2);
        gattClient.send(3, MessageNano.toByteArray(request), true, new BleSyncCallback(request.type, request.status) {
            @Override
            public void onSuccess(StationMessage r) {
                if (r.getAuthentication() != null && r.getAuthentication().getErrorInfo() != null) {
                    updateState(3);
                } else {
                    // The server's key replaces the stored key, so it is the one used for
                    // encryption on the next sync step.
                    btAesKey = response.getBtAesKey();

                    gattClient.enableAesEncryption(btAesKey);

                    DeviceDbManager deviceDbManager = DeviceDbManager.getInstance(BaseApplication.getAppContext());
                    DBDevice device = deviceDbManager.getDevice(deviceId);
                    // If the device has no database record, the new key lives only in this model.
                    if (device != null) {
                        device.setBtAesKey(btAesKey);
                        deviceDbManager.saveDevice(device);
                    }

                    updateState(4);
                }
            }

            @Override
            public void onError(int errorCode, StationMessage m) {
                AppLogger.verboseTag(TAG, "sendAuthResult fail:" + errorCode + (m != null ? " p:" + JSON.toJSONString(m) : ""));
                updateState(3);
            }
        });
    }
}
