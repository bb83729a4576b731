package com.mibetro.dashcam.model;

/**
 * Firmware version and channel of the rear 4K camera.
 */
public class Rear4KCameraInfo {
    private String version;
    private String channel;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
