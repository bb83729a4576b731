package com.mibetro.midrive.base.api;

/**
 * What the API client asks of its owner while it runs: where to log, and how long to wait.
 */
public interface ApiCallback {

    ApiLogger getLogger();

    long getTimeoutMillis();
}
