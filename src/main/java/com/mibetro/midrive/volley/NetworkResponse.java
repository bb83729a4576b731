package com.mibetro.midrive.volley;

import java.util.Collections;
import java.util.Map;

/**
 * The raw reply of one request: status, body bytes and headers.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;
    /**
     * Time spent on the network; 0 for a reply taken from the cache.
     */
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers, false, 0);
    }

    public NetworkResponse(byte[] data) {
        this(data, null);
    }
}
