package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK AV channel API (native, not served). A client starts on a connected IOTC
 * session and accepts IO controls and talk-back audio; no audio or video frames arrive, so the
 * receive calls report that no data is ready.
 */
public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    private static volatile boolean initialized;
    private static final AtomicInteger nextIndex = new AtomicInteger();
    private static final Map<Integer, Integer> clients = new ConcurrentHashMap<>();

    public static int avInitialize(int maxChannels) {
        initialized = true;
        return maxChannels;
    }

    public static int avDeInitialize() {
        clients.clear();
        initialized = false;
        return AV_ER_NoERROR;
    }

    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        if (!initialized) {
            return AV_ER_NOT_INITIALIZED;
        }
        if (in == null || !IOTCAPIs.sessions.containsKey(in.iotc_session_id)) {
            return AV_ER_INVALID_SID;
        }
        int index = nextIndex.getAndIncrement();
        clients.put(index, in.iotc_session_id);
        if (out != null) {
            out.resend = in.resend;
            out.security_mode = in.security_mode;
            out.two_way_streaming = 1;
        }
        return index;
    }

    public static void avClientStop(int index) {
        clients.remove(index);
    }

    public static int avServSetResendSize(int index, int size) {
        return clients.containsKey(index) ? AV_ER_NoERROR : AV_ER_INVALID_SID;
    }

    /**
     * The index is not checked and the audio goes nowhere; only a null buffer or a negative length
     * fails, whereas the TUTK call sends the frame to the device.
     */
    public static int avSendAudioData(int index, byte[] data, int length, byte[] frameInfo, int frameInfoLength) {
        if (data == null || length < 0) {
            return AV_ER_INVALID_ARG;
        }
        return AV_ER_NoERROR;
    }

    /**
     * The type and data are ignored and nothing reaches a device; the TUTK call sends the IO
     * control to the connected device.
     */
    public int avSendIOCtrl(int index, int type, byte[] data, int length) {
        return clients.containsKey(index) ? AV_ER_NoERROR : AV_ER_INVALID_SID;
    }

    public int avCheckAudioBuf(int index) {
        return clients.containsKey(index) ? 0 : AV_ER_INVALID_SID;
    }

    public int avRecvAudioData(int index, byte[] buffer, int bufferSize, byte[] frameInfo, int frameInfoSize, int[] frameIndex) {
        return clients.containsKey(index) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }

    public int avRecvFrameData2(int index, byte[] buffer, int bufferSize, int[] outBufferSize, int[] outFrameSize,
                                byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameIndex) {
        return clients.containsKey(index) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }
}
