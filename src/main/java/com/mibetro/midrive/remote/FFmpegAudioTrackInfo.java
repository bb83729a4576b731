/*
 * Carries one audio stream's index and codec name through a Parcel; writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegAudioTrackInfo implements Parcelable {

	/**
	 * Stream number inside its input, taken from the second number of a "Stream #0:1" log line.
	 */
	public int index;

	/**
	 * Text before the first "(" of the stream's first comma field, for example "aac" from " aac
	 * (LC), 44100 Hz".
	 */
	public String codec;

	public static final Parcelable.Creator<FFmpegAudioTrackInfo> CREATOR = new Parcelable.Creator<FFmpegAudioTrackInfo>() {

		@Override
		public FFmpegAudioTrackInfo createFromParcel(Parcel in) {
			return new FFmpegAudioTrackInfo(in);
		}

		@Override
		public FFmpegAudioTrackInfo[] newArray(int size) {
			return new FFmpegAudioTrackInfo[size];
		}

	};

	public FFmpegAudioTrackInfo() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(codec);
	}

	protected FFmpegAudioTrackInfo(Parcel in) {
		index = in.readInt();
		codec = in.readString();
	}
}
