/*
 * Runs the connect-then-verify flow for one BLE device, identified by its MAC, through the
 * BluetoothManager singleton. connect() opens the link, tells the listener and callback, then
 * hands control to the subclass's processStep1(). Subclasses drive their protocol with the
 * notification register/enable helpers, read and write, and delayed messages on mHandler, which
 * come back through processMessage. The opened flags and stored responses for the token and auth
 * characteristics record what is attached; verifySuccess() and cancel() both tear that down.
 * cancel() acts once: it sets mCanceled, drops queued handler messages and disconnects.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;

public abstract class BaseConnector implements Connector {

    final String mMac;
    final int mProductId;
    ConnectCallback mCallback;
    /**
     * Bound to the main looper, so processMessage and every delayed timeout run on the UI thread
     * whichever thread posts them.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };
    byte[] mToken;
    private Listener mListener;
    /**
     * Set only after an enable succeeds and cleared just before a disable is sent, so each opened
     * notification is disabled at most once until it is enabled again.
     */
    private boolean mTokenNotificationOpened = false;
    private boolean mAuthNotificationOpened = false;
    /**
     * Volatile so a cancel written on one thread is seen by isCanceled() checks in callbacks
     * delivered on another.
     */
    private volatile boolean mCanceled = false;

    /**
     * Last response attached to the token characteristic, kept so it can later be removed from the
     * manager; null when none is attached.
     */
    private BleResponse<byte[]> mTokenNotificationResponse;
    private BleResponse<byte[]> mAuthNotificationResponse;

    public BaseConnector(int productId, String mac, byte[] token) {
        mProductId = productId;
        mMac = mac;
        mToken = token;
    }

    protected abstract void processMessage(Message msg);

    protected abstract void processStep1();

    /**
     * Stored responses are detached even when the matching flag is false, so a response registered
     * without a successful enable is still removed.
     */
    private void disableAllNotifications() {
        removeTokenNotificationResponse();
        removeAuthNotificationResponse();
        disableTokenNotification();
        disableAuthNotification();
    }

    private void disableAuthNotification() {
        // The flag is cleared before the asynchronous disable and its result is ignored, so a
        // failed disable still counts as closed here.
        if (mAuthNotificationOpened) {
            mAuthNotificationOpened = false;
            BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
                        @Override
                        public void onResponse(Void nothing) {

                        }

                        @Override
                        public void onFailed(int error) {

                        }
                    });
        }
    }

    private void disableTokenNotification() {
        if (mTokenNotificationOpened) {
            mTokenNotificationOpened = false;
            BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
                        @Override
                        public void onResponse(Void nothing) {

                        }

                        @Override
                        public void onFailed(int error) {

                        }
                    });
        }
    }

    private void removeAuthNotificationResponse() {
        // Nulling the field after removal makes repeated calls do nothing.
        if (mAuthNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_AUTH, mAuthNotificationResponse);
            mAuthNotificationResponse = null;
        }
    }

    private void removeTokenNotificationResponse() {
        if (mTokenNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_TOKEN, mTokenNotificationResponse);
            mTokenNotificationResponse = null;
        }
    }

    @Override
    public void cancel() {
        // A second call returns here, so disconnect is issued only once.
        if (mCanceled) {
            return;
        }
        mCanceled = true;
        disableAllNotifications();
        // A null token removes every pending message, including subclass timeouts, so no timeout
        // failure is reported after cancel.
        mHandler.removeCallbacksAndMessages(null);
        BluetoothManager.get().disconnect(mMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void nothing) {

            }

            @Override
            public void onFailed(int error) {

            }
        });
    }

    @Override
    public void connect(ConnectCallback callback) {
        // Stored before connecting because both outcomes, and the later handshake steps, report
        // through mCallback.
        mCallback = callback;
        BluetoothManager.get().connectMiBle(mMac, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt gatt) {
                if (mListener != null) {
                    mListener.onBluetoothGattReady(gatt);
                }
                mCallback.onConnectSuccess();

                processStep1();
            }

            @Override
            public void onFailed(int error) {
                mCallback.onConnectFailure(error);
            }
        });
    }

    /**
     * On failure any response registered for the auth characteristic is removed, so a caller that
     * registered before enabling is left with nothing attached; callback may be null.
     */
    final void enableAuthNotification(final BleResponse<Void> callback) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE,
                BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
                    @Override
                    public void onResponse(Void nothing) {
                        mAuthNotificationOpened = true;
                        if (callback != null) {
                            callback.onResponse(nothing);
                        }
                    }

                    @Override
                    public void onFailed(int error) {
                        removeAuthNotificationResponse();
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
    }

    final void enableTokenNotification(final BleResponse<Void> callback) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE,
                BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
                    @Override
                    public void onResponse(Void nothing) {
                        mTokenNotificationOpened = true;
                        if (callback != null) {
                            callback.onResponse(nothing);
                        }
                    }

                    @Override
                    public void onFailed(int error) {
                        removeTokenNotificationResponse();
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Thin wrappers that bind mMac; results arrive only through resp.
     */
    final void read(UUID service, UUID character, BleResponse<byte[]> resp) {
        BluetoothManager.get().read(mMac, service, character, resp);
    }

    /**
     * Two phases: the manager must first accept the characteristic; only then is the previous
     * response swapped for the new one. If the first call returns false the old response stays
     * attached; if the add fails the old one is already gone and the field stays null.
     */
    final boolean registerAuthNotificationResponse(BleResponse<byte[]> response) {
        boolean success = BluetoothManager.get().registerNotificationCallback(mMac, BluetoothConstants.MISERVICE,
                BluetoothConstants.CHARACTERISTIC_AUTH);
        if (success) {
            removeAuthNotificationResponse();
            success = BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_AUTH, response);
            if (success) {
                mAuthNotificationResponse = response;
            }
        }
        return success;
    }

    @Override
    public void registerListener(Listener listener) {
        mListener = listener;
    }

    final boolean registerTokenNotificationResponse(BleResponse<byte[]> response) {
        boolean success = BluetoothManager.get().registerNotificationCallback(mMac, BluetoothConstants.MISERVICE,
                BluetoothConstants.CHARACTERISTIC_TOKEN);
        if (success) {
            removeTokenNotificationResponse();
            success = BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE,
                    BluetoothConstants.CHARACTERISTIC_TOKEN, response);
            if (success) {
                mTokenNotificationResponse = response;
            }
        }
        return success;
    }

    /**
     * On a successful firmware-version read it reports onVerifySuccess and then hands the token to
     * the listener; a failed read reports -7.
     */
    final void verifySuccess() {
        read(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_FIRMWARE_VERSION, new BleResponse<byte[]>() {
            @Override
            public void onResponse(final byte[] firmwareVersion) {
                final byte[] key = BLECipher.encrypt(mToken, firmwareVersion);
                final byte[] blueToothPassword = ByteUtil.cutAfterBytes(key, (byte) 0x00);
                new String(blueToothPassword);
                mCallback.onVerifySuccess();
                if (mListener != null) {
                    mListener.onTokenReady(mToken);
                }
            }

            @Override
            public void onFailed(int error) {
                mCallback.onVerifyFailure(-7);
            }
        });
        // Runs right after the read is issued, not when it completes, so handshake notifications
        // are torn down before the firmware result arrives.
        disableAllNotifications();
    }

    final void write(UUID service, UUID character, byte[] value, BleResponse<Void> resp) {
        BluetoothManager.get().write(mMac, service, character, value, resp);
    }

}
