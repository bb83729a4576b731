package com.tutk.IOTC;

/**
 * Stand-in for the TUTK tunnel session info (native SDK, not served).
 */
public class sP2PTunnelSessionInfo {
    private final int sid;
    private final String remoteIp;
    private final int natType;

    public sP2PTunnelSessionInfo(int sid, String remoteIp, int natType) {
        this.sid = sid;
        this.remoteIp = remoteIp;
        this.natType = natType;
    }

    public int getSID() {
        return sid;
    }

    public String getRemoteIP() {
        return remoteIp;
    }

    public int getNatType() {
        return natType;
    }
}
