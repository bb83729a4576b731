/*
 * Error BasicNetwork builds from a SocketTimeoutException, or from an IOException caused by one or
 * with the message "timeout", before consulting the retry policy.
 */
package com.mibetro.midrive.volley;

/**
 * The request timed out.
 */
public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }

    public TimeoutError(NetworkResponse response) {
        super(response);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }

    public TimeoutError(String message) {
        super(message);
    }
}
