/*
 * Carries identification and software-version details of a plug-in device and moves them between
 * Android components through Parcelable. Setters fill an instance built with the no-argument
 * constructor; writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor.
 * Those two methods must handle the fields in the same order and with the same Parcel types.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimPluginDetail implements Parcelable {
    private String pluginDeviceId;//4G包ID
    private int pluginDeviceType;//设备类型
    private int pluginDeviceModule;//设备模块
    /**
     * A long, so it travels with writeLong/readLong; using the int variants on one side only would
     * shift every field after it.
     */
    private long pluginDeviceChannel;//设备渠道

    private String imei;

    private String pluginSoftWareVersion;//4G包软件版本
    private String pluginSubSoftWareVersion;//4G包软件子版本

    public String getImei() {
        return imei;
    }

    public long getPluginDeviceChannel() {
        return pluginDeviceChannel;
    }

    public String getPluginDeviceId() {
        return pluginDeviceId;
    }

    public int getPluginDeviceModule() {
        return pluginDeviceModule;
    }

    public int getPluginDeviceType() {
        return pluginDeviceType;
    }

    public String getPluginSoftWareVersion() {
        return pluginSoftWareVersion;
    }

    public String getPluginSubSoftWareVersion() {
        return pluginSubSoftWareVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPluginDeviceChannel(long pluginDeviceChannel) {
        this.pluginDeviceChannel = pluginDeviceChannel;
    }

    public void setPluginDeviceId(String pluginDeviceId) {
        this.pluginDeviceId = pluginDeviceId;
    }

    public void setPluginDeviceModule(int pluginDeviceModule) {
        this.pluginDeviceModule = pluginDeviceModule;
    }

    public void setPluginDeviceType(int pluginDeviceType) {
        this.pluginDeviceType = pluginDeviceType;
    }

    public void setPluginSoftWareVersion(String pluginSoftWareVersion) {
        this.pluginSoftWareVersion = pluginSoftWareVersion;
    }

    public void setPluginSubSoftWareVersion(String pluginSubSoftWareVersion) {
        this.pluginSubSoftWareVersion = pluginSubSoftWareVersion;
    }

    public SimPluginDetail() {

    }

    @Override
    public int describeContents() {
        // 0 because only strings and numbers are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is ID, type, module, channel, IMEI, then the two version strings; the Parcel
        // constructor reads in exactly this sequence, so adding or reordering a field means
        // changing both together or later fields read garbage.
        parcel.writeString(pluginDeviceId);
        parcel.writeInt(pluginDeviceType);
        parcel.writeInt(pluginDeviceModule);
        parcel.writeLong(pluginDeviceChannel);
        parcel.writeString(imei);
        parcel.writeString(pluginSoftWareVersion);
        parcel.writeString(pluginSubSoftWareVersion);
    }

    protected SimPluginDetail(Parcel in) {
        pluginDeviceId = in.readString();
        pluginDeviceType = in.readInt();
        pluginDeviceModule = in.readInt();
        pluginDeviceChannel = in.readLong();
        imei = in.readString();
        pluginSoftWareVersion = in.readString();
        pluginSubSoftWareVersion = in.readString();
    }

    /**
     * The framework looks up this static field by name to unparcel instances; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<SimPluginDetail> CREATOR = new Creator<SimPluginDetail>() {
        @Override
        public SimPluginDetail createFromParcel(Parcel parcel) {
            return new SimPluginDetail(parcel);
        }

        @Override
        public SimPluginDetail[] newArray(int i) {
            return new SimPluginDetail[i];
        }
    };
}
