/*
 * Drives one TUTK AV client for a given IOTC session and channel. start() initialises AVAPIs,
 * starts the client with the given credentials and sends an IO control to begin the stream. It
 * then launches a coordinator thread that runs a VideoReceiver and an AudioReceiver, each on its
 * own thread. Both receivers poll the AVAPIs receive calls and push frames to a weakly held
 * StreamCallback, and audio is held back until the video side has seen a key frame. The volatile
 * clientIndex and started fields are shared by the caller's thread, the coordinator and the
 * receivers. release() tears everything down and is reached from close(), from a failed start, or
 * from the coordinator once both receivers end while started is still true.
 */
package com.mibetro.p2pmanager;

import android.os.Handler;

import com.mibetro.midrive.base.utils.AppLogger;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Wraps one AV client on an existing IOTC session and channel. start() starts the client and the
 * stream, then receives video and audio on separate threads. close, or the remote side ending the
 * session, tears it down.
 */
public class AvClient {

    private static final String TAG = "P2PManager|P2PAvClient";
    /**
     * Index returned by avClientStartEx, or -1 while no AV client exists; every IO control method
     * passes it to AVAPIs, and release() resets it to -1 after stopping the client.
     */
    private volatile int clientIndex = -1;
    private volatile int sessionId = -1;
    /**
     * Written by the video thread on the first key frame and read by the audio thread to decide
     * whether audio may be delivered; reset to false each time receiving starts.
     */
    private volatile boolean firstIframeReceived = false;
    private Object frameLock = new Object();
    private int channelId;
    /**
     * Held weakly so this client does not keep the callback alive; once it is cleared,
     * getCallback() returns null and frames are dropped without error.
     */
    private WeakReference<StreamCallback> callbackRef;
    private Handler handler;

    /**
     * True from a successful startAvClient until release(); the coordinator thread checks it so
     * that it does not release a second time after close() has already torn down.
     */
    private volatile boolean started;
    /**
     * Capacities of the receive buffers; each receiver allocates its buffer once and reuses it for
     * every frame, so the array handed to the callback is overwritten by the next receive and must
     * be copied if kept.
     */
    private final int videoBufSize;
    private final int audioBufSize;

    /**
     * Runs the deferred release() when the stream ends on its own, so teardown happens off the
     * coordinator thread.
     */
    private ExecutorService executor;
    private boolean resend;

    private volatile VideoReceiver videoReceiver;
    private volatile AudioReceiver audioReceiver;

    AvClient(int sessionID, int channelID, boolean resend, int videoBufSize, int audioBufSize,
             Handler handler, ExecutorService executor) {
        this.sessionId = sessionID;
        this.channelId = channelID;
        this.handler = handler;
        this.resend = resend;
        this.executor = executor;
        this.videoBufSize = videoBufSize;
        this.audioBufSize = audioBufSize;
    }

    /**
     * Spawns a coordinator thread that runs both receivers and waits for the video thread, then
     * the audio thread, to finish. If started is still true at that point, the receivers left
     * their loops without close(), so release() is queued on the executor; after close(), started
     * is already false and nothing more runs.
     */
    private void startReceiving() {
        new Thread(new Runnable() {
            public void run() {
                firstIframeReceived = false;
                // frame capture
                videoReceiver = new VideoReceiver(clientIndex);
                Thread t_video = new Thread(videoReceiver, "Video Thread");
                audioReceiver = new AudioReceiver(clientIndex);
                Thread t_audio = new Thread(audioReceiver, "Audio Thread");

                t_video.start();
                t_audio.start();
                try {
                    t_video.join();
                } catch (InterruptedException e) {
                    AppLogger.debugTag(TAG, e.getMessage());
                }
                try {
                    t_audio.join();
                } catch (InterruptedException e) {
                    AppLogger.debugTag(TAG, e.getMessage());
                }

                if (started) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            release();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends IO control 2304 with a one-byte payload: 0x01 when channel is 4 and 0x02 for any other
     * value, so channel 1 sends 0x02. A negative return is logged and reported as false.
     */
    private boolean startIpcamChannel(int avCLientIn, int channel) {
        AVAPIs av = new AVAPIs();
        int ret;
        byte[] ioCtrlBuf1 = {
                0x01
        };
        byte[] ioCtrlBuf2 = {
                0x02
        };
        if (channel == 4) {
            ret = av.avSendIOCtrl(avCLientIn, 2304,
                    ioCtrlBuf1, 1);
        } else {
            ret = av.avSendIOCtrl(avCLientIn, 2304,
                    ioCtrlBuf2, 1);
        }
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) start_ipcam_av_channel(%d) failed[%d]",
                    channelId, channel, ret));
            return false;
        }

        return true;
    }

    /**
     * Sends IO control 511 with eight zero bytes; start() calls it right after the client starts,
     * and startStream() calls it again on demand.
     */
    private boolean startIpcamStream(int avCLientIn) {
        AVAPIs av = new AVAPIs();
        int ret;
        byte[] ioParams = new byte[8];
        ret = av.avSendIOCtrl(avCLientIn, 511, ioParams,
                ioParams.length);
        AppLogger.debugTag(TAG, String.format("avClient(%d) start_ipcam_stream ret[%d]", channelId, ret));
        if (ret < 0) {
            return false;
        }

        return true;
    }

    /**
     * Sends IO control 767 with eight zero bytes; release() calls it before stopping the client
     * and ignores its result.
     */
    private boolean stopIpcamStream(int avCLientIn) {
        AVAPIs av = new AVAPIs();
        int ret;
        byte[] ioParams = new byte[8];
        ret = av.avSendIOCtrl(avCLientIn, 767, ioParams,
                ioParams.length);
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) stop_ipcam_stream failed[%d]", channelId, ret));
            return false;
        }
        return true;
    }

    /**
     * Stops and forgets the AV client if one exists, then de-initialises AVAPIs and clears
     * started. Called from close(), from a failed start() and from the executor after the
     * receivers end.
     */
    private void release() {
        if (clientIndex >= 0) {
            stopIpcamStream(clientIndex);
            AVAPIs.avClientStop(clientIndex);
            AppLogger.debugTag(TAG, String.format("avClient(%d) Stop OK", channelId));
            clientIndex = -1;
        }

        // Runs even when no client was started, so the start failure paths also undo
        // avInitialize. started ends false either way.
        AVAPIs.avDeInitialize();
        AppLogger.debugTag(TAG, String.format("StreamClient(%d) exit...", channelId));
        started = false;
    }

    /**
     * Initialises AVAPIs and starts the AV client on the stored session and channel with the given
     * credentials, storing the returned index in clientIndex; a negative index means failure and
     * stays in the field, which release() then skips. With resend enabled, a successful start also
     * sets the resend buffer to 1024 * 1024 = 1,048,576 bytes.
     */
    private boolean startAvClient(String account_or_identity, String password_or_token) {
        AVAPIs.avInitialize(3);
        AppLogger.debugTag(TAG, String.format("av(%d) Initialize()", channelId));

        St_AVClientStartInConfig av_client_in_config = new St_AVClientStartInConfig();
        St_AVClientStartOutConfig av_client_out_config = new St_AVClientStartOutConfig();
        av_client_in_config.iotc_session_id = sessionId;
        av_client_in_config.iotc_channel_id = channelId;

        // Time limit in seconds for avClientStartEx.
        av_client_in_config.timeout_sec = 50;

        av_client_in_config.account_or_identity = account_or_identity;
        av_client_in_config.password_or_token = password_or_token;
        // The boolean is passed to the native config as 1 or 0.
        av_client_in_config.resend = resend ? 1 : 0;
        av_client_in_config.security_mode = 0;
        av_client_in_config.auth_type = 1;
        clientIndex = AVAPIs.avClientStartEx(av_client_in_config, av_client_out_config);

        AppLogger.debugTag(TAG, String.format("Step 2: call avClient(%d) StartEx(%d).......", channelId, clientIndex));

        if (clientIndex < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) StartEx failed[%d]", channelId, clientIndex));
            return false;
        }

        if (resend) {
            AVAPIs.avServSetResendSize(clientIndex, 1024 * 1024);
        }

        return true;
    }

    /**
     * Returns null both before any callback is set and after the weakly held callback has been
     * collected, so callers check for null before each use.
     */
    private StreamCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        } else {
            return null;
        }
    }

    /**
     * Resends the stream-start IO control on an existing client; false when no client exists.
     */
    boolean startStream() {
        if (clientIndex >= 0) {
            return startIpcamStream(clientIndex);
        }
        return false;
    }

    /**
     * Sends IO control 848 with eight zero bytes; false when no client exists or the send returns
     * a negative value.
     */
    boolean startVoiceTalk() {
        if (clientIndex < 0) {
            return false;
        }

        AVAPIs av = new AVAPIs();
        byte[] ioParams = new byte[8];
        int ret = av.avSendIOCtrl(clientIndex, 848, ioParams,
                ioParams.length);
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) start_voice_talk failed[%d]", channelId, ret));
            return false;
        } else {
            AppLogger.debugTag(TAG, String.format("avClient(%d) start_voice_talk OK", channelId));
        }

        return true;
    }

    /**
     * Sends IO control 769 on the current clientIndex without checking it first; a failure is only
     * logged, so the caller gets no result.
     */
    public void stopAudioStream() {
        AVAPIs av = new AVAPIs();
        byte[] ioParams = new byte[8];
        int ret;
        ret = av.avSendIOCtrl(clientIndex, 769,
                ioParams, ioParams.length);
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) stop_ipcam_audio_stream failed[%d]", channelId, ret));
        }
    }

    /**
     * Returns true when there is no client, treating an absent client as already stopped.
     */
    boolean stopStream() {
        if (clientIndex >= 0) {
            return stopIpcamStream(clientIndex);
        }
        return true;
    }

    /**
     * Counterpart of startVoiceTalk using IO control 849, with the same false results.
     */
    boolean stopVoiceTalk() {
        if (clientIndex < 0) {
            return false;
        }

        AVAPIs av = new AVAPIs();
        byte[] ioParams = new byte[8];
        int ret = av.avSendIOCtrl(clientIndex, 849, ioParams,
                ioParams.length);
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) stop_voice_talk failed[%d]", channelId, ret));
            return false;
        } else {
            AppLogger.debugTag(TAG, String.format("avClient(%d) stop_voice_talk OK", channelId));
        }

        return true;
    }

    /**
     * Replaces the weak callback reference; receivers read it on each frame, so the new callback
     * gets frames from the next delivery on.
     */
    void setCallback(StreamCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * The callback is stored before the receivers start so their first frames can reach it, and
     * each failure path calls release() to undo avInitialize and any started client before
     * returning false.
     */
    boolean start(String account, String password, StreamCallback callback) {

        this.callbackRef = new WeakReference<>(callback);

        /* Tutk Step 2: start AV client */
        AppLogger.debugTag(TAG, String.format("StreamClient(%d) start...", channelId));

        // init p2p
        started = startAvClient(account, password);
        if (!started) {
            release();
            return false;
        }

        if (!startIpcamStream(clientIndex)) {
            release();
            return false;
        }

        startReceiving();
        return true;
    }

    /**
     * Tears down the client first when one is running, which clears started so the coordinator
     * skips its own release, then sets both receivers' stop flags; each receiver leaves its loop
     * at its next flag check unless a receive error has ended it first.
     */
    void close() {
        if (started) {
            release();
        }

        if (videoReceiver != null) {
            videoReceiver.stop();
            videoReceiver = null;
        }

        if (audioReceiver != null) {
            audioReceiver.stop();
            audioReceiver = null;
        }
    }

    public int getClientIndex() {
        return this.clientIndex;
    }

    /**
     * Forwards to startIpcamChannel on an existing client; false when none exists.
     */
    boolean startVideoChannel(int channel) {
        if (clientIndex >= 0) {
            return startIpcamChannel(clientIndex, channel);
        }
        return false;
    }

    /**
     * Sends IO control 768 with eight zero bytes on the current clientIndex without first checking
     * that a client exists, and reports a negative result as false.
     */
    public boolean startAudio() {
        AVAPIs av = new AVAPIs();
        int ret;
        byte[] ioParams = new byte[8];
        ret = av.avSendIOCtrl(clientIndex, 768,
                ioParams, ioParams.length);
        AppLogger.debugTag(TAG, "startAudio() ret=" + ret);
        if (ret < 0) {
            AppLogger.debugTag(TAG, String.format("avClient(%d) start_ipcam_audio_stream failed[%d]", channelId, ret));
            return false;
        }

        return true;
    }

    /**
     * Polls the AV client's audio buffer and forwards each received audio frame to the callback
     * until stopped or a session error ends the loop, then reports onAudioEnd if a callback is
     * present.
     */
    class AudioReceiver implements Runnable {
        private volatile boolean stopped = false;
        private int clientIndex;
        final static int FRAME_HEADER_SIZE = 16;

        public AudioReceiver(int clientIndex) {
            this.clientIndex = clientIndex;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Start",
                    channelId, Thread.currentThread().getName()));

            AVAPIs avapIs = new AVAPIs();
            // Receives the 16-byte frame header from which the timestamp is read.
            byte[] frameInfo = new byte[FRAME_HEADER_SIZE];
            byte[] buffer = new byte[audioBufSize];

            while (!stopped) {
                // A negative result ends the loop; a value below 3 makes the thread sleep 20 ms
                // and check again, so data is read only once the check returns 3 or more.
                int ret = avapIs.avCheckAudioBuf(clientIndex);

                if (ret < 0) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] avCheckAudioBuf() failed: %d",
                            channelId, Thread.currentThread().getName(), ret));
                    break;
                }

                if (ret < 3) {
                    // An interrupt during any sleep in this loop falls through to break and ends
                    // the thread.
                    try {
                        Thread.sleep(20);
                        continue;
                    } catch (InterruptedException e) {
                        AppLogger.debugTag(TAG, e.getMessage());
                    }
                    break;
                }

                int[] outBufSize = new int[1];

                ret = avapIs.avRecvAudioData(clientIndex, buffer, buffer.length,
                        frameInfo, FRAME_HEADER_SIZE, outBufSize);
                // Not-ready waits 5 ms and retries; remote close, remote timeout and invalid
                // session end the loop; lost or incomplete frames are skipped; a positive value is
                // the frame length in bytes; any other negative value is logged and the loop goes
                // on.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) { // No buffer can read
                    try {
                        Thread.sleep(5);
                        continue;
                    } catch (InterruptedException e) {
                        AppLogger.debugTag(TAG, e.getMessage());
                    }
                    break;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] AV_ER_SESSION_CLOSE_BY_REMOTE",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Session cant be used anymore",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME ||
                        ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    // lost or incomplete audio frames are skipped
                } else if (ret > 0) {
                    synchronized (frameLock) { // here we have some data to handle
                    }
                    // The timestamp is read through P2PManagerUtils from the header bytes starting
                    // at offset 12; if that read throws, 0 is sent instead.
                    int timestamp = 0;
                    try {
                        byte[] tsb = P2PManagerUtils.copyRange(frameInfo, 12, 15);
                        timestamp = P2PManagerUtils.readInt(tsb, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Audio is withheld until the video thread has seen a key frame, so audio
                    // frames that arrive before the first I-frame are received and dropped.
                    if (firstIframeReceived && !stopped) {
                        try {
                            if (getCallback() != null) {
                                getCallback().onAudioFrame(timestamp, buffer, 0, ret);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) avRecvAudioData error[%d]", channelId, ret));
                }
            }

            // Runs after every loop exit, whether from stop(), an error or an interrupt.
            try {
                if (getCallback() != null) {
                    getCallback().onAudioEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Exit",
                    channelId, Thread.currentThread().getName()));
        }
    }

    /**
     * Pulls video frames from the AV client, detects key frames and forwards frames to the
     * callback, dropping frames after a loss until the next key frame; it reports onStreamEnd when
     * the loop ends.
     */
    class VideoReceiver implements Runnable {
        private volatile boolean stopped = false;
        /**
         * Set when a frame is lost or incomplete and cleared by the next key frame; while it is
         * set, received frames are not delivered.
         */
        private boolean waitingKeyFrame = false;
        private int clientIndex;
        final static int FRAME_HEADER_SIZE = 16;

        public VideoReceiver(int clientIndex) {
            this.clientIndex = clientIndex;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Start",
                    channelId, Thread.currentThread().getName()));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            AVAPIs avapIs = new AVAPIs();
            byte[] frameInfo = new byte[FRAME_HEADER_SIZE];
            byte[] buffer = new byte[videoBufSize];

            // Out-parameters for avRecvFrameData2 (received size, frame size, header size), reused
            // across iterations; frameNumber is created fresh for each frame.
            final int[] outBufSize = new int[1];
            final int[] outFrmSize = new int[1];
            final int[] outFrmInfoBufSize = new int[1];
            while (!stopped) {
                boolean keyFrame = false;

                final int[] frameNumber = new int[1];
                // For example, frames key, P, lost, P, key give delivery of the first key and P
                // frames, onFrameLost for the lost one, the next P dropped because waitingKeyFrame
                // is set, and delivery again from the second key frame on.
                int ret = avapIs.avRecvFrameData2(clientIndex, buffer, buffer.length, outBufSize, outFrmSize,
                        frameInfo, FRAME_HEADER_SIZE, outFrmInfoBufSize, frameNumber);
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) { // No frame data available, try again
                    try {
                        Thread.sleep(5);
                        continue;
                    } catch (InterruptedException e) {
                        AppLogger.debugTag(TAG, e.getMessage());
                    }
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME ||
                        ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    AppLogger.debugTag(TAG, ret == AVAPIs.AV_ER_LOSED_THIS_FRAME ?
                            String.format(Locale.getDefault(), "avClient(%d) lose frame number[%d]", channelId, frameNumber[0]) :
                            String.format(Locale.getDefault(), "avClient(%d) incomplete frame number[%d]", channelId, frameNumber[0]));

                    try {
                        StreamCallback lostCallback = getCallback();
                        if (lostCallback != null) {
                            lostCallback.onFrameLost(frameNumber[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Pauses delivery until the next key frame arrives.
                    waitingKeyFrame = true;
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Session cant be used anymore",
                            channelId, Thread.currentThread().getName()));
                    break;
                } else if (ret < 0) {
                    AppLogger.debugTag(TAG, String.format("avClient(%d) avRecvFrameData2 error[%d]", channelId, ret));
                    try {
                        Thread.sleep(5);
                        continue;
                    } catch (InterruptedException e) {
                        AppLogger.debugTag(TAG, e.getMessage());
                    }
                    break;
                } else if (outFrmInfoBufSize[0] >= 3 && frameInfo[2] == 1) { // I-frame flag
                    keyFrame = true;
                }

                int timestamp = 0;
                try {
                    byte[] tsb = P2PManagerUtils.copyRange(frameInfo, 12, 15);
                    timestamp = P2PManagerUtils.readInt(tsb, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!firstIframeReceived && keyFrame) {
                    synchronized (frameLock) {
                    }
                    firstIframeReceived = true;
                    AppLogger.debugTag(TAG, String.format("avClient(%d) recvedFirstIframe", channelId));
                }

                if (keyFrame) {
                    waitingKeyFrame = false;
                }

                // The length passed to the callback is outBufSize[0] as filled by
                // avRecvFrameData2, not the return value.
                if (firstIframeReceived && !waitingKeyFrame && !stopped) {
                    try {
                        if (getCallback() != null) {
                            getCallback().onVideoFrame(keyFrame, timestamp, buffer, 0, outBufSize[0]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // onStreamEnd is reported once the loop exits for any reason.
            try {
                if (getCallback() != null) {
                    getCallback().onStreamEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.debugTag(TAG, String.format("avClient(%d) [%s] Exit",
                    channelId, Thread.currentThread().getName()));
        }
    }
}
