package com.mibetro.dashcam.model;

/**
 * Activation state of the 4G plug-in (2: to connect, 3: to change).
 */
public class SimPluginStatus {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
