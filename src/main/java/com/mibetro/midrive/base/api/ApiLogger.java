package com.mibetro.midrive.base.api;

/**
 * Where the API client writes its log lines.
 */
public interface ApiLogger {

    void warn(String msg);

    void error(String msg);

    void debug(String msg);

    void verbose(String msg);
}
