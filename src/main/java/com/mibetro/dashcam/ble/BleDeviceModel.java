/*
 * Drives one dashcam's BLE link and authentication as a small integer state that is pushed to
 * registered listeners on every change. connect or connectWithParams opens the GATT link through
 * BluetoothManager, and startSession then prepares a DashcamBleDevice, claims the single active
 * slot in BleDeviceManager and starts authSync. authSync either finishes with the stored key or
 * receives device data that authWithInfo passes to ChallengeAuthService; the challenge response
 * goes back to the device in sendAuthResult, which adopts and persists the new AES key. Every
 * failure ends at state 3, from which connect retries only authentication, and disconnect tears
 * down to 0.
 */
package com.mibetro.dashcam.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Base64;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.protobuf.nano.AuthenticationProtos;
import com.mibetro.dashcam.protobuf.nano.CommonProtos;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import callback.ResponseCallback2;
import offlinedevice.ChallengeAuthService;

public class BleDeviceModel {

    private static final String TAG = "BleDeviceModel";

    /**
     * Null before the first session and after disconnect; created in startSession or supplied by
     * attachClient.
     */
    private DashcamBleDevice bleClient;
    /**
     * Built once in the constructor so that the same instance reaches both
     * addConnectStatusListener and removeConnectStatusListener, which are keyed by btMac.
     */
    private BluetoothConnectStateListener connectStatusListener;


    /**
     * Values as the code sets them: 0 after disconnect or a failed connect, 1 while the GATT link
     * is opening, 2 once authSync starts, 3 after any authentication failure, 4 once AES
     * encryption is enabled.
     */
    private int connectState = 0;
    /**
     * Record last given to loadDevice; authWithInfo reads its type, module and channel.
     */
    private DBDevice dbDevice;
    private String deviceId;
    private String btMac;
    private String wifiMac;
    private String ssid;
    /**
     * Starts as the stored record's key and is used by authSync to encrypt the user ID;
     * sendAuthResult replaces it with the key from the challenge response.
     */
    private String btAesKey;
    /**
     * Notified in insertion order; addListener keeps each instance at most once by identity.
     */
    private List<ConnectionStateListener> stateListeners = new ArrayList<>();
    /**
     * Set when authSync's reply carries error code 4, cleared at the start of every connect call,
     * and read through isUserIdNotMatch.
     */
    private boolean userIdNotMatch;

    /**
     * Stores the state, calls cancelAll on the client when entering 0, and notifies every listener
     * even if the value did not change; for example, at 0 a request for 4 returns before storing
     * or notifying.
     */
    private void setConnectState(int state) {
        // Blocks 0 to 2+ jumps, so callbacks arriving after disconnect cannot revive the model; 0
        // to 1 is still allowed.
        if (state >= 2 && this.connectState == 0) {
            // a disconnected model ignores late progress updates
            return;
        }
        this.connectState = state;
        if (this.connectState == 0 && bleClient != null) {
            bleClient.cancelAll();
        }
        // Iterates a copy so a listener that calls addListener or removeListener from its callback
        // does not cause a ConcurrentModificationException.
        for (ConnectionStateListener stateListener : new ArrayList<>(stateListeners)) {
            stateListener.onStateChanged(this.connectState);
        }
    }

    private void addConnectListener() {
        BluetoothManager.get().addConnectStatusListener(btMac, connectStatusListener);
    }

    /**
     * Uses the current btMac and the same listener instance that addConnectListener registered.
     */
    private void removeConnectListener() {
        BluetoothManager.get().removeConnectStatusListener(btMac, connectStatusListener);
    }

    /**
     * A new model starts at state 0 with no client; the listener forwards to
     * onConnectStatusChanged, which ignores addresses other than btMac.
     */
    public BleDeviceModel(DBDevice device) {
        connectStatusListener = (address, status) -> onConnectStatusChanged(address, status);

        loadDevice(device);
    }

    /**
     * Second leg of challenge authentication: sends packet type 1 id 2 carrying the challenge
     * response body, the phone's SDK level, a local timestamp and the account name.
     */
    private void sendAuthResult(AuthChallengeResponse response) {
        AppLogger.infoTag(TAG, "sendAuthResult");
        final DashcamProtos.DashcamPacket sendPacket = new DashcamProtos.DashcamPacket();
        sendPacket.type = 1;
        sendPacket.id = 2;
        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;
        AuthenticationProtos.AuthInfo info = new AuthenticationProtos.AuthInfo();
        // The response body arrives as Base64 text and is decoded with DEFAULT flags into raw
        // bytes.
        info.encryptData = Base64.decode(response.getChallengeRespBody(), Base64.DEFAULT);
        info.companionDevice = companionDevice;
        Calendar calendar = Calendar.getInstance();
        // Fourteen digits from year to seconds in the local time zone; the English locale keeps
        // the digits ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        info.authTime = formatter.format(calendar.getTime());
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        info.hostInfo = configProvide.getAccountName();
        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setAuthInfo(info);
        sendPacket.setAuthentication(authentication);
        // The packet is built before this check; without a client the attempt counts as an
        // authentication failure (3).
        if (bleClient == null) {
            setConnectState(3);
            return;
        }
        // The callback's parse accepts only replies with the same type 1 and id 2.
        bleClient.send(3, MessageNano.toByteArray(sendPacket), true, new DashcamPacketCallback(sendPacket.type, sendPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                AppLogger.infoTag(TAG, "sendAuthResult fail:" + code + (packet != null ? " p:" + packet : ""));
                setConnectState(3);
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket dashcamPacket) {
                AppLogger.infoTag(TAG, "sendAuthResult:" + dashcamPacket);
                // Any ErrorInfo in the reply means failure (3); any other reply adopts the key
                // from the challenge response.
                if (dashcamPacket.getAuthentication() != null && dashcamPacket.getAuthentication().getErrorInfo() != null) {
                    setConnectState(3);
                } else {
                    btAesKey = response.getBtAesKey();

                    // Encryption switches to the new key before the database write and before
                    // state 4, so listeners reacting to 4 already send encrypted data.
                    bleClient.enableAesEncryption(btAesKey);
                    DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(BaseApplication.getAppContext());
                    // Re-reads the record by deviceId rather than reusing dbDevice; if no record
                    // is found the new key is kept only in memory.
                    DBDevice device = deviceDatabase.getDeviceById(deviceId);
                    if (device != null) {
                        device.setBtAesKey(btAesKey);
                        if (response.getWifiPublicKey() != null) {
                            // A new Wi-Fi public key clears the static MainActivity.connectKey and
                            // replaces the static MainActivity.wifiPublicKey as well as the
                            // record's copy.
                            MainActivity.connectKey = null;
                            MainActivity.wifiPublicKey = response.getWifiPublicKey();
                            device.setWifiPublicKey(response.getWifiPublicKey());
                        }
                        deviceDatabase.saveDevice(device);
                    }

                    // If disconnect ran while the reply was pending, setConnectState drops this 4
                    // because the state is already 0.
                    setConnectState(4);
                }
            }
        });
    }

    /**
     * Sends the device's addresses, ssid, id and encrypted data to ChallengeAuthService; a
     * non-null response continues in sendAuthResult, while a failure or a null response ends at 3.
     */
    private void requestAuthChallenge(AuthenticationProtos.AuthInfo info, DeviceSwitch deviceSwitch) {
        ChallengeAuthService challengeAuthService = new ChallengeAuthService(BaseApplication.getAppContext(), new ResponseCallback2<AuthChallengeResponse>() {
            @Override
            public void onFailure(int code, String msg) {
                AppLogger.infoTag(TAG, "authStart fail:" + code + "msg:" + msg);
                setConnectState(3);
            }

            @Override
            public void onResponse(AuthChallengeResponse response) {
                AppLogger.infoTag(TAG, "authStart: success");
                if (response != null) {
                    sendAuthResult(response);
                } else {
                    setConnectState(3);
                }
            }
        });
        // The device data is re-encoded as URL-safe Base64, unlike the DEFAULT flags used to
        // decode the reply in sendAuthResult.
        challengeAuthService.challengeAuth(btMac, wifiMac, ssid, deviceId, Base64.encodeToString(info.encryptData, Base64.URL_SAFE), deviceSwitch);
    }

    /**
     * Looks up a DeviceSwitch before the challenge only when the record exists, its plugin is a
     * DashCam and its type is 0x57 or higher; for example, type 0x56 goes straight to
     * requestAuthChallenge with a null switch.
     */
    private void authWithInfo(AuthenticationProtos.AuthInfo info) {
        AppLogger.infoTag(TAG, "authStart");
        if (dbDevice != null) {
            IPlatformPlugin plugin = DashCamUtils.getPluginForDevice(BaseApplication.getAppContext(), dbDevice);
            if (plugin instanceof DashCam) {
                if (dbDevice.getType() >= 0x57) {
                    // The plugin's default channel is set from the record before the asynchronous
                    // switch lookup runs.
                    plugin.setDefaultChannel(dbDevice.getChannel());
                    DeviceSwitch.getDeviceSwitchAsync((DashCam) plugin,
                            dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel(),
                            deviceSwitch -> authWithSwitch(info, deviceSwitch));
                    // Returning here makes requestAuthChallenge run once, from the async callback,
                    // instead of also running below.
                    return;
                }
            }
        }
        requestAuthChallenge(info, null);
    }

    /**
     * First authentication step: moves to 2, then sends packet type 1 id 3 with the user ID
     * encrypted under the stored btAesKey. A reply with AuthInfo starts a fresh challenge, a reply
     * with ErrorInfo fails at 3, and any other reply enables the stored key and reaches 4.
     */
    private void authSync() {
        AppLogger.infoTag(TAG, "to authSync");
        setConnectState(2);

        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        UserToken userToken = application.getUserToken();
        // With no user token there is nothing to send, so the attempt fails at 3.
        if (userToken == null) {
            setConnectState(3);
            return;
        }

        final DashcamProtos.DashcamPacket sendPacket = new DashcamProtos.DashcamPacket();
        sendPacket.type = 1;
        sendPacket.id = 3;
        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;

        // If encryption throws, the packet still goes out with empty encryptData next to the plain
        // userId.
        byte[] data = new byte[0];
        try {
            data = DeviceAesCrypt.encrypt(btAesKey, String.valueOf(userToken.userID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AuthenticationProtos.SyncInfo info = new AuthenticationProtos.SyncInfo();
        info.encryptData = data;
        info.userId = userToken.userID;
        info.companionDevice = companionDevice;
        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setSyncInfo(info);
        sendPacket.setAuthentication(authentication);

        bleClient.send(3, MessageNano.toByteArray(sendPacket), true, new DashcamPacketCallback(sendPacket.type, sendPacket.id) {
            @Override
            public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                AppLogger.infoTag(TAG, "authSync fail:" + code + (packet != null ? " p:" + packet : ""));
                setConnectState(3);
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket dashcamPacket) {
                AppLogger.infoTag(TAG, "authSync:" + dashcamPacket);
                if (dashcamPacket.getAuthentication() != null && dashcamPacket.getAuthentication().getAuthInfo() != null) {
                    authWithInfo(dashcamPacket.getAuthentication().getAuthInfo());
                } else if (dashcamPacket.getAuthentication() != null && dashcamPacket.getAuthentication().getErrorInfo() != null) {
                    // Only error code 4 sets userIdNotMatch, and every error ends at 3.
                    if (dashcamPacket.getAuthentication().getErrorInfo().errorCode == 4) {
                        AppLogger.infoTag(TAG, "USER_ID_NOT_MATCH");
                        userIdNotMatch = true;
                    }
                    setConnectState(3);
                } else {
                    // With neither auth info nor an error, the existing key is enabled and the
                    // session is ready.
                    bleClient.enableAesEncryption(btAesKey);
                    setConnectState(4);
                }
            }
        });
    }

    /**
     * Runs after the GATT link opens. It prepares the client, listens for later status changes,
     * takes the active slot in BleDeviceManager and then begins authSync.
     */
    private void startSession() {
        // Reuses the existing client on reconnect; disconnect nulls it, so a full reconnect gets
        // a fresh one.
        if (bleClient == null) {
            bleClient = new DashcamBleDevice(btMac);
        }
        bleClient.onSetup();

        addConnectListener();
        // BleDeviceManager disconnects a different model that was active and marks this one active
        // only if its id is registered.
        BleDeviceManager.getInstance().onDeviceConnected(this);

        authSync();
    }

    /**
     * Target of the async DeviceSwitch lookup; it only forwards to requestAuthChallenge.
     */
    private void authWithSwitch(AuthenticationProtos.AuthInfo info, DeviceSwitch deviceSwitch) throws Exception {
        requestAuthChallenge(info, deviceSwitch);
    }

    /**
     * Reacts only to this device's address and treats status 2 as connected. When the report
     * agrees with connectState (above 1 counts as connected), nothing changes except that a model
     * still at 1 drops to 0. When they disagree, only status 0 acts; a connected report while the
     * model is at 0 or 1 is ignored.
     */
    private void onConnectStatusChanged(String address, int status) {
        if (address != null && address.equals(btMac)) {
            boolean bConnected = false;
            if (status == 2) {
                bConnected = true;
            }
            // Example: state 4 with status 0 compares false with true, so it falls through and
            // disconnects; state 3 with status 2 matches and returns.
            if (bConnected == (this.connectState > 1)) {
                AppLogger.info(String.format("%s ble onConnectStatusChanged is same :%s,%b,status==%d", TAG, address, bConnected, this.connectState));
                if (this.connectState == 1) {
                    setConnectState(0);
                }
                return;
            }
            AppLogger.infoTag(TAG, String.format("ble onConnectStatusChanged:%s,%b", address, bConnected));
            if (status == 0) {
                setConnectState(0);
            }
        }
    }

    /**
     * Also used by updateDevice, so a new record replaces every cached field, btAesKey and btMac
     * included, without touching connectState or the client.
     */
    private void loadDevice(DBDevice device) {
        this.dbDevice = device;
        this.deviceId = device.getDeviceId();
        // Requires a non-null BT MAC; it is upper-cased, and onConnectStatusChanged compares
        // addresses with case-sensitive equals.
        this.btMac = device.getBtMac().toUpperCase();
        this.wifiMac = device.getWifiMac();
        this.ssid = device.getSsid();
        this.btAesKey = device.getBtAesKey();
    }

    /**
     * Attach an already connected BLE client to this model and mark it authenticated.
     */
    public void attachClient(DashcamBleDevice client) {
        this.bleClient = client;
        addConnectListener();
        BleDeviceManager.getInstance().onDeviceConnected(this);
        // Published once the client is stored, so listeners notified with 4 send through it.
        // Passes through 1 because a direct 0 to 4 jump would be dropped by setConnectState.
        setConnectState(1);
        setConnectState(4);
    }

    /**
     * Matches by identity (==), so an equal but distinct listener object stays registered.
     */
    public void removeListener(ConnectionStateListener stateListener) {
        Iterator<ConnectionStateListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == stateListener) {
                iterator.remove();
            }
        }
    }

    /**
     * Refreshes the cached fields only; it neither reconnects nor changes the state.
     */
    public void updateDevice(DBDevice device) {
        loadDevice(device);
    }


    /**
     * Removing an identical instance first moves a re-added listener to the end of the
     * notification order and prevents double notification.
     */
    public void addListener(ConnectionStateListener stateListener) {
        Iterator<ConnectionStateListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == stateListener) {
                iterator.remove();
            }
        }

        stateListeners.add(stateListener);
    }

    /**
     * Acts only from 0, where it opens a new link, or from 3, where it retries authentication over
     * the existing link; at 1, 2 or 4 it only clears userIdNotMatch.
     */
    public void connect() {
        userIdNotMatch = false;
        if (connectState == 0) {
            // Moves to 1 before the permission check so listeners see the attempt, and returns to
            // 0 if the permission is missing.
            setConnectState(1);
            if (!DashCamUtils.hasBluetoothConnectPermission()) {
                setConnectState(0);
                return;
            }
            // Success continues in startSession and any failure returns to 0; the last argument is
            // 23 only when BleConstants.isSpecialModel() is true, otherwise 0.
            BluetoothManager.get().connectBle(btMac, false, BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
                @Override
                public void onResponse(BluetoothGatt bluetoothGatt) {
                    AppLogger.infoTag(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                    startSession();
                }

                @Override
                public void onFailed(int status) {
                    AppLogger.infoTag(TAG, "response onConnectFailure,status==" + status);
                    // Statuses 22 and 19 only add a debug log; every failure ends the same way.
                    if (status == 22) {
                        AppLogger.debugTag(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                    } else if (status == 19) {
                        AppLogger.debugTag(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                    }
                    setConnectState(0);
                }
            }, BleConstants.isSpecialModel() ? 23 : 0);
        } else if (connectState == 3) {
            // The retry skips the GATT connect and resends the sync packet through the current
            // client.
            authSync();
        }
    }

    /**
     * Connect with explicit BLE connection parameters.
     */
    public void connectWithParams(int connectTimeOut, int connectRetry, long connectRetryDelay) {
        userIdNotMatch = false;
        if (connectState == 0) {
            setConnectState(1);
            if (!DashCamUtils.hasBluetoothConnectPermission()) {
                setConnectState(0);
                return;
            }
            BluetoothManager.get().connectBle(btMac, false, connectTimeOut, connectRetry, connectRetryDelay, BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
                @Override
                public void onResponse(BluetoothGatt bluetoothGatt) {
                    AppLogger.infoTag(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                    startSession();
                }

                @Override
                public void onFailed(int status) {
                    AppLogger.infoTag(TAG, "response onConnectFailure,status==" + status);
                    if (status == 22) {
                        AppLogger.debugTag(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                    } else if (status == 19) {
                        AppLogger.debugTag(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                    }
                    setConnectState(0);
                }
            });
        } else if (connectState == 3) {
            authSync();
        }
    }

    /**
     * Mark disconnected, remove the connect listener, clear the client and disconnect BLE.
     */
    public void disconnect() {
        // Moving to 0 first lets setConnectState cancel the client's pending requests while the
        // client still exists, and tells listeners before teardown.
        setConnectState(0);
        removeConnectListener();
        if (bleClient != null) {
            bleClient.clear();
            this.bleClient = null;
        }
        // The outcome of the BLE disconnect request is ignored either way.
        BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int status) {

            }
        });
    }

    public DashcamBleDevice getBleClient() {
        return bleClient;
    }

    public String getDeviceIdValue() {
        return deviceId;
    }

    public int getConnectStateValue() {
        return connectState;
    }

    public boolean isUserIdNotMatch() {
        return userIdNotMatch;
    }
}
