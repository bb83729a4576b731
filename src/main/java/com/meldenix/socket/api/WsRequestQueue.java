package com.meldenix.socket.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.meldenix.socket.DeviceSocketClient;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends {@link WsRequest}s to one device and matches incoming {@link WsResponse}s
 * to the pending requests by request type.
 *
 * <p>A new request is sent right away only when no request is active. A request
 * ends through a matching response, its timeout or a cancellation, and its
 * {@link ResponseCallback} is notified once.</p>
 *
 * <p>Use {@link #start()} to register the response and state listeners.
 * Use {@link #stop()} to unregister the listeners and drop all pending requests.
 * Use {@link #cancelAll()} to unregister the listeners and cancel all pending requests.</p>
 */
public class WsRequestQueue {

    /** Default timeout in milliseconds for a single request. */
    public static final int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * Created once in the constructor so that unregisterListeners removes the same instances that
     * registerListeners added.
     */
    private com.meldenix.socket.RawMessageListener responseListener;
    private com.meldenix.socket.DeviceStateListener stateListener;

    /**
     * Callback interface for delivering per-device request queue results.
     */
    public interface ResponseCallback {
        /**
         * Called when a request finishes.
         *
         * @param result the response code of a matching response,
         *               {@link WsRequestQueue#RESULT_TIMEOUT} when the request
         *               timed out, or 3 when it was cancelled
         * @param obj    the response object of a matching response,
         *               otherwise {@code null}
         * @param <T>    the expected object type
         */
        <T> void onResult(int result, T obj);
    }

    /**
     * Timeout result delivered to {@link ResponseCallback#onResult(int, Object)}.
     */
    public static final int RESULT_TIMEOUT = 1;

    /** Message code for timeout handling. */
    public static final int MSG_TIMEOUT = 0;

    private final String deviceId;
    /**
     * Set only by registerListeners and unregisterListeners. It keeps the listeners from being
     * added to the socket manager twice.
     */
    public boolean registered;

    private final Object mLock = new Object();

    /** Pending requests, guarded by mLock. */
    @GuardedBy("mLock")
    private List<PendingWsRequest> pendingRequests = new ArrayList<>();

    /** The request sent last, or {@code null} when no request is active. */
    private PendingWsRequest activeRequest;

    /** Delivers request timeouts on the main thread. */
    private final Handler timeoutHandler;

    /**
     * Creates a new request queue for the given device.
     *
     * @param deviceId target device ID
     */
    public WsRequestQueue(@Nullable String deviceId) {
        this.deviceId = deviceId;

        // Bound to the main looper, so timeout completions and the callbacks they trigger run on
        // the main thread, whichever thread sent the request.
        this.timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT) {
                    // The message object is the pending request itself. That is why
                    // removeMessages(MSG_TIMEOUT, pending) drops only this request's timeout.
                    PendingWsRequest pending = (PendingWsRequest) msg.obj;
                    pending.complete(RESULT_TIMEOUT);
                }
            }
        };
        this.responseListener = new com.meldenix.socket.RawMessageListener() {
            @Override
            public void onMessage(String rawResponse) {
                dispatchResponse(rawResponse);
            }
        };
        this.stateListener = new com.meldenix.socket.DeviceStateListener() {
            @Override
            public void onOpen(String deviceId, String address) {

            }

            @Override
            public void onClose(String deviceId, String address, int code, String msg, boolean isRemote) {

            }

            @Override
            public void onAuthenticated(String deviceId) {
                // Only a connect of this queue's own device retries the head request. A request
                // that sendRequest left pending while the device was unauthenticated is picked up
                // here.
                if (deviceId.equals(WsRequestQueue.this.deviceId)) {
                    sendNextRequest();
                }
            }
        };
    }

    /**
     * Submits a request that uses the default timeout.
     *
     * @param request  the request to send
     * @param callback the callback notified with the final result
     */
    public void send(WsRequest request, ResponseCallback callback) {
        sendWithTimeout(request, callback, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Submits a request with a custom timeout.
     *
     * @param request   the request to send
     * @param callback  the callback notified with the final result
     * @param timeoutMs timeout in milliseconds; non-positive values are invalid
     */
    public void sendWithTimeout(WsRequest request, ResponseCallback callback, int timeoutMs) {
        submit(request, callback, timeoutMs);
    }

    /**
     * Removes a pending request from the queue and drops its timeout.
     * Used when the request is cancelled.
     *
     * @param pending the pending request to remove
     */
    void removeRequest(PendingWsRequest pending) {
        synchronized (mLock) {
            pendingRequests.remove(pending);
        }
        // Neither notifies the callback nor sends the next request. The active request is left as
        // it is.
        timeoutHandler.removeMessages(MSG_TIMEOUT, pending);
    }

    /**
     * Adds a pending request to the queue and sends it if no other
     * request is active.
     *
     * @param pending the pending request to add
     */
    synchronized void addRequest(PendingWsRequest pending) {
        synchronized (mLock) {
            pendingRequests.add(pending);
        }
        // Sends the new request itself, not the head. If the device is not connected, it stays
        // pending and activeRequest stays null.
        if (activeRequest == null) {
            sendRequest(pending);
        }
    }

    /**
     * Removes the given completed request from the queue.
     * If this was the active request, sends the next pending request.
     *
     * @param pending       the pending request that has completed
     * @param cancelTimeout {@code true} when the request completed through its timeout
     *                      message, which then is not removed again
     */
    synchronized void finishRequest(PendingWsRequest pending, boolean cancelTimeout) {
        // Remove the request from the pending list.
        synchronized (mLock) {
            pendingRequests.remove(pending);
        }
        // A timed-out request arrives here with true, because its message has already been
        // delivered and there is nothing left to remove.
        if (!cancelTimeout) {
            // Cancel the timeout tracker for this request.
            timeoutHandler.removeMessages(MSG_TIMEOUT, pending);
        }

        // Only the completion of the active request moves the queue on. Completing any other
        // request just removes it.
        if (activeRequest == pending) {
            sendNextRequest();
        }
    }

    /**
     * Removes the given requests from the queue and drops their timeouts.
     *
     * @param responded the pending requests that have handled a response
     */
    void removeRequests(List<PendingWsRequest> responded) {
        synchronized (mLock) {
            pendingRequests.removeAll(responded);
        }
        for (PendingWsRequest pending : responded) {
            timeoutHandler.removeMessages(MSG_TIMEOUT, pending);
        }
    }

    /**
     * Dispatches an incoming raw WebSocket response to the pending requests
     * whose request type matches the response type modulo 1000.
     *
     * @param rawResponse the raw WebSocket response frame
     */
    protected void dispatchResponse(String rawResponse) {
        // Gson returns null for a null or empty frame, and such frames are ignored.
        WsResponse response = new Gson().fromJson(rawResponse, WsResponse.class);
        if (response == null) {
            return;
        }
        List<PendingWsRequest> responded;
        // Copy the pending requests so they are handled outside the lock.
        synchronized (mLock) {
            // Working on a copy lets handleResponse run user callbacks without holding mLock.
            responded = new ArrayList<>(pendingRequests);
        }
        Iterator<PendingWsRequest> iterator = responded.iterator();
        WsResponse.ResponseBody result = response.getObj();
        while (iterator.hasNext()) {
            PendingWsRequest pendingWsRequest = iterator.next();
            // Types match modulo 1000, so request type 1005 matches response type 5 or 2005. A
            // frame without a body matches nothing. Dropping an entry from the copy leaves that
            // request pending in the queue.
            if (null == result ||
                    !(pendingWsRequest.getRequestType() % 1000 == response.getType().intValue() % 1000) ||
                    !pendingWsRequest.handleResponse(result)) {
                iterator.remove();
            }
        }
        if (!responded.isEmpty()) {
            // Requests that took the response, or were already completed, leave the queue and lose
            // their timeout.
            removeRequests(responded);
        }
    }

    /**
     * Returns the head pending request, or {@code null} if none is waiting.
     */
    PendingWsRequest peekPending() {
        synchronized (mLock) {
            // The head is the oldest request, since addRequest always appends.
            return pendingRequests.isEmpty() ? null : pendingRequests.get(0);
        }
    }

    /**
     * Starts the queue by registering the response and state listeners.
     */
    public void start() {
        registerListeners();
    }

    /**
     * Stops the queue by clearing the active request, unregistering the listeners,
     * dropping all timeouts and removing all pending requests.
     */
    public void stop() {
        // Callbacks of the dropped requests are not notified.
        activeRequest = null;
        unregisterListeners();
        // Drop all pending timeout messages.
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        synchronized (mLock) {
            pendingRequests.clear();
        }
    }

    /**
     * Unregisters the listeners and cancels all pending requests,
     * including the active one.
     */
    public void cancelAll() {
        unregisterListeners();

        List<PendingWsRequest> pending;
        // Copy the pending requests so they are completed outside the lock.
        synchronized (mLock) {
            // complete ends in finishRequest, which removes the entry from pendingRequests.
            // Iterating a copy keeps the list from changing during the loop.
            pending = new ArrayList<>(pendingRequests);
        }
        for (PendingWsRequest request : pending) {
            // 3 is the cancelled result.
            request.complete(3);
        }
        pending.clear();
    }

    /**
     * Registers the response and state listeners once.
     */
    private void registerListeners() {
        if (!registered) {
            com.meldenix.socket.DeviceSocketManager.getInstance().addRawListener(deviceId, responseListener);
            com.meldenix.socket.DeviceSocketManager.getInstance().addStateListener(deviceId, stateListener);
            registered = true;
        }
    }

    /**
     * Sends the head pending request. If the queue is empty, clears the active request.
     * Called when the state listener reports this device and after the active
     * request completes.
     */
    private synchronized void sendNextRequest() {
        PendingWsRequest next = peekPending();
        if (next != null) {
            sendRequest(next);
        } else {
            activeRequest = null;
        }
    }

    /**
     * Unregisters all queue listeners.
     */
    private void unregisterListeners() {
        if (registered) {
            com.meldenix.socket.DeviceSocketManager.getInstance().removeRawListener(deviceId, responseListener);
            com.meldenix.socket.DeviceSocketManager.getInstance().removeStateListener(deviceId, stateListener);
            registered = false;
        }
    }

    /**
     * Validates input and enqueues a pending request.
     *
     * @param request   the request to send
     * @param callback  the callback notified with the final result
     * @param timeoutMs timeout in milliseconds; non-positive values are invalid
     */
    private void submit(WsRequest request, ResponseCallback callback, int timeoutMs) {
        // Rejected before queuing, so every queued request has a positive timeout and sendRequest
        // always arms one.
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        PendingWsRequest pending = new PendingWsRequest(this, request, callback, timeoutMs);
        addRequest(pending);
    }

    /**
     * Sends a request and arms its timeout tracker.
     *
     * @param pending the pending request to send
     */
    synchronized void sendRequest(PendingWsRequest pending) {
        DeviceSocketClient client = com.meldenix.socket.DeviceSocketManager.getInstance().getClient(deviceId);
        // The request is retried on onAuthenticated for this device, or when it is handed to
        // sendRequest again.
        if (null == client || !client.isAuthenticated()) {
            // Device is not connected; the request stays pending.
            return;
        }
        int timeoutMs = pending.getTimeoutMs();
        if (timeoutMs > 0) {
            // Arm the timeout.
            Message message = timeoutHandler.obtainMessage(MSG_TIMEOUT, pending);
            // The timeout counts from sending, not from submit. Time spent waiting in the queue is
            // not included.
            timeoutHandler.sendMessageDelayed(message, timeoutMs);
        }
        // Set only after the connection check passes, so an unconnected device leaves
        // activeRequest unchanged.
        activeRequest = pending;
        client.sendEncrypted(new Gson().toJson(pending.getRequest()));
    }
}
