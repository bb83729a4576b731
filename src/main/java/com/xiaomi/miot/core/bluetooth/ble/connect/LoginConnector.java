/*
 * Token login handshake over the token and auth characteristics. processStep1 attaches a
 * token-notification handler and enables notifications; processStep2 writes the session-start
 * value to the auth characteristic and arms a tick timeout. The device's tick notification yields
 * the session key, and processStep3 writes the encrypted session-end value to the token
 * characteristic and arms a confirm timeout. Which timeout message is pending decides how each
 * notification is read, so the handler queue doubles as the state of the exchange.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.Arrays;

public class LoginConnector extends BaseConnector {

    /**
     * Tick bytes mixed into the key, and confirm bytes compared.
     */
    private static final int TICK_LEN = 4;

    private static final int SESSION_START = 0xCD43BC00;
    private static final int SESSION_END = 0x93BFAC09;
    private static final int SESSION_CONFIRM = 0x369A58C9;

    private static final int MSG_NOTIFY_TICK_TIMEOUT = 1;
    private static final int MSG_NOTIFY_CONFIRM_TIMEOUT = 2;

    /**
     * Null until a valid tick arrives; the confirm phase encrypts with it.
     */
    private byte[] mEncryptKey;

    public LoginConnector(int productId, String mac, byte[] token) {
        super(productId, mac, token);
    }

    private void processStep2() {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH,
                ByteUtil.fromInt(SESSION_START), new BleResponse<Void>() {
                    @Override
                    public void onResponse(Void nothing) {

                    }

                    @Override
                    public void onFailed(int error) {

                    }
                });
        // Removing first leaves at most one tick timer pending; it fires after 15000 ms unless a
        // tick notification removes it.
        mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_TICK_TIMEOUT, 15000);
    }

    private void processStep3(byte[] data) {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN,
                data, new BleResponse<Void>() {
                    @Override
                    public void onResponse(Void nothing) {

                    }

                    @Override
                    public void onFailed(int error) {

                    }
                });
        // Same single-timer rule for the confirm phase, again 15000 ms.
        mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CONFIRM_TIMEOUT, 15000);
    }

    @Override
    protected void processMessage(Message msg) {
        if (isCanceled()) {
            return;
        }
        switch (msg.what) {
            case MSG_NOTIFY_TICK_TIMEOUT:
            case MSG_NOTIFY_CONFIRM_TIMEOUT:
                // Both timeouts report the same code, -5.
                mCallback.onVerifyFailure(-5);
                break;
            default:
                break;
        }
    }

    @Override
    protected void processStep1() {
        boolean notifySuccess = registerTokenNotificationResponse(new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                if (isCanceled()) {
                    return;
                }
                // Removing the pending timeout both stops its timer and ends that phase. A
                // notification arriving when neither timeout is pending, such as one after a
                // timeout fired, is ignored.
                if (mHandler.hasMessages(MSG_NOTIFY_TICK_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
                    // A null tick or one under four bytes fails with -4 before any key is built.
                    if (data == null || data.length < TICK_LEN) {
                        mCallback.onVerifyFailure(-4);
                        return;
                    }
                    byte[] tickWithTokenEncrypted = BLECipher.encrypt(mToken, data);
                    // Session key: the token with its first bytes XORed by the encrypted tick
                    mEncryptKey = Arrays.copyOfRange(mToken, 0, mToken.length);
                    for (int i = 0; i < TICK_LEN; i++) {
                        mEncryptKey[i] = (byte) (mEncryptKey[i] ^ tickWithTokenEncrypted[i]);
                    }
                    byte[] tickSendToDevice = BLECipher.encrypt(mEncryptKey, ByteUtil.fromInt(SESSION_END));
                    processStep3(tickSendToDevice);
                } else if (mHandler.hasMessages(MSG_NOTIFY_CONFIRM_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
                    byte[] confirmEncrypt = BLECipher.encrypt(mEncryptKey, data);
                    // Passes only if the first four encrypted bytes equal SESSION_CONFIRM as
                    // ByteUtil.fromInt encodes it; any other value reports -3.
                    if (ByteUtil.byteEquals(Arrays.copyOfRange(confirmEncrypt, 0, TICK_LEN),
                            ByteUtil.fromInt(SESSION_CONFIRM))) {
                        verifySuccess();
                    } else {
                        mCallback.onVerifyFailure(-3);
                    }
                }
            }

            @Override
            public void onFailed(int error) {

            }
        });
        // The handler must be accepted before notifications are enabled; registration or enable
        // failure reports -2, and an enable failure also makes the base detach the handler.
        if (notifySuccess) {
            enableTokenNotification(new BleResponse<Void>() {
                @Override
                public void onResponse(Void nothing) {
                    if (isCanceled()) {
                        return;
                    }
                    // Session start is written only once notifications are on, so the device's
                    // tick reply can reach the handler.
                    processStep2();
                }

                @Override
                public void onFailed(int error) {
                    if (isCanceled()) {
                        return;
                    }
                    mCallback.onVerifyFailure(-2);
                }
            });
        } else {
            mCallback.onVerifyFailure(-2);
        }
    }
}
