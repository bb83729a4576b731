/*
 * Carries the index of one data stream found by the probe; only that index goes into the Parcel.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class FFmpegDataTrackInfo implements Parcelable {

    public int index;

    public static final Parcelable.Creator<FFmpegDataTrackInfo> CREATOR = new Parcelable.Creator<FFmpegDataTrackInfo>() {
        @Override
        public FFmpegDataTrackInfo createFromParcel(Parcel source) {
            return new FFmpegDataTrackInfo(source);
        }

        @Override
        public FFmpegDataTrackInfo[] newArray(int size) {
            return new FFmpegDataTrackInfo[size];
        }
    };

    /**
     * The protected no-arg constructor lets only same-package code or subclasses build an empty
     * instance, as parseDataTrack does.
     */
    protected FFmpegDataTrackInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads back the single int.
        dest.writeInt(index);
    }

    protected FFmpegDataTrackInfo(Parcel source) {
        index = source.readInt();
    }
}
