/*
 * Carries one video stream's index, codec, resolution and frame rate through a Parcel, as filled
 * by parseVideoTrack.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegVideoTrackInfo implements Parcelable {

	/**
	 * Width and height stay 0 when no "WxH" token was found in the stream description.
	 */
	public int width;

	public int height;

	public int index;

	public String codec;

	/**
	 * Frames per second read from the token before "fps"; stays 0 when that token is missing or
	 * not a number.
	 */
	public float frameRate;

	public static final Parcelable.Creator<FFmpegVideoTrackInfo> CREATOR = new Parcelable.Creator<FFmpegVideoTrackInfo>() {

		@Override
		public FFmpegVideoTrackInfo createFromParcel(Parcel in) {
			return new FFmpegVideoTrackInfo(in);
		}

		@Override
		public FFmpegVideoTrackInfo[] newArray(int size) {
			return new FFmpegVideoTrackInfo[size];
		}

	};

	public FFmpegVideoTrackInfo() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeString(codec);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeFloat(frameRate);
	}

	protected FFmpegVideoTrackInfo(Parcel in) {
		index = in.readInt();
		codec = in.readString();
		width = in.readInt();
		height = in.readInt();
		frameRate = in.readFloat();
	}
}
