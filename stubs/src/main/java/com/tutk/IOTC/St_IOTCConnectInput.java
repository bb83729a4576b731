package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC connect options (native SDK, not served).
 */
public class St_IOTCConnectInput {
    public int authenticationType;
    public String authKey;
    public int timeout;
}
