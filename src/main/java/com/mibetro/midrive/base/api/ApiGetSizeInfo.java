package com.mibetro.midrive.base.api;

/**
 * Failure of an API call: the HTTP status (or -1 when no reply came) and its message.
 */
public class ApiGetSizeInfo extends Exception {
    private final int code;

    public ApiGetSizeInfo(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiGetSizeInfo(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
