/*
 * One point of a recorded track: a WGS-84 position with speed, time, distance and a validity mark.
 * Points are built either through setters or with WheelPathBuilder. changeLatLng copies every
 * non-position field onto a new position, and WheelPathUtil uses it to move a point to its
 * smoothed, averaged position.
 */
package com.mibetro.midrive.base.map.model;

import java.io.Serializable;

/**
 * One point of a recorded track (wheel path): WGS-84 position, speed in km/h, time, distance from
 * the start and a validity mark ("A" valid).
 */
public class WheelPathPoint implements Serializable {
    private double wgLat;
    private double wgLon;
    private float speed;
    private long timestamp;
    private double distance;
    private String mark;

    public WheelPathPoint() {
    }

    /**
     * The position-only constructor leaves speed, timestamp and distance at zero and the mark
     * null.
     */
    public WheelPathPoint(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public void setWgLat(double wgLat) {
        this.wgLat = wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    public void setWgLon(double wgLon) {
        this.wgLon = wgLon;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /** A copy of this point at another position. */
    public WheelPathPoint changeLatLng(double lat, double lon) {
        // A new instance receives every field except the position, so the original point keeps its
        // own coordinates.
        WheelPathPoint point = new WheelPathPoint(lat, lon);
        point.speed = speed;
        point.timestamp = timestamp;
        point.distance = distance;
        point.mark = mark;
        return point;
    }

    /**
     * The builder fills a single point in place through direct field writes. build returns that
     * same object each time, so a with-call made after build still changes the point already
     * handed out.
     */
    public static class WheelPathBuilder {
        private final WheelPathPoint point;

        public WheelPathBuilder(double wgLat, double wgLon) {
            point = new WheelPathPoint(wgLat, wgLon);
        }

        public WheelPathBuilder withSpeed(float speed) {
            point.speed = speed;
            return this;
        }

        public WheelPathBuilder withTimestamp(long timestamp) {
            point.timestamp = timestamp;
            return this;
        }

        public WheelPathBuilder withDistance(double distance) {
            point.distance = distance;
            return this;
        }

        public WheelPathBuilder withMark(String mark) {
            point.mark = mark;
            return this;
        }

        /**
         * No field is checked here, so any value that was never set keeps its default.
         */
        public WheelPathPoint build() {
            return point;
        }
    }
}
