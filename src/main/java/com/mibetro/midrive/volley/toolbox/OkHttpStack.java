/*
 * Runs one queue request synchronously on OkHttp and turns the reply into an HttpResponse. execute
 * merges the request's headers with the extra ones, lets onPrepare adjust them, and maps the queue
 * method to an OkHttp method and body. It then derives a client whose three timeouts equal the
 * request's timeout, sends the call, passes the reply headers to onReply and flattens them into a
 * map. Subclasses can override execute or the two hooks, and the url given to execute is the one
 * the request is sent to.
 */
package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * HttpStack that sends requests with OkHttp. Each request gets its own timeout from its retry
 * policy.
 */
public class OkHttpStack implements HttpStack {
    /**
     * One client for every stack built with the no-argument constructor, so those stacks share its
     * connection pool.
     */
    private static final OkHttpClient SHARED_CLIENT = new OkHttpClient();

    private final OkHttpClient client;

    public OkHttpStack() {
        this(SHARED_CLIENT);
    }

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Hook for stacks that add or store headers (cookies); the default adds nothing.
     */
    protected void onPrepare(String url, Map<String, String> headers) {
    }

    /**
     * Hook for stacks that read the reply headers (cookies); the default reads nothing.
     */
    protected void onReply(String url, Map<String, java.util.List<String>> headers) {
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Routes through execute, so a subclass can send to a different url.
        return execute(request.getUrl(), request, additionalHeaders);
    }

    protected HttpResponse execute(String url, Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The map is a copy, so neither the request's headers nor additionalHeaders change; on a
        // shared name the additional value wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        // Runs before the builder reads the map, so any headers the hook adds are sent.
        onPrepare(url, headers);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any earlier value for the same name.
            builder.header(header.getKey(), header.getValue());
        }
        setMethod(builder, request);
        int timeoutMs = request.getTimeoutMs();
        // newBuilder keeps the base client's pool and dispatcher. Example: a 2500 ms request
        // timeout sets connect, read and write to 2500 ms each.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response; the body is read inside the block, before the
        // close.
        try (okhttp3.Response response = callClient.newCall(builder.build()).execute()) {
            Headers replyHeaders = response.headers();
            onReply(url, replyHeaders.toMultimap());
            Map<String, String> flat = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : replyHeaders.names()) {
                // Headers.get keeps only the last value of a repeated name; onReply already
                // received all of them.
                flat.put(name, replyHeaders.get(name));
            }
            ResponseBody body = response.body();
            // A missing body becomes an empty array.
            return new HttpResponse(response.code(), flat, body == null ? new byte[0] : body.bytes());
        }
    }

    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // Picks POST when the request has a body and GET otherwise.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(body(request, postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                // DELETE is sent without a body when the request has none.
                builder.delete(deleteBody == null ? null : body(request, deleteBody));
                break;
            case Request.Method.POST:
                // body turns a null body into an empty one, so POST, PUT and PATCH always carry a
                // body.
                builder.post(body(request, request.getBody()));
                break;
            case Request.Method.PUT:
                builder.put(body(request, request.getBody()));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.PATCH:
                builder.patch(body(request, request.getBody()));
                break;
            default:
                // Any other method is sent as OPTIONS if it equals that constant and as TRACE
                // otherwise, both without a body.
                builder.method(request.getMethod() == Request.Method.OPTIONS ? "OPTIONS" : "TRACE", null);
        }
    }

    private static RequestBody body(Request<?> request, byte[] content) {
        // The request's content type string is parsed into the media type sent with the bytes.
        return RequestBody.create(content == null ? new byte[0] : content, MediaType.parse(request.getBodyContentType()));
    }
}
