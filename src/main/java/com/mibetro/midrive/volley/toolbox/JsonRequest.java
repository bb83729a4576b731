/*
 * Base for requests that send an optional JSON string as a UTF-8 body under a JSON content type,
 * and that hand the reply, parsed by a subclass into T, to a listener.
 */
package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.NetworkResponse;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose body is a JSON text; subclasses parse the reply into T.
 */
public abstract class JsonRequest<T> extends Request<T> {
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Evaluates to "application/json; charset=utf-8".
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, a parsed reply is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null requestBody means the request has no body.
            return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
}
