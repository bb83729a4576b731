/*
 * A VolleyError subclass marking a refused request; each constructor passes its response, cause or
 * message to the matching VolleyError constructor.
 */
package com.mibetro.midrive.volley;

/**
 * The server refused the request (401/403).
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
