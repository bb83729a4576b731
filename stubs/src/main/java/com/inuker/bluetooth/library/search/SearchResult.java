// Stands for BluetoothKit's search result: the device address and name, RSSI and raw scan record.
package com.inuker.bluetooth.library.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps address and name as strings, while the library's result holds the BluetoothDevice and
 * reads them from it.
 */
public class SearchResult implements Parcelable {
    public String address;
    public String name;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(String address, String name, int rssi, byte[] scanRecord) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    protected SearchResult(Parcel in) {
        address = in.readString();
        name = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
