/*
 * Runs one authenticated WebSocket connection to a device's server for a single
 * SocketEventListener. On open it notifies the listener, announces the device id on the bus and
 * sends a plain-JSON auth request. The first message received is taken as the auth reply, and
 * later messages are decrypted with the access info's key only when that reply carried code 200.
 * Authentication, message and close callbacks go through a Handler on the constructing thread,
 * while open and error callbacks run directly on the socket's thread. Closing resets the auth
 * state and detaches the listener after its last onClose.
 */
package com.meldenix.socket;

import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.utils.AppLogger;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppConstants;
import app.crypto.CryptoUtils;

public class DeviceSocketClient extends WebSocketClient {

    private static final String TAG = "f";
    private SocketEventListener listener;
    private SocketAccessInfo accessInfo;
    /**
     * authenticated holds whether the reply's code was 200, and authResponded marks that the first
     * message after opening was consumed; onClose resets both, so a reconnect authenticates again.
     */
    private boolean authenticated;
    private boolean authResponded;
    /**
     * Bound to the looper of the thread that constructs the client, so every posted callback runs
     * on that thread and the constructor fails on a thread without a looper.
     */
    private Handler handler = new Handler();

    public DeviceSocketClient(SocketAccessInfo accessInfo, SocketEventListener listener) {
        super(URI.create(accessInfo.getWebsocketAddress()));
        this.accessInfo = accessInfo;
        this.listener = listener;
    }

    // Reads the server's reply to the auth request; true if it is an auth reply (type 10000)
    private boolean parseAuthResponse(String msg) {
        int type = 0;
        try {
            JSONObject object = new JSONObject(msg);
            type = object.optInt("type");
            // authenticated is set from the code even when the type is not the auth reply; if obj
            // or code is missing, the exception leaves authenticated unchanged while type keeps
            // whatever was already read.
            int code = object.getJSONObject("obj").getInt("code");
            authenticated = 200 == code;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 10000 == type;
    }

    private void sendAuthRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 100000);
            object.put("token", accessInfo.getWebsocketToken());
            // The local clock is shifted by cloudTimeDelta: for example a local time of 1,000,000
            // ms and a delta of 2,000 send ts 998,000.
            object.put("ts", System.currentTimeMillis() - AppConstants.cloudTimeDelta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as plain JSON, not through sendEncrypted.
        this.send(object.toString());
    }


    public boolean isNotYetConnected() {
        return ReadyState.NOT_YET_CONNECTED == getReadyState();
    }

    public boolean isAuthenticated() {
        // Needs both a code-200 reply and an open socket, so it turns false as soon as the
        // connection leaves OPEN, before onClose resets the flag.
        return authenticated && ReadyState.OPEN == getReadyState();
    }

    public void clearListener() {
        this.listener = null;
    }

    public SocketAccessInfo getAccessInfo() {
        return accessInfo;
    }

    public boolean isConnectionOpen() {
        return ReadyState.OPEN == getReadyState();
    }

    public void sendEncrypted(String msg) {
        String encrypt = CryptoUtils.encrypt(msg, accessInfo.getWebsocketAesKey());
        this.send(encrypt);
    }

    @Override
    public void onClose(final int code, final String reason, final boolean remote) {
        // The disconnect event goes out at once on the socket thread, ahead of the listener's
        // posted onClose.
        LiveDataBus.getInstance().with("web_socket_disconnected", String.class).postValue(accessInfo.getDeviceId());
        authenticated = false;
        authResponded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClose(accessInfo.getDeviceId(), accessInfo.getWebsocketAddress(), code, reason, remote);
                    // Dropping the listener after its last close leaves a reused client silent
                    // until setListener is called again.
                    listener = null;
                }
            }
        });
    }

    @Override
    public void onError(Exception ex) {
        // Called directly on the socket thread, not through handler.
        if (listener != null) {
            listener.onError(accessInfo.getDeviceId(), accessInfo.getWebsocketAddress(), ex);
        }
    }

    @Override
    public void onMessage(String msg) {
        AppLogger.debugTag(TAG, "  onMessage= " + msg);
        // The first message after opening is the auth reply; later ones are encrypted payloads
        if (!authResponded) {
            if (parseAuthResponse(msg)) {
                if (authenticated) {
                    AppLogger.debugTag(TAG, "on auth ok " + accessInfo.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAuthenticated(accessInfo.getDeviceId());
                            }
                        }
                    });
                }
            }
            // Set whatever the first message held, so a failed or unrecognised reply is never
            // parsed again and every later message goes to the decrypt branch.
            authResponded = true;
            return;
        }
        // Without authentication every later message is dropped.
        if (authenticated) {
            final String decryptMsg = CryptoUtils.decrypt(msg, accessInfo.getWebsocketAesKey());
            AppLogger.debugTag(TAG, "onMessage= " + decryptMsg);
            // TextUtils.isEmpty treats a null and an empty decrypt result alike, so neither
            // reaches the listener.
            if (TextUtils.isEmpty(decryptMsg)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(accessInfo.getDeviceId(), accessInfo.getWebsocketAddress(), decryptMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // Runs before the auth request is sent, so a listener sees onOpen before any
        // onAuthenticated.
        if (listener != null) {
            listener.onOpen(accessInfo.getDeviceId(), accessInfo.getWebsocketAddress());
        }
        LiveDataBus.getInstance().with("web_socket_connected", String.class).postValue(accessInfo.getDeviceId());
        sendAuthRequest();
    }

    public void setListener(SocketEventListener listener) {
        this.listener = listener;
    }
}
