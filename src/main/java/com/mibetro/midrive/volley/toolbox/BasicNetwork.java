/*
 * Turns a Request into a NetworkResponse by calling the HttpStack in a loop, one attempt per pass.
 * It adds conditional headers from the request's stale cache entry, answers a 304 with that
 * entry's body, and sorts failures into error types. Timeouts, unknown hosts, other I/O failures
 * and 401 or 403 replies go to the request's RetryPolicy, which either lets the loop run again or
 * throws; other non-2xx statuses fail at once.
 */
package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Cache;
import com.mibetro.midrive.volley.Network;
import com.mibetro.midrive.volley.NetworkResponse;
import com.mibetro.midrive.volley.NoConnectionError;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.RetryPolicy;
import com.mibetro.midrive.volley.ServerError;
import com.mibetro.midrive.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.mibetro.midrive.volley.VolleyError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network over an HttpStack: sends the request, turns failures into VolleyErrors and retries as
 * the request's RetryPolicy allows.
 */
public class BasicNetwork implements Network {
    protected final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass is one attempt; the loop ends only by returning a reply or by an exception,
        // which is thrown once the retry policy refuses another attempt.
        while (true) {
            long start = System.currentTimeMillis();
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpStack.executeRequest(request, cacheHeaders(request.getCacheEntry()));
                int statusCode = httpResponse.getStatusCode();
                Map<String, String> headers = httpResponse.getHeaders();
                // Clamped to at least 1 ms so a very fast reply never reports zero time.
                long networkTimeMs = Math.max(1, System.currentTimeMillis() - start);
                // A 304 with a stored entry returns that entry's body and headers with notModified
                // true; a 304 without one falls through to the error path below and becomes a
                // ServerError.
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED && request.getCacheEntry() != null) {
                    Cache.Entry entry = request.getCacheEntry();
                    return new NetworkResponse(statusCode, entry.data, entry.responseHeaders, true, networkTimeMs);
                }
                // A missing body becomes an empty array, so later parsing never sees null data.
                byte[] data = httpResponse.getContent() != null ? httpResponse.getContent() : new byte[0];
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers, false, networkTimeMs);
                if (statusCode < 200 || statusCode > 299) {
                    // 401 and 403 are retried as AuthFailureError; continue starts the next
                    // attempt once the policy allows it.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        attemptRetryOnException(request, new AuthFailureError(networkResponse));
                        continue;
                    }
                    // Statuses such as 404 or 500 end the request at once, because none of the
                    // catch clauses below catch a VolleyError.
                    throw new ServerError(networkResponse);
                }
                return networkResponse;
            } catch (SocketTimeoutException e) {
                attemptRetryOnException(request, new TimeoutError(e));
            } catch (MalformedURLException | IllegalArgumentException e) {
                // Not retried; RequestQueue.process wraps this RuntimeException in a VolleyError
                // for the error listener.
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (UnknownHostException e) {
                attemptRetryOnException(request, new UnknownHostError(e));
            } catch (IOException e) {
                // An IOException counts as a timeout when its cause is a SocketTimeoutException or
                // its message is exactly "timeout"; any other one is a NoConnectionError.
                if (e.getCause() instanceof SocketTimeoutException || "timeout".equals(e.getMessage())) {
                    attemptRetryOnException(request, new TimeoutError(e));
                } else {
                    attemptRetryOnException(request, new NoConnectionError(e));
                }
            }
        }
    }

    /**
     * With no policy the error is thrown right away, giving a single attempt; otherwise the policy
     * either returns, so the loop tries again, or throws.
     */
    private static void attemptRetryOnException(Request<?> request, VolleyError exception) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        if (retryPolicy == null) {
            throw exception;
        }
        retryPolicy.retry(exception);
    }

    /**
     * A new map is built on each call; it stays empty when there is no stored entry.
     */
    private static Map<String, String> cacheHeaders(Cache.Entry entry) {
        Map<String, String> headers = new HashMap<>();
        if (entry == null) {
            return headers;
        }
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }
        // A lastModified of 0 means the header was absent or unparseable, which is what
        // parseCacheHeaders stores in that case.
        if (entry.lastModified > 0) {
            headers.put("If-Modified-Since", HttpHeaderParser.formatEpochAsRfc1123(entry.lastModified));
        }
        return headers;
    }
}
