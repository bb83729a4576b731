package com.mibetro.dashcam.model;

/**
 * Path of the wake-up video on the device.
 */
public class WakeupVideo {
    private String filepath;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
