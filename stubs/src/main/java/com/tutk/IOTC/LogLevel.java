package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK log levels (native SDK, not served).
 */
public enum LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_SILENT
}
