/*
 * Packs Annex-B video frames and ADTS-framed AAC frames into 188-byte MPEG-TS packets and hands
 * each packet to a PacketSink. writeVideo detects the codec from incoming frames, writes PAT/PMT
 * once a codec is known, and wraps each frame in a PES with a PTS. Each PES is split across as
 * many TS packets as it needs, and the tables are repeated every 40 video frames. writeAudio drops
 * frames until video has produced the tables, then adds the AAC stream to the PMT and rewrites the
 * tables. Both tracks share one timestamp base, unit and start clock through computeTimestamp. The
 * first failure latches the failed flag, reports once through ErrorListener, and blocks all writes
 * until reset.
 */
package com.mibetro.midrive.ts;

import com.mibetro.midrive.aac.AacUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.ts.VideoCodecDetector.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 将 ES 帧封装为 MPEG-TS：自动写 PAT/PMT，识别出视频编码后再输出视频，音频和视频共用一路 TS。
 * 		视频输入使用 Annex-B
 * 		音频输入使用带 ADTS 头的 AAC
 * 		输出为 188 字节定长包的 repeat-PAT/PMT TS
 * 		单个输入帧可能被拆成多个 TS 包，不保证一帧恰好输出一个 TS 包
 */
public class MpegTsRemuxer
{
	/**
	 * Receives every finished packet as a full 188-byte array at offset 0; an IOException thrown
	 * here makes the current write fail and latches the remuxer into the failed state.
	 */
	@FunctionalInterface
	public interface PacketSink
	{
		void write(byte[] data, int off, int len) throws IOException;
	}

	/**
	 * Called from fail with a short reason code such as "unsupported_video_codec" or
	 * "timestamp_regression", at most once between resets.
	 */
	@FunctionalInterface
	public interface ErrorListener
	{
		void onError(String reason);
	}

	public enum TrackType
	{
		VIDEO,
		AUDIO
	}

	/**
	 * DROPPED_WAITING_VIDEO counts as success, so callers can keep feeding audio before video has
	 * produced the tables.
	 */
	public enum WriteResult
	{
		DROPPED_WAITING_VIDEO,
		WRITTEN,
		FAILED;

		public boolean isSuccess()
		{
			return this != FAILED;
		}
	}

	private static final String LOG_TAG = "P2PManager|MpegTsRemuxer";

	public static final int TS_PACKET_SIZE = 188;
	private static final int PAT_PID = 0x0000;
	/**
	 * buildPmt and buildPat write their PIDs as literal bytes, so changing these PID constants
	 * alone does not change the tables.
	 */
	private static final int PMT_PID = 0x1000;
	private static final int VIDEO_PID = 0x100;
	private static final int AUDIO_PID = 0x101;
	private static final int STREAM_TYPE_H264 = 0x1b;
	private static final int STREAM_TYPE_H265 = 0x24;
	private static final int STREAM_TYPE_AAC = 0x0f;
	private static final int VIDEO_STREAM_ID = 0xe0;
	private static final int AUDIO_STREAM_ID = 0xc0;
	/**
	 * Millisecond timestamps are scaled to this clock, e.g. 40 ms becomes 3600 ticks.
	 */
	private static final long PTS_CLOCK_HZ = 90000L;
	// 常见毫秒级时间戳远低于本值；若超过该阈值更可能是 Unix epoch 秒而非相对时间。
	private static final int NANOS_PER_SECOND_THRESHOLD = 1_000_000_000;
	/**
	 * Compared against videoFrameCount, which also counts frames dropped during codec detection,
	 * so the first repeat can come before 40 frames have actually been written.
	 */
	private static final int PAT_INTERVAL_FRAMES = 40;
	public static final long DEFAULT_WINDOW_MS = 5000L;

	private final PacketSink sink;
	private final ErrorListener errorListener;
	/**
	 * How far, in ms, a new timestamp may fall behind the track's last one before computeTimestamp
	 * treats it as a fatal regression.
	 */
	private final long toleranceMs;
	/**
	 * Puts AAC in the PMT from the first table on, and is the value reset restores includeAudio
	 * to.
	 */
	private final boolean forceAudio;

	/**
	 * Stays UNKNOWN until detection succeeds; while UNKNOWN, no tables are written and audio is
	 * dropped.
	 */
	private Codec codec = Codec.UNKNOWN;
	private boolean headersWritten;
	private boolean includeAudio;
	private boolean failed;
	/**
	 * Used first to count undetected frames toward the five-frame limit, then as the cadence for
	 * repeating the tables.
	 */
	private int videoFrameCount;
	/**
	 * 4-bit continuity counters, one per PID, each advanced once per packet written on that PID.
	 */
	private int patCounter;
	private int pmtCounter;
	private int videoCounter;
	private int audioCounter;
	private TimestampUnit timestampUnit = TimestampUnit.UNKNOWN;
	/**
	 * Set from the first positive raw timestamp of either track; both tracks measure their
	 * timestamps relative to it.
	 */
	private Integer baseTimestamp;
	/**
	 * Wall-clock time of the first computeTimestamp call; arrival-time fallbacks are measured from
	 * here.
	 */
	private long startMillis = -1L;
	/**
	 * -1 means the track has not produced a timestamp yet, which disables the regression checks
	 * for it.
	 */
	private long lastVideoTimestamp = -1L;
	private long lastAudioTimestamp = -1L;
	/**
	 * Once set, the track uses arrival time for all later frames; only reset clears these flags.
	 */
	private boolean videoFallback;
	private boolean audioFallback;

	private enum TimestampUnit
	{
		UNKNOWN,
		RELATIVE_MS,
		EPOCH_SECONDS
	}

	public MpegTsRemuxer(PacketSink sink, ErrorListener errorListener)
	{
		this(sink, errorListener, DEFAULT_WINDOW_MS, false);
	}

	public MpegTsRemuxer(PacketSink sink, ErrorListener errorListener, boolean forceAudio)
	{
		this(sink, errorListener, DEFAULT_WINDOW_MS, forceAudio);
	}

	public MpegTsRemuxer(PacketSink sink, ErrorListener errorListener, long windowMs)
	{
		this(sink, errorListener, windowMs, false);
	}

	/**
	 * windowMs becomes the regression tolerance; forceAudio makes the very first PMT already list
	 * the AAC stream.
	 */
	public MpegTsRemuxer(PacketSink sink, ErrorListener errorListener, long windowMs, boolean forceAudio)
	{
		this.sink = sink;
		this.errorListener = errorListener;
		this.toleranceMs = windowMs;
		this.forceAudio = forceAudio;
		if (forceAudio) {
			includeAudio = true;
		}
	}

	/**
	 * 输入一帧 Annex-B 视频 ES。返回 true 表示这帧已被接收或允许丢弃；返回 false 表示失败。
	 *
	 * @param keyframe 是否关键帧
	 * @param timestamp 帧时间戳，可能是如下两种格式
	 * 			相对时间：毫秒级时间戳
	 * 			Unix 时间戳：秒级
	 * @param esData 视频数据
	 * @param off 视频数据偏移量
	 * @param length 视频数据长度
	 * @return 是否已接收（含允许丢弃）
	 */
	public synchronized boolean writeVideo(boolean keyframe, int timestamp, byte[] esData, int off, int length)
	{
		// 1）关键帧无法识别编码，或连续 5 帧无法识别编码：失败终止
		// 2）检测到 H.265：输出固定 PID AV TS 流，PMT streamType=0x24，单路音视频 PID
		// 3）检测到 H.264：输出固定 PID AV TS 流，PMT streamType=0x1B，单路音视频 PID

		if (failed || length <= 0) {
			return false;
		}
		// 尚未识别编码时从本帧检测
		if (codec == Codec.UNKNOWN) {
			// Detection runs on each frame until one succeeds; after that the codec stays fixed
			// until reset.
			codec = VideoCodecDetector.detectCodec(esData, off, length);
			if (codec == Codec.UNKNOWN) {
				videoFrameCount++;
				// An unrecognised keyframe fails at once; otherwise frames 1 to 4 are dropped and
				// the fifth unrecognised frame fails.
				if (keyframe || videoFrameCount >= 5) {
					fail("unsupported_video_codec");
					return false;
				}
				// The frame is discarded but reported as accepted.
				return true;
			}
		}
		long pts = computeTimestamp(TrackType.VIDEO, timestamp);
		// A negative value means computeTimestamp has already failed the remuxer on a timestamp
		// regression.
		if (pts < 0) {
			return false;
		}
		try {
			// Runs before the PES so the first recognised video frame is preceded by PAT/PMT,
			// whether or not it is a keyframe.
			writeTablesIfReady();
			// Only video carries a PCR, placed in the first packet of each frame.
			writePes(VIDEO_PID, VIDEO_STREAM_ID, esData, off, length, pts, true);
			videoFrameCount++;
			if (videoFrameCount % PAT_INTERVAL_FRAMES == 0) {
				writeTables();
			}
			return true;
		} catch (IOException e) {
			logInfo("[Remux] 视频写入失败：" + e.getMessage());
			fail("writeVideo_io_error");
			return false;
		}
	}

	/**
	 * 输入一帧带 ADTS 头的 AAC ES。
	 *
	 * @param timestamp 时间戳语义与 writeVideo 一致
	 * @param aacData 音频数据
	 * @param off 音频数据偏移量
	 * @param length 音频数据长度
	 * @return 写入结果
	 */
	public synchronized WriteResult writeAudio(int timestamp, byte[] aacData, int off, int length)
	{
		// 音频必须带 ADTS 头；出现裸 AAC 按失败处理

		if (failed || length <= 0) {
			return WriteResult.FAILED;
		}
		// ADTS is checked before the wait-for-video test, so a malformed frame fails the whole
		// remuxer even while audio is still being dropped.
		if (AacUtils.parseAdtsHeader(aacData, off, length) == null) {
			logInfo("[Remux] 音频写入失败：原因=invalid_adts");
			fail("invalid_adts");
			return WriteResult.FAILED;
		}
		// 视频编码未识别或 PAT/PMT 尚未写出时丢弃音频
		if (codec == Codec.UNKNOWN || !headersWritten) {
			return WriteResult.DROPPED_WAITING_VIDEO;
		}
		try {
			// The first accepted audio frame adds AAC to the PMT and immediately rewrites PAT/PMT
			// so the new stream is announced before its data.
			if (!includeAudio) {
				includeAudio = true;
				writeTables();
			}
			// Audio timestamps use the same base as video, so a stream whose audio and video start
			// far apart shows that offset in the PTS.
			long pts = computeTimestamp(TrackType.AUDIO, timestamp);
			if (pts < 0) {
				return WriteResult.FAILED;
			}
			writePes(AUDIO_PID, AUDIO_STREAM_ID, aacData, off, length, pts, false);
			return WriteResult.WRITTEN;
		} catch (IOException e) {
			logInfo("[Remux] 音频写入失败：原因=writeAudio_io_error " + e.getMessage());
			fail("writeAudio_io_error");
			return WriteResult.FAILED;
		}
	}

	/**
	 * Returns to the constructed state: codec detection restarts, continuity counters restart at
	 * 0, and includeAudio returns to the forceAudio setting.
	 */
	public void reset()
	{
		codec = Codec.UNKNOWN;
		headersWritten = false;
		includeAudio = forceAudio;
		failed = false;
		videoFrameCount = 0;
		patCounter = 0;
		pmtCounter = 0;
		videoCounter = 0;
		audioCounter = 0;
		timestampUnit = TimestampUnit.UNKNOWN;
		baseTimestamp = null;
		startMillis = -1L;
		lastVideoTimestamp = -1L;
		lastAudioTimestamp = -1L;
		videoFallback = false;
		audioFallback = false;
	}

	public Codec getCodec()
	{
		return codec;
	}

	/**
	 * Setting a codec before the first video frame skips detection for that frame.
	 */
	void setCodec(Codec codec)
	{
		this.codec = codec;
	}

	public boolean isFailed()
	{
		return failed;
	}

	public boolean isIncludeAudio()
	{
		return includeAudio;
	}

	private void writeTablesIfReady() throws IOException
	{
		if (!headersWritten && codec != Codec.UNKNOWN) {
			writeTables();
			headersWritten = true;
		}
	}

	/**
	 * PAT is written before PMT; each table is sent in packets of its own.
	 */
	private void writeTables() throws IOException
	{
		writeSection(PAT_PID, buildPat());
		writeSection(PMT_PID, buildPmt());
	}

	/**
	 * The returned bytes start with the pointer field, which the CRC does not cover; the CRC is
	 * appended big-endian after the fixed section.
	 */
	byte[] buildPat()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(32);
		out.write(0x00); // PAT 固定复用在 PID 0，section packet 之前必须存放 pointer_field。
		byte[] section = new byte[] {
				0x00, (byte) 0xb0, 0x0d, 0x00, 0x01,
				(byte) 0xc1, 0x00, 0x00,
				0x00, 0x01,
				(byte) 0xf0, 0x00
		};
		int crc = crc32(section, 0, section.length);
		out.write(section, 0, section.length);
		out.write((crc >> 24) & 0xff);
		out.write((crc >> 16) & 0xff);
		out.write((crc >> 8) & 0xff);
		out.write(crc & 0xff);
		return out.toByteArray();
	}

	/**
	 * The body changes only with the codec's stream type and includeAudio, so it is rebuilt on
	 * every table write.
	 */
	byte[] buildPmt()
	{
		int videoStreamType = streamTypeFor(codec);
		ByteArrayOutputStream body = new ByteArrayOutputStream(48);
		body.write(0x00);
		body.write(0x01); // program_number，生成 PMT 的程序号
		body.write(0xc1);
		body.write(0x00); // section_number，生成 PMT 的 section 号
		body.write(0x00); // last_section_number，生成 PMT 的最后一个 section
		body.write(0xe1);
		body.write(0x00); // PCR_PID=VIDEO_PID
		body.write(0xf0);
		body.write(0x00); // program_info_length，没有 program descriptors
		body.write(videoStreamType);
		body.write(0xe1);
		body.write(0x00);
		body.write(0xf0);
		body.write(0x00); // video es_info_length，没有 ES descriptors
		if (includeAudio) {
			body.write(STREAM_TYPE_AAC);
			body.write(0xe1);
			body.write(0x01); // audio ES_PID=AUDIO_PID
			body.write(0xf0);
			body.write(0x00); // audio es_info_length，没有 ES descriptors
		}
		byte[] bodyBytes = body.toByteArray();
		// The length counts the body plus the 4 CRC bytes: 14 body bytes without audio give 18,
		// and 19 with audio give 23.
		int sectionLength = bodyBytes.length + 4;
		ByteArrayOutputStream section = new ByteArrayOutputStream(64);
		section.write(0x00);  // pointer_field
		section.write(0x02);  // table_id 为 PMT
		section.write(0xb0 | ((sectionLength >> 8) & 0x0f));
		section.write(sectionLength & 0xff);
		section.write(bodyBytes, 0, bodyBytes.length);
		// The CRC covers table_id through the end of the body but not the pointer field, so it is
		// computed over a copy that starts at table_id.
		byte[] withoutCrc = new byte[3 + bodyBytes.length];
		withoutCrc[0] = 0x02;
		withoutCrc[1] = (byte) (0xb0 | ((sectionLength >> 8) & 0x0f));
		withoutCrc[2] = (byte) (sectionLength & 0xff);
		System.arraycopy(bodyBytes, 0, withoutCrc, 3, bodyBytes.length);
		int crc = crc32(withoutCrc, 0, withoutCrc.length);
		section.write((crc >> 24) & 0xff);
		section.write((crc >> 16) & 0xff);
		section.write((crc >> 8) & 0xff);
		section.write(crc & 0xff);
		return section.toByteArray();
	}

	/**
	 * Any codec other than H265, UNKNOWN included, maps to the H.264 stream type.
	 */
	public int streamTypeFor(Codec codec)
	{
		return codec == Codec.H265 ? STREAM_TYPE_H265 : STREAM_TYPE_H264;
	}

	private void writePes(int pid, int streamId, byte[] data, int off, int length, long pts, boolean addPcr)
			throws IOException
	{
		// For example, pts 1000 ms gives 90000 ticks; the long arithmetic keeps the product from
		// overflowing int.
		long pts90k = pts * PTS_CLOCK_HZ / 1000L;
		byte[] pesHeader = new byte[14];
		pesHeader[0] = 0x00;
		pesHeader[1] = 0x00;
		pesHeader[2] = 0x01;
		pesHeader[3] = (byte) streamId;
		// Counts the bytes after the length field: 3 flag and header-length bytes, 5 PTS bytes and
		// the payload; totals above 65535 are written as 0, the standard's value for an
		// unspecified length.
		int pesPacketLength = 3 + 5 + length;
		if (pesPacketLength > 0xffff) {
			pesHeader[4] = 0;
			pesHeader[5] = 0;
		} else {
			pesHeader[4] = (byte) ((pesPacketLength >> 8) & 0xff);
			pesHeader[5] = (byte) (pesPacketLength & 0xff);
		}
		pesHeader[6] = (byte) 0x80;
		// Flags mark a PTS with no DTS, followed by a 5-byte header extension that holds only that
		// PTS.
		pesHeader[7] = (byte) 0x80;
		pesHeader[8] = (byte) 5;
		writePts(pesHeader, 9, 0x20, pts90k);
		byte[] pes = new byte[pesHeader.length + length];
		System.arraycopy(pesHeader, 0, pes, 0, pesHeader.length);
		System.arraycopy(data, off, pes, pesHeader.length, length);

		int pesOffset = 0;
		boolean first = true;
		// With a PCR, the first packet loses 8 bytes to the adaptation field. Example: a 14-byte
		// header plus a 300-byte frame needs 314 bytes, sent as 176 bytes in the first packet and
		// 138 bytes plus 46 stuffing bytes in the second.
		while (pesOffset < pes.length) {
			boolean writePcr = first && addPcr;
			int adaptationLength = writePcr ? 8 : 0;
			int payloadRoom = TS_PACKET_SIZE - 4 - adaptationLength;
			if (payloadRoom <= 0) {
				throw new IOException("invalid payload room");
			}
			int payloadSize = Math.min(payloadRoom, pes.length - pesOffset);
			int stuffing = payloadRoom - payloadSize;
			writeTsPacket(pid, first, writePcr, pts90k, stuffing, pes, pesOffset, payloadSize);
			pesOffset += payloadSize;
			first = false;
		}
	}

	/**
	 * Splits the 33-bit value into 3, 15 and 15 bits, each group followed by a marker bit of 1;
	 * the prefix supplies the upper nibble of the first byte.
	 */
	private void writePts(byte[] out, int off, int prefix, long pts90k)
	{
		out[off] = (byte) (prefix | (((pts90k >> 30) & 0x07) << 1) | 0x01);
		out[off + 1] = (byte) ((pts90k >> 22) & 0xff);
		out[off + 2] = (byte) ((((pts90k >> 15) & 0x7f) << 1) | 0x01);
		out[off + 3] = (byte) ((pts90k >> 7) & 0xff);
		out[off + 4] = (byte) (((pts90k & 0x7f) << 1) | 0x01);
	}

	/**
	 * PAT is 17 bytes and PMT at most 27, so each table fits in one packet in practice; the loop
	 * still splits longer input.
	 */
	private void writeSection(int pid, byte[] section) throws IOException
	{
		int sectionOffset = 0;
		boolean first = true;
		while (sectionOffset < section.length) {
			int payloadSize = Math.min(TS_PACKET_SIZE - 4, section.length - sectionOffset);
			int stuffing = TS_PACKET_SIZE - 4 - payloadSize;
			writeTsPacket(pid, first, false, 0L, stuffing, section, sectionOffset, payloadSize);
			sectionOffset += payloadSize;
			first = false;
		}
	}

	/**
	 * rawStuffingBytes means two things: with a PCR it is the stuffing after the 8-byte adaptation
	 * field, and without one it is recomputed below as the whole adaptation_field_length.
	 */
	private void writeTsPacket(int pid, boolean payloadStart, boolean writePcr, long pcr,
			int rawStuffingBytes, byte[] payload, int payloadOffset, int payloadSize) throws IOException
	{
		byte[] packet = new byte[TS_PACKET_SIZE];
		// Prefilling with 0xff means stuffing areas only need their length and flags set.
		Arrays.fill(packet, (byte) 0xff);
		packet[0] = 0x47;
		int cc = nextContinuity(pid);
		boolean hasPayload = payloadSize > 0;
		boolean hasAdaptation = writePcr || rawStuffingBytes > 0 || (hasPayload && payloadSize + 4 < TS_PACKET_SIZE);
		// A packet with no payload becomes all adaptation field, with a length of 183.
		if (!hasPayload && !hasAdaptation) {
			hasAdaptation = true;
			rawStuffingBytes = TS_PACKET_SIZE - 4 - 1;
		}
		// 不带 PCR 时该值按 adaptation_field_length（含标志字节）计算
		if (!writePcr && hasPayload) {
			if (payloadSize + 4 < TS_PACKET_SIZE) {
				rawStuffingBytes = Math.max(0, TS_PACKET_SIZE - 4 - 1 - payloadSize);
				hasAdaptation = true;
			} else {
				rawStuffingBytes = 0;
				hasAdaptation = false;
			}
		}
		int adaptationControl = hasAdaptation
				? (hasPayload ? 0x03 : 0x02)
				: 0x01;
		packet[1] = (byte) ((payloadStart ? 0x40 : 0x00) | ((pid >> 8) & 0x1f));
		packet[2] = (byte) (pid & 0xff);
		int p = 4;
		// The adaptation_field_control bits sit in bits 5-4, and the continuity counter sits in
		// the low nibble.
		packet[3] = (byte) ((adaptationControl << 4) | (cc & 0x0f));
		if (hasAdaptation) {
			if (writePcr) {
				// Length covers the flag byte, the 6 PCR bytes and the stuffing; e.g. a 100-byte
				// payload leaves 76 stuffing bytes, for a length of 83.
				packet[4] = (byte) (rawStuffingBytes + 7);
				// The only flag set is the PCR flag.
				packet[5] = 0x10;
				writePcr(packet, 6, pcr);
				p = 12;
				for (int i = 0; i < rawStuffingBytes; i++) {
					packet[p++] = (byte) 0xff;
				}
			} else {
				packet[4] = (byte) rawStuffingBytes;
				if (rawStuffingBytes > 0) {
					packet[5] = 0x00;
					p = 6;
					for (int i = 1; i < rawStuffingBytes; i++) {
						packet[p++] = (byte) 0xff;
					}
				} else {
					p = 5;
				}
			}
		}
		if (hasPayload) {
			System.arraycopy(payload, payloadOffset, packet, p, payloadSize);
		}
		sink.write(packet, 0, TS_PACKET_SIZE);
	}

	/**
	 * The 90 kHz PTS is used as the 33-bit PCR base, followed by six reserved one-bits and a zero
	 * 9-bit extension.
	 */
	private void writePcr(byte[] out, int off, long pcr)
	{
		out[off] = (byte) ((pcr >> 25) & 0xff);
		out[off + 1] = (byte) ((pcr >> 17) & 0xff);
		out[off + 2] = (byte) ((pcr >> 9) & 0xff);
		out[off + 3] = (byte) ((pcr >> 1) & 0xff);
		out[off + 4] = (byte) ((((pcr & 1L) << 7) | 0x7e));
		out[off + 5] = 0x00;
	}

	/**
	 * Returns the value before the increment, so the first packet on each PID carries 0, and
	 * counting wraps from 15 to 0; any PID not listed shares the video counter.
	 */
	private int nextContinuity(int pid)
	{
		switch (pid) {
			case PAT_PID:
				patCounter = (patCounter + 1) & 0xf;
				return (patCounter - 1) & 0xf;
			case PMT_PID:
				pmtCounter = (pmtCounter + 1) & 0xf;
				return (pmtCounter - 1) & 0xf;
			case AUDIO_PID:
				audioCounter = (audioCounter + 1) & 0xf;
				return (audioCounter - 1) & 0xf;
			default:
				videoCounter = (videoCounter + 1) & 0xf;
				return (videoCounter - 1) & 0xf;
		}
	}

	/**
	 * MSB-first CRC-32 with polynomial 0x04C11DB7, an all-ones initial value and no final XOR, the
	 * CRC form that MPEG-TS tables use.
	 */
	static int crc32(byte[] data, int off, int len)
	{
		int crc = 0xffffffff;
		for (int i = 0; i < len; i++) {
			crc ^= (data[off + i] & 0xff) << 24;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 0x80000000) != 0) {
					crc = (crc << 1) ^ 0x04c11db7;
				} else {
					crc <<= 1;
				}
			}
		}
		return crc;
	}

	private boolean isPositive(int value)
	{
		return value > 0;
	}

	/**
	 * Returns the frame time in ms on a timeline shared by both tracks, or -1 after failing on a
	 * large regression; it also updates the track's last timestamp.
	 */
	long computeTimestamp(TrackType trackType, int timestampValue)
	{
		if (startMillis < 0) {
			startMillis = System.currentTimeMillis();
		}
		long arrivalMs = System.currentTimeMillis() - startMillis;
		boolean fallback = isFallback(trackType);
		long last = lastTimestamp(trackType);
		long ts;
		// Zero or negative raw values switch the track permanently to arrival time.
		if (!fallback && isPositive(timestampValue)) {
			detectTimestampUnit(timestampValue);
			if (baseTimestamp == null) {
				baseTimestamp = timestampValue;
			}
			// Example: base 1000 and raw 1040 give 40 ms; in epoch-seconds mode, a raw value 2
			// above the base gives 2000 ms, and values below the base clamp to 0.
			long relative = (long) timestampValue - baseTimestamp;
			if (timestampUnit == TimestampUnit.EPOCH_SECONDS) {
				ts = Math.max(0L, relative * 1000L);
			} else {
				ts = Math.max(0L, relative);
			}
		} else {
			if (!fallback) {
				logWarn(trackType + " timestamp fallback to arrival, raw=" + timestampValue);
				setFallback(trackType, true);
			}
			ts = arrivalMs;
		}
		// Example: with last 10000 and a tolerance of 5000, a new value of 4000 fails, because
		// 9000 is less than 10000.
		if (last >= 0 && ts + toleranceMs < last) {
			logInfo(trackType + " timestamp regression last=" + last + " now=" + ts);
			fail("timestamp_regression");
			return -1L;
		}
		// Smaller regressions switch the track to arrival time and use max(last, arrival), so
		// output timestamps never move backwards.
		if (last >= 0 && ts < last) {
			if (!isFallback(trackType)) {
				logWarn(trackType + " non-monotonic ts, switch to arrival fallback last=" + last + " now=" + ts);
				setFallback(trackType, true);
			}
			ts = Math.max(last, arrivalMs);
		}
		setLastTimestamp(trackType, ts);
		return ts;
	}

	boolean isFallback(TrackType trackType)
	{
		return trackType == TrackType.VIDEO ? videoFallback : audioFallback;
	}

	private long lastTimestamp(TrackType trackType)
	{
		return trackType == TrackType.VIDEO ? lastVideoTimestamp : lastAudioTimestamp;
	}

	private void setLastTimestamp(TrackType trackType, long timestamp)
	{
		if (trackType == TrackType.VIDEO) {
			lastVideoTimestamp = timestamp;
		} else {
			lastAudioTimestamp = timestamp;
		}
	}

	private void setFallback(TrackType trackType, boolean fallback)
	{
		if (trackType == TrackType.VIDEO) {
			videoFallback = fallback;
		} else {
			audioFallback = fallback;
		}
	}

	private void detectTimestampUnit(int raw)
	{
		// The unit is fixed by the first positive raw value from either track and applies to both
		// tracks until reset.
		if (timestampUnit != TimestampUnit.UNKNOWN) {
			return;
		}
		timestampUnit = raw > NANOS_PER_SECOND_THRESHOLD
				? TimestampUnit.EPOCH_SECONDS
				: TimestampUnit.RELATIVE_MS;
		logDebug("detected timestamp unit=" + timestampUnit + " raw=" + raw);
	}

	/**
	 * Only the first reason is logged and reported; later failures return silently.
	 */
	private void fail(String reason)
	{
		if (failed) {
			return;
		}
		failed = true;
		logInfo("[Remux] remux 失败：原因=" + reason);
		if (errorListener != null) {
			errorListener.onError(reason);
		}
	}

	private static void logDebug(String message)
	{
		AppLogger.debugTag(LOG_TAG, message);
	}

	/**
	 * Despite its name, this routes to the error level.
	 */
	private static void logInfo(String message)
	{
		AppLogger.errorTag(LOG_TAG, message);
	}

	private static void logWarn(String message)
	{
		AppLogger.warnTag(LOG_TAG, message);
	}
}
