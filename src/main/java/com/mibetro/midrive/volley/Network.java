package com.mibetro.midrive.volley;

/**
 * Performs one request, with its retries, and returns the raw reply.
 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
