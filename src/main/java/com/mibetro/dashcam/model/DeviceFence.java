/*
 * Stores a circular area (center coordinates, an int radius with a unit code, address and poi
 * strings, a device id and a nullable status) and lets it travel in an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR is how the platform rebuilds instances from a Parcel.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibetro.midrive.base.utils.UnitManager;

public class DeviceFence implements Parcelable {
    public static final Creator<DeviceFence> CREATOR = new Creator<DeviceFence>() {
        @Override
        public DeviceFence createFromParcel(Parcel in) {
            return new DeviceFence(in);
        }

        @Override
        public DeviceFence[] newArray(int size) {
            return new DeviceFence[size];
        }
    };

    private double coordinatesLng;

    private double coordinatesLat;

    private String deviceId;

    private String address;

    private String poi;

    private int radius;

    private int radiusUnit;

    private Boolean status;

    public String getAddress() {
        return address;
    }

    public double getCoordinatesLat() {
        return coordinatesLat;
    }

    public double getCoordinatesLng() {
        return coordinatesLng;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPoi() {
        return poi;
    }

    public int getRadius() {
        return radius;
    }

    public int getRadiusUnit() {
        // A stored unit of 0 or less, such as the 0 left by the no-arg constructor, reads back as
        // the id of UnitManager.UnitType.KILOMETER; writeToParcel still sends the raw stored
        // value.
        return radiusUnit <= 0 ? UnitManager.UnitType.KILOMETER.getId() : radiusUnit;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinatesLat(double coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(double coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRadiusUnit(int radiusUnit) {
        this.radiusUnit = radiusUnit;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is deviceId, lng, address, poi, radius, radiusUnit, lat, status; the Parcel
        // constructor reads in exactly this order, so changing one side alone shifts every later
        // field.
        dest.writeString(this.deviceId);
        dest.writeDouble(this.coordinatesLng);
        dest.writeString(this.address);
        dest.writeString(this.poi);
        dest.writeInt(this.radius);
        dest.writeInt(this.radiusUnit);
        dest.writeDouble(this.coordinatesLat);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
    }

    public DeviceFence() {
    }

    protected DeviceFence(Parcel in) {
        this.deviceId = in.readString();
        this.coordinatesLng = in.readDouble();
        this.address = in.readString();
        this.poi = in.readString();
        this.radius = in.readInt();
        this.radiusUnit = in.readInt();
        this.coordinatesLat = in.readDouble();

        byte tmpStatus = in.readByte();
        // Only 0 restores null and only 1 restores true; any other byte, including the 2 written
        // for false, becomes false.
        this.status = (tmpStatus == 0) ? null : (tmpStatus == 1);
    }
}
