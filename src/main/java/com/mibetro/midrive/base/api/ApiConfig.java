package com.mibetro.midrive.base.api;

/**
 * Settings of an API bridge, filled by its builder. Without a logger nothing is logged.
 */
public class ApiConfig implements ApiCallback {
    private static final long DEFAULT_TIMEOUT_MILLIS = 15000;

    private ApiLogger logger;
    private long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    @Override
    public ApiLogger getLogger() {
        return logger;
    }

    public void setLogger(ApiLogger logger) {
        this.logger = logger;
    }

    @Override
    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
