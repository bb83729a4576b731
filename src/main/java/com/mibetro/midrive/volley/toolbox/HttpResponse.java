/*
 * Carries the status, headers and body one HttpStack call returned; BasicNetwork reads all three,
 * and it replaces a null body with an empty array.
 */
package com.mibetro.midrive.volley.toolbox;

import java.util.Map;

/**
 * Status, headers and body bytes as an HttpStack received them.
 */
public final class HttpResponse {
    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] content;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }
}
