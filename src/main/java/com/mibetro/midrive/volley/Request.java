/*
 * Describes one HTTP call for RequestQueue and BasicNetwork: method, URL, headers, a form-encoded
 * body and a cache key. It also holds state the queue sets during dispatch: the sequence, the
 * owning queue, the stale cache entry, and the canceled and delivered flags. Subclasses supply
 * parseNetworkResponse, which runs on a dispatcher thread, and deliverResponse, which runs on the
 * main thread; errors go to the ErrorListener. BasicNetwork reads the retry policy to time and
 * repeat attempts, and compareTo orders queued requests by sequence.
 */
package com.mibetro.midrive.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: method, url, headers and body; subclasses parse the raw reply and deliver it.
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    /**
     * Used by the default getParamsEncoding, so it sets both how the body is encoded and the
     * charset named in getBodyContentType.
     */
    protected static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Plain int codes rather than an enum; -1 is accepted and is treated like GET when the cache
     * key is built.
     */
    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy;
    private boolean shouldCache = true;
    /**
     * Volatile because cancel may be called from any thread, while the dispatcher thread and the
     * main thread both read the flag.
     */
    private volatile boolean canceled;
    private boolean responseDelivered;
    /**
     * Null until RequestQueue.add assigns a number; getSequence reports 0 and toString prints
     * "null" until then.
     */
    private Integer sequence;
    private RequestQueue requestQueue;
    /**
     * Set by RequestQueue.process to the stored entry (null or expired) before the network call;
     * BasicNetwork builds conditional headers from it and answers a 304 with its body.
     */
    private Cache.Entry cacheEntry;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
        // Every request starts with a DefaultRetryPolicy; passing null to setRetryPolicy later
        // makes BasicNetwork fail on the first retryable error.
        setRetryPolicy(new DefaultRetryPolicy());
    }

    public Request(String url, Response.ErrorListener listener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getCacheKey() {
        return method == Method.GET || method == Method.DEPRECATED_GET_OR_POST ? url : method + "-" + url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        // Falls back to the default timeout when the retry policy was set to null.
        return retryPolicy == null ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS : retryPolicy.getCurrentTimeout();
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }

    public final Request<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public final int getSequence() {
        return sequence == null ? 0 : sequence;
    }

    public Request<?> setCacheEntry(Cache.Entry entry) {
        this.cacheEntry = entry;
        return this;
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    /**
     * Only sets the flag; process drops the request if it is set before dispatch, and deliver
     * drops the result if it is set before the main thread runs it. A network call already running
     * is not stopped.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Removes this request from its queue's current set so cancelAll no longer sees it; does
     * nothing if the request was never added to a queue.
     */
    void finish(String tag) {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    /**
     * Called on the main thread by RequestQueue.deliver, just before the success or error
     * callback.
     */
    public void markDelivered() {
        responseDelivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return responseDelivered;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * With the default encoding this gives "application/x-www-form-urlencoded; charset=UTF-8".
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * The form-encoded params by default; null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // Both a null map and an empty map give a null body.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in the map's iteration order; for example {q="a b",
                // n="1"} in that order gives "q=a+b&n=1", since URLEncoder writes a space as '+'.
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrown unchecked, so a subclass returning an unknown encoding name fails at body
            // time with a RuntimeException.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Runs on a dispatcher thread for real replies and also for cache hits, which arrive as a
     * status 200 response built from the stored bytes.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * RequestQueue calls this only for VolleyErrors; other exceptions are wrapped and delivered
     * without passing through it.
     */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        // A lower sequence sorts first, so the queue's PriorityBlockingQueue hands out requests in
        // the order they were added.
        return getSequence() - other.getSequence();
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + sequence;
    }
}
