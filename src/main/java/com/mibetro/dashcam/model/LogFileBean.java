package com.mibetro.dashcam.model;

/**
 * Path of the device log file, relative to the device host.
 */
public class LogFileBean {
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
