/*
 * One pending command in a BleRequestQueue: payload, message type, timeout and an optional parser.
 * It ends either through a matching response or through complete() with an error code. Both paths
 * set mCompleted, so any later ending is ignored. Only complete() removes the request from the
 * queue itself; after a parsed response, the queue's dispatch does the removal.
 */
package com.mibetro.ble.core;

public class BleRequest {
    private final BleRequestQueue mQueue;

    private final byte[] mData;
    private final boolean mRepeatable;
    private final BleRequestQueue.ResponseParser mParser;
    private final int mTimeout;
    private final int mType;
    private boolean mCompleted;
    private volatile boolean mCancelled;

    BleRequest(BleRequestQueue queue, int type, byte[] data, boolean repeatable, BleRequestQueue.ResponseParser
            parser, int timeout) {
        mQueue = queue;
        mType = type;
        mData = data;
        mRepeatable = repeatable;
        mParser = parser;
        mTimeout = timeout;
    }

    /**
     * Removes the request and its pending timeout from the queue without calling the parser.
     * Repeated calls do nothing.
     */
    public synchronized void cancel() {
        if (!mCancelled) {
            mCancelled = true;
            mQueue.removeRequest(this);
        }
    }

    byte[] getData() {
        return mData;
    }

    int getTimeout() {
        return mTimeout;
    }

    public int getType() {
        return mType;
    }

    synchronized boolean isCancelled() {
        return mCancelled;
    }

    boolean isRepeatable() {
        return mRepeatable;
    }

    /**
     * Delivers an error-code response to the parser, if there is one, then lets the queue drop the
     * request.
     */
    void complete(int errorCode) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        if (mParser != null) {
            mParser.deliver(new BleResponse2(errorCode));
        }
        // 1 means the timeout message already fired, so there is none left to remove
        boolean timedOut = errorCode == 1;
        mQueue.finishRequest(this, timedOut);
    }

    boolean handleResponse(byte[] data) {
        //已经结束,返回true
        if (mCompleted) {
            // Returning true also makes dispatchResponse remove an already finished request still
            // in the list.
            return true;
        }
        if (mParser == null) {
            return false;
        }
        // A null result means the data was not this request's reply, so it stays pending and
        // dispatchResponse leaves it in the queue.
        Object result = mParser.parse(data);
        if (result == null) {
            return false;
        }
        mCompleted = true;
        if (mParser != null) {
            // Delivers a response built from code 0 and the parsed result.
            mParser.deliver(new BleResponse2(0, result));
        }
        return true;
    }
}
