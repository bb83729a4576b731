package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK log settings (native SDK, not served).
 */
public class St_LogAttr {
    public String path;
    public LogLevel log_level;
    public int file_max_size;
    public int file_max_count;
}
