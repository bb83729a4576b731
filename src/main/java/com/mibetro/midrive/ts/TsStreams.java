/*
 * Holds a video stream-id constant and tests whether a stream is video with that id.
 */
package com.mibetro.midrive.ts;

public final class TsStreams
{
	public static final int STREAM_ID_VIDEO = 135;
	public static final int UNSET = -1;

	private TsStreams()
	{
	}

	public static boolean isTargetStream(boolean isVideo, int streamId)
	{
		return isVideo && streamId == STREAM_ID_VIDEO;
	}
}
