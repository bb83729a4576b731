// Stands for the BLE library's secure registration: logs in to the device with the token through
// LoginConnector, retrying up to numberOfRetries times, and hands the token back on success.
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.bluetooth.ble.connect.LoginConnector;

public class SecurityRegistry implements Registry {
    private final int numberOfRetries;
    private final String mac;
    private final String token;
    private LoginConnector connector;
    private volatile boolean canceled;
    private int attempt;

    public SecurityRegistry(int numberOfRetries, String mac, String token) {
        this.numberOfRetries = numberOfRetries;
        this.mac = mac;
        this.token = token;
    }

    @Override
    public void register(RegisterCallback callback) {
        if (canceled) {
            return;
        }
        final byte[] tokenBytes = ByteUtil.stringToBytes(token);
        connector = new LoginConnector(0, mac, tokenBytes);
        connector.connect(new ConnectCallback() {
            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectFailure(int code) {
                retryOrFail(callback, code);
            }

            @Override
            public void onVerifySuccess() {
                callback.onRegisterSuccess(tokenBytes);
            }

            @Override
            public void onVerifyFailure(int code) {
                retryOrFail(callback, code);
            }
        });
    }

    private void retryOrFail(RegisterCallback callback, int code) {
        if (!canceled && attempt++ < numberOfRetries) {
            register(callback);
        } else {
            callback.onRegisterFailure(code);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        if (connector != null) {
            connector.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
