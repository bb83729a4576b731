/*
 * Plain holder of five SD card figures kept as display text; each starts null and changes only
 * through its setter. Nothing here parses units or checks that the photo, event, normal and park
 * parts add up to the total, so any arithmetic on these values must parse them first.
 */
package com.mibetro.dashcam.model;

/**
 * Storage figures of the camera's SD card as the device reports them (display text, not numbers).
 */
public class SDSpace {
    private String totalSpace;
    private String photoSpace;
    private String eventSpace;
    private String normalSpace;
    private String parkSpace;

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getPhotoSpace() {
        return photoSpace;
    }

    public void setPhotoSpace(String photoSpace) {
        this.photoSpace = photoSpace;
    }

    public String getEventSpace() {
        return eventSpace;
    }

    public void setEventSpace(String eventSpace) {
        this.eventSpace = eventSpace;
    }

    public String getNormalSpace() {
        return normalSpace;
    }

    public void setNormalSpace(String normalSpace) {
        this.normalSpace = normalSpace;
    }

    public String getParkSpace() {
        return parkSpace;
    }

    public void setParkSpace(String parkSpace) {
        this.parkSpace = parkSpace;
    }
}
