/*
 * Carries a channel number, one DBDevice and three strings named sig, token and ts as a mutable
 * bean; every field starts null and is read back as last set, with no checks.
 */
package com.mibetro.powerstation.model;

public class AddUpdateDevice {
    private Long channel;
    private DBDevice device;
    private String sig;
    private String token;
    private String ts;

    public Long getChannel() {
        return channel;
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getSig() {
        return sig;
    }

    public String getToken() {
        return token;
    }

    public String getTs() {
        return ts;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    /**
     * Stores the reference, so later edits to that DBDevice show through getDevice.
     */
    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
