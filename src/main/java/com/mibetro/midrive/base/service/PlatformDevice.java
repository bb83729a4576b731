/*
 * Holds one device record as nullable boxed fields with getters and setters, and lets it travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must visit
 * the fields in the same order, because a Parcel stores values by position, not by name. A null
 * number cannot go into a primitive slot, so it is written as -1, and any negative number read
 * back becomes null again. CREATOR is the hook the platform uses to rebuild instances from a
 * Parcel.
 */
package com.mibetro.midrive.base.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformDevice implements Parcelable {

    private String deviceId;

    private String plugin;

    private String name;

    private Long accountCarId;

    private Long bindTime;

    private Integer bindAblity;

    private String bindAblityName;

    private Integer bindType;

    private String bssid;

    private Integer deviceType;

    private Integer deviceModule;

    public PlatformDevice() {
    }

    public Long getAccountCarId() {
        return this.accountCarId;
    }

    public Integer getBindAblity() {
        return this.bindAblity;
    }

    public String getBindAblityName() {
        return this.bindAblityName;
    }

    public Long getBindTime() {
        return this.bindTime;
    }

    public Integer getBindType() {
        return this.bindType;
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Integer getDeviceModule() {
        return this.deviceModule;
    }

    public Integer getDeviceType() {
        return this.deviceType;
    }

    public String getName() {
        return this.name;
    }

    public String getPlugin() {
        return this.plugin;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds a one-line debug string of every field; null fields print as the text null.
     */
    @Override
    public String toString() {
        String value = "PlatformDevice::{";
        value += "deviceId=" + deviceId + ",";
        value += "plugin=" + plugin + ",";
        value += "name=" + name + ",";
        value += "accountCarId=" + accountCarId + ",";
        value += "bindTime=" + bindTime + ",";
        value += "bindAblity=" + bindAblity + ",";
        value += "bindAblityName=" + bindAblityName + ",";
        value += "bindType=" + bindType + ",";
        value += "bssid=" + bssid + ",";
        value += "deviceType" + deviceType + ",";
        value += "deviceModule" + deviceModule;
        value += "}";
        return value;
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go in directly, since writeString accepts null; each boxed number is unboxed, with
     * null written as -1. Adding or moving a field here needs the same change in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.plugin);
        dest.writeString(this.name);
        // Example: a null accountCarId writes -1 and reads back as null, while 42 writes 42 and
        // reads back as 42; a real negative id would also come back as null.
        dest.writeLong(this.accountCarId == null ? -1 : accountCarId);
        dest.writeLong(this.bindTime == null ? -1 : bindTime);
        dest.writeInt(this.bindAblity == null ? -1 : bindAblity);
        dest.writeString(this.bindAblityName);
        dest.writeInt(this.bindType == null ? -1 : bindType);
        dest.writeString(this.bssid);
        dest.writeInt(this.deviceType == null ? -1 : deviceType);
        dest.writeInt(this.deviceModule == null ? -1 : deviceModule);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value into the wrong field.
     */
    public PlatformDevice(Parcel in) {
        this.deviceId = in.readString();
        this.plugin = in.readString();
        this.name = in.readString();
        long accountCarId = in.readLong();
        this.accountCarId = accountCarId < 0 ? null : accountCarId;
        long bindTime = in.readLong();
        this.bindTime = bindTime < 0 ? null : bindTime;
        int bindAblity = in.readInt();
        this.bindAblity = bindAblity < 0 ? null : bindAblity;
        this.bindAblityName = in.readString();
        int bindType = in.readInt();
        this.bindType = bindType < 0 ? null : bindType;
        this.bssid = in.readString();
        int deviceType = in.readInt();
        this.deviceType = deviceType < 0 ? null : deviceType;
        int deviceModule = in.readInt();
        this.deviceModule = deviceModule < 0 ? null : deviceModule;
    }

    /**
     * Required by the Parcelable contract; the platform calls createFromParcel to rebuild a device
     * and newArray to make typed arrays.
     */
    public static final Creator<PlatformDevice> CREATOR = new Creator<PlatformDevice>() {
        @Override
        public PlatformDevice createFromParcel(Parcel source) {
            return new PlatformDevice(source);
        }

        @Override
        public PlatformDevice[] newArray(int size) {
            return new PlatformDevice[size];
        }
    };
}
