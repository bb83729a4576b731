/*
 * Records microphone PCM with AudioRecord on a background thread, encodes each chunk through
 * AudioCodec.encodeWithAdts, and sends every non-empty result with a 16-byte header through
 * avSendAudioData to the session passed to start. start sets up the recorder and launches the
 * thread, and stop ends the thread, then releases the recorder and the codec in that order. The
 * volatile running and muted flags are set by callers and read by the send thread for each chunk.
 * The level listener is invoked on the send thread.
 */
package com.mibetro.p2pmanager.voicetalk;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;

import androidx.annotation.RequiresPermission;

import com.mibetro.midrive.base.utils.Logger2;
import com.tutk.IOTC.AVAPIs;

/**
 * 麦克风录音与音频发送模块。
 * <p>
 * 使用 AudioRecord 采集 PCM 数据，通过 AudioCodec 编码后附带 16 字节帧头经 AVAPIs 发送。
 */
public class VoiceTalkRecorder {
    private static final String TAG = "P2PManager|VoiceTalkRecorder";

    /**
     * Bytes 0-1 hold the codec type in little-endian order, bytes 2-11 stay zero, and bytes 12-15
     * hold the milliseconds since the loop started, also little-endian.
     */
    private static final int BUFFER_HEADER_SIZE = 16;

    private final AudioCodec codec;
    private final int audioSource;

    private Thread sendThread;
    /**
     * The loop's stop flag; it is volatile so that stop, called from another thread, is seen by
     * the send thread.
     */
    private volatile boolean running;

    private AudioRecord audioRecord;
    /**
     * Read by the send thread once per chunk, so a change takes effect at the next read.
     */
    private volatile boolean muted;
    private LevelListener levelListener;

    public interface LevelListener {
        void onLevel(double level);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setLevelListener(LevelListener listener) {
        this.levelListener = listener;
    }

    /**
     * The recorder takes over the codec's lifetime: stop calls codec.release.
     */
    public VoiceTalkRecorder(AudioCodec codec, int audioSource) {
        this.codec = codec;
        this.audioSource = audioSource;
    }

    /**
     * 设置静音（不发送采集数据）
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 开始录音并发送音频
     *
     * @param sessionId AV Session ID
     * @return true 开始成功
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    public boolean start(int sessionId) {
        // A second start while running returns true and ignores the new sessionId; the thread
        // keeps sending to the first one.
        if (running) {
            return true;
        }

        // Any channel count other than 1 is captured as stereo.
        int channelConfig = codec.getChannelCount() == 1
                ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO;
        int minBuffer = AudioRecord.getMinBufferSize(
                codec.getSampleRate(),
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        // If the size query reports an error, start returns false before anything is allocated.
        if (minBuffer == AudioRecord.ERROR || minBuffer == AudioRecord.ERROR_BAD_VALUE) {
            Logger2.errorTag(TAG, "start failed: AudioRecord.getMinBufferSize error=" + minBuffer);
            return false;
        }

        int recordBufferSize = minBuffer;
        int minEncoderInputSize = codec.getMaxInputSize();
        // The capture buffer holds at least one encoder input; for a mono AacEncoder a minBuffer
        // of 1280 becomes 2048.
        if (recordBufferSize < minEncoderInputSize) {
            recordBufferSize = minEncoderInputSize;
        }
        try {
            audioRecord = new AudioRecord(
                    audioSource,
                    codec.getSampleRate(),
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    recordBufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Logger2.errorTag(TAG, "start failed: AudioRecord not initialized");
                // The uninitialized recorder is released and the field cleared, so a later start
                // can try again.
                audioRecord.release();
                audioRecord = null;
                return false;
            }
        } catch (Exception e) {
            Logger2.errorTag(TAG, "start failed: AudioRecord init " + e.getMessage());
            return false;
        }

        // running is set before the thread starts, so the loop's first check passes.
        running = true;
        audioRecord.startRecording();
        sendThread = new Thread(() -> runSendLoop(sessionId), "VoiceTalkSend");
        sendThread.start();
        return true;
    }

    private void runSendLoop(int sessionId) {
        // Each read asks for one encoder input; at 16 kHz mono with AAC that is 2048 bytes, which
        // is 1024 samples or 64 ms of audio.
        int readBufferSize = codec.getMaxInputSize();
        byte[] pcmBuffer = new byte[readBufferSize];
        long startTimestampMs = System.currentTimeMillis();

        while (running && !Thread.interrupted()) {
            // read blocks until data arrives; a zero or negative result is skipped and the loop
            // reads again.
            int read = audioRecord.read(pcmBuffer, 0, readBufferSize);
            if (read > 0) {
                // While muted, audio is still read and thrown away, and the elapsed-time base
                // keeps running, so timestamps after unmuting include the muted span.
                if (muted) {
                    // 静音时报告零电平并跳过本次发送
                    if (levelListener != null) {
                        try {
                            levelListener.onLevel(0);
                        } catch (Exception ignored) {
                        }
                    }
                    continue;
                }

                // 计算音频电平（16bit PCM RMS → dB）
                if (levelListener != null) {
                    try {
                        double level = computeLevel(pcmBuffer, read);
                        levelListener.onLevel(level);
                    } catch (Exception ignored) {
                    }
                }

                // The result may hold several ADTS frames joined together, or nothing while the
                // codec still holds back input.
                byte[] encoded = codec.encodeWithAdts(pcmBuffer, 0, read);
                if (encoded == null || encoded.length == 0) {
                    // AAC 编码器可能缓存一部分数据，pending 场景先跳过
                    continue;
                }
                byte[] header = new byte[BUFFER_HEADER_SIZE];
                // Bytes 0-1: Codec type (little-endian), e.g. 0x0087 for AAC
                int codecType = codec.getCodecType();
                // For AAC, 0x87 gives header[0] = 0x87 and header[1] = 0x00.
                header[0] = (byte) (codecType & 0xFF);
                header[1] = (byte) ((codecType >> 8) & 0xFF);
                // Bytes 2-11: zeros (already default)
                // Bytes 12-15: Timestamp in ms (little-endian)
                int elapsedMs = (int) (System.currentTimeMillis() - startTimestampMs);
                // For example, 1000 ms is 0x3E8, written as E8 03 00 00.
                header[12] = (byte) (elapsedMs & 0xFF);
                header[13] = (byte) ((elapsedMs >> 8) & 0xFF);
                header[14] = (byte) ((elapsedMs >> 16) & 0xFF);
                header[15] = (byte) ((elapsedMs >> 24) & 0xFF);
                int ret = AVAPIs.avSendAudioData(sessionId, encoded, encoded.length, header, BUFFER_HEADER_SIZE);
                // A failed send is only logged; the chunk is dropped and the loop goes on.
                if (ret < 0) {
                    Logger2.warnTag(TAG, "avSendAudioData failed: ret=" + ret);
                }
            }
        }
    }

    /**
     * 停止录音
     */
    public void stop() {
        // Clearing muted makes the next start begin unmuted.
        muted = false;
        running = false;
        if (sendThread != null) {
            // The interrupt and the cleared flag end the loop at its next check; join waits at
            // most 1 s and then stop continues.
            sendThread.interrupt();
            try {
                sendThread.join(1000);
            } catch (InterruptedException ignored) {
            }
            sendThread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (Exception ignored) {
            }
            audioRecord = null;
        }
        // The codec is released after the thread has been asked to stop; an AacEncoder starts
        // itself again on its next encode.
        codec.release();
    }

    /**
     * 计算 16bit PCM 数据的音频电平
     * RMS → dB，再线性映射为 (dB - 20) / 50
     */
    private double computeLevel(byte[] pcm, int length) {
        // Reads little-endian 16-bit samples; the high byte keeps its sign, so the bytes 0x00 0x80
        // give -32768.
        int samples = length / 2;
        if (samples <= 0) return 0;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int lo = pcm[i * 2] & 0xFF;
            int hi = pcm[i * 2 + 1];
            short sample = (short) ((hi << 8) | lo);
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        // Adding 1 makes silence 0 dB, which maps to -0.4; an RMS of 9 gives 20 dB and maps to 0;
        // full scale gives about 90.3 dB and maps to about 1.41. The result is not clamped.
        double db = 20.0 * Math.log10(rms + 1); // +1 避免 log(0)
        return (db - 20.0) / 50.0;
    }
}
