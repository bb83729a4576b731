/*
 * Holds a UID, a token string, a region and an optional remaining timestamp, and moves them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order. The nullable Long travels as a presence byte followed by the long
 * value only when it is present.
 */
package com.mibetro.dashcam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TutkToken implements Parcelable {
    private String tutkUID;
    private String tutkToken;
    private String region;
    private Long remainingTs;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getRemainingTs() {
        return remainingTs;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }

    public String getTutkToken() {
        return tutkToken;
    }

    public void setTutkToken(String tutkToken) {
        this.tutkToken = tutkToken;
    }

    public String getTutkUID() {
        return tutkUID;
    }

    public void setTutkUID(String tutkUID) {
        this.tutkUID = tutkUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tutkUID);
        dest.writeString(this.tutkToken);
        dest.writeString(this.region);
        // A 0 byte means null, and 1 means a long follows; the reader relies on this flag to know
        // whether to read the long.
        if (remainingTs == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeLong(remainingTs);
        }
    }

    public TutkToken() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, so adding a field means changing both
     * methods together.
     */
    protected TutkToken(Parcel in) {
        this.tutkUID = in.readString();
        this.tutkToken = in.readString();
        this.region = in.readString();
        if (in.readByte() == 0) {
            remainingTs = null;
        } else {
            remainingTs = in.readLong();
        }
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TutkToken> CREATOR = new Parcelable.Creator<TutkToken>() {
        @Override
        public TutkToken createFromParcel(Parcel source) {
            return new TutkToken(source);
        }

        @Override
        public TutkToken[] newArray(int size) {
            return new TutkToken[size];
        }
    };
}
