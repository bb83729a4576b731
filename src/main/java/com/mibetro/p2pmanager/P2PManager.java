/*
 * Manages one device connection through the IOTC SDK. A single static worker thread runs every SDK
 * call in order, and results go back to callers on the main thread through a Handler. startConnect
 * sets up the SDK once, opens an IOTC session by UID, writes a marker on channel 1, then gives
 * that session to a P2PTunnelClient that maps device ports to local ports. connect and
 * connectChannel then open AvClient streams keyed by connect type on that same session, and voice
 * talk uses the stream of the current type. Tunnel errors, drops and auth failures all lead to
 * disconnectSession, which closes streams, tunnel and session.
 */
package com.mibetro.p2pmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.p2pmanager.voicetalk.AacEncoder;
import com.mibetro.p2pmanager.voicetalk.VoiceTalkContext;
import com.mibetro.p2pmanager.voicetalk.VoiceTalkRecorder;
import com.mibetro.p2pmanager.voicetalk.VoiceTalkSessionProvider;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_IOTCConnectInput;
import com.tutk.IOTC.TUTKGlobalAPIs;
import com.tutk.IOTC.util.LoadLibrary;

import callback.Consumer2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2PManager implements P2PStateListener {

    /**
     * Lifecycle states in rising order, and deinitialize depends on that order when it tests state
     * >= STATE_INITIALIZED. State goes from NONE to INITIALIZED after SDK setup, to CONNECTING
     * while IOTC_Connect_ByUIDEx runs, and to CONNECTED after the marker writes; disconnectSession
     * drops it back to INITIALIZED.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    /**
     * Static and public, so setTimeouts changes these for every instance at once.
     */
    public static int connectTimeoutMs = 5000;
    public static int retryLimit = 10;

    public static final int MODE_DIRECT = 1;
    public final static int MAX_SESSION_COUNT = 4;
    public final static int MAX_RETRY_COUNT = 5;
    /**
     * startConnect writes one of these markers to the IOTC session before the tunnel opens:
     * TUNNEL_AV_MARKER when the constructor flag useTunnelAv is set, otherwise P2P_TUNNEL_MARKER.
     */
    public final static String P2P_TUNNEL_MARKER = "p2ptunnel";
    public final static String AV_MARKER = "av";
    public final static String TUNNEL_AV_MARKER = "tunnelav";

    public static final String LOG_TAG = "P2PManager|P2PManager";
    /**
     * 512 KiB (524288 bytes), passed to each AvClient as its buffer size unless a constructor
     * overrides it; the tunnel client gets its own 512000 in openTunnel.
     */
    public static final int DEFAULT_BUFFER_SIZE = 512*1024;
    public static final int DEFAULT_PORT_BASE = 1024;
    public static final int DEFAULT_ALIVE_TIMEOUT = 60;//60s没有心跳就关闭
    public static final int DEFAULT_CONNECT_TIMEOUT = 20;
    public static final int DEFAULT_MAX_SESSIONS = 4;
    public static final int DEFAULT_AUTH_TYPE = 0;
    public static final int DEFAULT_CHANNEL = 2;
    /**
     * Connect type of the default stream that connect() opens; other connect types need a stream
     * of this type to be open first (see openConnection).
     */
    public static final int TUNNEL_CONNECT_TYPE = 3;

    /**
     * One thread shared by every P2PManager instance, so SDK setup, connects, teardowns and tunnel
     * disconnect handling never run at the same time, even across instances.
     */
    private static final ExecutorService WORKER_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Both fields are written by worker-thread tasks; volatile keeps reads made from other threads
     * current.
     */
    private volatile int sessionId = -1;
    private volatile int state = STATE_NONE;

    private String uid;
    private String regionCode;
    private P2PStateListener listener;
    private Handler mainHandler;
    private boolean useTunnelAv = false;
    private boolean encrypted = false;
    /**
     * Open streams keyed by connect type, so each type holds at most one AvClient; every client is
     * built on the same IOTC sessionId.
     */
    private final ConcurrentHashMap<Integer, AvClient> sessions = new ConcurrentHashMap<>();
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private int chunkSize = 1024;
    private int aliveTimeout = DEFAULT_ALIVE_TIMEOUT;
    /**
     * Connect type of the stream in current use; pauseAv, reconnectAv, voice talk and
     * disconnectSession all look it up in sessions.
     */
    private int connectType = TUNNEL_CONNECT_TYPE;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private final VoiceTalkManager voiceTalkManager;

    /**
     * Tunnel on the current IOTC session; openTunnel replaces it on each call and
     * disconnectSession destroys it.
     */
    private P2PTunnelClient mp2PTunnelClient;

    /**
     * release sets this once and nothing clears it; the entry points check it so no new work
     * starts after release.
     */
    private volatile boolean closed;


    /**
     * Destroys any earlier tunnel before building a new one, so the port mappings and tunnel
     * session of an old attempt are not left open. P2PTunnelClient.connect calls back
     * synchronously on the worker thread: port maps are forwarded to the caller on the main
     * thread, and errors queue a full disconnect before they are reported.
     */
    private void openTunnel(InfoCallback callback, String auth, int... ports) {
        if (mp2PTunnelClient != null) {
            mp2PTunnelClient.destroy();//P2PTunnelAgent module
            mp2PTunnelClient = null;//P2PTunnelAgent module
        }
        // Connection type 2, up to 4 tunnel sessions and a 512000-byte buffer; this manager
        // receives the tunnel's disconnect and auth-failure events.
        mp2PTunnelClient = new P2PTunnelClient(2, 4, 512*1000, this, WORKER_EXECUTOR);
        mp2PTunnelClient.connect(new InfoCallback() {

            @Override
            public void onStatusChanged(final Map<Integer, Integer> portMap) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onStatusChanged(portMap);
                    }
                });

            }

            @Override
            public void onErrorCode(final int errorCode) {
                // Queued rather than called inline because this callback runs inside the
                // startConnect task; the teardown runs once that task returns and before any work
                // queued later.
                WORKER_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        disconnectSession();


                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onErrorCode(errorCode);
                    }
                });


            }
        }, sessionId, auth, ports);
    }

    public String getUid() {
        return uid;
    }

    /**
     * The provider looks the session up on every call, so voice talk follows whatever stream
     * connectType points to at that moment and gets null when none is open.
     */
    private VoiceTalkManager createVoiceTalk() {
        return new VoiceTalkManager(new VoiceTalkAdapter(), new VoiceTalkSessionProvider() {
            @Override
            public AvClient getSession() {
                return sessions.get(connectType);
            }
        });
    }

    public static boolean enableTraceLog(Context context) {
        return LoadLibrary.enableTraceLog(context);
    }


    /**
     * 打开默认通道（connectType 3）
     */
    private void connectWithTunnel(Consumer2<Boolean> ok, StreamCallback cb) {
        if (closed) {
            return;
        }

        openConnection(TUNNEL_CONNECT_TYPE, ok, cb);

    }


    /**
     * Reuses an open stream of the requested type by restarting it and swapping in the new
     * callback, and opens a new one only when none exists. connectType changes only on success, so
     * a failed switch leaves voice talk on the previous stream.
     */
    private void switchToChannel(int connectType, StreamCallback cb, Consumer2<Boolean> ok) {
        if (closed) {
            return;
        }

        AvClient client = sessions.get(connectType);
        if (client != null) {

            if (client.startStream()) {
                this.connectType = connectType;
                client.setCallback(cb);
                postResult(ok, true);
            } else {
                postResult(ok, false);
            }

        } else {
            openConnection(connectType, ok, cb);

        }
    }

    /**
     * Delivers the result on the main thread and catches and prints any exception the consumer
     * throws, so it never reaches the looper.
     */
    private void postResult(Consumer2<Boolean> ok, boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ok.accept(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Voice talk is reset on the current stream before any stream closes, and the tunnel is
     * destroyed before the IOTC session it runs on.
     */
    private void disconnectSession() {
        AvClient client = sessions.get(connectType);
        voiceTalkManager.resetVoiceTalk(client);
        for (AvClient clientSession : sessions.values()) {
            clientSession.close();
        }
        sessions.clear();
        if (mp2PTunnelClient != null) {
            mp2PTunnelClient.destroy();//P2PTunnelAgent module
            mp2PTunnelClient = null;//P2PTunnelAgent module
        }
        // How the IOTC session ends depends on state: an attempt still connecting is stopped by
        // id, and an established session is closed. In both cases the SDK stays initialized, so
        // the next startConnect skips setup.
        if (state == STATE_CONNECTING) {
            AppLogger.debugTag(LOG_TAG, "IOTC_Connect_Stop_BySID()");
            int result = IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId);
            AppLogger.debugTag(LOG_TAG, String.format("IOTC_Connect_Stop_BySID()=[%d]", result));
        } else if (state == STATE_CONNECTED && sessionId >= 0) {
            AppLogger.debugTag(LOG_TAG, "IOTC_Session_Close()+");
            IOTCAPIs.IOTC_Session_Close(sessionId);
            AppLogger.debugTag(LOG_TAG, "IOTC_Session_Close()-");
        }
        sessionId = -1;
        state = STATE_INITIALIZED;
    }

    public static void setTimeouts(int connectTimeoutMs, int retryLimit) {
        P2PManager.connectTimeoutMs = connectTimeoutMs;
        P2PManager.retryLimit = retryLimit;
    }

    /**
     * The main-looper handler means every result and listener call reaches the caller on the UI
     * thread.
     */
    public P2PManager(String uid) {
        this.uid = uid;
        mainHandler = new Handler(Looper.getMainLooper());
        voiceTalkManager = createVoiceTalk();
    }

    public P2PManager(String uid, boolean useTunnelAv, boolean encrypted) {
        this.uid = uid;
        this.useTunnelAv = useTunnelAv;
        this.encrypted = encrypted;
        mainHandler = new Handler(Looper.getMainLooper());
        voiceTalkManager = createVoiceTalk();
    }

    /**
     * Chains to the three-argument constructor, then overrides the AvClient buffer and chunk
     * sizes.
     */
    public P2PManager(String uid, boolean useTunnelAv, boolean encrypted, int bufferSize, int chunkSize) {
        this(uid, useTunnelAv, encrypted);

        this.bufferSize = bufferSize;
        this.chunkSize = chunkSize;
    }

    public P2PManager(String uid, boolean useTunnelAv, boolean encrypted, int bufferSize, int chunkSize, int aliveTimeout) {
        this(uid, useTunnelAv, encrypted, bufferSize, chunkSize);

        this.aliveTimeout = aliveTimeout;
    }

    public P2PManager(String uid, boolean useTunnelAv, boolean encrypted, int bufferSize, int chunkSize, int aliveTimeout, int connectTimeout) {
        this(uid, useTunnelAv, encrypted, bufferSize, chunkSize, aliveTimeout);

        this.connectTimeout = connectTimeout;
    }


    /**
     * closed is set first so connect calls, and startConnect tasks already queued, stop early.
     * Clearing the listener keeps any later onDisconnected or onAuthFailed from reaching the
     * caller. The SDK shutdown itself runs later on the worker thread through deinitialize.
     */
    public void release() {
        closed = true;

        listener = null;

        voiceTalkManager.endVoiceTalkDefault();
        deinitialize();
    }

    /**
     * Queued behind any earlier tasks. It closes an open session first, then deinitializes the SDK
     * if startConnect had set it up, and returns to STATE_NONE so a later startConnect would run
     * full SDK setup again.
     */
    public void deinitialize() {
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionId >= 0) {
                    disconnectSession();
                }
                if (state >= STATE_INITIALIZED) {
                    int result = IOTCAPIs.IOTC_DeInitialize();
                    AppLogger.debugTag(LOG_TAG, String.format("IOTC_DeInitialize()=[%d]", result));
                    state = STATE_NONE;
                }
            }
        });
    }

    /**
     * Closes and forgets every stream but leaves the IOTC session and tunnel open, so connect or
     * connectChannel can open new streams on the same session.
     */
    public void clearSessions() {
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (AvClient session : sessions.values()) {
                    session.close();
                }
                sessions.clear();
            }
        });

    }

    public AacEncoder.VoiceTalkConfig getVoiceTalkOptions() {
        return voiceTalkManager.getConfig();
    }

    public boolean isVoiceTalkActive() {
        return voiceTalkManager.isVoiceTalkSupported();
    }

    /**
     * Live voice talk is released before the stream stops. If no stream of the current type
     * exists, ok receives true.
     */
    public void pauseAv(Consumer2<Boolean> ok) {
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean isOnline = true;
                AvClient session = sessions.get(connectType);
                if (session != null) {
                    voiceTalkManager.releaseLiveIfEnabled(session);
                    isOnline = session.stopStream();
                }

                if (ok != null) {
                    postResult(ok, isOnline);
                }

            }
        });
    }

    public void setListener(P2PStateListener listener) {
        this.listener = listener;
    }

    /**
     * Reports true only when the stream restarts and voice talk then reacquires the live channel.
     * With no stream, or if either step fails, ok receives false.
     */
    public void reconnectAv(Consumer2<Boolean> ok) {
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasTalk = false;
                AvClient session = sessions.get(connectType);
                if (session != null) {
                    hasTalk = session.startStream();

                    if (hasTalk) {//live audio now
                        hasTalk = voiceTalkManager.tryAcquireLive(session);
                    }

                }
                if (ok != null) {
                    postResult(ok, hasTalk);
                }
            }
        });
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setVoiceTalkOptions(AacEncoder.VoiceTalkConfig config) {
        voiceTalkManager.setConfig(config);
    }

    public void setVoiceTalkListener(VoiceTalkRecorder.LevelListener listener) {
        voiceTalkManager.setProgressListener(listener);
    }

    public void startVoiceTalk(Consumer2<Boolean> ok) {
        voiceTalkManager.startLiveAudio(ok);

    }

    public void stopVoiceTalk(Consumer2<Boolean> ok) {
        voiceTalkManager.requestVoiceTalk(ok);

    }

    public void muteVoiceTalk() {
        voiceTalkManager.releaseLiveAudio();
    }

    public void unmuteVoiceTalk() {
        voiceTalkManager.stopVoiceTalk();
    }

    /**
     * Queued behind any pending startConnect, so calling this right after startConnect builds the
     * stream on the session that call opened, because openConnection reads sessionId when the task
     * runs.
     */
    public void connect(final Consumer2<Boolean> ok, final StreamCallback cb) {
        if (closed) {
            return;
        }
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                connectWithTunnel(ok, cb);
            }
        });
    }

    /**
     * Goes through switchToChannel on the worker thread, so an existing stream of that type is
     * reused rather than opened again.
     */
    public void connectChannel(final int connectType, final Consumer2<Boolean> ok, final StreamCallback cb) {
        if (closed) {
            return;
        }
        WORKER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                switchToChannel(connectType, cb, ok);
            }
        });
    }

    /**
     * P2PTunnelClient calls this on the shared executor after it has already dropped its tunnel
     * session. The listener is read when the posted task runs, so calling clearListener or release
     * before then suppresses the notice.
     */
    @Override
    public void onDisconnected() {
        disconnectSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Same teardown and main-thread notice as onDisconnected, for a rejected tunnel authorization.
     */
    @Override
    public void onAuthFailed() {
        disconnectSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthFailed();
                }
            }
        });
    }

    /**
     * Non-tunnel types run on the tunnel-type stream. That stream must already be open and must
     * accept startVideoChannel for the requested type, otherwise ok gets false and no client is
     * created. For example, requesting type 5 with only type 3 open first calls
     * startVideoChannel(5) on the type-3 client.
     */
    private void openConnection(int connectType, Consumer2<Boolean> ok, StreamCallback cb) {
        if (connectType != TUNNEL_CONNECT_TYPE) {
            AvClient tunnelSession = sessions.get(TUNNEL_CONNECT_TYPE);
            if (tunnelSession == null || !tunnelSession.startVideoChannel(connectType)) {
                //not support
                postResult(ok, false);
                return;
            }
        }

        AvClient avClient = new AvClient(sessionId, connectType, encrypted, bufferSize, chunkSize, mainHandler, WORKER_EXECUTOR);
        // Only a client whose start succeeds is stored and becomes current; a failed client is not
        // kept.
        if (avClient.start("terry", "xiaoming", cb)) {
            this.connectType = connectType;
            sessions.put(connectType, avClient);
            postResult(ok, true);
            return;
        }
        postResult(ok, false);
    }

    public boolean isVoiceTalkEnabled() {
        return voiceTalkManager.isLive();
    }

    /**
     * All the work runs as one worker task: one-time SDK setup, then either a new tunnel on the
     * existing connected session or a full IOTC connect followed by a tunnel. Errors from each
     * stage reach callback.onErrorCode on the main thread, and success arrives as onStatusChanged
     * with the remote-to-local port map.
     */
    public void startConnect(final InfoCallback callback, final String auth, final int... ports) {
        if (closed) {
            return;
        }
        WORKER_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // Checked again inside the task because release may have run between queueing the
                // task and running it.
                if (closed) {
                    return;
                }

                // SDK setup happens only from STATE_NONE, which means first use or after
                // deinitialize.
                if (state == STATE_NONE) {
                    int nRet = P2PManagerUtils.setLicenseKey();

                    if (!TextUtils.isEmpty(regionCode)) {
                        TUTKGlobalAPIs.TUTK_SDK_Set_Region_Code(regionCode);
                    }
                    // The region code is applied before the license result is checked. On a
                    // license failure state stays at STATE_NONE, so the next startConnect repeats
                    // the whole setup.
                    if (nRet != 0) {
                        AppLogger.infoTag(LOG_TAG, String.format("TUTK_SDK_Set_License_Key() error[%d]", nRet));
                        final int errorCode = nRet;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onErrorCode(errorCode);
                            }
                        });
                        state = STATE_NONE;
                        return;
                    }

                    IOTCAPIs.IOTC_Set_Max_Session_Number(MAX_SESSION_COUNT);
                    IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(aliveTimeout);

                    int result = IOTCAPIs.IOTC_Initialize2(0);
                    AppLogger.debugTag(LOG_TAG, String.format("IOTC_Initialize2()=[%d]", result));
                    // An SDK that is already initialized elsewhere in the process counts as
                    // success.
                    if (result == IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
                        result = 0;
                    }
                    if (result != IOTCAPIs.IOTC_ER_NoERROR) {
                        AppLogger.infoTag(LOG_TAG, String.format("IOTC_Initialize2() error[%d]!", result));
                        final int errorCode = result;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onErrorCode(errorCode);
                            }
                        });
                        state = STATE_NONE;
                        return;
                    }
                    state = STATE_INITIALIZED;

                }

                // If already connected, only the tunnel is rebuilt on the same session; openTunnel
                // destroys the old one first.
                if (state == STATE_CONNECTED) {
                    //Login success. Begin P2PTunnel thread
                    openTunnel(callback, auth, ports);
                } else {
                    // A session left over from an earlier or half-finished attempt is torn down
                    // before a new id is taken.
                    if (sessionId >= 0) {
                        disconnectSession();
                    }
                    int result;
                    St_IOTCConnectInput stConnInput = new St_IOTCConnectInput();
                    stConnInput.authenticationType = 0;
                    stConnInput.timeout = connectTimeout;
                    stConnInput.authKey = "00000000";

                    sessionId = IOTCAPIs.IOTC_Get_SessionID();
                    AppLogger.infoTag(LOG_TAG, String.format("IOTC_Get_SessionID()=[%d]", sessionId));
                    // Set before the blocking connect so disconnectSession treats this id as an
                    // attempt to stop rather than a session to close.
                    state = STATE_CONNECTING;
                    result = IOTCAPIs.IOTC_Connect_ByUIDEx(uid, sessionId, stConnInput);
                    AppLogger.debugTag(LOG_TAG, String.format("IOTC_Connect_ByUIDEx()=[%d]", result));
                    if (result != IOTCAPIs.IOTC_ER_NoERROR) {
                        AppLogger.infoTag(LOG_TAG, String.format("IOTC_Connect_ByUIDEx() UID[%s] error[%d]", uid, result));
                        final int errorCode = result;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onErrorCode(errorCode);
                            }
                        });
                        // On failure the id is dropped and state returns to STATE_INITIALIZED, so
                        // the next startConnect skips SDK setup and tries the connect again.
                        sessionId = -1;
                        sessions.clear();
                        state = STATE_INITIALIZED;
                        return;
                    }
                    // Channel 1 is switched on only for the marker writes and switched off right
                    // after them.
                    IOTCAPIs.IOTC_Session_Channel_ON(sessionId, 1);
                    //Connection success. Write to P2PTunnel
                    byte[] arrABytes = useTunnelAv ? TUNNEL_AV_MARKER.getBytes() : P2P_TUNNEL_MARKER.getBytes();
                    AppLogger.debugTag(LOG_TAG, String.format("CHANNEL_CONTROL IOTC_Session_Write()=[%d]", 0x03E8));
                    // The marker is written 1000 times (0x03E8) on channel 1.
                    for (int i = 0; i < 0x03E8; i++) {
                        IOTCAPIs.IOTC_Session_Write(sessionId, arrABytes, arrABytes.length, 1);
                    }
                    AppLogger.debugTag(LOG_TAG, "CHANNEL_CONTROL IOTC_Session_Write()");
                    IOTCAPIs.IOTC_Session_Channel_OFF(sessionId, 1);
                    // From now on, startConnect calls reuse this session and only rebuild the
                    // tunnel.
                    state = STATE_CONNECTED;
                    //Login success. Begin P2PTunnel thread
                    openTunnel(callback, auth, ports);
                }
            }
        });
    }

    /**
     * Gives the voice-talk manager this manager's main-thread handler, the shared worker executor
     * and postResult, so its work and results follow the same threading as the rest of the class.
     */
    private class VoiceTalkAdapter implements VoiceTalkContext {

        @Override
        public Handler getHandler() {
            return mainHandler;
        }

        @Override
        public ExecutorService getExecutor() {
            return WORKER_EXECUTOR;
        }

        @Override
        public void reportResult(Consumer2<Boolean> ok, boolean result) {
            postResult(ok, result);
        }

        @Override
        public boolean isActive() {
            return closed;
        }
    }
}
