/*
 * Owns one BLE link to a tire device and runs commands over one characteristic, one at a time. The
 * constructor connects; on success it registers a status listener and subscribes to notifications.
 * When the subscription succeeds, a verify command built from the address and key is written, and
 * the device's reply arrives in onNotify. Requests queued by sendRequest are written only after
 * verification. Each one waits for a notification or a 10-second timeout, and the next is taken
 * 300 ms later. All state changes run on the main-looper ConnectHandler. A disconnect or a failed
 * connect opens DeviceReconnectActivity, and release() tears the link down and clears the
 * singleton.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.ui.activity.DeviceReconnectActivity;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import callback.ResponseCallback2;
import tirepressure.TireCommandCodec;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleConnectManager implements BleNotifyResponse {
    private static final String TAG = "c";

    // handler events
    private static final int MSG_PROCESS_NEXT = 0;
    private static final int MSG_RESPONSE = 1;
    private static final int MSG_REQUEST_TIMEOUT = 2;
    private static final int MSG_WRITE_FAILED = 3;
    private static final int MSG_VERIFY_TIMEOUT = 4;
    private static final int MSG_VERIFY_FAILED = 5;
    private static final int MSG_VERIFY_SUCCESS = 6;

    private static BleConnectManager sInstance;
    /**
     * Set once the notification subscription succeeds. Until then sendRequest only queues.
     */
    private boolean notifyReady;
    private NotifyListener notifyListener;
    /**
     * These identify the link and are fixed for this instance. A different device needs release()
     * and a new getInstance call.
     */
    private String deviceAddress;
    private String key;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    /**
     * Pending requests, in arrival order. They are drained only while the device is connected and
     * verified.
     */
    private ConcurrentLinkedQueue<BleRequest> requestQueue = new ConcurrentLinkedQueue<>();
    /**
     * The request that was written and is awaiting its reply. The next one is not polled until
     * this one is marked completed.
     */
    private BleRequest currentRequest;
    private Handler handler;
    /**
     * True after a positive verify reply. It is cleared on a verify timeout or failure, and it
     * decides whether sendRequest verifies first or processes the queue.
     */
    private boolean verified;
    /**
     * Once set, connect and status callbacks that arrive late are ignored.
     */
    private boolean released;
    private Context context;

    /**
     * Registered only after a successful connect, so it reports later drops of an established
     * link.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLogger.debugTag(TAG, "  onConnectStatusChanged " + mac + "   " + status);
            if (released) {
                return;
            }
            // 32: disconnected
            if (status == 32) {
                startReconnectActivity(1);
            }

        }
    };

    /**
     * Connects at once. The handler is bound to the main looper, so every timeout and reply is
     * processed on the main thread.
     */
    private BleConnectManager(Context context, String deviceAddress, String key) {
        this.context = context;
        this.serviceUuid = tirepressure.TireConstants.getServiceUuid();
        this.characteristicUuid = tirepressure.TireConstants.getCharacteristicUuid101();
        this.deviceAddress = deviceAddress;
        this.key = key;
        this.handler = new ConnectHandler(Looper.getMainLooper());
        connect();
    }

    /**
     * Asks the library for 3 connect retries with a 20-second timeout and 3 service-discovery
     * retries with a 10-second timeout.
     */
    private void connect() {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20 * 1000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10 * 1000)
                .build();

        BluetoothClientHolder.getClient().connect(deviceAddress, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (released) {
                    return;
                }
                if (code == 0) {
                    // Unregistering first keeps a repeated successful connect from registering the
                    // same listener twice.
                    BluetoothClientHolder.getClient().unregisterConnectStatusListener(deviceAddress, connectStatusListener);
                    BluetoothClientHolder.getClient().registerConnectStatusListener(deviceAddress, connectStatusListener);
                    // Passes this object as the notify response. Whether the subscription
                    // succeeded comes back in onResponse(int), and data comes back in onNotify.
                    BluetoothClientHolder.getClient().notify(deviceAddress, serviceUuid,
                            characteristicUuid, BleConnectManager.this);
                } else {
                    AppLogger.debugTag(TAG, "connect  code err");
                    startReconnectActivity(1);
                }
            }
        });
    }

    /**
     * Singleton: while an instance exists, other addresses and keys are ignored. It is cleared
     * only by release().
     */
    public static BleConnectManager getInstance(Context context, String deviceAddress, String key) {
        if (sInstance == null) {
            sInstance = new BleConnectManager(context.getApplicationContext(), deviceAddress, key);
        }
        return sInstance;
    }

    /**
     * Sends the back-to-main broadcast before opening the reconnect screen with the device id and
     * reason. NEW_TASK is required because the context is the application context, not an
     * activity.
     */
    private void startReconnectActivity(int reason) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
                .setAction("com.mibetro.tirepressure.backto.main"));
        Intent intent = new Intent(context, DeviceReconnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceAddress);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }

    /**
     * Used for both request timeout and write failure. The callback gets onError(-1, null), and
     * the queue advances after 300 ms.
     */
    private void processError() {
        AppLogger.debugTag(TAG, "processError : " + (currentRequest != null));
        if (currentRequest != null && currentRequest.getCallback() != null) {
            currentRequest.getCallback().onError(-1, null);
            currentRequest.completed = true;
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 300);
    }

    /**
     * Returns while the current request is still outstanding. A polled request whose handler is
     * missing or not ready is marked completed and skipped by recursing, so a run of such requests
     * is drained in one call.
     */
    private void processNextRequest() {
        if (currentRequest != null && !currentRequest.completed) {
            AppLogger.debugTag(TAG, "processNextRequest  mCurrentRequest  not complete ");
            return;
        }
        currentRequest = requestQueue.poll();
        if (currentRequest != null) {
            if (currentRequest.getCallback() != null && currentRequest.getCallback().isReady()) {
                AppLogger.debugTag(TAG, "processNextRequest   responseHandler != null");
                // The timeout is armed before the write. A failed write cancels it and posts
                // MSG_WRITE_FAILED. A successful write waits for onNotify to post MSG_RESPONSE.
                handler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, 10 * 1000);
                BluetoothClientHolder.getClient().write(deviceAddress, serviceUuid,
                        characteristicUuid, currentRequest.getData(), new BleWriteResponse() {
                            public void onResponse(int code) {
                                if (code != 0) {
                                    handler.removeMessages(MSG_REQUEST_TIMEOUT);
                                    handler.sendEmptyMessage(MSG_WRITE_FAILED);
                                }
                            }
                        });
            } else {
                currentRequest.completed = true;
                processNextRequest();
                AppLogger.debugTag(TAG, "processNextRequest  null");
            }
        }
    }

    /**
     * Hands the notification bytes to the current request's callback, marks it completed, and lets
     * the queue continue after 300 ms.
     */
    private void processSuccess(byte[] data) {
        AppLogger.debugTag(TAG, "processSuccess :--" + (currentRequest != null));
        if (currentRequest != null && currentRequest.getCallback() != null) {
            currentRequest.getCallback().onResponse(data);
            currentRequest.completed = true;
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, 300);
    }

    /**
     * Sets the flag first so that in-flight callbacks ignore their results. Then it drops all
     * pending messages and queued requests, unsubscribes, unregisters, disconnects, and clears the
     * singleton.
     */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        currentRequest = null;
        requestQueue.clear();
        BluetoothClientHolder.getClient().unnotify(deviceAddress,
                serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
                    @Override
                    public void onResponse(int code) {

                    }
                });
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(deviceAddress, connectStatusListener);
        BluetoothClientHolder.getClient().disconnect(deviceAddress);
        sInstance = null;
        AppLogger.debugTag(TAG, "release  verify " + verified);
    }

    /**
     * Arms a 10-second verify timeout. A write error cancels it and posts MSG_VERIFY_FAILED, and a
     * reply comes through onNotify.
     */
    private void verify() {
        handler.sendEmptyMessageDelayed(MSG_VERIFY_TIMEOUT, 10 * 1000);
        BluetoothClientHolder.getClient().write(deviceAddress, serviceUuid, characteristicUuid,
                TireCommandCodec.buildVerifyCommand(deviceAddress, key), new BleWriteResponse() {
                    public void onResponse(int code) {
                        if (code != 0) {
                            handler.removeMessages(MSG_VERIFY_TIMEOUT);
                            handler.sendEmptyMessage(MSG_VERIFY_FAILED);
                        }
                    }
                });
    }

    /**
     * Always enqueues. If notifications are ready but the link is not yet verified, this sends
     * another verify write. If it is verified, it triggers processing. If notifications are not
     * ready, the request waits until MSG_VERIFY_SUCCESS drains the queue.
     */
    public void sendRequest(byte[] data, BleResponseHandler responseHandler) {
        BleRequest request = new BleRequest();
        request.setData(data);
        request.setCallback(responseHandler);
        requestQueue.add(request);
        AppLogger.debugTag(TAG, " request :   notifyReady : " + notifyReady + "   verify : " + verified);
        if (notifyReady) {
            if (!verified) {
                verify();
            } else {
                handler.sendEmptyMessage(MSG_PROCESS_NEXT);
            }
        }
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * Routes each packet. A verify reply posts success or failure. An error packet before
     * verification counts as a failed verify. Anything else is taken as the current request's
     * reply. The raw bytes also go to notifyListener in every case.
     */
    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        BleNotifyResult notifyResult = new BleNotifyResult(value);
        // 9: verify access reply
        if (notifyResult.getCmd() == TireCommandCodec.CMD_VERIFY) {
            // This local shadows the field. A null or false payload counts as a rejection.
            Boolean verified = (Boolean) notifyResult.getData();
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            if (verified == null || !verified) {
                handler.sendEmptyMessage(MSG_VERIFY_FAILED);
            } else {
                handler.sendEmptyMessage(MSG_VERIFY_SUCCESS);
            }
        } else if (!verified && notifyResult.isError()) {
            handler.removeMessages(MSG_VERIFY_TIMEOUT);
            handler.sendEmptyMessage(MSG_VERIFY_FAILED);
        } else {
            // Cancelling the timeout here stops processError from firing after the reply has
            // already been handled.
            handler.removeMessages(MSG_REQUEST_TIMEOUT);
            handler.sendMessage(handler.obtainMessage(MSG_RESPONSE, value));
        }
        if (notifyListener != null) {
            notifyListener.onData(value);
        }
    }

    /**
     * Result of the notification subscription. Only on success does verification start; otherwise
     * the link is disconnected.
     */
    @Override
    public void onResponse(int code) {
        if (code == 0) {
            notifyReady = true;
            verify();
        } else {
            AppLogger.debugTag(TAG, "notify onResponse false ");
            BluetoothClientHolder.getClient().disconnect(deviceAddress);
        }
    }

    /**
     * The completed flag is set by processSuccess, by processError, or by the skip path in
     * processNextRequest.
     */
    public class BleRequest {
        private byte[] data;
        private BleResponseHandler callback;
        public boolean completed;

        public byte[] getData() {
            return data;
        }

        public BleResponseHandler getCallback() {
            return callback;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setCallback(BleResponseHandler callback) {
            this.callback = callback;
        }
    }

    /**
     * isReady() is checked just before writing. False makes the request be skipped without a
     * write.
     */
    public abstract static class BleResponseHandler<T> implements ResponseCallback2<T> {

        public abstract boolean isReady();
    }

    /**
     * Receives every notification payload, including verify replies and errors.
     */
    public interface NotifyListener {
        void onData(byte[] data);
    }

    public class ConnectHandler extends Handler {

        public ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // When the device is not connected, the message is dropped and the queue waits for
                // the next trigger.
                case MSG_PROCESS_NEXT:
                    // 2: device connected
                    if (BluetoothClientHolder.getClient().getConnectStatus(deviceAddress) == 2) {
                        processNextRequest();
                    }
                    break;
                case MSG_RESPONSE:
                    processSuccess((byte[]) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    processError();
                    break;
                case MSG_WRITE_FAILED:
                    processError();
                    break;
                // A verify timeout or failure disconnects and clears verified. Queued requests
                // stay in place.
                case MSG_VERIFY_TIMEOUT:
                    BluetoothClientHolder.getClient().disconnect(deviceAddress);
                    verified = false;
                    break;
                case MSG_VERIFY_FAILED:
                    BluetoothClientHolder.getClient().disconnect(deviceAddress);
                    verified = false;
                    break;
                // Verification starts queue processing, including requests queued before the link
                // was ready.
                case MSG_VERIFY_SUCCESS:
                    verified = true;
                    handler.sendEmptyMessage(MSG_PROCESS_NEXT);
                    break;
                default:
                    break;
            }
        }
    }
}
