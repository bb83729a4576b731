/*
 * A NetworkError that BasicNetwork raises when an IOException is neither a timeout nor an unknown
 * host, with that exception as its cause.
 */
package com.mibetro.midrive.volley;

/**
 * No connection could be opened.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    public NoConnectionError(NetworkResponse response) {
        super(response);
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }

    public NoConnectionError(String message) {
        super(message);
    }
}
