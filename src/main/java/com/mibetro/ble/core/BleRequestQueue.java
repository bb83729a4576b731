/*
 * Tracks the outstanding requests for one BLE device service and routes incoming data to them.
 * send creates a BleRequest and adds it to the lock-guarded list. Incoming data reaches
 * dispatchResponse, which offers it to each pending request of the same type, then to registered
 * listeners. It then removes the requests that accepted it, along with their timeout messages.
 * Timeouts are main-looper Handler messages keyed by the request object, and each completes its
 * request with code 1.
 */
package com.mibetro.ble.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;

import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleRequestQueue {
    /**
     * Milliseconds, the unit Handler delays use.
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    private static final int MSG_TIMEOUT = 0;
    private final Object mLock = new Object();
    private final String mServiceName;
    private final String mDeviceId;
    /**
     * Read and written under mLock from several entry points, including the main-looper timeout
     * handler. Readers copy it under the lock and iterate the copy.
     */
    @GuardedBy("mLock")
    private List<BleRequest> mRequests = new ArrayList<>();
    private final Handler mHandler;
    /**
     * Keyed by message type. addListener keeps each listener at most once per type.
     */
    private SparseArray<List<NotificationListener>> mListeners = new SparseArray<>();
    protected ServiceVersion mServiceVersion = ServiceVersion.ServiceVersion_V0;


    public BleRequestQueue(@Nullable String serviceName, @NonNull String deviceId) {
        this.mServiceName = serviceName;
        this.mDeviceId = deviceId;
        // Bound to the main looper, so timeout completions and the parser deliveries they trigger
        // run on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT) {
                    BleRequest request = (BleRequest) msg.obj;
                    // 1: the request timed out
                    request.complete(1);
                }
            }
        };
    }

    private BleRequest createRequest(int type, byte[] data, boolean repeatable, ResponseParser parser, int
            timeout) {
        // Rejects zero or negative timeouts, so requests made here always pass scheduleTimeout's
        // positive check.
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        BleRequest request = new BleRequest(this, type, data, repeatable, parser, timeout);
        addRequest(request);
        return request;
    }

    static byte[] getPayload(BleRequest request) {
        return request.getData();
    }

    private void notifyListeners(int type, byte[] data) {
        List<NotificationListener> listeners = mListeners.get(type);
        if (listeners != null) {
            // Iterates a copy so a listener can add or remove listeners from within onNotify.
            List<NotificationListener> copies = new ArrayList<>(listeners);
            for (NotificationListener listener : copies) {
                listener.onNotify(type, data);
            }
        }
    }

    /**
     * The receiveResponse flag is stored as the request's repeatable flag.
     */
    public final BleRequest send(int type, byte[] data, boolean receiveResponse, ResponseParser parser) {
        return sendWithTimeout(type, data, receiveResponse, parser, DEFAULT_TIMEOUT);
    }

    public final BleRequest sendWithTimeout(int type, byte[] data, boolean receiveResponse, ResponseParser parser,
            int timeout) {
        return createRequest(type, data, receiveResponse, parser, timeout);
    }

    @CallSuper
    void removeRequest(BleRequest request) {
        synchronized (mLock) {
            mRequests.remove(request);
        }
        // removeMessages matches the object argument, so only this request's timeout is dropped.
        mHandler.removeMessages(MSG_TIMEOUT, request);
    }

    // Hands the data to pending requests of the same type and to listeners, then drops the requests that handled it
    protected final void dispatchResponse(int type, byte[] data) {
        List<BleRequest> requestsCopy;
        synchronized (mLock) {
            requestsCopy = new ArrayList<>(mRequests);
        }
        // Reduces the copy to requests whose type matches and whose handleResponse returned true.
        // For example, with pending types 2, 2, 5 and incoming type 2 where only the first request
        // parses the data, one request is left, and it is then removed from the queue.
        Iterator<BleRequest> iterator = requestsCopy.iterator();
        while (iterator.hasNext()) {
            BleRequest mClientRequest = iterator.next();
            if (type != mClientRequest.getType() || !mClientRequest.handleResponse(data)) {
                iterator.remove();
            }
        }
        // Listeners are notified whether or not any request accepted the data.
        notifyListeners(type, data);

        if (!requestsCopy.isEmpty()) {
            removeRequests(requestsCopy);
        }
    }


    @CallSuper
    void addRequest(BleRequest request) {
        synchronized (mLock) {
            mRequests.add(request);
        }
    }

    @CallSuper
    void finishRequest(BleRequest request, boolean timedOut) {
        synchronized (mLock) {
            mRequests.remove(request);
        }
        // A fired timeout message is already consumed, so only endings other than a timeout need
        // to cancel it.
        if (!timedOut) {
            mHandler.removeMessages(MSG_TIMEOUT, request);
        }
    }

    @CallSuper
    void removeRequests(List<BleRequest> requests) {
        synchronized (mLock) {
            mRequests.removeAll(requests);
        }
        for (BleRequest request : requests) {
            mHandler.removeMessages(MSG_TIMEOUT, request);
        }
    }

    final String getDeviceId() {
        return mDeviceId;
    }

    public final String getServiceName() {
        return mServiceName;
    }

    /**
     * Oldest request still pending in insertion order, or null when none is.
     */
    BleRequest getFirstRequest() {
        synchronized (mLock) {
            if (mRequests.isEmpty()) {
                return null;
            }
            return mRequests.get(0);
        }
    }

    protected boolean isReady() {
        return true;
    }

    public void onSetup() {
    }

    @CallSuper
    public void clear() {
        // Drops every timeout message of this handler. It discards requests and listeners without
        // delivering any result, unlike cancelAll.
        mHandler.removeMessages(MSG_TIMEOUT);
        synchronized (mLock) {
            mRequests.clear();
        }
        mListeners.clear();
    }


    @CallSuper
    public void cancelAll() {
        List<BleRequest> pending = null;
        synchronized (mLock) {
            pending = new ArrayList<>(mRequests);
        }
        // Iterates a snapshot because each complete call removes its request from mRequests
        // through finishRequest. The parsers' deliver calls also run outside the lock.
        for (BleRequest request : pending) {
            // 3: the request was cancelled
            request.complete(3);
        }
        pending.clear();
    }

    public void addListener(int type, NotificationListener listener) {
        List<NotificationListener> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(type, listeners);
        }
        // Adding the same listener twice for one type has no further effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @CallSuper
    void scheduleTimeout(BleRequest request) {
        int mTimeout = request.getTimeout();
        if (mTimeout > 0) {
            // The request is the message object, so removeMessages(MSG_TIMEOUT, request) can later
            // cancel exactly this timeout.
            Message message = mHandler.obtainMessage(MSG_TIMEOUT, request);
            mHandler.sendMessageDelayed(message, mTimeout);
        }
    }

    public void removeListener(int type, NotificationListener listener) {
        List<NotificationListener> listeners = mListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface NotificationListener {
        void onNotify(int type, byte[] data);
    }

    /**
     * parse returns null for data that is not the awaited reply. deliver receives either the
     * parsed result or an error-code response.
     */
    public interface ResponseParser<T> {
        void deliver(BleResponse2 result);

        T parse(byte[] data);
    }
}
