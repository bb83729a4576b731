/*
 * Mutable holder for one GPS sample tied to a video, with plain getters and setters and a toString
 * for logging. Validity and presence are int flags, and coordinates stay as strings with separate
 * hemisphere chars. No setter converts or checks its value.
 */
package com.mibetro.midrive.viewer;

public class VideoGpsInfo {

    private int isValid;
    private int isGpsExist;
    /**
     * Starts at -1 so a sample without a time position can be told apart. The other int fields
     * start at 0 and the strings at null.
     */
    private int timePos = -1;
    /**
     * 速度
     */
    private int speed;
    /**
     * The hemisphere chars default to the null character until set, and toString prints them as
     * they are.
     */
    private char ns;

    private String latitude;
    private char ew;
    private String longitude;

    public char getEw() {
        return ew;
    }


    public int getIsGpsExist() {
        return isGpsExist;
    }

    public int getIsValid() {
        return isValid;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public char getNs() {
        return ns;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTimePos() {
        return timePos;
    }

    public void setEw(char ew) {
        this.ew = ew;
    }

    public void setGpsExist(int isGpsExist) {
        this.isGpsExist = isGpsExist;
    }

    public void setValid(int isValid) {
        this.isValid = isValid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNs(char ns) {
        this.ns = ns;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimePos(int timePos) {
        this.timePos = timePos;
    }

    @Override
    public String toString() {
        return "VideoGpsInfo{" +
                "isGpsExist=" + isGpsExist +
                ", isValid=" + isValid +
                ", time_pos=" + timePos +
                ", speed=" + speed +
                ", ns=" + ns +
                ", latitude=" + latitude +
                ", ew=" + ew +
                ", longitude=" + longitude +
                '}';
    }
}
