/*
 * Error for a reply that could not be parsed; each constructor passes its response, cause or
 * message on to VolleyError.
 */
package com.mibetro.midrive.volley;

/**
 * The reply could not be parsed.
 */
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }

    public ParseError(String message) {
        super(message);
    }
}
