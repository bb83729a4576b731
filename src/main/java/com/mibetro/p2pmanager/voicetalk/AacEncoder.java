/*
 * Encodes 16-bit PCM into AAC-LC frames with an Android MediaCodec that starts lazily on first
 * use, or earlier through initEncoder or warmUp. Each encode call queues at most one PCM chunk,
 * then drains whatever output is ready. The output frames are either raw or carry a 7-byte ADTS
 * header, built here when the codec does not emit one. The encoder and started fields are shared
 * by every method: initEncoder and warmUp are synchronized, while encodeBuffer and release are
 * not. The nested VoiceTalkConfig, built through its ConfigBuilder, holds voice-talk settings and
 * creates an AacEncoder from them.
 */
package com.mibetro.p2pmanager.voicetalk;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.mibetro.midrive.base.utils.Logger2;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * AAC 编码器，使用 Android MediaCodec 实现。
 * CODEC_ID 为 AAC(0x87)。
 */
public class AacEncoder implements AudioCodec {
    private static final String TAG = "P2PManager|AacCodec";

    /**
     * VoiceTalkConfig.CODEC_AAC and the ConfigBuilder defaults use the same value, and
     * VoiceTalkRecorder writes it into bytes 0-1 of each frame header.
     */
    private static final int CODEC_ID = 0x87;
    private static final int DEFAULT_CHANNEL_COUNT = 1;

    /**
     * Target bitrate in bits per second, passed as KEY_BIT_RATE.
     */
    private static final int BITRATE = 32000;
    /**
     * Used three ways: to detect an ADTS header, to strip one, and to size the header that
     * addAdtsHeader prepends.
     */
    private static final int ADTS_HEADER_SIZE = 7;
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    private final int sampleRate;
    private final int channelCount;
    /**
     * Null until initEncoder succeeds, and null again after release or a failed init.
     */
    private MediaCodec encoder;
    /**
     * Set only after MediaCodec.start returns, so a failed configure or start leaves it false and
     * the next encode retries init.
     */
    private boolean started;

    /**
     * A sampleRate missing from the ADTS table still configures the codec, but its ADTS headers
     * then carry the 16 kHz index.
     */
    public AacEncoder(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /**
     * Defaults to 8 kHz mono, which differs from ConfigBuilder's 16 kHz default.
     */
    public AacEncoder() {
        this(8000, 1);
    }

    @Override
    public int getCodecId() {
        return CODEC_ID;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    /**
     * 每声道 2048 字节的 PCM 输入缓冲。
     */
    @Override
    public int getMaxInputSize() {
        // Mono gives 2048 bytes, which is 1024 16-bit samples, the size of one AAC-LC frame;
        // stereo gives 4096 bytes.
        return channelCount * 2048;
    }

    @Override
    public int getBitsPerSample() {
        // Matches the ENCODING_PCM_16BIT format that VoiceTalkRecorder captures.
        return 16;
    }

    @Override
    public byte[] encodeRaw(byte[] pcmData, int offset, int length) {
        // Returns frames without ADTS headers, stripping any header the codec emitted.
        return encodeBuffer(pcmData, offset, length, false);
    }

    /**
     * 编码并保证输出帧带 ADTS 头（编码器输出不带时补上）。
     */
    @Override
    public byte[] encodeWithAdts(byte[] pcmData, int offset, int length) {
        return encodeBuffer(pcmData, offset, length, true);
    }

    public synchronized void initEncoder() {
        // Calling this again after a successful start does nothing.
        if (started) return;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, getMaxInputSize());
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            started = true;
        } catch (Exception e) {
            Logger2.errorTag(TAG, "AAC encoder init failed: " + e.getMessage());
            // Releases the codec created before the failure, so the next attempt creates a fresh
            // one.
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
    }

    /**
     * Pushes three full buffers of zeroed PCM through the codec and discards the output, so the
     * codec has already taken input before real audio arrives.
     */
    public synchronized void warmUp() {
        initEncoder();
        // Returns quietly if init failed; there is nothing to prime.
        if (encoder == null || !started) {
            return;
        }
        int size = getMaxInputSize();
        byte[] silence = new byte[size];
        for (int i = 0; i < 3; ++i) {
            encodeBuffer(silence, 0, size, true);
        }
    }

    @Override
    public void release() {
        // stop is called only on a started codec; any exception is logged, and both fields are
        // still reset, so a later encode initializes a new codec.
        try {
            if (encoder != null) {
                if (started) {
                    encoder.stop();
                }
                encoder.release();
            }
        } catch (Exception e) {
            Logger2.errorTag(TAG, "AAC encoder release failed: " + e.getMessage());
        }
        encoder = null;
        started = false;
    }

    private byte[] encodeBuffer(byte[] pcmData, int offset, int length, boolean addAdtsHeader) {
        // Lazy start means callers need not call initEncoder first.
        if (!started) {
            initEncoder();
        }
        if (encoder == null || !started) {
            // An empty array means "nothing to send"; VoiceTalkRecorder skips such results.
            return new byte[0];
        }

        try {
            // Waits at most 10,000 microseconds, that is 10 ms, for a free input buffer and for
            // the first output buffer.
            int timeUs = 10_000; // 10ms timeout

            int inputIndex = encoder.dequeueInputBuffer(timeUs);
            // If no input buffer frees up within the timeout, this chunk is not queued, but ready
            // output is still drained below.
            if (inputIndex >= 0) {
                ByteBuffer inputBuf = encoder.getInputBuffer(inputIndex);
                if (inputBuf != null) {
                    ((Buffer) inputBuf).clear();
                    // length must fit the input buffer's capacity; otherwise put throws, the catch
                    // below logs it, and the call returns an empty array.
                    inputBuf.put(pcmData, offset, length);
                    // Every chunk is queued with presentation time 0 and no flags.
                    encoder.queueInputBuffer(inputIndex, 0, length, 0, 0);
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Only the first dequeue waits; later ones use timeout 0, so the loop ends as soon as
            // no output is ready. Frames for this chunk may therefore come back in a later call,
            // and one call can return zero, one or several frames joined together.
            int outputIndex = encoder.dequeueOutputBuffer(info, timeUs);

            while (outputIndex >= 0) {
                // Codec-specific configuration data is not an audio frame, so it is returned to
                // the codec without being written out.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoder.releaseOutputBuffer(outputIndex, false);
                    outputIndex = encoder.dequeueOutputBuffer(info, 0);
                    continue;
                }

                ByteBuffer outBuf = encoder.getOutputBuffer(outputIndex);
                if (outBuf != null && info.size > 0) {
                    int dataOffset = info.offset;
                    int dataSize = info.size;
                    // Checks the 12-bit ADTS syncword, which is all ones: the first byte is 0xFF
                    // and the high nibble of the second byte is 0xF. The check needs more than 7
                    // bytes.
                    boolean hasAdtsHeader = dataSize > ADTS_HEADER_SIZE
                            && (outBuf.get(dataOffset) & 0xFF) == 0xFF
                            && (outBuf.get(dataOffset + 1) & 0xF0) == 0xF0;

                    // With addAdtsHeader set, a frame is copied as is if the codec already framed
                    // it, and wrapped by addAdtsHeader otherwise, so each frame ends up with
                    // exactly one header.
                    if (addAdtsHeader) {
                        if (hasAdtsHeader) {
                            byte[] frame = new byte[dataSize];
                            ((Buffer) outBuf).position(dataOffset);
                            outBuf.get(frame);
                            baos.write(frame);
                        } else {
                            byte[] rawFrame = new byte[dataSize];
                            ((Buffer) outBuf).position(dataOffset);
                            outBuf.get(rawFrame);
                            baos.write(addAdtsHeader(rawFrame));
                        }
                    } else {
                        // In raw mode the 7-byte header is skipped by moving the start forward and
                        // shrinking the size by the same amount.
                        if (hasAdtsHeader) {
                            dataOffset += ADTS_HEADER_SIZE;
                            dataSize -= ADTS_HEADER_SIZE;
                        }
                        byte[] rawFrame = new byte[dataSize];
                        ((Buffer) outBuf).position(dataOffset);
                        outBuf.get(rawFrame);
                        baos.write(rawFrame);
                    }
                }
                // Each dequeued buffer is handed back, including ones with no data, so the codec
                // does not run out of output buffers.
                encoder.releaseOutputBuffer(outputIndex, false);
                outputIndex = encoder.dequeueOutputBuffer(info, 0);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            // Any exception discards frames already collected in this call and returns an empty
            // array.
            Logger2.errorTag(TAG, "AAC encode failed: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * 给 MediaCodec 输出的 raw AAC 帧添加 7 字节 ADTS 头。
     */
    private byte[] addAdtsHeader(byte[] rawFrame) {
        // The ADTS frame length includes the header, so a 200-byte raw frame gives 207.
        int frameLength = rawFrame.length + ADTS_HEADER_SIZE;
        byte[] result = new byte[frameLength];

        // ADTS profile 字段写入 (profile - 1)
        int profile = 1;
        int freqIdx = sampleRateToFreqIndex(sampleRate);
        int chanCfg = channelCount;

        // ADTS header (7 bytes, no CRC)
        result[0] = (byte) 0xFF;
        // 0xF9 completes the syncword and sets MPEG ID 1, layer 0, and protection_absent 1; no CRC
        // follows, which matches the 7-byte size.
        result[1] = (byte) 0xF9;
        // Holds the 4-bit frequency index and the top bit of the 3-bit channel configuration; at
        // 16 kHz mono this byte is 0x20.
        result[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // The low two channel bits go into the top of byte 3, and the 13-bit frame length begins
        // in its low two bits.
        result[3] = (byte) (((chanCfg & 3) << 6) + (frameLength >> 11));
        // For frameLength 207, (207 & 0x7FF) >> 3 = 25, so this byte is 0x19.
        result[4] = (byte) ((frameLength & 0x7FF) >> 3);
        // The last 3 length bits are followed by the top of an all-ones buffer fullness; for 207
        // this gives (7 << 5) + 0x1F = 0xFF.
        result[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        // Holds the rest of the all-ones buffer fullness, and 0 in the last two bits, meaning one
        // raw data block in the frame.
        result[6] = (byte) 0xFC;

        System.arraycopy(rawFrame, 0, result, ADTS_HEADER_SIZE, rawFrame.length);
        return result;
    }

    private static int sampleRateToFreqIndex(int sampleRate) {
        // The cases follow the standard ADTS sampling-frequency index table, so 16000 maps to 8
        // and 8000 maps to 11.
        switch (sampleRate) {
            case 96000: return 0;
            case 88200: return 1;
            case 64000: return 2;
            case 48000: return 3;
            case 44100: return 4;
            case 32000: return 5;
            case 24000: return 6;
            case 22050: return 7;
            case 16000: return 8;
            case 12000: return 9;
            case 11025: return 10;
            case 8000:  return 11;
            default:
                // Only use 16kHz as fallback for non-standard rates
                Logger2.debugTag(TAG, "sampleRateToFreqIndex fallback for " + sampleRate);
                // An unlisted rate such as 20000 is logged and written as index 8, so the header
                // claims 16 kHz.
                return 8;
        }
    }

    /**
     * 语音对讲配置
     */
    public static class VoiceTalkConfig {

        /**
         * createEncoder accepts only this value, which equals AacEncoder.CODEC_ID.
         */
        public static final int CODEC_AAC = 0x87;

        public static final int UNSET_VALUE = -1;

        /**
         * All fields are final and copied from the builder once, so a built config does not change
         * if the builder is changed later.
         */
        private final boolean enabled;
        private final int sourceCodec;
        private final int targetCodec;
        private final int codecType;
        private final int sampleRate;
        private final int channelCount;
        private final int headerSize;

        /**
         * Reads the builder through its package-private static accessors.
         */
        private VoiceTalkConfig(ConfigBuilder config) {
            this.enabled = ConfigBuilder.isEnabled(config);
            this.sourceCodec = ConfigBuilder.getSourceCodec(config);
            this.targetCodec = ConfigBuilder.getTargetCodec(config);
            this.codecType = ConfigBuilder.getCodecType(config);
            this.sampleRate = ConfigBuilder.getSampleRate(config);
            this.channelCount = ConfigBuilder.getChannelCount(config);
            this.headerSize = ConfigBuilder.getHeaderSize(config);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getSourceCodec() {
            return sourceCodec;
        }

        public int getTargetCodec() {
            return targetCodec;
        }

        public int getCodecType() {
            return codecType;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getHeaderSize() {
            return headerSize;
        }

        /**
         * Returns the same value as getCodecType.
         */
        public int getCodecId() {
            return getCodecType();
        }

        /** 根据编解码类型创建对应的 AudioCodec 编码器 */
        public AudioCodec newEncoder() {
            // Each call returns a new, not yet started AacEncoder that uses this config's
            // sampleRate and channelCount.
            return createEncoder(getCodecType());
        }

        private AudioCodec createEncoder(int codecType) {
            if (codecType == CODEC_AAC) {
                return new AacEncoder(sampleRate, channelCount);
            }
            // Any codecType other than CODEC_AAC, such as one set with setCodecType, fails here
            // rather than in build.
            throw new IllegalArgumentException("Unsupported voice talk codec: " + codecType);
        }

        // 当前固定采用AAC音频编码
        public static class ConfigBuilder {
            /**
             * The defaults are enabled, AAC for all three codec fields, 16 kHz mono, and a header
             * size of 7, which is the ADTS header length.
             */
            private boolean enabled = true;
            private int sourceCodec = AacEncoder.CODEC_ID;
            private int targetCodec = AacEncoder.CODEC_ID;
            private int codecType = AacEncoder.CODEC_ID;
            private int sampleRate = 16000;
            private int channelCount = 1;
            private int headerSize = 7;

            /**
             * No setter value is checked; build can be called repeatedly, and each call gives an
             * independent config.
             */
            public VoiceTalkConfig build() {
                return new VoiceTalkConfig(this);
            }

            public ConfigBuilder setChannelCount(int channelCount) {
                this.channelCount = channelCount;
                return this;
            }

            public ConfigBuilder setCodecType(int codecType) {
                this.codecType = codecType;
                return this;
            }

            public ConfigBuilder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public ConfigBuilder setSourceCodec(int sourceCodec) {
                this.sourceCodec = sourceCodec;
                return this;
            }

            public ConfigBuilder setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
                return this;
            }

            public ConfigBuilder setTargetCodec(int targetCodec) {
                this.targetCodec = targetCodec;
                return this;
            }

            /**
             * Writes the same field as setCodecType, so whichever is called last wins.
             */
            public ConfigBuilder setCodecId(int codecId) {
                this.codecType = codecId;
                return this;
            }

            public ConfigBuilder setHeaderSize(int headerSize) {
                this.headerSize = headerSize;
                return this;
            }

            /**
             * Used only by the VoiceTalkConfig constructor to read the builder's fields.
             */
            static boolean isEnabled(ConfigBuilder config) {
                return config.enabled;
            }

            static int getSourceCodec(ConfigBuilder config) {
                return config.sourceCodec;
            }

            static int getTargetCodec(ConfigBuilder config) {
                return config.targetCodec;
            }

            static int getCodecType(ConfigBuilder config) {
                return config.codecType;
            }

            static int getSampleRate(ConfigBuilder config) {
                return config.sampleRate;
            }

            static int getChannelCount(ConfigBuilder config) {
                return config.channelCount;
            }

            static int getHeaderSize(ConfigBuilder config) {
                return config.headerSize;
            }
        }
    }
}
