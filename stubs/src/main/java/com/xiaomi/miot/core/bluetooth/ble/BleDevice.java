// Stands for the BLE library's found-device record: what a recognizer read from one advertisement.
package com.xiaomi.miot.core.bluetooth.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    public String name;
    public String address;
    public int rssi;
    public int deviceType;
    public int deviceModel;
    public int deviceChannel;
    public byte[] scanRecord;

    public BleDevice() {
    }

    public BleDevice(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    protected BleDevice(Parcel in) {
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
        deviceType = in.readInt();
        deviceModel = in.readInt();
        deviceChannel = in.readInt();
        scanRecord = in.createByteArray();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public int getDeviceChannel() {
        return deviceChannel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeInt(deviceType);
        dest.writeInt(deviceModel);
        dest.writeInt(deviceChannel);
        dest.writeByteArray(scanRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public String toString() {
        return "BleDevice{" + name + ", " + address + ", type=" + deviceType + ", model=" + deviceModel
                + ", channel=" + deviceChannel + "}";
    }
}
