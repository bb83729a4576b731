/*
 * Manages one BLE link to a device. It connects, subscribes to notifications on a service and
 * characteristic derived from uuidSeed, and authenticates with a key command. After that it sends
 * queued commands one at a time and treats each notification as the reply to the current one.
 * Library callbacks only post messages, and ConnectionHandler on the main looper acts on them. The
 * required order is: connect, notification subscription (onResponse), key command
 * (sendVerifyCommand), then MSG_VERIFY_SUCCESS, which starts draining requestQueue. A failed
 * connect or status 32 opens DeviceReconnectActivity. release tears everything down and clears the
 * singleton.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.ui.activity.DeviceReconnectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import airpurifier.config.AirPurifierConfig;
import airpurifier.config.BleCommandBuilder;
import callback.ResponseCallback2;

public class BleConnectionManager implements BleNotifyResponse {

    private static final String TAG = "c";
    private static BleConnectionManager sInstance;

    private String deviceMac;
    private String deviceKey;
    private String uuidSeed;

    private Handler mHandler;
    private static final int MSG_NEXT_REQUEST = 0;
    private static final int MSG_RESPONSE = 1;
    private static final int MSG_REQUEST_TIMEOUT = 2;
    private static final int MSG_WRITE_FAILED = 3;
    private static final int MSG_VERIFY_TIMEOUT = 4;
    private static final int MSG_VERIFY_FAILED = 5;
    private static final int MSG_VERIFY_SUCCESS = 6;

    /**
     * Pending requests can be added from any thread by enqueueRequest; they are polled only in
     * sendNextRequest.
     */
    private ConcurrentLinkedQueue<Request> requestQueue = new ConcurrentLinkedQueue<>();

    /**
     * The request whose reply is awaited. No further request is written until its complete flag is
     * set.
     */
    private Request mCurrentRequest;
    /**
     * Once set, connect and status callbacks that arrive afterwards return without acting.
     */
    private boolean released;
    /**
     * Set only by MSG_VERIFY_SUCCESS; cleared on verify timeout or verify failure.
     */
    private boolean verified;

    private Context appContext;
    private UUID serviceUuid;
    private UUID characterUuid;

    /**
     * Set when the notification subscription succeeds. Until then, enqueueRequest only queues.
     */
    private boolean notifyReady;

    /**
     * Connecting begins inside the constructor, so getInstance starts the BLE work immediately.
     */
    private BleConnectionManager(Context context, String mac, String key, String uuidSeed) {
        this.uuidSeed = uuidSeed;
        appContext = context;
        deviceMac = mac;
        deviceKey = key;
        mHandler = new ConnectionHandler(Looper.getMainLooper());
        serviceUuid = AirPurifierConfig.getUuidA(this.uuidSeed);
        characterUuid = AirPurifierConfig.getUuidB(this.uuidSeed);
        connectDevice();
    }

    private void connectDevice() {
        // Up to 3 connect retries with a 20 s timeout, and 3 service-discovery retries with a 10 s
        // timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        BluetoothClientHolder.getClient().connect(deviceMac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (released) {
                    return;
                }
                if (code == 0) {
                    // The listener is removed before being added so that a repeated successful
                    // connect does not add it again.
                    BluetoothClientHolder.getClient().unregisterConnectStatusListener(deviceMac, connectStatusListener);
                    BluetoothClientHolder.getClient().registerConnectStatusListener(deviceMac, connectStatusListener);
                    // Passing this routes characteristic values to onNotify and the subscription
                    // result to onResponse.
                    BluetoothClientHolder.getClient().notify(deviceMac, serviceUuid, characterUuid, BleConnectionManager.this);
                } else {
                    AppLogger.debugTag(TAG, "connect  code err");
                    launchReconnectActivity(1);
                }
            }
        });
    }

    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            AppLogger.debugTag(TAG, "  onConnectStatusChanged " + mac + "   " + status);
            if (released) {
                return;
            }
            // 32: device disconnected
            if (status == 32) {
                launchReconnectActivity(1);
            }
        }
    };

    /**
     * Lazy singleton: the mac, key and seed of later calls are ignored until release clears
     * sInstance.
     */
    public static BleConnectionManager getInstance(Context context, String mac, String key, String uuidSeed) {
        if (sInstance == null) {
            sInstance = new BleConnectionManager(context.getApplicationContext(), mac, key, uuidSeed);
        }
        return sInstance;
    }

    /**
     * Sends the same local broadcast action that BackgroundMonitor uses for its 10-second check,
     * then starts the reconnect screen. It starts from the application context, which is not an
     * activity, and that requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void launchReconnectActivity(int reason) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent().setAction("com.mibetro.airpurifier.backto.main"));
        Intent intent = new Intent(appContext, DeviceReconnectActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceMac);
        intent.putExtra("reason", reason);
        appContext.startActivity(intent);
    }

    public class ConnectionHandler extends Handler {
        public ConnectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_REQUEST:
                    // 2: device connected
                    if (BluetoothClientHolder.getClient().getConnectStatus(deviceMac) == 2) {
                        sendNextRequest();
                    }
                    break;
                case MSG_RESPONSE:
                    completeCurrentRequest((byte[]) msg.obj);
                    break;
                case MSG_REQUEST_TIMEOUT:
                    failCurrentRequest();
                    break;
                case MSG_WRITE_FAILED:
                    failCurrentRequest();
                    break;
                case MSG_VERIFY_TIMEOUT:
                    // A verify timeout or failure drops the link and marks it unverified, so a
                    // later enqueueRequest sends the key command again.
                    BluetoothClientHolder.getClient().disconnect(deviceMac);
                    verified = false;
                    break;
                case MSG_VERIFY_FAILED:
                    BluetoothClientHolder.getClient().disconnect(deviceMac);
                    verified = false;
                    break;
                case MSG_VERIFY_SUCCESS:
                    verified = true;
                    // Successful verification starts draining the queue.
                    mHandler.sendEmptyMessage(MSG_NEXT_REQUEST);
                    break;
            }
        }
    }

    /**
     * Reports -1 to the waiting callback and marks the request done. After 300 ms it tries the
     * next request, so consecutive writes are spaced at least that far apart.
     */
    private void failCurrentRequest() {
        AppLogger.debugTag(TAG, "processError : " + (mCurrentRequest != null));
        if (mCurrentRequest != null && mCurrentRequest.getResponseCallback() != null) {
            mCurrentRequest.getResponseCallback().onError(-1, null);
            mCurrentRequest.complete = true;
        }
        mHandler.sendEmptyMessageDelayed(MSG_NEXT_REQUEST, 300);
    }


    /**
     * Sends at most one request, and returns while the current one is unfinished. A request whose
     * callback is null or disabled is marked complete and skipped by recursing, so a run of such
     * requests is drained in one call. An empty queue leaves mCurrentRequest null.
     */
    private void sendNextRequest() {
        if (mCurrentRequest != null && !mCurrentRequest.complete) {
            AppLogger.debugTag(TAG, "processNextRequest  mCurrentRequest  not complete ");
            return;
        }
        mCurrentRequest = requestQueue.poll();
        if (mCurrentRequest != null) {
            if (mCurrentRequest.getResponseCallback() != null && mCurrentRequest.getResponseCallback().isEnabled()) {
                AppLogger.debugTag(TAG, "processNextRequest   responseHandler != null");
                // The timeout is armed before the write, so a request whose reply never arrives
                // still fails after 10 s.
                mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, 10000);
                BluetoothClientHolder.getClient().write(deviceMac, serviceUuid, characterUuid, mCurrentRequest.getData(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code != 0) {
                            // Cancelling the timeout on a write error keeps failCurrentRequest
                            // from running twice for the same request.
                            mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                            mHandler.sendEmptyMessage(MSG_WRITE_FAILED);
                        }
                    }
                });
            } else {
                mCurrentRequest.complete = true;
                sendNextRequest();
                AppLogger.debugTag(TAG, "processNextRequest  null");
            }
        }
    }

    /**
     * Hands the raw notification bytes to the callback, then schedules the next request 300 ms
     * later.
     */
    private void completeCurrentRequest(byte[] response) {
        AppLogger.debugTag(TAG, "processSuccess :--" + (mCurrentRequest != null));
        if (mCurrentRequest != null && mCurrentRequest.getResponseCallback() != null) {
            mCurrentRequest.getResponseCallback().onResponse(response);
            mCurrentRequest.complete = true;
        }
        mHandler.sendEmptyMessageDelayed(MSG_NEXT_REQUEST, 300);
    }

    /**
     * Writes the key command built from the mac and key and arms a 10 s verify timeout. The answer
     * comes back through onNotify as CMD_CONNECT_KEY.
     */
    private void sendVerifyCommand() {
        mHandler.sendEmptyMessageDelayed(MSG_VERIFY_TIMEOUT, 10000);
        BluetoothClientHolder.getClient().write(deviceMac, serviceUuid, characterUuid, BleCommandBuilder.buildConnectKeyCommand(deviceMac, deviceKey), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != 0) {
                    mHandler.removeMessages(MSG_VERIFY_TIMEOUT);
                    mHandler.sendEmptyMessage(MSG_VERIFY_FAILED);
                }
            }
        });
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        BleNotifyResult result = new BleNotifyResult(value);
        if (result.getCmd() == BleCommandBuilder.CMD_CONNECT_KEY) {
            Boolean verify = (Boolean) result.getData();
            mHandler.removeMessages(MSG_VERIFY_TIMEOUT);

            // A null verify result counts as failure.
            if (verify != null && verify) {
                mHandler.sendEmptyMessage(MSG_VERIFY_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(MSG_VERIFY_FAILED);
            }
        } else {
            // Before verification, an error notification is treated as a failed key check rather
            // than as a request reply.
            if (!verified && result.isError()) {
                mHandler.removeMessages(MSG_VERIFY_TIMEOUT);
                mHandler.sendEmptyMessage(MSG_VERIFY_FAILED);
                return;
            }
            // Any other notification is taken as the current request's reply. Cancelling its
            // timeout first keeps the request from also being failed.
            mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RESPONSE, value));
        }
    }

    /**
     * Result of the notification subscription. Success enables requests and starts verification;
     * failure disconnects.
     */
    @Override
    public void onResponse(int code) {
        if (code == 0) {
            notifyReady = true;
            sendVerifyCommand();
        } else {
            AppLogger.debugTag(TAG, "notify onResponse false ");
            BluetoothClientHolder.getClient().disconnect(deviceMac);
        }
    }

    /**
     * released is set first so callbacks already in flight are ignored. Clearing handler messages
     * drops pending timeouts and sends. Nulling sInstance makes the next getInstance build and
     * connect a new instance.
     */
    public void release() {
        released = true;
        mHandler.removeCallbacksAndMessages(null);
        mCurrentRequest = null;
        requestQueue.clear();
        BluetoothClientHolder.getClient().unnotify(deviceMac, serviceUuid, characterUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        BluetoothClientHolder.getClient().unregisterConnectStatusListener(deviceMac, connectStatusListener);
        BluetoothClientHolder.getClient().disconnect(deviceMac);
        sInstance = null;
        AppLogger.debugTag(TAG, "release  verify " + verified);
    }

    /**
     * Queues the request first. Once notifications are ready, it either sends the key command
     * again (when unverified) or wakes the handler. Before that, queued requests wait for
     * MSG_VERIFY_SUCCESS. Each call made while unverified writes another key command and arms
     * another timeout.
     */
    public void enqueueRequest(byte[] data, ResponseHandler callback) {
        Request request = new Request();
        request.setData(data);
        request.setResponseCallback(callback);
        requestQueue.add(request);
        AppLogger.debugTag(TAG, " request :   notifyReady : " + notifyReady + "   verify : " + verified);
        if (notifyReady) {
            if (!verified) {
                sendVerifyCommand();
            } else {
                mHandler.sendEmptyMessage(MSG_NEXT_REQUEST);
            }
        }
    }

    public class Request {
        /**
         * 指令
         */
        private byte[] data;

        private ResponseHandler responseCallback;

        /**
         * Set when a reply, error or skip has been handled; sendNextRequest waits on it.
         */
        public boolean complete;

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public ResponseHandler getResponseCallback() {
            return responseCallback;
        }

        public void setResponseCallback(ResponseHandler responseCallback) {
            this.responseCallback = responseCallback;
        }
    }

    /**
     * When isEnabled returns false, sendNextRequest skips the request without writing it.
     */
    public static abstract class ResponseHandler<T> implements ResponseCallback2<T> {

        public abstract boolean isEnabled();
    }
}
