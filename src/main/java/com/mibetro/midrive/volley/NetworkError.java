/*
 * A VolleyError subclass marking a network failure; each constructor hands its argument to the
 * matching VolleyError constructor.
 */
package com.mibetro.midrive.volley;

/**
 * The request failed on the network.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(String message) {
        super(message);
    }
}
