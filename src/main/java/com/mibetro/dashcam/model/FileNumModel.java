/*
 * Holds file counts as strings, split by front and rear camera and by category, with a getter and
 * setter for each of its thirteen fields. Values are stored exactly as given, so no parsing, range
 * check or defaulting happens here, and any field left unset reads as null. Eleven fields are
 * public, so code can also write them directly; a setter and a direct write change the same
 * storage.
 */
package com.mibetro.dashcam.model;

public class FileNumModel {
    /**
     * Public and also wrapped by getAllFront and setAllFront; both paths read and write this same
     * field.
     */
    public String allFront;
    public String allRear;
    /**
     * One of only two private fields, along with frontCamPhoto, so these two are reachable solely
     * through their getter and setter.
     */
    private String backCamPhotoCount;
    public String eventFront;
    public String eventRear;
    private String frontCamPhoto;
    public String normalFront;
    public String normalRear;
    public String numCount2;
    public String parkFront;
    public String parkRear;
    public String timeLaspeFront;
    public String timeLaspeRear;

    /**
     * Leaves every field null; there are no defaults such as "0".
     */
    public FileNumModel() {
    }

    public String getAllFront() {
        return this.allFront;
    }

    public String getAllRear() {
        return this.allRear;
    }

    public String getBackCamPhotoCount() {
        return this.backCamPhotoCount;
    }

    public String getEventFront() {
        return this.eventFront;
    }

    public String getEventRear() {
        return this.eventRear;
    }

    public String getFrontCamPhoto() {
        return this.frontCamPhoto;
    }

    public String getNormalFront() {
        return this.normalFront;
    }

    public String getNormalRear() {
        return this.normalRear;
    }

    public String getNumCount2() {
        return this.numCount2;
    }

    public String getParkFront() {
        return this.parkFront;
    }

    public String getParkRear() {
        return this.parkRear;
    }

    public String getTimeLaspeFront() {
        return this.timeLaspeFront;
    }

    public String getTimeLaspeRear() {
        return this.timeLaspeRear;
    }

    public void setAllFront(final String val) {
        this.allFront = val;
    }

    public void setAllRear(final String val) {
        this.allRear = val;
    }

    public void setBackCamPhotoCount(final String val) {
        this.backCamPhotoCount = val;
    }

    public void setEventFront(final String val) {
        this.eventFront = val;
    }

    public void setEventRear(final String val) {
        this.eventRear = val;
    }

    public void setFrontCamPhoto(final String val) {
        this.frontCamPhoto = val;
    }

    public void setNormalFront(final String val) {
        this.normalFront = val;
    }

    public void setNormalRear(final String val) {
        this.normalRear = val;
    }

    public void setNumCount2(final String val) {
        this.numCount2 = val;
    }

    public void setParkFront(final String val) {
        this.parkFront = val;
    }

    public void setParkRear(final String val) {
        this.parkRear = val;
    }

    public void setTimeLaspeFront(final String val) {
        this.timeLaspeFront = val;
    }

    public void setTimeLaspeRear(final String val) {
        this.timeLaspeRear = val;
    }
}
