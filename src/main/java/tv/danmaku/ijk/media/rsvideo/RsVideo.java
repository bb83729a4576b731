/*
 * Re-encodes a video file into an MPEG-4 file: the video track is decoded onto an OutputSurface,
 * built from a VideoInfo that carries an RsView or PlateView, and drawn into the encoder's
 * InputSurface, while any audio track is decoded and re-encoded in parallel. Callers set the input
 * path (which reads metadata at once), the output path and the listener, then call addRsVideo.
 * That queues one video task and, when an audio track exists, one audio task on a thread pool. The
 * two tasks share the muxer and meet in startMux, which starts it once both tracks are added. Each
 * task then sets its finish flag and calls release, which tears everything down after both are
 * done; stop aborts early.
 */
package tv.danmaku.ijk.media.rsvideo;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.base.model.AiplateData;
import com.mibetro.midrive.base.utils.AppLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.ijk.media.rsvideo.mediacodec.InputSurface;
import tv.danmaku.ijk.media.rsvideo.mediacodec.OutputSurface;
import tv.danmaku.ijk.media.viewer.PlateView;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

public class RsVideo {
    private static final String TAG = "RsVideo";
    /**
     * Two extractors open the same file so the video and audio threads each read their own track
     * and position without sharing seek state.
     */
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mAudioExtractor;
    /**
     * Shared by both worker threads; it is started in startMux and stopped and released by stop or
     * by the final release.
     */
    private MediaMuxer mMediaMuxer;
    /**
     * Filled by the track scan in addRsVideo, where a later track of the same kind replaces an
     * earlier one, so the last video and last audio track are the ones used.
     */
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * stop() and release() shut the pool down. After that, execute throws
     * RejectedExecutionException, so an instance cannot be restarted.
     */
    private ExecutorService executorService =  Executors.newFixedThreadPool(4);
    private Context mContext;
    /**
     * Set only by the list constructor. The plate constructor sets mPlateView instead, so one of
     * the two stays null, and both are handed to OutputSurface through VideoInfo.
     */
    private RsView mRsView;
    private PlateView mPlateView;
    /**
     * Every dequeue call but the audio encoder's input waits up to 2.5 ms (MediaCodec timeouts are
     * in microseconds).
     */
    final int TIMEOUT_USEC = 2500;
    private MediaCodec videoDecoder;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private MediaCodec audioDecoder;
    /**
     * 混合视频的编号
     */
    private int muxVideoTrack = -1;
    /**
     * 混合音频的编号
     */
    private int muxAudioTrack = -1;

    private String mInputVideoPath;
    private String mOutputVideoPath;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    /**
     * Microseconds (metadata milliseconds times 1000). It is the length cut from the first sample
     * and the denominator of the progress percentage.
     */
    private int videoDuration;
    /**
     * -1 means the file has no such track. An audioTrackIndex of -1 lets startMux start the muxer
     * with video alone.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private long before;
    private long after;
    private OutputSurface outputSurface = null;
    private InputSurface inputSurface = null;
    /**
     * Taken from the file's metadata and used unchanged as the video encoder's bit rate.
     */
    int bitRate;
    /**
     * Each worker thread sets its flag just before it calls release. The teardown runs only once
     * both are true, and a writer waiting on lock stops waiting once the other side's flag is set.
     */
    private boolean videoFinish = false;
    private boolean audioFinish = false;
    /**
     * Ends both codec loops and the audio/video runnables when true. It is set by stop or by the
     * release call that performs the teardown, and each of those runs its cleanup once.
     */
    private boolean released = false;
    /**
     * Monitor for the muxer-start handshake: writers wait on it until startMux calls notifyAll, or
     * until release wakes them.
     */
    private Object lock = new Object();
    private boolean muxStarted = false;
    /**
     * Sticky error flag, set by metadata reading, codec setup or a codec loop and never cleared.
     * It keeps addRsVideo from starting and suppresses onFinish in release.
     */
    private boolean combineError = false;
    /**
     * Last percentage given to onProgress, so each value is reported once even when many frames
     * map to it.
     */
    private int lastPosition = -1;
    private OnVideoCutFinishListener listener;
    /**
     * True only after videoDecoder.start() succeeded, so the teardown code calls stop only on a
     * decoder that was started.
     */
    private boolean isVideoDecodeStart = false;


    /**
     * Builds an RsView in this context and gives it the data list; this view is later passed to
     * OutputSurface.
     */
    public RsVideo(Context context, List<RsData> rsData) {
        mContext = context;
        mRsView = new RsView(mContext);
        mRsView.setRsData(rsData);
    }

    /**
     * Builds a PlateView with the plate data and tip text; mRsView stays null for this instance.
     */
    public RsVideo(Context context, AiplateData aiplateData, String message) {
        mContext = context;
        mPlateView = new PlateView(mContext);
        mPlateView.setPlateData(aiplateData);
        mPlateView.setPlateTips(message);
    }

    /**
     * Runs on the audio thread. The decoder uses the source track format, and the encoder is
     * created for the same MIME type, sample rate and channel count with an AAC LC profile. A
     * failure marks combineError and calls onError.
     */
    private void initAudioCodec() {
        try {
            audioDecoder = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
            audioEncoder = MediaCodec.createEncoderByType(audioFormat.getString(MediaFormat.KEY_MIME));

            audioDecoder.configure(audioFormat, null, null, 0);
            audioDecoder.start();

            //覆盖音频
            MediaFormat outputAudioFormat = MediaFormat.
                    createAudioFormat(audioFormat.getString(MediaFormat.KEY_MIME),
                            audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            // Keeps the source bit rate when the track format carries one, otherwise uses 1440000.
            outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 1440000);
            outputAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            audioEncoder.configure(outputAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
        } catch (Exception ex) {
            combineError = true;
            AppLogger.errorTag(TAG, "init audio codec error:" + ex.getMessage());
            if(listener != null){
                listener.onError(ex);
            }
        }
    }

    /**
     * Runs on the video thread. The encoder is configured and given its input surface first, then
     * OutputSurface is built and the decoder is configured to render onto it. On failure, all of
     * this is undone by releaseVideoCodecOnInitError.
     */
    private void initVideoCodec() {

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.width = videoWidth;
        videoInfo.height = videoHeight;
        videoInfo.rotation = videoRotation;
        videoInfo.rsView = mRsView;
        videoInfo.plateView = mPlateView;
        // For rotations 90 and 270 the encoded size is swapped, so a 1920x1080 source tagged 90
        // degrees is encoded as 1080x1920.
        MediaFormat outputFormat = null;
        //旋转判断
        if (videoRotation != 0 && videoRotation != 180) {
            //width height颠倒
            outputFormat = MediaFormat.createVideoFormat(videoFormat.getString(MediaFormat.KEY_MIME), videoInfo.height, videoInfo.width);
        } else {
            outputFormat = MediaFormat.createVideoFormat(videoFormat.getString(MediaFormat.KEY_MIME), videoWidth, videoHeight);
        }
        try {
            // The encoder uses the source video MIME type, so the output keeps the input's codec.
            videoEncoder = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // 30 fps with one key frame per second, fed from a Surface rather than from byte
            // buffers.
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            outputFormat.setInteger(MediaFormat.KEY_LEVEL, 150);

            videoEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The encoder's input surface must be created after configure and before start. It is
            // made current on this thread, which is the thread that later calls drawImage and
            // swapBuffers in startVideoCodec.
            inputSurface = new InputSurface(videoEncoder.createInputSurface());
            inputSurface.makeCurrent();
            videoEncoder.start();
            outputSurface = new OutputSurface(videoInfo);

            //设置输出格式
            videoDecoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders to OutputSurface's Surface, so its output buffers carry no
            // pixels and frames reach the encoder only through the two surfaces.
            videoDecoder.configure(videoFormat, outputSurface.getSurface(), null, 0);
            videoDecoder.start();
            isVideoDecodeStart = true;
        } catch (Exception ex) {
            combineError = true;
            AppLogger.errorTag(TAG, "init video codec error:" + ex.getMessage());
            releaseVideoCodecOnInitError();
            if(listener != null){
                listener.onError(ex);
            }
        }
    }

    /**
     * Reads size, rotation, duration and bitrate from the input file. combineError set here is
     * never cleared, so addRsVideo reports the error and starts nothing.
     */
    private void initVideoInfo() {

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mInputVideoPath);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitRateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            // extractMetadata gives null for a missing key, and parseInt then throws
            // NumberFormatException, which lands in the catch and sets combineError.
            int parsedBitRate = Integer.parseInt(bitRateStr);
            videoWidth = Integer.parseInt(width) ;
            // Milliseconds to microseconds, e.g. 10000 ms becomes 10,000,000 µs. The product is an
            // int, so it fits durations up to 2,147,483 ms.
            videoDuration = Integer.parseInt(duration)*1000;
            videoHeight = Integer.parseInt(height);
            videoRotation = Integer.parseInt(rotation);
            bitRate = parsedBitRate;


        } catch (Exception ex) {
            combineError = true;
            AppLogger.errorTag(TAG, "get video info error" + ex.getMessage());
        }finally {
            if (retriever != null) {
                try {
                    // Release runs in finally so the retriever is freed on both the success and
                    // error paths, and its own failure is ignored.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Undoes a partial initVideoCodec. Each step is in its own try so one failure does not skip
     * the rest, and each field is nulled so stop and release later skip what is already freed.
     */
    private void releaseVideoCodecOnInitError() {
        if (videoDecoder != null) {
            try {
                if (isVideoDecodeStart) {
                    videoDecoder.stop();
                }
            } catch (Exception ignore) {
            }
            try {
                videoDecoder.release();
            } catch (Exception ignore) {
            }
            videoDecoder = null;
        }
        if (outputSurface != null) {
            try {
                outputSurface.release();
            } catch (Exception ignore) {
            }
            outputSurface = null;
        }
        if (videoEncoder != null) {
            try {
                // The encoder may not have been started yet; the resulting exception is swallowed
                // and release still runs.
                videoEncoder.stop();
            } catch (Exception ignore) {
            }
            try {
                videoEncoder.release();
            } catch (Exception ignore) {
            }
            videoEncoder = null;
        }
        if (inputSurface != null) {
            try {
                inputSurface.release();
            } catch (Exception ignore) {
            }
            inputSurface = null;
        }
        isVideoDecodeStart = false;
    }

    /**
     * Loops until the encoder emits end of stream or released is set. Each pass queues at most one
     * extractor sample into the decoder and passes at most one decoded buffer on to the encoder.
     * It then drains every ready encoder output into the muxer's audio track.
     */
    private void startAudioCodec(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor, long presentationTimeUs, long startTrimUs, long duration) {

        boolean inputEnd = false;
        boolean outputEnd = false;
        boolean encoderOutputEnd = false;
        long lastPresentationTimeUs = -1;
        int outputFrameIndex = 0;
        MediaCodec.BufferInfo decoderBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderBufferInfo = new MediaCodec.BufferInfo();
        try {
            // Seeks to the sync sample at or before the start, so decoding begins on a frame the
            // decoder can use.
            extractor.seekTo(presentationTimeUs + startTrimUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            while (!encoderOutputEnd && !released) {
                if (!inputEnd) {
                    int inputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = audioDecoder.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // Input ends when a sample lies duration or more past the start, or when
                        // readSampleData returns -1 at the end of the track. With start 0 and
                        // duration 10,000,000 µs, a sample at 10.0 s is turned into an empty
                        // end-of-stream buffer.
                        if ((extractor.getSampleTime() - presentationTimeUs - startTrimUs) >= duration || sampleSize <= 0) {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnd = true;
                        } else {
                            decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!outputEnd) {

                    int outputBufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, TIMEOUT_USEC);
                    if ((outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) && outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && outputBufferIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (outputBufferIndex >= 0) {
                            // Requires a timestamp strictly after start plus trim, so with start 0
                            // and trim 0 a decoded buffer at exactly 0 µs is not forwarded.
                            final boolean doRender = decoderBufferInfo.size != 0 && decoderBufferInfo.presentationTimeUs - presentationTimeUs > startTrimUs;
                            final boolean endOfStream = (decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            if (doRender && !endOfStream) {
                                ByteBuffer outBuf = decoder.getOutputBuffer(outputBufferIndex);
                                // Decoded PCM is copied once the encoder gives an input buffer,
                                // however long it stays busy, so no samples are dropped.
                                int encoderStatus = encoder.dequeueInputBuffer(-1);

                                if (encoderStatus >= 0) {
                                    ByteBuffer encoderInputBuffer = audioEncoder.getInputBuffer(encoderStatus);
                                    encoderInputBuffer.clear();
                                    // Copies the decoded PCM from the decoder buffer's position up
                                    // to its limit into the encoder buffer.
                                    encoderInputBuffer.put(outBuf);
                                    encoder.queueInputBuffer(encoderStatus, decoderBufferInfo.offset, decoderBufferInfo.size, decoderBufferInfo.presentationTimeUs, 0);
                                }

                            }

                            if (endOfStream) {
                                outputEnd = true;
                                // As for PCM above, the end of stream waits for a free input
                                // buffer, as a busy encoder gives none (-1) within TIMEOUT_USEC.
                                int encoderStatus = encoder.dequeueInputBuffer(-1);
                                encoder.queueInputBuffer(encoderStatus, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                            // The decoder buffer goes back to the codec after its data is copied,
                            // whether it was forwarded or not.
                            decoder.releaseOutputBuffer(outputBufferIndex, false);
                        } else {
                            AppLogger.debugTag(TAG, "decode output index is:" + outputBufferIndex);
                        }
                    }


                }
                boolean encoderOutputAvailable = true;
                // Drains until the encoder reports try-again-later or its end-of-stream buffer, so
                // encoded output does not back up while input keeps flowing.
                while (encoderOutputAvailable && !released) {

                    int encoderStatus = encoder.dequeueOutputBuffer(encoderBufferInfo, TIMEOUT_USEC);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        encoderOutputAvailable = false;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = encoder.getOutputFormat();
                        // The encoder's first output format adds the audio track to the muxer.
                        // startMux starts the muxer only if the video track is already there.
                        startMux(newFormat, 1);
                    } else if (encoderStatus >= 0) {
                        ByteBuffer encoderOutput = audioEncoder.getOutputBuffer(encoderStatus);

                        boolean endOfStream = (encoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoderOutputEnd = endOfStream;
                        if (endOfStream) {
                            encoderOutputAvailable = false;
                        }
                        if (encoderBufferInfo.presentationTimeUs == 0 && !endOfStream) {
                            // 如果包含了Config数据和编码已经开始，释放掉输出
                            encoder.releaseOutputBuffer(encoderStatus, false);
                            continue;
                        }
                        // Empty buffers and those without a positive timestamp are not written;
                        // the zero-size end-of-stream buffer ends the loop without a write.
                        if (encoderBufferInfo.size != 0 && encoderBufferInfo.presentationTimeUs > 0) {

                            // 等待Mux准备完毕. Once the video side has finished without adding its
                            // track, the muxer never starts and the write below throws.
                            if (!muxStarted) {
                                synchronized (lock) {
                                    if (!muxStarted && !videoFinish) {
                                        try {
                                            lock.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Keeps audio timestamps strictly increasing: a buffer at the same or
                            // an earlier time than the last written one is dropped. Starting from
                            // -1, the first positive timestamp always passes.
                            if(encoderBufferInfo.presentationTimeUs > lastPresentationTimeUs) {

                                outputFrameIndex ++;
                                AppLogger.debugTag(TAG," audio encodeOutput"+outputFrameIndex+" dataSize"+encoderBufferInfo.size + " sampeTime"+encoderBufferInfo.presentationTimeUs);
                                mMediaMuxer.writeSampleData(muxAudioTrack, encoderOutput, encoderBufferInfo);

                                lastPresentationTimeUs = encoderBufferInfo.presentationTimeUs;
                            }

                        }
                        // Release encoder buffer
                        encoder.releaseOutputBuffer(encoderStatus, false);
                    }

                }

            }

        } catch (Exception ex) {
            // Any codec or muxer exception ends the audio side. The runnable still sets
            // audioFinish and calls release afterwards.
            combineError = true;
            AppLogger.errorTag(TAG, "audio codec error:" + ex.getMessage());
            if(listener != null){
                listener.onError(ex);
            }
        }
    }

    /**
     * mediaType: 0 视频, 1 音频
     */
    private void startMux(MediaFormat format, int mediaType) {


        // addTrack runs outside lock; the muxer start check below is under lock, so only the
        // thread that adds the last required track starts it.
        if (mediaType == 0) {
            //视频
            muxVideoTrack = mMediaMuxer.addTrack(format);
        } else if (mediaType == 1) {
            muxAudioTrack = mMediaMuxer.addTrack(format);
        }

        // 所有需要混合的媒体格式都设置好了，开始混合
        synchronized (lock) {
            // The muxer starts once, and only after the video track is added. The audio track must
            // also be added, but only when the source has audio (audioTrackIndex != -1). Writers
            // block on lock until this notifyAll, or until release() wakes them when the other
            // side has finished.
            if ((audioTrackIndex == -1 || (audioTrackIndex != -1 && muxAudioTrack != -1)) &&
                    (muxVideoTrack != -1 && !muxStarted)) {
                mMediaMuxer.start();
                muxStarted = true;
                lock.notifyAll();
            }
        }

    }

    /**
     * Same three-stage loop as startAudioCodec, except decoded frames go through the surfaces:
     * each rendered decoder buffer is waited for, drawn, stamped and swapped into the encoder. The
     * encoder output is then written to the muxer's video track, and progress is reported from it.
     */
    private void startVideoCodec(MediaCodec videoDecoder, MediaCodec videoEncoder, MediaExtractor videoExtractor, InputSurface inputSurface, OutputSurface outputSurface, long presentationTimeUs, long startTrimUs, long duration) {

        boolean inputEnd = false;
        boolean outputEnd = false;
        boolean encoderOutputEnd = false;
        long lastPresentationTimeUs = -1;
        boolean lastVideoFrame = false;
        boolean vpsReady = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        try {

            while (!encoderOutputEnd && !released) {
                if (!inputEnd) {
                    int inputBufferIndex = videoDecoder.dequeueInputBuffer(TIMEOUT_USEC);

                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = videoDecoder.getInputBuffer(inputBufferIndex);
                        int sampleSize = videoExtractor.readSampleData(inputBuffer, 0);
                        // Same end rule as the audio loop: a sample at or beyond duration from the
                        // start, or no more samples, queues an empty end-of-stream buffer.
                        if ((videoExtractor.getSampleTime() - presentationTimeUs - startTrimUs) >= duration || sampleSize <= 0) {
                            videoDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnd = true;
                        } else {
                            videoDecoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, videoExtractor.getSampleTime(), 0);
                            videoExtractor.advance();
                        }
                    }
                }
                if (!outputEnd && !released) {
                    int outputBufferIndex = videoDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER ||
                            outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        videoDecoder.getOutputFormat();
                    } else if (outputBufferIndex >= 0) {
                        //buffer  是否有数据
                        final boolean doRender = info.size != 0 && info.presentationTimeUs - presentationTimeUs > startTrimUs;
                        // Releasing with render true sends the frame to OutputSurface. It must
                        // come before awaitNewImage, which waits for that frame to arrive.
                        videoDecoder.releaseOutputBuffer(outputBufferIndex, doRender);

                        if (doRender) {
                            outputSurface.awaitNewImage();
                            outputSurface.drawImage();
                            // The surface takes nanoseconds, so 33,333 µs becomes 33,333,000 ns.
                            inputSurface.setPresentationTime(info.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // End of stream -- 通知编码器结束流,编码器会开始发送EOS 帧
                            videoEncoder.signalEndOfInputStream();
                            outputEnd = true;
                        }
                    }
                }

                boolean encoderOutputAvailable = true;
                while (encoderOutputAvailable && !released) {
                    int encoderStatus = videoEncoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_USEC);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        encoderOutputAvailable = false;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = videoEncoder.getOutputFormat();
                        startMux(newFormat, 0);
                    } else if (encoderStatus >= 0) {
                        ByteBuffer encoderOutputBuffer = videoEncoder.getOutputBuffer(encoderStatus);

                        // A buffer whose flags are exactly end-of-stream (value 4) with a negative
                        // timestamp is moved to 0.
                        if (encoderInfo.flags == 4 && encoderInfo.presentationTimeUs < 0) {
                            encoderInfo.presentationTimeUs = 0;
                        }
                        // 时间戳间隔过小时，按上一帧时间戳加一帧间隔修正
                        if(!vpsReady && lastPresentationTimeUs != -1 && encoderInfo.presentationTimeUs < lastPresentationTimeUs + 16666){
                            AppLogger.errorTag(TAG, "video timestamps error lastVideoFrameTimeUs:" + lastPresentationTimeUs + " info.presentationTimeUs:" + encoderInfo.presentationTimeUs + " VIDEO_FRAME_TIME_US:33333");
                            vpsReady = true;
                        }
                        if(vpsReady){
                            encoderInfo.presentationTimeUs = lastPresentationTimeUs + 33333;
                            AppLogger.errorTag(TAG, "video timestamps error:" + encoderInfo.presentationTimeUs);
                            vpsReady = false;
                        }
                        // Buffers flagged as codec config alone do not move the reference
                        // timestamp used by the check above.
                        if (encoderInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            lastPresentationTimeUs = encoderInfo.presentationTimeUs;
                        }

                        // 是否为最后一帧
                        lastVideoFrame = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoderOutputEnd = lastVideoFrame;
                        // 如果包含结束帧，则时间戳设置为0
                        if (lastVideoFrame) {
                            encoderOutputAvailable = false;
                            encoderInfo.presentationTimeUs = 0;
                        }
                        // 跳过时间戳为0的非结束帧
                        if (encoderInfo.presentationTimeUs != 0 || lastVideoFrame) {


                            // The end-of-stream buffer is still written if it carries data, at
                            // timestamp 0 as set above.
                            if (encoderInfo.size != 0) {

                                // 等待Mux准备完毕. Once the audio side has finished without adding
                                // its track, the muxer never starts and the write below throws.
                                if (!muxStarted) {
                                    synchronized (lock) {
                                        if (!muxStarted && !audioFinish) {
                                            try {
                                                lock.wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // If the muxer never started because the audio side finished
                                // first, this throws and the catch below records the error.
                                mMediaMuxer.writeSampleData(muxVideoTrack, encoderOutputBuffer, encoderInfo);

                                // Long arithmetic: 5,000,000 µs of a 10,000,000 µs duration gives
                                // 50. A zero duration throws ArithmeticException, which is handled
                                // as a codec error.
                                int percent = (int) ((encoderInfo.presentationTimeUs * 100) / duration);
                                AppLogger.infoTag(TAG, "progress:" + percent);
                                if (listener != null && lastPosition != percent) {
                                    listener.onProgress(percent);
                                    lastPosition = percent;
                                }
                            }

                        }
                        // 释放编码器输出
                        videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    }
                }
            }

        } catch (Exception ex) {
            combineError = true;
            AppLogger.errorTag(TAG, " video codec error:" + ex.getMessage());
            ex.printStackTrace();
            if(listener != null){
                listener.onError(ex);
            }
        }
    }

    /**
     * 叠加视频
     */
    public void addRsVideo() throws IOException {
        if (combineError) {
            // A file whose video info could not be read is not cut. The error is reported here,
            // as the listener may be set only after setInputVideoPath.
            if (listener != null) {
                listener.onError(new IOException("get video info error"));
            }
            return;
        }
        // Opens both extractors and the muxer, which may throw IOException to the caller, then
        // scans the tracks and queues the worker tasks. Paths must be set first, and since the
        // pool is shut down at the end, an instance runs once.
        before = System.currentTimeMillis();
        audioFinish = false;
        mVideoExtractor = new MediaExtractor();
        mAudioExtractor = new MediaExtractor();
        mVideoExtractor.setDataSource(mInputVideoPath);
        mAudioExtractor.setDataSource(mInputVideoPath);
        mMediaMuxer = new MediaMuxer(mOutputVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Every track is checked. The video task does nothing if no video track is found, but it
        // still marks itself finished.
        for (int i = 0; i < mVideoExtractor.getTrackCount(); i++) {
            MediaFormat format = mVideoExtractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                videoTrackIndex = i;
                videoFormat = format;
            }else if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                audioTrackIndex = i;
                audioFormat = format;
            }
        }

        // The video task is always queued. Without an audio track no audio task runs and
        // audioFinish is set here, so release can finish after the video side alone.
        executorService.execute(rsCombineRunnable);

        if (audioTrackIndex != -1) {
            executorService.execute(audioDecodeRunnable);
        }else{
            audioFinish = true;
        }

    }


    /**
     * Video worker. It starts at the first video sample, cuts videoDuration from there with no
     * trim, and always sets videoFinish and calls release, whether coding succeeded or failed.
     */
    private final Runnable rsCombineRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {

            // If stop ran before this task started, it returns without touching the finish flags.
            if (released || Thread.currentThread().isInterrupted()) {
                return;
            }

            if (videoTrackIndex != -1) {
                mVideoExtractor.selectTrack(videoTrackIndex);
                // The first sample time is the reference start for both the end-of-input check and
                // the render test in startVideoCodec.
                long presentationTimeUs = mVideoExtractor.getSampleTime();
                mVideoExtractor.seekTo(presentationTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                initVideoCodec();
                if (!combineError) {
                    startVideoCodec(videoDecoder, videoEncoder, mVideoExtractor, inputSurface, outputSurface, presentationTimeUs, 0, videoDuration);
                }
            }
            videoFinish = true;
            release();
        }
    };

    /**
     * Audio worker. It selects the audio track, starts from its first sample time, re-encodes up
     * to videoDuration, then marks audio finished and calls release.
     */
    private final Runnable audioDecodeRunnable = new Runnable() {
        @Override
        public void run() {

            if (released || Thread.currentThread().isInterrupted()) {
                return;
            }

            // initAudioCodec failures are only recorded; startAudioCodec runs anyway, and any
            // exception it hits is caught inside it.
            if (audioTrackIndex != -1) {
                mAudioExtractor.selectTrack(audioTrackIndex);
                initAudioCodec();
                startAudioCodec(audioDecoder, audioEncoder, mAudioExtractor, mAudioExtractor.getSampleTime(), 0, videoDuration);
            }
            audioFinish = true;
            release();
        }
    };


    /**
     * 停止任务
     */
    public synchronized void stop() {
        // Aborts at once: shutdownNow interrupts the pool threads, and released makes both codec
        // loops exit at their next check. Resources are freed without waiting for the workers and
        // without calling the listener. The muxer is stopped only if it started, since
        // MediaMuxer.stop throws on an unstarted muxer.
        if (!released) {
            released = true;
            executorService.shutdownNow();
            if (mVideoExtractor != null) {
                mVideoExtractor.release();
            }
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
            }
            if (outputSurface != null) {
                outputSurface.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
            }
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
            }
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
            }
            if (videoDecoder != null) {
                if (isVideoDecodeStart) {
                    videoDecoder.stop();
                }
            }
            if (videoDecoder != null) {
                videoDecoder.release();
            }

            if (mMediaMuxer != null && muxStarted) {
                mMediaMuxer.stop();
            }
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
            }


        }

    }

    /**
     * 释放相关资源
     */
    public synchronized void release() {
        // Each side calls this when it finishes, so a writer still waiting for the muxer wakes up.
        synchronized (lock) {
            lock.notifyAll();
        }
        try {
            AppLogger.infoTag(TAG, "release==" + "videoFinish==" + videoFinish + " audioFinish==" + audioFinish + " released==" + released);
            // Only the call made once both sides are finished does the teardown, and released
            // keeps it from running twice or after stop. Both methods are synchronized on this
            // instance, so they do not interleave.
            if (videoFinish && audioFinish && !released) {

                released = true;
                // The tasks are ending by themselves, so a plain shutdown is enough; it also makes
                // any later execute on this instance fail.
                executorService.shutdown();
                if (mVideoExtractor != null) {
                    mVideoExtractor.release();
                }
                if (mAudioExtractor != null) {
                    mAudioExtractor.release();
                }
                // The muxer is stopped before the codecs are released, and only if it was started.
                if (mMediaMuxer != null && muxStarted) {
                    mMediaMuxer.stop();
                }
                if (mMediaMuxer != null) {
                    mMediaMuxer.release();
                }
                if (outputSurface != null) {
                    outputSurface.release();
                }
                if (inputSurface != null) {
                    inputSurface.release();
                }
                if (videoDecoder != null) {
                    if (isVideoDecodeStart) {
                        videoDecoder.stop();
                    }
                    videoDecoder.release();
                }
                if (videoEncoder != null) {
                    videoEncoder.stop();
                    videoEncoder.release();
                }
                if (audioDecoder != null) {
                    audioDecoder.stop();
                    audioDecoder.release();
                }
                if (audioEncoder != null) {
                    audioEncoder.stop();
                    audioEncoder.release();
                }

                after = System.currentTimeMillis();
                // onFinish follows only when no step recorded an error; otherwise the listener has
                // already had onError.
                if(listener != null && !combineError){
                    listener.onFinish();
                }
            }

        } catch (Exception ex) {
            // Any exception thrown during teardown is passed to onError.
            if(listener != null){
                listener.onError(ex);
            }
            AppLogger.errorTag(TAG, "release error:" + ex.getMessage());
        }

    }

    /**
     * Reads metadata at once, so this must be called before addRsVideo. A read error is stored and
     * reported only when addRsVideo runs.
     */
    public void setInputVideoPath(String inputVideoPath) {
        mInputVideoPath = inputVideoPath;
        initVideoInfo();
    }

    /**
     * Used only when addRsVideo creates the MediaMuxer; the file there is written as MPEG-4.
     */
    public void setOutputVideoPath(String outputVideoPath) {
        mOutputVideoPath = outputVideoPath;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks are made on the pool's worker threads, not on the caller's thread. onProgress
     * comes from the video thread only.
     */
    public interface OnVideoCutFinishListener {
        /**
         * 裁剪完成时的回调
         */
        public void onFinish();

        /**
         * 进度回调
         */
        public void onProgress(int percent);

        /**
         * May be called more than once per run, since a setup failure, a codec loop failure and a
         * teardown failure each report their own exception.
         */
        public void onError(Exception ex);
    }
}
