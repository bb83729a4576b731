/*
 * Drives the Bluetooth binding of a power station in a fixed order. After permission checks it
 * connects over GATT and sends a bind request carrying the user id. It then uploads the device's
 * auth info to a server challenge, returns the server's answer to the device, turns on AES for the
 * session and saves the device. Each step ends by posting a message whose what code is one of the
 * public STATE_ constants; handleCustomMessage runs the next step and updateStatusView redraws the
 * screen. bleSession, authRequest and authResponse are shared between steps and are filled in that
 * order, and the session is finally handed to BleDeviceManager.
 */
package com.mibetro.powerstation.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.BleGattClient;
import com.mibetro.powerstation.ble.BleSyncCallback;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth2;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.AuthInfo;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.Response2;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto.UserInfo;
import com.mibetro.powerstation.protobuf.nano.PowerStationMessages.FloatValue;
import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import callback.ActionCallback;
import com.mibetro.powerstation.ble.BleConstants;
import app.helper.PowerStationHelper;
import callback.ResponseCallback2;

public class BindActivity extends BaseProjectActivity {
    /**
     * Keys used both for the launching intent's extras and for the saved-instance bundle.
     */
    public static final String EXTRA_DEVICE_TYPE = "ble_device_type";
    public static final String EXTRA_DEVICE_MODEL = "ble_device_model";
    public static final String EXTRA_DEVICE_CHANNEL = "ble_device_channel";
    public static final String EXTRA_DEVICE_MAC = "ble_device_mac";

    /**
     * These values serve as handler message codes (msg.what) and as values of connectState; the
     * retry buttons read connectState to choose which step to repeat.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECT_FAILED = 1;
    public static final int STATE_AUTHENTICATING = 2;
    public static final int STATE_AUTH_FAILED = 3;
    public static final int STATE_AUTH_RETRY = 4;
    public static final int STATE_UPLOADING = 5;
    public static final int STATE_UPLOAD_FAILED = 6;
    public static final int STATE_SUCCESS = 7;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusConnecting;
    private TextView statusWarn;
    private View enterButton;
    private View buttonContainer;
    private TextView cancelButton;
    private TextView retryButton;
    private View authSyncFail;
    private View authSyncRetry;
    private ImageView tipsImage;

    /**
     * Set by markDetached; once true, handleCustomMessage and updateStatusView return at once, so
     * late BLE or network callbacks no longer change the screen.
     */
    private boolean detached;


    /**
     * GATT session for deviceMac, created in connectDevice. saveBoundDevice hands it to
     * BleDeviceManager and sets it to null; if it is still set in onDestroy, it is cleared and the
     * device disconnected.
     */
    private BleGattClient bleSession;
    private int deviceType;
    private int deviceModel;
    private long deviceChannel;
    private String deviceMac;
    /**
     * Auth info the device returned to the bind request; its token becomes the saved device id and
     * is passed to the main screen.
     */
    private AuthInfo authRequest;
    /**
     * Server answer to the challenge; it supplies the channel and the AES key stored with the
     * device.
     */
    private AuthChallengeResponse authResponse;
    private int connectState = STATE_CONNECTING;
    private DeviceType deviceTypeInfo;
    private DeviceDbManager deviceManager;
    /**
     * Record filled and saved by saveBoundDevice.
     */
    private DBDevice dbDevice = new DBDevice();

    private static final int POSITION_RR_FRONT = 0x06;
    private static final int POSITION_RR_REAR = 0x07;

    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_AUTH_REQUEST = 2;
    private static final int STATE_AUTH_RESPONSE = 3;
    private static final int STATE_BIND_PACKET = 4;
    private static final int STATE_AUTH_SYNC = 5;

    /**
     * Fires for status changes of this MAC and acts only when status is 0. It then removes itself,
     * so it runs once, and sets connectState to STATE_CONNECTED.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String mac, int status) {
            if (mac != null && mac.equals(deviceMac) && status == 0) {
                unregisterConnectListener();
                connectState = STATE_CONNECTED;
            }
        }
    };

    private void registerConnectListener() {
        BluetoothManager.get().addConnectStatusListener(deviceMac, connectStateListener);
    }

    private void unregisterConnectListener() {
        BluetoothManager.get().removeConnectStatusListener(deviceMac, connectStateListener);
    }

    /**
     * Sends the bind request (type 1, status 1) with the current user's id, and the reply decides
     * the next message. An error gives STATE_AUTH_RETRY. An error info with code 0 gives
     * STATE_AUTH_FAILED. Auth info is kept in authRequest and gives STATE_AUTH_SYNC, and anything
     * else gives STATE_AUTH_RETRY. The 30000 ms timeout matches the 100 progress ticks of 300 ms
     * that handleCustomMessage shows meanwhile.
     */
    private void requestBindPacket() {
        StationMessage requestPacket = new StationMessage();
        requestPacket.type = 1;
        requestPacket.status = 1;

        UserInfo userInfo = new UserInfo();
        userInfo.userId = BaseApplication.fromContext(BindActivity.this).getUserToken().userID;

        Response2 resp2 = new Response2();
        resp2.setUserInfo(userInfo);

        requestPacket.setAuthentication(resp2);

        bleSession.sendWithTimeout(3, MessageNano.toByteArray(requestPacket), true, new BleSyncCallback(requestPacket.type, requestPacket.status) {
            @Override
            public void onError(int errorCode, StationMessage requestPacket) {
                handler.sendEmptyMessage(STATE_AUTH_RETRY);
            }

            @Override
            public void onSuccess(StationMessage respone) {
                if (respone.getAuthentication() != null && respone.getAuthentication().getErrorInfo() != null && respone.getAuthentication().getErrorInfo().code == 0) {
                    handler.sendEmptyMessage(STATE_AUTH_FAILED);
                }else if (respone.getAuthentication() != null && respone.getAuthentication().getAuthInfo() != null) {
                    authRequest = respone.getAuthentication().getAuthInfo();
                    handler.sendEmptyMessage(STATE_AUTH_SYNC);
                } else {
                    handler.sendEmptyMessage(STATE_AUTH_RETRY);
                }
            }
        }, 30000);

    }

    /**
     * Needs authRequest from requestBindPacket. It sends the device MAC, the auth token and the
     * auth data as URL-safe Base64 to the server challenge. A non-null answer is kept in
     * authResponse and forwarded to the device by sendAuthResponse; a failure or a null answer
     * posts STATE_UPLOAD_FAILED.
     */
    private void uploadAuthInfo() {
        String mac = bleSession.getDeviceAddress();

        final AuthInfo authInfo = authRequest;
        ChallengeAuth2 challengeAuth = new ChallengeAuth2(this, new ResponseCallback2<AuthChallengeResponse>() {
            @Override
            public void onFailure(int code, String msg) {
                handler.sendEmptyMessage(STATE_UPLOAD_FAILED);
            }

            @Override
            public void onResponse(AuthChallengeResponse authResp) {
                if (authResp != null) {
                    authResponse = authResp;
                    sendAuthResponse(authResp);
                } else {
                    handler.sendEmptyMessage(STATE_UPLOAD_FAILED);
                }
            }
        });
        challengeAuth.challengeAuth(mac, authInfo.token, Base64.encodeToString(authInfo.data, Base64.URL_SAFE), authRequest);
    }

    /**
     * Reuses bleSession when it already targets deviceMac (compared case-insensitively); otherwise
     * it clears the old session and creates a new client, so at most one session exists. On
     * connection it sets up the session and the state listener before posting
     * STATE_AUTHENTICATING, so the session is ready when the bind request goes out.
     */
    private void connectDevice() {
        if(bleSession != null && bleSession.getDeviceAddress().equalsIgnoreCase(deviceMac)){

        } else {
            if (bleSession != null) {
                bleSession.clear();
                bleSession = null;
            }
            bleSession = new BleGattClient(deviceMac);
        }

        // The MAC is upper-cased for the Bluetooth manager, while bleSession and the listener use
        // deviceMac as given.
        BluetoothManager.get().connectBle(deviceMac.toUpperCase(), false, BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt bluetoothGatt) {
                bleSession.onSetup();

                registerConnectListener();

                handler.sendEmptyMessage(STATE_AUTHENTICATING);
            }

            @Override
            public void onFailed(int errorCode) {
                handler.sendEmptyMessage(STATE_CONNECT_FAILED);
            }
        });
    }

    public void markDetached() {
        detached = true;
    }

    /**
     * Asks for Bluetooth permissions; one callback finishes the screen and the other goes on to
     * location access. On API 27 and above the location request also carries a location-service
     * message; below that, the coarse and fine location permissions are requested directly.
     * Granting leads to connectDevice, and refusing finishes the activity.
     */
    void checkPermissions() {
        SystemUtils.requestBluetoothPermissions(this, new ActionCallback() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    requestLocationPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service), getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect), new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            connectDevice();
                        }
                    }, new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            finish();
                        }
                    });
                } else {
                    checkAndRequestPermissions(getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            connectDevice();
                        }
                    }, new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                            finish();
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        });
    }

    public void clearStatusAnimation() {
        statusIcon.clearAnimation();
    }

    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = findViewById(R.id.timer);
        statusIcon = findViewById(R.id.status_icon);
        tipsImage = findViewById(R.id.image_tips);
        statusInfo = findViewById(R.id.status_info);
        statusWarn = findViewById(R.id.status_warn);
        statusConnecting = findViewById(R.id.status_connecting);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = findViewById(R.id.cancel);
        retryButton = findViewById(R.id.retry);
        authSyncFail = findViewById(R.id.auth_sync_fail);
        authSyncRetry = findViewById(R.id.auth_sync_retry);

        // Built once here; updateStatusView uses it to look up the plugin for the tips image.
        deviceTypeInfo = new DeviceType(deviceType, deviceModel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Maps the failed state to the step to repeat. A failed connection restarts at
        // STATE_CONNECTING (permissions, then connect). Failed or retried auth sends a new bind
        // request through STATE_AUTHENTICATING with arg1 0. A failed upload reposts
        // STATE_AUTH_SYNC, which reuses the stored authRequest.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectState == STATE_CONNECT_FAILED) {
                    handler.sendEmptyMessage(STATE_CONNECTING);
                } else if (connectState == STATE_AUTH_FAILED || connectState == STATE_AUTH_RETRY) {
                    handler.sendEmptyMessage(STATE_AUTHENTICATING);
                } else if (connectState == STATE_UPLOAD_FAILED) {
                    handler.sendEmptyMessage(STATE_AUTH_SYNC);
                }
            }
        };

        retryButton.setOnClickListener(retryListener);
        authSyncRetry.setOnClickListener(retryListener);

        // The enter button is only made visible in STATE_SUCCESS, by which point authRequest has
        // been set.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerStationMainActivity.start(BindActivity.this, authRequest.token);
                finish();
            }
        });
    }

    /**
     * Sends the server's challenge answer to the device as a type 1, status 2 packet. The Base64
     * body is decoded with flag 0 (Base64.DEFAULT), and the metadata carries mode 0 and the
     * Android SDK level. An error info in the reply posts STATE_UPLOAD_FAILED. Otherwise AES
     * encryption is turned on with the server key before STATE_SUCCESS is posted, so the session
     * saved by saveBoundDevice is already encrypted.
     */
    private void sendAuthResponse(final AuthChallengeResponse authResponse) {
        this.deviceChannel = authResponse.getDeviceChannel();

        StationMessage requestPacket = new StationMessage();
        requestPacket.type = 1;
        requestPacket.status = 2;

        FloatValue metaData = new FloatValue();
        metaData.mode = 0;
        metaData.ratio = Build.VERSION.SDK_INT;

        AuthInfo authInfo = new AuthInfo();
        authInfo.data = Base64.decode(authResponse.getChallengeRespBody(), 0);
        authInfo.metadata = metaData;
        Response2 resp2 = new Response2();
        resp2.setAuthInfo(authInfo);

        requestPacket.setAuthentication(resp2);

        bleSession.send(3, MessageNano.toByteArray(requestPacket), true, new BleSyncCallback(requestPacket.type, requestPacket.status) {
            @Override
            public void onError(int errorCode, StationMessage requestPacket) {
                handler.sendEmptyMessage(STATE_UPLOAD_FAILED);
            }

            @Override
            public void onSuccess(StationMessage respone) {
                if (respone.getAuthentication() != null && respone.getAuthentication().getErrorInfo() != null) {
                    handler.sendEmptyMessage(STATE_UPLOAD_FAILED);
                } else {
                    bleSession.enableAesEncryption(authResponse.getBtAesKey());
                    handler.sendEmptyMessage(STATE_SUCCESS);
                }
            }
        });
    }

    /**
     * Returns at once when detached. connectState takes the new state, except that while it holds
     * STATE_CONNECTED's value only states below STATE_AUTHENTICATING replace it. Each case then
     * sets the visibility of the views it shows and hides, so the screen largely does not depend
     * on the previous state.
     */
    private void updateStatusView(int state, int authProgress) {
        if (detached) return;
        if (connectState == STATE_CONNECTED) {
            if (state < STATE_AUTHENTICATING) {
                connectState = state;
            }
        } else {
            connectState = state;
        }
        switch (state) {
            case STATE_CONNECTING:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                tipsImage.setVisibility(View.GONE);
                startConnectingAnimation();
                statusInfo.setText(R.string.ps_ble_guide_bind_connecting);
                statusConnecting.setText(R.string.ps_ble_guide_bind_connecting_tip);
                break;
            case STATE_CONNECT_FAILED:
                clearStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFail.setVisibility(View.GONE);
                tipsImage.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                statusInfo.setText(R.string.ps_guide_bind_connect_fail);
                statusConnecting.setText(R.string.ps_confirm_device_area);
                retryButton.setText(R.string.ps_guide_connect_retry);
                break;
            case STATE_AUTHENTICATING:
                clearStatusAnimation();
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                tipsImage.setVisibility(View.VISIBLE);

                // The tips image is chosen by the plugin's identifier; with no plugin or another
                // identifier, the image keeps its previous resource.
                PowerStationPlugin plugin = (PowerStationPlugin) PowerStationHelper.getPluginForType(this, deviceTypeInfo);
                if (plugin != null) {
                    if ("MaiPowerStation1001".equals(plugin.getPlugin())) {
                        tipsImage.setImageResource(R.mipmap.ps_auth_info_tips_1001);
                    } else if ("MaiPowerStation".equals(plugin.getPlugin())) {
                        tipsImage.setImageResource(R.mipmap.ps_auth_info_tips);
                    }
                }

                // authProgress runs from 0 to 100, and the timer shows authProgress * 30 / 100 in
                // integer arithmetic. For example, 50 gives 15 and 100 gives 30, matching the
                // 30-second request timeout.
                progressBar.setProgress(authProgress);
                timerText.setText(String.valueOf(authProgress * 30 / 100));
                statusInfo.setText(R.string.ps_guide_bind_auth_info3);
                statusConnecting.setText(R.string.ps_70mai_guide_bind_auth_info5);
                statusWarn.setVisibility(View.GONE);
                break;
            case STATE_AUTH_FAILED:
            case STATE_AUTH_RETRY:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                statusIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                statusInfo.setText(R.string.ps_guide_bind_auth_retry);
                retryButton.setText(R.string.ps_guide_auth_retry);
                tipsImage.setVisibility(View.GONE);
                break;
            case STATE_UPLOADING:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                tipsImage.setVisibility(View.GONE);
                startConnectingAnimation();
                statusInfo.setText(R.string.ps_ble_guide_bind_uploading);
                statusConnecting.setText(R.string.ps_ble_guide_bind_connecting_tip);
                break;
            case STATE_UPLOAD_FAILED:
                clearStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.VISIBLE);
                authSyncRetry.setVisibility(View.VISIBLE);
                tipsImage.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.ps_ic_status_fail);
                statusInfo.setText(R.string.ps_ble_guide_bind_upload_fail);
                break;
            case STATE_SUCCESS:
                clearStatusAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                tipsImage.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.ps_ic_status_success);
                statusInfo.setText(R.string.ps_ble_guide_bind_connect_success);
                // Tells the scan, guide and scan-result screens to finish, since binding is done.
                BaseProjectActivity.sendFinishBroadcast(BindActivity.this, true, BleScanActivity.class.getName(),
                        GuideActivity.class.getName(), BleScanResultActivity.class.getName());
                break;
        }
    }

    public boolean isAuthState() {
        return connectState == STATE_AUTHENTICATING;
    }

    public boolean isUploading() {
        return connectState == STATE_UPLOADING;
    }

    /**
     * Runs on STATE_SUCCESS, after authRequest and authResponse are set. The default nickname is
     * the plugin name, a dash and the last two MAC octets joined without their colon. For a
     * 17-character colon-separated MAC, substring(12,14) is the fifth octet and substring(15) is
     * the sixth, giving four hex digits. A non-empty nickname already stored under the same token
     * is kept instead.
     */
    public void saveBoundDevice() {
        String pluginName = PowerStationHelper.getPlugin(this, deviceType, deviceModel).getPluginName();
        String btMacSuffix = deviceMac.substring(deviceMac.length() - 5, deviceMac.length() - 3) + deviceMac.substring(deviceMac.length() - 2);

        String defaultNikeName = pluginName + "-" + btMacSuffix;
        DBDevice device = deviceManager.getDevice(authRequest.token);

        dbDevice.setDeviceId(authRequest.token);
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            dbDevice.setNickName(device.getNickName());
        } else {
            dbDevice.setNickName(defaultNikeName);
        }
        dbDevice.setBtMac(deviceMac);
        dbDevice.setBtAesKey(authResponse.getBtAesKey());
        dbDevice.setUserId(BaseApplication.fromContext(BindActivity.this).getUserToken().getUserID());
        dbDevice.setType(deviceType);
        dbDevice.setModule(deviceModel);
        dbDevice.setChannel(deviceChannel);
        dbDevice.setBindTime(System.currentTimeMillis());
        dbDevice.setLocalData(false);
        deviceManager.saveDevice(dbDevice);
        // This local deviceModel shadows the int field. The live session is handed to
        // BleDeviceManager, and bleSession is nulled at the end so onDestroy neither clears nor
        // disconnects it.
        BleDeviceModel deviceModel = new BleDeviceModel(dbDevice);
        deviceModel.setGattClient(bleSession);
        BleDeviceManager.getInstance().register(deviceModel);

        // Triggers an auto refresh, then reports the saved record as JSON when an IConfigProvide
        // service is available.
        PowerStationHelper.notifyAutoRefresh(this);
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        if (configProvide != null) {
            configProvide.reportEvent(dbDevice.getUserId().intValue(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), (new Gson()).toJson(dbDevice));
        }
        bleSession = null;
    }

    /**
     * If an animation is already attached, it returns after setting the icon, so repeated calls do
     * not restart the spin. Otherwise it rotates the icon a full turn around its centre every 1000
     * ms, repeating until clearStatusAnimation.
     */
    public void startConnectingAnimation() {
        statusIcon.setImageResource(R.mipmap.ps_ic_connecting);
        if (statusIcon.getAnimation() != null) return;
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(animation);
    }

    /**
     * Message codes are the public STATE_ constants. Failure and sync messages remove pending
     * STATE_AUTHENTICATING ticks so the countdown stops.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        if (detached) return;
        switch (msg.what) {
            case STATE_CONNECTING:
                updateStatusView(STATE_CONNECTING, 0);
                checkPermissions();
                break;
            case STATE_CONNECT_FAILED:
                handler.removeMessages(STATE_AUTHENTICATING);
                updateStatusView(STATE_CONNECT_FAILED, 0);
                break;
            case STATE_AUTHENTICATING:
                // arg1 is the progress tick. A value of 0 or less starts a round by showing 0 and
                // sending the bind request. Each tick up to 100 reschedules itself 300 ms later
                // with arg1 + 1, and tick 101 matches neither branch, so the chain ends after
                // about 30 s.
                if (msg.arg1 <= 0) {
                    updateStatusView(STATE_AUTHENTICATING, 0);
                    requestBindPacket();
                    handler.sendMessageDelayed(handler.obtainMessage(STATE_AUTHENTICATING, 1, 0), 300);
                } else if (msg.arg1 <= 100) {
                    updateStatusView(STATE_AUTHENTICATING, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(STATE_AUTHENTICATING, msg.arg1 + 1, 0), 300);
                }
                break;
            case STATE_AUTH_RETRY:
                handler.removeMessages(STATE_AUTHENTICATING);
                updateStatusView(STATE_AUTH_RETRY, 0);
                break;
            case STATE_AUTH_FAILED:
                handler.removeMessages(STATE_AUTHENTICATING);
                updateStatusView(STATE_AUTH_FAILED, 0);
                break;
            case STATE_AUTH_SYNC:
                handler.removeMessages(STATE_AUTHENTICATING);
                // The upload starts before the uploading screen is shown; its result arrives later
                // as STATE_UPLOAD_FAILED or STATE_SUCCESS.
                uploadAuthInfo();
                updateStatusView(STATE_UPLOADING, 0);
                break;
            case STATE_UPLOAD_FAILED:
                updateStatusView(STATE_UPLOAD_FAILED, 0);
                break;
            // This is the value of STATE_SUCCESS; the device is saved before the success screen is
            // drawn.
            case 7:
                saveBoundDevice();
                updateStatusView(STATE_SUCCESS, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_bind_device);
        // After recreation a saved bundle is used instead of the intent; missing intent ints
        // default to 0.
        if (savedInstanceState != null) {
            deviceType = savedInstanceState.getInt(EXTRA_DEVICE_TYPE);
            deviceModel = savedInstanceState.getInt(EXTRA_DEVICE_MODEL);
            deviceChannel = savedInstanceState.getInt(EXTRA_DEVICE_CHANNEL);
            deviceMac = savedInstanceState.getString(EXTRA_DEVICE_MAC);
        } else {
            deviceType = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, 0);
            deviceModel = getIntent().getIntExtra(EXTRA_DEVICE_MODEL, 0);
            deviceChannel = getIntent().getIntExtra(EXTRA_DEVICE_CHANNEL, 0);
            deviceMac = getIntent().getStringExtra(EXTRA_DEVICE_MAC);
        }
        // The title falls back to an empty display name when no plugin matches the type and model.
        IPlatformPlugin plugin = PowerStationHelper.getPluginForType(this, new DeviceType(deviceType, deviceModel));
        setTitle(getString(R.string.ps_add_device,
                plugin != null ? PowerStationHelper.getDisplayName(this, plugin.getPlugin()) : ""));

        deviceManager = DeviceDbManager.getInstance(this);

        initViews();
        // Connecting starts 200 ms later through the handler, whose STATE_CONNECTING case runs
        // checkPermissions.
        handler.sendEmptyMessageDelayed(STATE_CONNECTING, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleSession is non-null here only if binding did not reach saveBoundDevice; the session
        // is then cleared and the device disconnected, and the result is ignored.
        if (bleSession != null) {
            bleSession.clear();
            BluetoothManager.get().disconnect(deviceMac, new BleResponse<Void>() {
                @Override
                public void onResponse(Void aVoid) {

                }

                @Override
                public void onFailed(int errorCode) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_DEVICE_TYPE, deviceType);
        outState.putInt(EXTRA_DEVICE_MODEL, deviceModel);
        outState.putLong(EXTRA_DEVICE_CHANNEL, deviceChannel);
        outState.putString(EXTRA_DEVICE_MAC, deviceMac);
    }

}
