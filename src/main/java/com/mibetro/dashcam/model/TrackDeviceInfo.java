/*
 * Packs a device id, type, module and channel so the track page can receive them through an Intent
 * or Bundle. Parcel data carries no field names, so writeToParcel and the protected constructor
 * must keep the same field order; adding a field means changing both in step.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device whose track is shown, carried to the track page as a Parcelable.
 */
public class TrackDeviceInfo implements Parcelable {
    private String deviceId;
    private Integer type;
    private Integer module;
    private Long channel;

    public TrackDeviceInfo() {
    }

    /**
     * Reads deviceId, type, module and channel in the exact order they were written; readValue
     * returns the boxed value or null, so a missing type, module or channel stays null instead of
     * 0.
     */
    protected TrackDeviceInfo(Parcel in) {
        deviceId = in.readString();
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        module = (Integer) in.readValue(Integer.class.getClassLoader());
        channel = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<TrackDeviceInfo> CREATOR = new Creator<TrackDeviceInfo>() {
        @Override
        public TrackDeviceInfo createFromParcel(Parcel in) {
            return new TrackDeviceInfo(in);
        }

        @Override
        public TrackDeviceInfo[] newArray(int size) {
            return new TrackDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeValue(type);
        dest.writeValue(module);
        // channel is a boxed Long, so writeValue tags it as a long and the constructor casts it
        // back to Long.
        dest.writeValue(channel);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }
}
