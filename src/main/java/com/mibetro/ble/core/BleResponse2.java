package com.mibetro.ble.core;

/**
 * Outcome of one {@link BleRequest}: code 0 with the parsed result, or an error code (1 timeout,
 * 2 send failed, 3 cancelled) and no result.
 */
public class BleResponse2 {
    private final int code;
    private final Object result;

    public BleResponse2(int code) {
        this(code, null);
    }

    public BleResponse2(int code, Object result) {
        this.code = code;
        this.result = result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public Object getResult() {
        return result;
    }

    public Object getData() {
        return result;
    }
}
