/*
 * Error BasicNetwork builds from an UnknownHostException and hands to the request's retry policy,
 * so the attempt may be repeated.
 */
package com.mibetro.midrive.volley;

/**
 * The host name could not be resolved.
 */
public class UnknownHostError extends VolleyError {
    public UnknownHostError() {
    }

    public UnknownHostError(NetworkResponse response) {
        super(response);
    }

    public UnknownHostError(Throwable cause) {
        super(cause);
    }

    public UnknownHostError(String message) {
        super(message);
    }
}
