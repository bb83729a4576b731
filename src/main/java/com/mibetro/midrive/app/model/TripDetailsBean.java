/*
 * Holds a track as two counts, a maximum speed string, a storage type string and a list of
 * TrackPoint entries, each read and set through plain accessors. Nothing here checks that the list
 * length matches total or size. The list is stored and returned as the same object, so changes
 * made through one reference show through the other.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * A trip track: its points and the storage details read from the track file.
 */
public class TripDetailsBean {
    private int total;
    private int size;
    /**
     * Kept as text rather than a number, so any parsing or unit handling is left to the caller.
     */
    private String maxSpeed;
    private String storageConfigType;
    /**
     * Stays null until setPoints is called.
     */
    private List<TrackPoint> points;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public void setStorageConfigType(String storageConfigType) {
        this.storageConfigType = storageConfigType;
    }

    public List<TrackPoint> getPoints() {
        return points;
    }

    public void setPoints(List<TrackPoint> points) {
        this.points = points;
    }

    /**
     * One point of a track.
     */
    public static class TrackPoint {
        /**
         * Each coordinate, speed and timestamp is boxed, so any one of them can be null, and
         * unboxing it without a check throws NullPointerException.
         */
        private Double lat;
        private Double lon;
        private Float speed;
        private Long ts;

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public Float getSpeed() {
            return speed;
        }

        public void setSpeed(Float speed) {
            this.speed = speed;
        }

        public Long getTs() {
            return ts;
        }

        public void setTs(Long ts) {
            this.ts = ts;
        }
    }
}
