package com.tutk.IOTC;

/**
 * Stand-in for the TUTK tunnel connection options (native SDK, not served).
 */
public class P2PTunnelConnectionType {
    public static final int TUNNEL_CONNECT_AUTO = 0;
    public static final int TUNNEL_CONNECT_MANUAL = 1;
}
