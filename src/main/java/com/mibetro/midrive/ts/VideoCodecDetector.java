/*
 * Guesses H.264 or H.265 from an Annex-B buffer by finding start codes and testing the header byte
 * of each NAL unit in order.
 */
package com.mibetro.midrive.ts;

public final class VideoCodecDetector
{
	private VideoCodecDetector()
	{
	}

	public enum Codec
	{
		UNKNOWN,
		H264,
		H265
	}

	// 按起始码扫描 NAL，返回首个可识别的编码；同一 NAL 先按 H.265 判断
	public static Codec detectCodec(byte[] data, int off, int len)
	{
		// Slices of 4 bytes or fewer, or slices that lie outside the array, give UNKNOWN.
		if (data == null || len <= 4 || off < 0 || off + len > data.length) {
			return Codec.UNKNOWN;
		}
		// Stopping 4 bytes before the end keeps the reads at i+3 and at the NAL header inside the
		// slice.
		for (int i = off; i + 4 < off + len; i++) {
			int startCodeLen = 0;
			if (data[i] == 0x00 && data[i + 1] == 0x00) {
				if (data[i + 2] == 0x01) {
					startCodeLen = 3;
				} else if (data[i + 2] == 0x00 && data[i + 3] == 0x01) {
					startCodeLen = 4;
				}
			}

			if (startCodeLen <= 0) {
				continue;
			}
			int nalOff = i + startCodeLen;
			if (nalOff >= off + len) {
				break;
			}
			int first = data[nalOff] & 0xff;

			// H.265 常见 NAL:VPS(32)/SPS(33)/PPS(34)
			int nalTypeHevc = (first >> 1) & 0x3f;
			// HEVC is tested first because one byte can match both; e.g. 0x26 is HEVC type 19 but
			// would read as H.264 type 6.
			if (nalTypeHevc == 32 || nalTypeHevc == 33 || nalTypeHevc == 34 || nalTypeHevc == 19
					|| nalTypeHevc == 20 || nalTypeHevc == 21) {
				return Codec.H265;
			}
			// H.264 常见 NAL:SPS(7)/PPS(8)/IDR(5)
			int nalTypeAvc = first & 0x1f;
			if (nalTypeAvc == 7 || nalTypeAvc == 8 || nalTypeAvc == 5 || nalTypeAvc == 1
					|| nalTypeAvc == 6 || nalTypeAvc == 9) {
				return Codec.H264;
			}
			// 跳过起始码，从 NAL 头之后继续扫描
			i = nalOff;
		}
		return Codec.UNKNOWN;
	}
}
