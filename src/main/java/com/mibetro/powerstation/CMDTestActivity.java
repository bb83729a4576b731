/*
 * Runs a Bluetooth LE authentication handshake with a power station as a chain of callbacks:
 * connect, query the auth status, start auth with the user id, turn the returned auth info into a
 * challenge response through ChallengeAuth2, send that back, and finally hand an AES key to the
 * client. Each step starts only from the previous step's success callback. Any failure shows a
 * snack and hides the progress dialog that connectDevice opened. All requests are StationMessage
 * protos with type 1, where status 0, 1 and 2 pick the status query, the start and the result
 * step. The shared bleDevice field must be set by connectDevice before any request runs.
 */
package com.mibetro.powerstation;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.ble.BleGattClient;
import com.mibetro.powerstation.ble.BleSyncCallback;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth2;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.protobuf.nano.PowerStationMessages;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import callback.ResponseCallback2;
import com.mibetro.powerstation.ble.BleConstants;

public class CMDTestActivity extends BaseProjectActivity {

    /**
     * Client for the current device, replaced in connectDevice when the address changes and used
     * by every request method.
     */
    private BleGattClient bleDevice;

    /**
     * Second step: sends status 1 with the user id taken from the app's user token, and uses the
     * timeout variant with 30000 as its limit.
     */
    private void requestAuthStart() {
        PowerStationProto2.StationMessage request = new PowerStationProto2.StationMessage();
        request.type = 1;
        request.status = 1;


        PowerStationProto.UserInfo userInfo = new PowerStationProto.UserInfo();
        userInfo.userId = BaseApplication.fromContext(this).getUserToken().userID;

        PowerStationProto.Response2 response2 = new PowerStationProto.Response2();
        response2.setUserInfo(userInfo);
        request.setAuthentication(response2);

        // The same type and status as the request are passed to BleSyncCallback, so each step
        // builds its callback from its own request.
        bleDevice.sendWithTimeout(3,
                PowerStationProto2.StationMessage.toByteArray(request), true, new
                        BleSyncCallback(request.type, request.status) {
                            @Override
                            public void onError(int error, PowerStationProto2.StationMessage response) {
                                // 1 means the request timed out
                                if (error == 1) {
                                    showSnack("authStart request timeout");
                                } else {
                                    showSnack("authStart request fail");
                                }
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(PowerStationProto2.StationMessage response) {
                                // Three outcomes: error info with code 0 ends the chain as a
                                // rejection, auth info moves on to the challenge step, and
                                // anything else is a failure.
                                if (response.getAuthentication() != null
                                        && response.getAuthentication().getErrorInfo() != null
                                        && response.getAuthentication().getErrorInfo().code == 0) {
                                    // 用户拒绝授权
                                    showSnack("authStart user reject");
                                    hideProgressDialog();

                                } else if (response.getAuthentication() != null && response.getAuthentication().getAuthInfo() != null) {
                                    // The progress dialog is left showing here because the chain
                                    // continues.
                                    requestChallengeAuth(response.getAuthentication().getAuthInfo());
                                } else {
                                    showSnack("authStart request fail");
                                    hideProgressDialog();
                                }
                            }
                        }, 30000);
    }

    /**
     * First step after connecting: status 0 asks whether the device is already bound, but both
     * answers continue to requestAuthStart, so the flag only changes the message shown.
     */
    private void requestAuthStatus() {
        PowerStationProto2.StationMessage request = new PowerStationProto2.StationMessage();
        request.type = 1;
        request.status = 0;
        bleDevice.send(3, PowerStationProto2.StationMessage
                        .toByteArray(request), true,
                new BleSyncCallback(request.type, request.status) {
                    @Override
                    public void onError(int error, PowerStationProto2.StationMessage response) {
                        showSnack("authStatus request fail");
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(PowerStationProto2.StationMessage response) {
                        // A reply with no authentication part ends the chain as a failure.
                        if (response.getAuthentication() != null) {
                            if (response.getAuthentication().getAuthStatus())
                                showSnack("have bound");
                            else
                                showSnack("not bound");
                            requestAuthStart();

                        } else {
                            showSnack("authStatus request fail");
                            hideProgressDialog();
                        }
                    }
                });
    }

    private void requestChallengeAuth(PowerStationProto.AuthInfo authInfo) {
        // Third step: gives ChallengeAuth2 the device address, the token and the auth data encoded
        // as URL-safe Base64. A non-null response leads to requestAuthResult, while a null
        // response or onFailure ends the chain.
        new ChallengeAuth2(this, new ResponseCallback2<AuthChallengeResponse>() {
            @Override
            public void onResponse(AuthChallengeResponse response) {
                if (response != null) {
                    requestAuthResult(response);
                } else {
                    showSnack("challengeAuth request fail");
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                showSnack("challengeAuth request fail");
                hideProgressDialog();
            }
        }).challengeAuth(bleDevice.getDeviceAddress(), authInfo.token, Base64.encodeToString(authInfo.data, Base64.URL_SAFE), null);
    }

    /**
     * Keeps the existing client when the address matches ignoring case, otherwise clears it and
     * builds a new one. The address is upper-cased for connectBle, so mixed-case input still
     * matches.
     */
    private void connectDevice(String device) {
        showProgressDialog();
        if (bleDevice != null && !bleDevice.getDeviceAddress().equalsIgnoreCase(device)) {
            bleDevice.clear();
            bleDevice = null;
        }
        if (bleDevice == null) {
            bleDevice = new BleGattClient(device);
        }
        BluetoothManager.get().connectBle(device.toUpperCase(), false, BleConstants.CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt code) {
                showSnack("connect success");
                // onSetup runs before the first request so the client is prepared before
                // requestAuthStatus sends through it.
                bleDevice.onSetup();
                requestAuthStatus();
            }

            @Override
            public void onFailed(int code) {
                showSnack("connect fail");
                hideProgressDialog();
            }
        });
    }

    /**
     * Final step, status 2: the challenge response body is decoded with default Base64 (the
     * earlier step encoded with the URL-safe flavour) and sent as auth data together with
     * metadata.
     */
    private void requestAuthResult(final AuthChallengeResponse challengeResponse) {
        PowerStationProto2.StationMessage request = new PowerStationProto2.StationMessage();
        request.type = 1;
        request.status = 2;

        PowerStationMessages.FloatValue metadata = new PowerStationMessages.FloatValue();
        metadata.mode = 0;
        // ratio carries the Android API level, for example 34 on Android 14, while mode is fixed
        // at 0.
        metadata.ratio = Build.VERSION.SDK_INT;

        PowerStationProto.AuthInfo authInfo = new PowerStationProto.AuthInfo();
        authInfo.data = Base64.decode(challengeResponse.getChallengeRespBody(), Base64.DEFAULT);
        authInfo.metadata = metadata;
        PowerStationProto.Response2 response2 = new PowerStationProto.Response2();
        response2.setAuthInfo(authInfo);
        request.setAuthentication(response2);
        bleDevice.send(3, PowerStationProto2.StationMessage.toByteArray(request), true,
                new BleSyncCallback(request.type, request.status) {
                    @Override
                    public void onError(int error, PowerStationProto2.StationMessage response) {
                        showSnack("auth result request fail");
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(PowerStationProto2.StationMessage response) {
                        // Any error info, whatever its code, counts as failure here; only a reply
                        // without it hands the challenge response's AES key to the client.
                        if (response.getAuthentication() != null && response.getAuthentication().getErrorInfo() != null) {
                            showSnack("auth result request fail");
                        } else {
                            bleDevice.enableAesEncryption(challengeResponse.getBtAesKey());
                            showSnack("auth result request success");
                        }
                        // The dialog is hidden in both branches because this is the last step of
                        // the chain.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout resource as OtaTestActivity.
        setContentView(R.layout.ps_activity_ota_test);
    }
}
