package com.meldenix.socket.api;

import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;

/**
 * A pending WebSocket request waiting for its matching response.
 *
 * <p>Instances are created by {@link WsRequestQueue#send} and completed when
 * the matching response arrives, the timeout expires or the queue cancels it.
 * {@link #cancel()} removes the request from its queue.</p>
 */
public class PendingWsRequest {

    /**
     * Same value as WsRequestQueue.RESULT_TIMEOUT. complete passes result == 1 as the
     * finishRequest flag, so a timed-out request does not remove its already delivered message,
     * while a cancelled one (3) does.
     */
    private static final int RESULT_SUCCESS = 1;

    /** The request being tracked for response. */
    private WsRequest request;

    /** User callback invoked with the result. */
    private final WsRequestQueue.ResponseCallback callback;

    /** The request queue this pending request belongs to. */
    private final WsRequestQueue queue;

    /** Timeout in milliseconds for this request. */
    private final int timeoutMs;

    /** Whether the callback has been delivered. */
    private boolean completed;

    /** Whether this request has been cancelled by the caller. */
    private volatile boolean cancelled;

    /**
     * Creates a new pending request. Package-private: instances should be
     * obtained via {@link WsRequestQueue#send}.
     *
     * @param queue     the parent request queue
     * @param request   the request to send
     * @param callback  the callback to notify with the result
     * @param timeoutMs the timeout in milliseconds
     */
    PendingWsRequest(WsRequestQueue queue, WsRequest request,
                     WsRequestQueue.ResponseCallback callback, int timeoutMs) {
        this.queue = queue;
        this.request = request;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Cancels this pending request by removing it from its queue.
     * Only the first call has an effect.
     */
    public synchronized void cancel() {
        // The flag makes repeated calls no-ops. The callback is not notified from here.
        if (!cancelled) {
            cancelled = true;
            queue.removeRequest(this);
        }
    }

    /**
     * Returns the pending WebSocket request.
     *
     * @return the request object
     */
    public WsRequest getRequest() {
        return request;
    }

    /**
     * Returns the timeout for this request in milliseconds.
     *
     * @return the timeout value
     */
    int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Returns the request type used for response matching.
     *
     * @return the type of the request
     */
    public int getRequestType() {
        return request.getType();
    }

    /**
     * Returns whether this request has been cancelled.
     */
    synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Completes this request and notifies the callback once. If the request has already completed, the call is ignored.
     *
     * @param result the {@link WsRequestQueue} result code
     */
    void complete(int result) {
        // Guards against a second notification, for example a cancelAll completion after a
        // response or a timeout.
        if (completed) {
            return;
        }
        completed = true;

        if (callback != null) {
            // Timeout and cancel results never carry an object.
            callback.onResult(result, null);
        }
        queue.finishRequest(this, result == RESULT_SUCCESS);
    }

    /**
     * Handles the response for this request and passes its code and object to the callback.
     *
     * @param response the response body containing the code and object
     * @return {@code true} if the request is already completed or the response was delivered,
     *         {@code false} when there is no callback or no response
     */
    boolean handleResponse(WsResponse.ResponseBody response) {
        // Returning true here lets dispatchResponse drop a request that its timeout has already
        // finished.
        if (completed) {
            // Request has already completed (e.g., due to timeout), so ignore the response.
            return true;
        }
        if (callback == null || response == null) {
            return false;
        }
        // finishRequest is not called here. dispatchResponse removes the request through
        // removeRequests.
        completed = true;
        callback.onResult(response.getCode(), response.getObject());
        return true;
    }
}
