/*
 * Carries one position report as a WsResponse.Payload: an address, a latitude and longitude pair,
 * a poi string and a timestamp. Each field has a plain getter and setter with no validation or
 * conversion. Every field is a boxed type that stays null until set, so readers must check for
 * null before unboxing.
 */
package com.mibetro.dashcam.model;

import com.meldenix.socket.WsResponse;

public class DeviceTrackPos extends WsResponse.Payload {
    private String address;
    private Double coordinatesLat;
    private Double coordinatesLng;
    private String poi;
    private Long timestamp;

    public DeviceTrackPos() {
    }

    public String getAddress() {
        return this.address;
    }

    public Double getCoordinatesLat() {
        return this.coordinatesLat;
    }

    public Double getCoordinatesLng() {
        return this.coordinatesLng;
    }

    public String getPoi() {
        return this.poi;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setAddress(final String val) {
        this.address = val;
    }

    public void setCoordinatesLat(final Double val) {
        this.coordinatesLat = val;
    }

    public void setCoordinatesLng(final Double val) {
        this.coordinatesLng = val;
    }

    public void setPoi(final String val) {
        this.poi = val;
    }

    public void setTimestamp(final Long val) {
        this.timestamp = val;
    }
}
