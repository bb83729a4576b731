package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request over HTTP and returns what came back.
 */
public interface HttpStack {

    HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
