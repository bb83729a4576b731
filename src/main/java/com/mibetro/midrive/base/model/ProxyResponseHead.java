/*
 * Carries the status and headers of a proxied reply; HttpProxyHelper sets statusCode to 0 when no
 * usable reply came, and keeps one header value per name.
 */
package com.mibetro.midrive.base.model;

import java.util.Map;

/**
 * Status and headers of a proxied reply.
 */
public class ProxyResponseHead {

    public Integer statusCode;

    public Map<String, String> headers;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
