package com.mibetro.midrive.app.mine.travel.alarm;

import java.io.Serializable;

/**
 * An alarm placed on a trip's path: the matched path point (position and path time) and the
 * alarm.
 */
public class AlarmPoint implements Serializable {
    private final double latitude;
    private final double longitude;
    private final long timestamp;
    private final AlarmRecord record;

    public AlarmPoint(double latitude, double longitude, long timestamp, AlarmRecord record) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.record = record;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public long getTimestamp() { return timestamp; }
    public AlarmRecord getRecord() { return record; }
}
