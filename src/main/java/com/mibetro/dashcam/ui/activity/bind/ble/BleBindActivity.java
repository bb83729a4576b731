/*
 * Binds a dashcam over Bluetooth LE, taking it from connection through device authentication and
 * cloud registration to saving the bound device. Every step posts a MSG_* code to the inherited
 * handler. handleCustomMessage turns each code into a STATE_* through setUiState and starts the
 * next step, so the work runs in this order: connectBle, startAuthentication,
 * fetchDeviceSwitchAndAuth and bindDeviceToCloud, sendAuthRequest, then saveBoundDevice. authInfo
 * comes from the device's first reply and authResponse from the cloud; both are shared across
 * these steps and must be set before saveBoundDevice runs. The retry and enter buttons delegate to
 * RetryAction and PermissionGrantAction, which read state back through package accessors.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleConstants;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamBleDevice;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.protobuf.nano.AuthenticationProtos;
import com.mibetro.dashcam.protobuf.nano.CommonProtos;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import analytics.Analytics;
import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import callback.ResponseCallback2;
import callback.Consumer2;

public class BleBindActivity extends GuideBaseActivity {

    /**
     * The STATE_* values are compared as numbers. setUiState lets only a state below
     * STATE_AUTHENTICATING replace STATE_CONNECT_FAILED, so their order matters.
     */
    public static final int STATE_CONNECTING = 0;//连接中
    public static final int STATE_CONNECT_FAILED = 1; //连接失败
    public static final int STATE_AUTHENTICATING = 2;//连接成功，鉴权中
    public static final int STATE_AUTH_REJECTED = 3;//连接成功，鉴权拒绝
    public static final int STATE_AUTH_TIMEOUT = 4;//连接成功，鉴权超时
    public static final int STATE_NO_DID = 5;//设备未上报正确的数据

    public static final int STATE_ILLEGAL_DID = 6;//设备未上报正确的数据
    public static final int STATE_UPLOADING = 7;//连接成功，鉴权成功，同步到云端中
    public static final int STATE_UPLOAD_FAILED = 8;//同步到云端失败，请检查网络
    public static final int STATE_SUCCESS = 9;//添加成功
    public static final int STATE_COMPLETE = 10;//引导

    /**
     * Each MSG_* code has the same number as the STATE_* it ends in. RetryAction posts 0, 2 and 7
     * as literals, so renumbering these breaks retry.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_CONNECT_FAILED = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_AUTH_REJECTED = 3;
    private static final int MSG_AUTH_TIMEOUT = 4;
    private static final int MSG_NO_DID = 5;
    private static final int MSG_ILLEGAL_DID = 6;
    private static final int MSG_UPLOADING = 7;
    private static final int MSG_UPLOAD_FAILED = 8;
    private static final int MSG_SUCCESS = 9;
    private static final int MSG_COMPLETE = 10;

    /**
     * These extra keys are also the saved-instance-state keys used by onSaveInstanceState and
     * onCreate, and by onDeviceBoundDialogConfirm when it relaunches this activity.
     */
    public static final String EXTRA_DEVICE_TYPE = "ble_device_type";
    public static final String EXTRA_DEVICE_MODEL = "ble_device_model";
    public static final String EXTRA_DEVICE_CHANNEL = "ble_device_channel";
    public static final String EXTRA_DEVICE_MAC = "ble_device_mac";

    /**
     * All four are fixed in onCreate, and deviceMac is upper-cased there. deviceType2 gates the
     * did checks (65 and up) and the switch fetch (87 and up).
     */
    private int deviceType2;
    private int deviceModel;
    private long deviceChannel;
    private String deviceMac;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView noScreenPowerTip;
    private TextView statusConnecting;
    private TextView enterButton;
    private View btnContainer;
    private TextView cancelButton;
    private TextView retryButton;
    /**
     * Set by markExited. Once it is true, handleCustomMessage and setUiState ignore all further
     * work, including callbacks that are still arriving.
     */
    private boolean exited;
    private View authSyncFail;
    private TextView authFailDesc;
    private TextView authFailTip1;
    private TextView authFailTip2;
    private View authSyncRetry;

    private DeviceDatabase deviceManager;

    /**
     * This activity owns the connection until saveBoundDevice hands it to a BleDeviceModel and
     * nulls this field. While it is non-null, onDestroy clears it and disconnects.
     */
    private DashcamBleDevice bleConnection;

    /**
     * bindState can lag behind the screen. After a disconnect it stays at STATE_CONNECT_FAILED
     * until a lower state is drawn (see setUiState).
     */
    private int bindState = STATE_CONNECTING;
    /**
     * Filled by saveBoundDevice. buildWifiConnectParam, startPlayGuideVideo and
     * PermissionGrantAction (through getDevice) read it afterwards.
     */
    private final DBDevice device = new DBDevice();
    /**
     * Holds the device's reply to the first authentication packet. It is set in
     * startAuthentication with wifiMac already lower-cased, and bindDeviceToCloud, saveBoundDevice
     * and buildWifiConnectParam read it.
     */
    private AuthenticationProtos.AuthInfo authInfo;
    /**
     * Holds the cloud challenge result. Its BT AES key and Wi-Fi public key go into the saved
     * device and into MainActivity's static fields.
     */
    private AuthChallengeResponse authResponse;
    /**
     * Set when authentication starts. sendAuthRequest uses it to report whole seconds to bind
     * success; for example, 12 500 ms is reported as 12.
     */
    private Long bindStartTime;

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * The retry step is chosen by RetryAction from bindState at the time it runs, not by which
     * button was tapped. EmptyAction is the other callback and does nothing.
     */
    private void onRetryClick(View view) {
        SystemUtils.requestBluetoothPermissions(this, new EmptyAction(this), new RetryAction(this));

    }

    /**
     * This button is shown only in STATE_SUCCESS or STATE_COMPLETE. PermissionGrantAction picks
     * the next screen once the location request returns.
     */
    private void onEnterClick(View view) {
        requestLocationPermission(this, new PermissionGrantAction(this));
    }

    /**
     * Asks the device to turn Wi-Fi on. Both callbacks are empty, so the result never affects the
     * bind flow.
     */
    private void sendWifiOnCommand() {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 4;
        packet.id = 1;
        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        systemSetting.setWifiOnoff(true);
        packet.setSystemSetting(systemSetting);

        bleConnection.send(2, MessageNano.toByteArray(packet), false, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int status, DashcamProtos.DashcamPacket response) {
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
            }
        });

    }

    /**
     * Sends the device's auth data to the cloud challenge service. A non-null response continues
     * in sendAuthRequest; anything else ends in MSG_UPLOAD_FAILED. The switch is passed only when
     * it was fetched, so a skipped fetch sends null.
     */
    private void bindDeviceToCloud(DeviceSwitch deviceSwitch, boolean fetchDeviceSwitchSuccess) {
        ResponseCallback2<AuthChallengeResponse> callback = new ResponseCallback2<AuthChallengeResponse>() {
            @Override
            public void onFailure(int status, String msg) {
                // Every failure path still posts MSG_UPLOAD_FAILED and differs only in the snack,
                // dialog and analytics key. The dialog for 503405 finishes the activity when
                // confirmed.
                if (status == 502006) {
                    showSnack(getString(R.string.dc_current_environment_no_such_device));
                    reportAuthFail("illegal_did");
                } else if (status == 503405) {
                    showTooManyDeviceDialog();
                    reportAuthFail("too_much_device");
                } else {
                    reportAuthFail("sync_fail");
                }
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }

            @Override
            public void onResponse(AuthChallengeResponse r) {
                // The response is stored before sendAuthRequest runs because saveBoundDevice later
                // reads authResponse on success.
                if (r != null) {
                    authResponse = r;
                    sendAuthRequest(r);
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    reportAuthFail("sync_fail");
                }
            }
        };


        offlinedevice.ChallengeAuthService challengeAuthService = new offlinedevice.ChallengeAuthService(this, callback);
        String mac = this.deviceMac;
        // Needs authInfo from startAuthentication. The device's encrypted blob goes to the cloud
        // as URL-safe Base64, while the challenge body coming back is decoded with the default
        // alphabet.
        AuthenticationProtos.AuthInfo ai = this.authInfo;
        String chipId = ai.wifiMac;
        String wifiName = ai.wifiSsid;
        String did = ai.did;
        String encryptData = Base64.encodeToString(ai.encryptData, Base64.URL_SAFE);

        challengeAuthService.challengeAuth(mac, chipId, wifiName, did, encryptData, !fetchDeviceSwitchSuccess ? null : deviceSwitch);
    }

    /**
     * Called by ConnectStateListener once the watched device reports a disconnect.
     */
    private void unregisterBleListener() {
        BluetoothManager.get().removeConnectStatusListener(deviceMac, new ConnectStateListener(this));
    }

    /**
     * Reached from STATE_COMPLETE. The Wi-Fi extra is left out when buildWifiConnectParam returns
     * null, and this activity finishes right after starting the guide.
     */
    private void startPlayGuideVideo() {
        Intent guideIntent = createIntent(PlayGuideVideoAct.class);
        WifiConnectParam wifiConnectParam = buildWifiConnectParam();
        if (wifiConnectParam != null) {
            guideIntent.putExtra("wifi_connect_param", wifiConnectParam);
        }
        guideIntent.putExtra("deviceId", device.getDeviceId());
        startActivity(guideIntent);
        this.finish();
    }

    /**
     * All auth-failure paths share one analytics event and differ only in this key: "reject",
     * "no_did", "illegal_did", "timeout", "sync_fail" or "too_much_device".
     */
    private void reportAuthFail(String key) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("key", key);
        Analytics.onEvent("Event_ble_device_bind_auth_fail", eventMap);
    }

    /**
     * Saves firmware info locally and reports statistics on the io scheduler, so saveBoundDevice
     * does not wait on disk or network. Nothing is done when the device sent no version.
     */
    private void uploadDeviceInfo(DBDevice device, String devVersion) {
        if (TextUtils.isEmpty(devVersion)) {
            AppLogger.errorTag("bleBind", " devVersion is empty");
            return;
        }
        io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                DBDeviceInfo dbDeviceInfo = new DBDeviceInfo();
                // The DBDeviceInfo is stored first and then serialized with fastjson as the
                // statistics payload, so both carry the same bssid, device id and firmware
                // version.
                String bssid = DashCamUtils.getDeviceIdentifier(device);
                AppLogger.debugTag("bleBind", "bssid " + bssid);
                dbDeviceInfo.setBssid(bssid);
                dbDeviceInfo.setDeviceId(device.getDeviceId());
                dbDeviceInfo.setFWversion(devVersion);
                DeviceDatabase.getInstance(BleBindActivity.this).saveDeviceInfo(dbDeviceInfo);
                offlinedevice.DeviceStatisticsService deviceStatisticsService = new offlinedevice.DeviceStatisticsService(getApplicationContext(), new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int status, String msg) {
                        emitter.onError(new Throwable(msg));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        emitter.onComplete();
                    }
                });
                deviceStatisticsService.reportStatistics(device, JSON.toJSONString(dbDeviceInfo));
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Builds the second authentication packet, which returns the cloud's challenge answer to the
     * device over BLE. Only after the device accepts it does the link switch to AES with the
     * cloud-issued BT key. The next message then depends on the plugin config.
     */
    private void sendAuthRequest(final AuthChallengeResponse authChallengeResponse) {
        DashcamProtos.DashcamPacket dashcamPacket = new DashcamProtos.DashcamPacket();
        dashcamPacket.type = 1;
        dashcamPacket.id = 2;

        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;

        AuthenticationProtos.AuthInfo authInfo = new AuthenticationProtos.AuthInfo();
        // challengeRespBody arrives as standard Base64, and the device receives the decoded raw
        // bytes.
        authInfo.encryptData = Base64.decode(authChallengeResponse.getChallengeRespBody(), Base64.DEFAULT);
        authInfo.companionDevice = companionDevice;
        Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps the 14 digits (year through second) in ASCII whatever the phone's
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        authInfo.authTime = sdf.format(calendar.getTime());
        authInfo.hostInfo = RouterUtils.getService(IConfigProvide.class).getAccountName();


        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setAuthInfo(authInfo);
        dashcamPacket.setAuthentication(authentication);

        bleConnection.send(3, MessageNano.toByteArray(dashcamPacket), true, new DashcamPacketCallback(dashcamPacket.type, dashcamPacket.id) {
            @Override
            public void onFailure(int status, DashcamProtos.DashcamPacket response) {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                reportAuthFail("sync_fail");
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {

                // Any error info in the reply counts as a failed sync, whatever its code.
                if (response.getAuthentication() != null && response.getAuthentication().getErrorInfo() != null) {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    reportAuthFail("sync_fail");
                } else {
                    if (bindStartTime != null) {
                        int duration = (int) ((System.currentTimeMillis() - bindStartTime) / 1000);
                        Analytics.onEventValue("Event_ble_device_bind_success", null, duration);
                    }
                    // This must run before MSG_SUCCESS or MSG_COMPLETE is posted, since
                    // saveBoundDevice hands this already-encrypted connection to BleDeviceModel.
                    bleConnection.enableAesEncryption(authChallengeResponse.getBtAesKey());
                    DashCam dashCam = DashCamRegistry.getInstance(BleBindActivity.this).getByPlugin(getPlugin());
                    // A non-empty openTripVideoDownloadAddr routes to STATE_COMPLETE, which opens
                    // the guide video. Otherwise STATE_SUCCESS shows the enter button.
                    if (dashCam.getConfigModel() != null && !TextUtils.isEmpty(dashCam.getConfigModel().openTripVideoDownloadAddr)) {
                        handler.sendEmptyMessage(MSG_COMPLETE);
                    } else {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    }
                }
            }
        });
    }


    private void showTooManyDeviceDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle(getString(R.string.dc_add_fail));
        dialog.setMessage(getString(R.string.dc_bind_too_much_4g_device), 1);
        dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Draws a state into the shared views and records it in bindState. Each case sets the views it
     * relies on, because an earlier state may have left any of them visible.
     */
    private void setUiState(int state, int progress) {
        if (exited) {
            return;
        }
        // STATE_CONNECT_FAILED resists later stages. With bindState at 1 (set by
        // ConnectStateListener), setUiState(STATE_UPLOADING) leaves bindState at 1 while drawing
        // the uploading screen, but setUiState(STATE_CONNECTING) resets it to 0. RetryAction
        // therefore reconnects rather than resumes.
        if (bindState == STATE_CONNECT_FAILED) {
            if (state < STATE_AUTHENTICATING) {
                this.bindState = state;
            }
        } else {
            this.bindState = state;
        }

        switch (state) {
            case STATE_CONNECTING:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                startConnectingAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_connecting);
                statusConnecting.setText(R.string.dc_keep_phone_closer_device);
                break;
            case STATE_CONNECT_FAILED:
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.VISIBLE);
                authFailDesc.setVisibility(View.VISIBLE);
                authFailTip1.setText(getString(R.string.dc_do_not_turn_off_device));
                authFailTip2.setText(getString(R.string.dc_keep_phone_closer_device));
                authSyncFail.setVisibility(View.VISIBLE);
                authSyncRetry.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                retryButton.setText(com.mibetro.midrive.base.R.string.retry);
                break;
            case STATE_AUTHENTICATING:
                stopAnimation();
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                // Only categories 1, 3 and 5 show this tip. For other categories it is not touched
                // here, but STATE_CONNECTING has already hidden it.
                if (getCategory() == 1 || getCategory() == 3 || getCategory() == 5) {
                    noScreenPowerTip.setVisibility(View.VISIBLE);
                    noScreenPowerTip.setText(getString(R.string.dc_click_device_power_to_auth));
                }
                progressBar.setProgress(progress);
                // Progress 0 to 100 maps to 0 to 30 seconds, matching the 30-second authentication
                // timeout; for example, progress 50 shows 15.
                timerText.setText(String.valueOf(progress * 30 / 100));
                statusInfo.setText(R.string.dc_guide_bind_auth_info3);
                statusConnecting.setText(R.string.dc_guide_bind_auth_info1);
                break;
            case STATE_AUTH_REJECTED:
            case STATE_AUTH_TIMEOUT:
            case STATE_NO_DID:
            case STATE_ILLEGAL_DID: {
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                // The defaults describe a timeout. Rejected, no-did and illegal-did override info
                // and des below, and only the timeout keeps the two tips and the tip panel.
                String des = "";
                String tip1 = state == STATE_AUTH_TIMEOUT ? getString(R.string.dc_retry_auth_after_device_confirm) : "";
                String tip2 = state == STATE_AUTH_TIMEOUT ? getString(R.string.dc_close_wifi_vpn_assist) : "";
                authFailDesc.setVisibility(View.VISIBLE);
                authFailDesc.setText(R.string.dc_try_following_actions);
                authFailTip1.setText(tip1);
                authFailTip2.setText(tip2);
                authSyncFail.setVisibility(state == STATE_AUTH_TIMEOUT ? View.VISIBLE : View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                String info = getString(R.string.dc_guide_bind_auth_timeout);
                if (state == STATE_AUTH_REJECTED) {
                    // Only category 0 gets an explanation line under a rejection. For other
                    // categories des stays empty, so statusConnecting is hidden.
                    if (getCategory() == 0) {
                        des = getString(R.string.dc_guide_bind_auth_info1);
                    }
                    info = getString(R.string.dc_guide_bind_auth_deny);
                } else if (state == STATE_NO_DID) {
                    des = getString(R.string.dc_guide_bind_no_did_des);
                    info = getString(R.string.dc_guide_bind_no_did);
                } else if (state == STATE_ILLEGAL_DID) {
                    des = getString(R.string.dc_guide_bind_illegal_did_des);
                    info = getString(R.string.dc_guide_bind_illegal_did);
                }
                statusInfo.setText(info);
                statusConnecting.setText(des);
                statusConnecting.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
                // An illegal did cannot be retried: the retry button is hidden and cancel reads as
                // an acknowledgement.
                cancelButton.setText(state == STATE_ILLEGAL_DID ? R.string.dc_i_know : com.mibetro.midrive.base.R.string.cancel);
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                retryButton.setVisibility(state != STATE_ILLEGAL_DID ? View.VISIBLE : View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                break;
            }
            case STATE_UPLOADING:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                startConnectingAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_uploading);
                statusConnecting.setText(R.string.dc_keep_phone_closer_device);
                break;
            // Both buttons stay hidden here. authSyncRetry, bound to the same retry listener, is
            // the way forward, and RetryAction reposts MSG_UPLOADING.
            case STATE_UPLOAD_FAILED:
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                noScreenPowerTip.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                authFailDesc.setVisibility(View.GONE);
                authFailTip1.setText(R.string.dc_ble_guide_bind_upload_fail_info_1);
                authFailTip2.setText(R.string.dc_ble_guide_bind_upload_fail_info_2);
                authSyncFail.setVisibility(View.VISIBLE);
                authSyncRetry.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_ble_upload_fail);
                statusInfo.setText(R.string.dc_ble_guide_bind_upload_fail);
                break;
            case STATE_SUCCESS:
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                statusConnecting.setText(R.string.dc_ble_guide_bind_connect_info);
                break;
            // saveBoundDevice has already run for this state. startPlayGuideVideo then opens the
            // guide and finishes this activity.
            case STATE_COMPLETE:
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                noScreenPowerTip.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                authSyncFail.setVisibility(View.GONE);
                authSyncRetry.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setText(R.string.dc_70mai_device_guide_complete_info2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                showBindContainer();
                startPlayGuideVideo();
                break;
        }
    }

    /**
     * The listener is static and holds a weak reference, so the BluetoothManager registration
     * cannot keep a destroyed activity alive.
     */
    private static class ConnectStateListener implements BluetoothConnectStateListener {

        private final WeakReference<BleBindActivity> activityRef;

        public ConnectStateListener(BleBindActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConnectStateChanged(String btMac, int status) {
            BleBindActivity activity = activityRef.get();
            if (activity == null || btMac == null) {
                return;
            }
            // Compared exactly against the upper-cased deviceMac; events for other devices are
            // ignored.
            if (!btMac.equals(activity.deviceMac)) {
                return;
            }
            // 0: the device has disconnected
            if (status == 0) {
                activity.unregisterBleListener();
                // Only bindState changes here, not the screen. Later setUiState calls keep it at
                // STATE_CONNECT_FAILED unless a lower state is drawn.
                activity.bindState = STATE_CONNECT_FAILED;
            }
        }
    }

    /**
     * Registered only after a successful connection, from connectBle's success callback.
     */
    private void registerBleListener() {
        BluetoothManager.get().addConnectStatusListener(deviceMac, new ConnectStateListener(this));
    }

    /**
     * Sends the first authentication packet with the user id and waits up to 30 seconds for the
     * device's auth info. A send failure or timeout also disconnects the device. The recorded
     * start time feeds the success duration in sendAuthRequest.
     */
    private void startAuthentication() {
        bindStartTime = System.currentTimeMillis();
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 1;
        packet.id = 1;

        AuthenticationProtos.UserInfo userInfo = new AuthenticationProtos.UserInfo();
        userInfo.userId = BaseApplication.fromContext(BleBindActivity.this).getUserToken().userID;

        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setUserInfo(userInfo);
        packet.setAuthentication(authentication);

        bleConnection.sendWithTimeout(3, MessageNano.toByteArray(packet), true, new DashcamPacketCallback(packet.type, packet.id) {
            @Override
            public void onFailure(int status, DashcamProtos.DashcamPacket response) {
                handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                reportAuthFail("sync_fail");
                BluetoothManager.get().disconnect(deviceMac, new BleResponse<Void>() {
                    @Override
                    public void onResponse(Void result) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });
            }

            @Override
            public void onSuccess(DashcamProtos.DashcamPacket response) {
                AppLogger.infoTag("BleBind", "authStart " + response);
                // Error info with errorCode 0 is handled as a rejection. Other replies fall to the
                // auth-info branch or, without auth info, to the timeout branch.
                if ((response.getAuthentication() != null
                        && response.getAuthentication().getErrorInfo() != null
                        && response.getAuthentication().getErrorInfo().errorCode == 0)) {
                    handler.sendEmptyMessage(MSG_AUTH_REJECTED);
                    reportAuthFail("reject");
                } else if (response.getAuthentication() != null
                        && response.getAuthentication().getAuthInfo() != null) {
                    // authInfo is stored before validation, so a failed did check still leaves it
                    // set.
                    authInfo = response.getAuthentication().getAuthInfo();
                    // Only device types 65 and above must report a did. A missing did and one
                    // rejected by isInvalidKey lead to different screens.
                    if (deviceType2 >= 65) {
                        if (TextUtils.isEmpty(authInfo.did)) {
                            handler.sendEmptyMessage(MSG_NO_DID);
                            reportAuthFail("no_did");
                            return;
                        } else if (DashCamUtils.isInvalidKey(authInfo.did)) {
                            handler.sendEmptyMessage(MSG_ILLEGAL_DID);
                            reportAuthFail("illegal_did");
                            return;
                        }
                    }
                    // The Wi-Fi MAC is required because bindDeviceToCloud sends it as the chip id
                    // and saveBoundDevice builds the nickname from it.
                    if (TextUtils.isEmpty(authInfo.wifiMac)) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        reportAuthFail("sync_fail");
                        return;
                    }
                    // Lower-cased once here, so the cloud call, the nickname and the stored device
                    // all use the same form.
                    authInfo.wifiMac = authInfo.wifiMac.toLowerCase();
                    handler.sendEmptyMessage(MSG_UPLOADING);
                } else {
                    handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                    reportAuthFail("timeout");
                }
            }
        }, 30 * 1000);
    }

    /**
     * Static entry point for other screens. Nothing is shown if any argument is null. Cancel
     * finishes the caller only when finishActivityIfOpWechat is true, and confirm continues in
     * onDeviceBoundDialogConfirm.
     */
    public static void showDeviceConnectedElsewhereDialog(final Activity activity, final DashCam dashCam, final DBDevice device,
                                                          boolean finishActivityIfOpWechat) {

        if (activity == null || dashCam == null || device == null) {
            return;
        }

        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_device_ble_connected_by_other));
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), v -> finishIfNeeded(finishActivityIfOpWechat, activity, v));
        dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm),
                v -> onDeviceBoundDialogConfirm(dashCam, device, activity, finishActivityIfOpWechat, v));

        dialog.show();
    }

    /**
     * Runs on MSG_UPLOADING. For type 87 and above with a resolved plugin, the switch is fetched
     * asynchronously and binding continues in its callback. Otherwise binding starts at once
     * without a switch.
     */
    private void fetchDeviceSwitchAndAuth() {
        DashCam mDashCam = (DashCam) DashCamUtils.getPlatformPlugin(this, new DeviceType(deviceType2, deviceModel));
        if (mDashCam != null) {
            mDashCam.setDefaultChannel(deviceChannel);
        }
        int type = deviceType2;
        if (type >= 87 && mDashCam != null) {
            DeviceSwitch.getDeviceSwitchAsync(mDashCam, type, deviceModel, deviceChannel, deviceSwitch ->
                    authenticateWithSwitch(deviceSwitch));
        } else {
            bindDeviceToCloud(null, false);
        }
    }

    private static void finishIfNeeded(boolean finishActivityIfOpWechat, Activity activity, View v) {
        if (finishActivityIfOpWechat) {
            activity.finish();
        }
    }

    /**
     * If queryFlutterBindDevice reports true, the bind-authorize page opens. Otherwise this activity is
     * relaunched with the device's type, model, channel and BT MAC.
     */
    private static void onDeviceBoundDialogConfirm(final DashCam dashCam, final DBDevice device, final Activity activity,
                                                   boolean finishActivityIfOpWechat, View v) {
        IDashCamBridgeProvide dashCamBridgeProvide = RouterUtils.getService(IDashCamBridgeProvide.class);
        // Read before the asynchronous query, so the callback uses a value fixed at tap time.
        final boolean supportBLE = dashCam.supportBLE();
        dashCamBridgeProvide.queryFlutterBindDevice(device.getType(), device.getModule(), b -> {
            if (b) {
                DashCamUtils.openBindAuthorizePage(device, supportBLE);
            } else {
                Bundle params = new Bundle();
                params.putString("plugin", dashCam.getPlugin());
                params.putInt(EXTRA_DEVICE_TYPE, device.getType());
                params.putInt(EXTRA_DEVICE_MODEL, device.getModule());
                params.putLong(EXTRA_DEVICE_CHANNEL, device.getChannel());
                params.putString(EXTRA_DEVICE_MAC, device.getBtMac());
                SystemUtils.openActivity(activity, BleBindActivity.class, params);
            }
        });
        // The activity finishes right after the query is issued, without waiting for its answer.
        if (finishActivityIfOpWechat) {
            activity.finish();
        }
    }

    private void authenticateWithSwitch(DeviceSwitch deviceSwitch) throws Exception {
        bindDeviceToCloud(deviceSwitch, true);
    }

    /**
     * Swaps the status layout for the container used by the complete screen.
     */
    private void showBindContainer() {
        findViewById(R.id.all_status_rl).setVisibility(View.GONE);
        findViewById(R.id.container_id).setVisibility(View.VISIBLE);
    }

    /**
     * next always receives null. Below API 27 both callbacks of checkAndRequestPermissions call
     * next, so the flow continues whichever one fires. From API 27 on, only the one supplied
     * callback does.
     */
    private void requestLocationPermission(CustomActivity activity, Consumer2<Boolean> next) {
        if (Build.VERSION.SDK_INT < 27) {
            activity.checkAndRequestPermissions(getResources().getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect), () -> {
                next.accept(null);
            }, () -> {
                next.accept(null);
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            activity.requestLocationPermissions(getResources().getString(com.mibetro.midrive.base.R.string.loaction_permission_to_connect),
                    getResources().getString(com.mibetro.midrive.base.R.string.may_no_location_permission_or_service),
                    getResources().getString(com.mibetro.midrive.base.R.string.loaction_service_to_connect), () -> {
                        next.accept(null);
                    }, null);
        }
    }

    /**
     * Called on MSG_SUCCESS and MSG_COMPLETE; it needs authInfo and authResponse. It sets
     * MainActivity's static connection values, stores the device, and moves the BLE connection to
     * BleDeviceManager. It then uploads device info and reports the bind event.
     */
    public void saveBoundDevice() {
        MainActivity.connectKey = null;
        MainActivity.wifiPublicKey = authResponse.getWifiPublicKey();
        MainActivity.concurrentHttpEnabled = DashCamRegistry.getInstance(this).getByPlugin(getPlugin()).supportConcurrentHttp();

        String wifiMac = authInfo.wifiMac.toLowerCase();
        // The nickname is the plugin name plus the last two MAC octets. For "aa:bb:cc:dd:ee:ff"
        // (length 17), substring(12, 14) gives "ee" and substring(15) gives "ff", producing
        // "<name>-eeff".
        String nickName = DashCamUtils.getPluginName(this, getPlugin()) + "-" +
                wifiMac.substring(wifiMac.length() - 5, wifiMac.length() - 3) +
                wifiMac.substring(wifiMac.length() - 2);

        device.setDeviceId(authInfo.did);
        device.setSsid(authInfo.wifiSsid);
        device.setNickName(nickName);
        device.setBtMac(deviceMac);
        device.setWifiMac(wifiMac);
        device.setBtAesKey(authResponse.getBtAesKey());
        device.setWifiPublicKey(authResponse.getWifiPublicKey());
        device.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());
        device.setType(deviceType2);
        device.setModule(deviceModel);
        device.setChannel(deviceChannel);
        device.setBindTime(System.currentTimeMillis());
        device.setLocalData(false);

        deviceManager.saveDevice(device);
        BleDeviceModel bleDeviceModel = new BleDeviceModel(device);
        bleDeviceModel.attachClient(bleConnection);
        BleDeviceManager.getInstance().registerDeviceModel(bleDeviceModel);
        DashCamUtils.sendAutoRefresh(this);
        uploadDeviceInfo(device, authInfo.devVersion);
        // Ownership passed to bleDeviceModel above. Nulling the field skips the clear and
        // disconnect in onDestroy.
        bleConnection = null;
        IConfigProvide configProvide = RouterUtils.getService(IConfigProvide.class);
        if (configProvide != null) {
            configProvide.reportEvent(device.getUserId().intValue(), device.getType(),
                    device.getModule(), device.getDeviceId(), new Gson().toJson(device));
        }
    }

    /**
     * Reuses the connection object if it targets the same MAC, ignoring case; otherwise it is
     * cleared and replaced. On success this logs the seconds taken, sets up the connection, posts
     * MSG_PROGRESS with arg1 0 to start authentication, and then listens for disconnects.
     */
    private void connectBle() {
        if (bleConnection != null &&
                !bleConnection.getDeviceAddress().equalsIgnoreCase(deviceMac)) {
            bleConnection.clear();
            bleConnection = null;
        }
        if (bleConnection == null) {
            bleConnection = new DashcamBleDevice(deviceMac);
        }

        final long start = System.currentTimeMillis();

        BluetoothManager.get().connectBle(deviceMac, false,
                BleConstants.CHARACTERISTIC_PAIRS,
                new BleResponse<BluetoothGatt>() {
                    @Override
                    public void onResponse(BluetoothGatt gatt) {
                        int i = (int) ((System.currentTimeMillis() - start) / 1000);
                        Analytics.onEventValue("Event_ble_device_bind_connect_success", null, i);
                        bleConnection.onSetup();
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        registerBleListener();
                    }

                    @Override
                    public void onFailed(int code) {
                        Analytics.onEvent("Event_ble_device_bind_connect_fail");
                        handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    }
                }, BleConstants.isSpecialModel() ? 23 : 0);
    }

    /**
     * Returns null for guide work modes 3 and 4, so callers go on without Wi-Fi parameters. The
     * type is 1 when the device reported firstRun and 0 otherwise, which PermissionGrantAction
     * uses to choose its next screen.
     */
    private WifiConnectParam buildWifiConnectParam() {
        DashCam dashCam = DashCamRegistry.getInstance(this).getByPlugin(getPlugin());
        int type = dashCam.getGuideWorkMode();
        if (type == 3 || type == 4) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("plugin", getPlugin());
        bundle.putString("device", JSON.toJSONString(device));
        return new WifiConnectParam(authInfo.firstRun ? 1 : 0, device.getWifiMac(), device.getDeviceId(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_ble_bind);
        setTitle(R.string.dc_guide_bind_title);
        // Saved state wins over the intent, so a recreated activity keeps the device it was
        // binding.
        if (null != savedInstanceState) {
            deviceType2 = savedInstanceState.getInt(EXTRA_DEVICE_TYPE);
            deviceModel = savedInstanceState.getInt(EXTRA_DEVICE_MODEL);
            deviceChannel = savedInstanceState.getLong(EXTRA_DEVICE_CHANNEL);
            deviceMac = savedInstanceState.getString(EXTRA_DEVICE_MAC);
        } else {
            deviceType2 = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, 0);
            deviceModel = getIntent().getIntExtra(EXTRA_DEVICE_MODEL, 0);
            deviceChannel = getIntent().getLongExtra(EXTRA_DEVICE_CHANNEL, 0);
            deviceMac = getIntent().getStringExtra(EXTRA_DEVICE_MAC);
        }
        // Upper-casing gives ConnectStateListener's case-sensitive comparison a single form.
        deviceMac = deviceMac.toUpperCase();
        // Resolves the plugin from type and model when none was passed in, since later steps look
        // up the DashCam by plugin.
        if (TextUtils.isEmpty(getPlugin())) {
            DeviceType d = new DeviceType();
            d.setType(deviceType2);
            d.setModule(deviceModel);
            setPlugin(DashCamUtils.getPlatformPlugin(this, d).getPlugin());
        }
        deviceManager = DeviceDatabase.getInstance(this);
        initViews();
        // Posted rather than called directly, so the connection starts from the handler after
        // onCreate returns.
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still non-null only if binding never reached saveBoundDevice.
        if (bleConnection != null) {
            bleConnection.clear();
            BluetoothManager.get().disconnect(deviceMac, new BleResponse<Void>() {
                @Override
                public void onResponse(Void result) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_DEVICE_TYPE, deviceType2);
        outState.putInt(EXTRA_DEVICE_MODEL, deviceModel);
        outState.putLong(EXTRA_DEVICE_CHANNEL, deviceChannel);
        outState.putString(EXTRA_DEVICE_MAC, deviceMac);
    }

    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        noScreenPowerTip = (TextView) findViewById(R.id.no_screen_power_tip_tv);
        statusConnecting = (TextView) findViewById(R.id.status_connecting);
        enterButton = (TextView) findViewById(R.id.enter);
        btnContainer = findViewById(R.id.btn_container);
        cancelButton = (TextView) findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);
        authSyncFail = findViewById(R.id.auth_sync_fail);
        authFailDesc = (TextView) findViewById(R.id.auth_fail_des_tv);
        authFailTip1 = (TextView) findViewById(R.id.auth_fail_tip1_tv);
        authFailTip2 = (TextView) findViewById(R.id.auth_fail_tip2_tv);
        authSyncRetry = findViewById(R.id.auth_sync_retry);

        cancelButton.setOnClickListener(this::onCancelClick);
        View.OnClickListener retryClickListener = this::onRetryClick;
        retryButton.setOnClickListener(retryClickListener);
        authSyncRetry.setOnClickListener(retryClickListener);
        enterButton.setOnClickListener(this::onEnterClick);
    }

    /**
     * These read bindState, which can stay at STATE_CONNECT_FAILED while the screen shows a later
     * state.
     */
    public boolean isAuthenticating() {
        return bindState == STATE_AUTHENTICATING;
    }

    public boolean isUploading() {
        return bindState == STATE_UPLOADING;
    }

    /**
     * Package-private so RetryAction can choose its retry step.
     */
    int getBindState() {
        return bindState;
    }

    DBDevice getDevice() {
        return device;
    }

    /**
     * Builds a fresh value from the saved device on each call.
     */
    public WifiConnectParam getWifiConnectParam() {
        return buildWifiConnectParam();
    }

    /**
     * The icon is always reset, but the rotation starts only when none is attached, so repeated
     * calls do not restart it. It turns once per second and repeats without end.
     */
    public void startConnectingAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1000);
        rotate.setRepeatCount(-1);
        statusIcon.startAnimation(rotate);
    }

    public void stopAnimation() {
        statusIcon.clearAnimation();
    }

    /**
     * Maps each MSG_* to its screen and next step. Nothing runs after markExited.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        if (exited) {
            return;
        }
        switch (msg.what) {
            case MSG_INIT:
                setUiState(STATE_CONNECTING, 0);
                connectBle();
                break;
            case MSG_CONNECT_FAILED:
                setUiState(STATE_CONNECT_FAILED, 0);
                break;
            case MSG_PROGRESS: {
                int progress = msg.arg1;
                // arg1 0 starts authentication, then ticks every 300 ms with arg1 1 through 100,
                // about 30 seconds in all. 101 is scheduled after 100 but ignored, so the ticker
                // stops by itself.
                if (progress <= 0) {
                    setUiState(STATE_AUTHENTICATING, 0);
                    startAuthentication();
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 1, 0), 300);
                } else if (progress <= 100) {
                    setUiState(STATE_AUTHENTICATING, progress);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, progress + 1, 0), 300);
                }
                break;
            }
            case MSG_AUTH_REJECTED:
                // Every outcome of authentication removes the pending tick, so the counter stops
                // where it was.
                handler.removeMessages(MSG_PROGRESS);
                setUiState(STATE_AUTH_REJECTED, 0);
                break;
            case MSG_AUTH_TIMEOUT:
                handler.removeMessages(MSG_PROGRESS);
                setUiState(STATE_AUTH_TIMEOUT, 0);
                break;
            case MSG_NO_DID:
                handler.removeMessages(MSG_PROGRESS);
                setUiState(STATE_NO_DID, 0);
                break;
            case MSG_ILLEGAL_DID:
                handler.removeMessages(MSG_PROGRESS);
                setUiState(STATE_ILLEGAL_DID, 0);
                break;
            case MSG_UPLOADING:
                handler.removeMessages(MSG_PROGRESS);
                // Starts the cloud bind before drawing STATE_UPLOADING. RetryAction also reaches
                // this after an upload failure.
                fetchDeviceSwitchAndAuth();
                setUiState(STATE_UPLOADING, 0);
                break;
            case MSG_UPLOAD_FAILED:
                setUiState(STATE_UPLOAD_FAILED, 0);
                break;
            case MSG_SUCCESS:
                saveBoundDevice();
                setUiState(STATE_SUCCESS, 0);
                break;
            case MSG_COMPLETE:
                saveBoundDevice();
                setUiState(STATE_COMPLETE, 0);
                break;
        }
    }

    /**
     * Stops all later handler work and screen updates for this activity.
     */
    public void markExited() {
        exited = true;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Backing out from a failure screen is logged after the base back handling has run.
        if (bindState == STATE_AUTH_REJECTED ||
                bindState == STATE_AUTH_TIMEOUT ||
                bindState == STATE_NO_DID ||
                bindState == STATE_ILLEGAL_DID ||
                bindState == STATE_UPLOAD_FAILED) {
            Analytics.onEvent("Event_ble_device_bind_auth_fail_back");
        }
    }
}
