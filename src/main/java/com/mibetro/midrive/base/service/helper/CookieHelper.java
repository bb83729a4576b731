/*
 * Wraps the OkHttpStack send with a cookie round trip and a host fallback. Before a request, the
 * cookies the CookieManager holds for its URL become request headers; after a reply, the reply
 * headers go back into the manager. backupHosts, filled by setCustomHost and usable from several
 * threads, maps a URL prefix to a replacement prefix used for one retry when the first send throws
 * IOException.
 */
package com.mibetro.midrive.base.service.helper;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.toolbox.HttpResponse;
import com.mibetro.midrive.volley.toolbox.OkHttpStack;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HttpStack of the cloud queue: sends the stored cookies with each request and keeps the ones the
 * reply sets. A host given a backup through setCustomHost is retried on the backup when it
 * cannot be reached.
 */
public class CookieHelper extends OkHttpStack {
    private final CookieManager cookieManager;
    private final Map<String, String> backupHosts = new ConcurrentHashMap<>();

    public CookieHelper(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    /**
     * A null or empty host is ignored; a null or empty backup removes the mapping for that host.
     */
    public void setCustomHost(String host, String backupHost) {
        if (host == null || host.isEmpty()) {
            return;
        }
        if (backupHost == null || backupHost.isEmpty()) {
            backupHosts.remove(host);
        } else {
            backupHosts.put(host, backupHost);
        }
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        String url = request.getUrl();
        try {
            return execute(url, request, additionalHeaders);
        } catch (IOException e) {
            // The first entry whose key prefixes the URL wins, and ConcurrentHashMap iterates in
            // no fixed order, so overlapping prefixes pick an unspecified one. Example: key A,
            // value B, URL A/x is retried as B/x; an IOException from that retry propagates.
            for (Map.Entry<String, String> entry : backupHosts.entrySet()) {
                if (url.startsWith(entry.getKey())) {
                    return execute(entry.getValue() + url.substring(entry.getKey().length()), request, additionalHeaders);
                }
            }
            throw e;
        }
    }

    @Override
    protected void onPrepare(String url, Map<String, String> headers) {
        try {
            // CookieManager returns header names mapped to values, such as Cookie; the values are
            // joined with "; ". A URL that URI.create rejects, or a store error, just sends the
            // request without cookies.
            Map<String, List<String>> cookieHeaders = cookieManager.get(URI.create(url), Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), String.join("; ", entry.getValue()));
                }
            }
        } catch (IOException | IllegalArgumentException ignore) {
        }
    }

    @Override
    protected void onReply(String url, Map<String, List<String>> headers) {
        try {
            cookieManager.put(URI.create(url), headers);
        } catch (IOException | IllegalArgumentException ignore) {
        }
    }
}
