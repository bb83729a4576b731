package com.mibetro.dashcam.model;

/**
 * Recording state and mode read from the cardv preview status reply.
 */
public class CarDVRecordStatus {
    private String status;
    private String mode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
