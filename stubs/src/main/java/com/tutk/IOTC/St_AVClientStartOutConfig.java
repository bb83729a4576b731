package com.tutk.IOTC;

/**
 * Stand-in for the TUTK AV client start result (native SDK, not served).
 */
public class St_AVClientStartOutConfig {
    public int server_type;
    public int resend;
    public int two_way_streaming;
    public int sync_recv_data;
    public int security_mode;
}
