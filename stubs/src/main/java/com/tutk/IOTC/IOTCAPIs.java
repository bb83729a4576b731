package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK IOTC session API (native, not served). Sessions are bookkeeping only: a
 * connect with a non-empty UID succeeds at once; the tunnel (P2PTunnelAPIs) then reaches the
 * device stand-in on this machine.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_CAN_NOT_FIND_DEVICE = -19;
    public static final int IOTC_ER_EXCEED_MAX_SESSION = -18;

    private static volatile boolean initialized;
    private static volatile int maxSessions = 4;
    private static final AtomicInteger nextSid = new AtomicInteger();
    static final Map<Integer, String> sessions = new ConcurrentHashMap<>();

    public static int IOTC_Set_Max_Session_Number(int max) {
        maxSessions = max;
        return IOTC_ER_NoERROR;
    }

    /**
     * The timeout is ignored, so a session here never drops for silence, unlike TUTK, which drops
     * a session once this timeout passes.
     */
    public static int IOTC_Setup_Session_Alive_Timeout(int seconds) {
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Initialize2(int udpPort) {
        if (!TUTKGlobalAPIs.licensed()) {
            return IOTC_ER_UNLICENSE;
        }
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        initialized = false;
        sessions.clear();
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        if (sessions.size() >= maxSessions) {
            return IOTC_ER_EXCEED_MAX_SESSION;
        }
        return nextSid.getAndIncrement();
    }

    /**
     * No device is searched for or contacted; the stub only records the UID under the sid, and it
     * doesn't check that the sid came from IOTC_Get_SessionID.
     */
    public static int IOTC_Connect_ByUIDEx(String uid, int sid, St_IOTCConnectInput input) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        if (sid < 0) {
            return IOTC_ER_INVALID_SID;
        }
        if (uid == null || uid.isEmpty()) {
            return IOTC_ER_CAN_NOT_FIND_DEVICE;
        }
        sessions.put(sid, uid);
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        sessions.remove(sid);
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
    }

    public static int IOTC_Session_Channel_ON(int sid, int channel) {
        return sessions.containsKey(sid) ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    public static int IOTC_Session_Channel_OFF(int sid, int channel) {
        return sessions.containsKey(sid) ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    /**
     * Nothing is sent; the stub reports the whole length as written, where TUTK writes the bytes
     * to the device over the channel.
     */
    public static int IOTC_Session_Write(int sid, byte[] data, int length, int channel) {
        return sessions.containsKey(sid) ? length : IOTC_ER_INVALID_SID;
    }
}
