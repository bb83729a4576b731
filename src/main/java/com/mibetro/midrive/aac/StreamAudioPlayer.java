/*
 * Turns a pushed stream of ADTS AAC frames into sound. Each feed call parses the frame's header,
 * and the first valid one fixes the format, starts a DecodeThread and creates an output. That
 * output is either the native AAC player through VideoUtils or a MediaCodec decoder plus
 * AudioTrack, chosen by useExternalPlayer. Frames are copied into pendingFrames, and the thread
 * drains that queue, sleeping on queueLock when it is empty until feed wakes it. release stops the
 * thread before freeing the codec, track and player, so no frame is written to a freed output.
 * setUseExternalPlayer must be called before the first feed for its choice to take effect.
 */
package com.mibetro.midrive.aac;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.mibetro.midrive.base.utils.Logger2;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.danmaku.ijk.media.viewer.VideoUtils;

/**
 * Plays an ADTS AAC stream, either through the native AAC player
 * or through MediaCodec and AudioTrack.
 */
public class StreamAudioPlayer {

    private static final String TAG = "StreamAudioPlayer";

    private MediaCodec codec;
    private AudioTrack audioTrack;

    private AacInfo aacInfo;
    /**
     * Opaque handle from VideoUtils.createAACPlayer, only passed back to VideoUtils for writing
     * frames and closing.
     */
    private Object player; // For AACPlayer

    /**
     * When set on the MediaCodec path, feed trims trailing zero bytes from each frame and rewrites
     * its ADTS length field to match.
     */
    private boolean rewriteAdtsHeader = true;
    private boolean useExternalPlayer = true;

    /**
     * Set under queueLock by release and checked under the same lock by the decode thread before
     * each frame.
     */
    private volatile boolean released = false;
    private Thread decodeThread;
    /**
     * Monitor the decode thread waits on while the queue is empty; feed notifies it after each
     * offer.
     */
    private Object queueLock = new Object();
    /**
     * Hand-off between the feeding thread and the decode thread; each entry is a private copy of
     * one frame.
     */
    private ConcurrentLinkedQueue<byte[]> pendingFrames = new ConcurrentLinkedQueue<>();

    /**
     * Runs on the decode thread. The frame is queued only if an input buffer is free right now
     * (timeout 0); otherwise it is dropped. All output buffers ready at that moment are then
     * drained into the AudioTrack, so the decoded audio for this frame may only come out on a
     * later call.
     */
    private void decodeFrame(byte[] data, int offset, int count) {
        try {
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            // Sends input data to the decoder
            int inputBufIndex = codec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex];
                inputBuffer.clear();
                inputBuffer.put(data, offset, count);
                // Presentation time and flags are 0 for every frame.
                codec.queueInputBuffer(inputBufIndex, 0, count, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Poll decoder for output
            int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            // The INFO_ codes are negative, so after they are logged the loop below is skipped and
            // the next call fetches the outputs again.
            if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Logger2.infoTag(TAG, "output buffers have changed.");
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Logger2.infoTag(TAG, "output format has changed to " + this.codec.getOutputFormat());
            }
            while (outputBufIndex >= 0) {
                ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];
                // 即读取一帧解码数据
                byte[] ba = new byte[bufferInfo.size];
                outBuf.get(ba); // 将内容拷贝到一个可读写的byte数组
                outBuf.clear();
                // play PCM stream
                try {
                    if (audioTrack != null) {
                        // In MODE_STREAM this write blocks until the data is queued, and the track
                        // was started in createAudioTrack, so the audio plays as it is written.
                        audioTrack.write(ba, 0, bufferInfo.size);
                        audioTrack.flush();
                    }
                } catch (Exception e) {
                    Logger2.errorTag(TAG, "AudioTrack Exception", e);
                }
                // release to audio device
                codec.releaseOutputBuffer(outputBufIndex, false);

                outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            Logger2.errorTag(TAG, "decode fail", e);
        }
    }

    /**
     * Requires aacInfo. Maps the ADTS channel configuration to an output mask: 3, 5 and 7 round
     * down to the nearest listed layout, and 0, 1 and any other value become mono. The buffer is
     * the platform minimum for 16-bit PCM at the stream's rate.
     */
    private void createAudioTrack() {
        int samplingRate = aacInfo.getSampleRate();
        int channelConfig;
        switch (aacInfo.getChannels()) {
            case 2:
            case 3:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
            case 5:
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 6:
            case 7:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                channelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(samplingRate, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                samplingRate, channelConfig, audioFormat,
                minBufferSize, AudioTrack.MODE_STREAM);
        // Started at once so later writes from decodeFrame are played as they arrive.
        audioTrack.play();
    }

    /**
     * On any failure the codec is released and left null. The decode thread then discards frames,
     * because it checks codec before decoding.
     */
    private void prepareMediaCodec() {
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, aacInfo.getChannels());
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, aacInfo.getSampleRate());
            // Input frames keep their ADTS headers, so the decoder is told to expect them. csd-0
            // below carries the same parameters as an AudioSpecificConfig.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);

            switch (aacInfo.getProfile()) {
                case AAC_Main:
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 1);
                    break;
                case AAC_LC:
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
                    break;
                case AAC_SSR:
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 3);
                    break;
                case AAC_LTP:
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 4);
                    break;
            }

            byte[] AudioSpecificConfig = AacUtils.getAudioSpecificConfig(aacInfo.getProfile(),
                    aacInfo.getSampleRate(), aacInfo.getChannels());
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(AudioSpecificConfig));

            mediaCodec.configure(mediaFormat, null, null, 0);

        } catch (Exception e) {
            Logger2.errorTag(TAG, "prepareMediaCodec fail", e);
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
        }

        if (mediaCodec != null) {
            codec = mediaCodec;
            codec.start();
        }
    }

    /**
     * Drops frames not yet taken by the decode thread; a frame that has already been polled still
     * plays.
     */
    public void clearQueue() {
        pendingFrames.clear();
    }

    /**
     * The order matters: stop the thread first, then free the outputs. The interrupt wakes a wait
     * inside DecodeThread, but its catch clears the interrupt status, so the thread exits at its
     * next released check.
     */
    public void release() {
        synchronized (queueLock) {
            released = true;
        }
        if (decodeThread != null) {
            decodeThread.interrupt();
            // Wait for the thread to leave any frame write before the outputs are freed.
            boolean interrupted = false;
            // join is retried until the thread is dead, even if this thread is interrupted. The
            // interrupt status is restored afterwards so callers still see it.
            while (decodeThread.isAlive()) {
                try {
                    decodeThread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        aacInfo = null;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (player != null) {
            VideoUtils.closeAACPlayer(player);
            player = null;
        }
        pendingFrames.clear();
    }

    public StreamAudioPlayer() {
    }

    public void setUseExternalPlayer(boolean useExternalPlayer) {
        this.useExternalPlayer = useExternalPlayer;
    }

    /**
     * Expects one whole ADTS frame starting at offset, and data whose header does not parse is
     * ignored. Only the first parsed header sets the format; later frames with other parameters
     * are queued unchanged. On the rewrite path, rawData itself is modified.
     */
    public void feed(byte[] rawData, int offset, int length) {
        AacInfo newAacInfo = AacUtils.parseAdtsHeader(rawData, offset, length);
        if (newAacInfo == null) {
            return;
        }

        if (aacInfo == null) {
            // 初始化
            aacInfo = newAacInfo;

            // The thread starts before the outputs exist, and any frame it polls while player or
            // codec is still null is discarded.
            decodeThread = new DecodeThread();
            decodeThread.start();

            if (useExternalPlayer) {
                player = VideoUtils.createAACPlayer(aacInfo.getSampleRate(), aacInfo.getChannels());
            } else {
                prepareMediaCodec();
                createAudioTrack();
            }
        }

        // 调整长度
        if (!useExternalPlayer && rewriteAdtsHeader) {
            // Strip trailing zero padding and write the real frame length into the ADTS header
            int end = offset + length - 1;
            // Keeps at least 8 bytes, the header plus one. Example: offset 0 and length 400, with
            // bytes 350 to 399 zero and byte 349 nonzero, give end 349 and frameLen 350.
            while (end > offset + 7 && rawData[end] == 0) {
                end--;
            }
            int frameLen = end + 1 - offset;
            // Same packing as bytes 3 to 5 in writeAdtsHeader, written into the caller's array.
            // The channel bits come from the first frame's header, and buffer fullness is reset to
            // all ones.
            rawData[offset + 3] = (byte) (((aacInfo.getChannels() & 3) << 6) + (frameLen >> 11));
            rawData[offset + 4] = (byte) ((frameLen & 0x7FF) >> 3);
            rawData[offset + 5] = (byte) (((frameLen & 7) << 5) + 0x1F);

            // Copied so the caller may reuse rawData once feed returns.
            byte[] copy = new byte[frameLen];
            System.arraycopy(rawData, offset, copy, 0, frameLen);
            pendingFrames.offer(copy);
            // Notifying under the lock wakes a thread waiting on queueLock at once.
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        } else {
            byte[] copy = new byte[length];
            System.arraycopy(rawData, offset, copy, 0, length);
            pendingFrames.offer(copy);
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }
    }

    class DecodeThread extends Thread {
        @Override
        public void run() {
            // Exits on interrupt or when released is seen. The interrupt from release is normally
            // swallowed by the catch below, so the released check is what ends the loop.
            while (!Thread.interrupted()) {
                synchronized (queueLock) {
                    if (released) {
                        return;
                    }
                }
                try {
                    byte[] data = pendingFrames.poll();
                    if (data != null) {
                        // Frames are routed by the current useExternalPlayer value, and a frame
                        // whose matching output is missing is dropped.
                        if (useExternalPlayer && player != null) {
                            VideoUtils.AACframeWrite(player, data, data.length);
                        } else if (!useExternalPlayer && codec != null && audioTrack != null) {
                            decodeFrame(data, 0, data.length);
                        }
                    } else {
                        synchronized (queueLock) {
                            // Timed so the loop rechecks the queue and released at least every 5
                            // seconds, even without a notify.
                            queueLock.wait(5000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
