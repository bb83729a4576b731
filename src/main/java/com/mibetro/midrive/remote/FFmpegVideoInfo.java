/*
 * Probe result: the total duration in milliseconds from parseDuration, plus arrays of video, audio
 * and data track details. Each track array is null when the probe found none of that kind. The
 * hasXTracks methods treat a null array and an empty array the same way.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegVideoInfo implements Parcelable {

	public long durationMs;

	public FFmpegVideoTrackInfo[] videoTracks;

	public FFmpegAudioTrackInfo[] audioTracks;

	public FFmpegDataTrackInfo[] dataTracks;

	public static final Parcelable.Creator<FFmpegVideoInfo> CREATOR = new Parcelable.Creator<FFmpegVideoInfo>() {

		@Override
		public FFmpegVideoInfo createFromParcel(Parcel in) {
			return new FFmpegVideoInfo(in);
		}

		@Override
		public FFmpegVideoInfo[] newArray(int size) {
			return new FFmpegVideoInfo[size];
		}

	};

	/**
	 * duration is taken as milliseconds; the service only passes values of zero or more.
	 */
	public FFmpegVideoInfo(long duration) {
		super();
		this.durationMs = duration;
	}

	public boolean hasAudioTracks() {
		return audioTracks != null && audioTracks.length > 0;
	}

	public boolean hasDataTracks() {
		return dataTracks != null && dataTracks.length > 0;
	}

	public boolean hasVideoTracks() {
		return videoTracks != null && videoTracks.length > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(durationMs);
		dest.writeTypedArray(videoTracks, flags);
		dest.writeTypedArray(audioTracks, flags);
		dest.writeTypedArray(dataTracks, flags);
	}

	protected FFmpegVideoInfo(Parcel in) {
		durationMs = in.readLong();
		videoTracks = in.createTypedArray(FFmpegVideoTrackInfo.CREATOR);
		audioTracks = in.createTypedArray(FFmpegAudioTrackInfo.CREATOR);
		dataTracks = in.createTypedArray(FFmpegDataTrackInfo.CREATOR);
	}
}
