package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegCMDParam implements Parcelable {

    public String[] args;

    public static final Creator<FFmpegCMDParam> CREATOR = new Creator<FFmpegCMDParam>() {

        @Override
        public FFmpegCMDParam createFromParcel(Parcel in) {
            return new FFmpegCMDParam(in);
        }

        @Override
        public FFmpegCMDParam[] newArray(int size) {
            return new FFmpegCMDParam[size];
        }

    };

    public FFmpegCMDParam(String[] args) {
        this.args = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringArray and createStringArray are a matched pair, and a null array comes back
        // as null.
        dest.writeStringArray(args);
    }

    protected FFmpegCMDParam(Parcel in) {
        args = in.createStringArray();
    }
}
