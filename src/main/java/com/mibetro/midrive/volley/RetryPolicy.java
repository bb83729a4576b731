package com.mibetro.midrive.volley;

/**
 * Timeout and retry rule of one request.
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt; throws the error when no attempt is left.
     */
    void retry(VolleyError error) throws VolleyError;
}
