/*
 * Parcelable bundle of the parameters for a Wi-Fi connection: a type code, a MAC address, a device
 * id, an optional Bundle of extras, an SSID and an autoConnect flag. autoConnect starts as true,
 * and only the boolean constructor or the setter can turn it off. The parcel order is type, mac,
 * deviceId, bundle, autoConnect as an int and then ssid, and the reading constructor must follow
 * it.
 */
package com.mibetro.dashcam.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WifiConnectParam implements Parcelable {
    private int type;
    private String mac;
    private String deviceId;
    /**
     * Defaults to true for every constructor that does not pass the flag, including the
     * no-argument and SSID forms.
     */
    private boolean autoConnect = true;
    private String wifiSsid;
    private Bundle data;

    public WifiConnectParam() { }

    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.autoConnect = true;
    }
    /**
     * SSID form; autoConnect keeps its true default from the field initializer.
     */
    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data, String wifiSsid) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.wifiSsid = wifiSsid;
    }

    /**
     * Flag form; wifiSsid stays null.
     */
    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data, boolean autoConnect) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.autoConnect = autoConnect;
    }

    public Bundle getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }


    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.mac);
        dest.writeString(this.deviceId);
        dest.writeBundle(this.data);
        // The boolean is written as 1 or 0, and it is read back as true for any nonzero value.
        dest.writeInt(this.autoConnect?1:0);
        dest.writeString(this.wifiSsid);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, with ssid last.
     */
    protected WifiConnectParam(Parcel in) {
        this.type = in.readInt();
        this.mac = in.readString();
        this.deviceId = in.readString();
        this.data = in.readBundle();
        this.autoConnect = in.readInt() != 0;
        this.wifiSsid = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<WifiConnectParam> CREATOR = new Creator<WifiConnectParam>() {
        @Override
        public WifiConnectParam createFromParcel(Parcel source) {
            return new WifiConnectParam(source);
        }

        @Override
        public WifiConnectParam[] newArray(int size) {
            return new WifiConnectParam[size];
        }
    };
}
