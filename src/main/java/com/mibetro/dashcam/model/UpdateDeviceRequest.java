package com.mibetro.dashcam.model;

/**
 * Body of the offline-device add/update/delete calls: the device, the user token, the channel, the
 * request time ("ts", ms) and the signature over them, plus the app uuid when the platform wants it.
 */
public class UpdateDeviceRequest {
    private Long channel;
    private DBDevice device;
    private String sig;
    private String token;
    private String ts;
    private String uuid;

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
