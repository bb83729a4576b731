/*
 * Keeps the single peer-to-peer tunnel to one dashcam, together with the state that goes with it.
 * init stores the device, model and flags. connect then asks the server for a TutkToken and stops
 * when the token's remaining time is used up. Otherwise it creates or reuses a P2PManager for the
 * token's UID and starts the tunnel with retries. A successful connection records the port map,
 * copies mapped port 80 into AppConstants.httpPort and, when an access token is set, obtains
 * AppConstants.connectKey. releaseInstance tears all of this down and resets those shared values,
 * so a later getInstance needs init again.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.interactor.dashcamApi.DashcamStatusRequest;
import com.mibetro.dashcam.interactor.dashcamApi.TutkTokenService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.p2pmanager.P2PManager;

import callback.ResponseCallback2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class P2PConnectManager {
    /**
     * Number of retries allowed after the first attempt when connect is called with isConnectCMD
     * true; RETRY_INTERVAL_LOW_POWER (11) applies otherwise. It is used as a count of retries, not
     * as a time.
     */
    private static final int RETRY_INTERVAL = 24;
    private static final long RETRY_DELAY_MS = 3000; // 3秒
    /**
     * Wait before a retry when the failure code is ERROR_LOW_POWER_STANDBY; any other failure
     * waits RETRY_DELAY_MS.
     */
    private static final long LOW_POWER_RETRY_DELAY_MS = 30000; // 低功耗状态30秒
    private static final int RETRY_INTERVAL_LOW_POWER = 11;
    public static final int ERROR_LOW_POWER_STANDBY = -90; // 低功耗待机错误码（设备不在线）
    private static final String logTag = "P2PConnectManager";
    public interface TokenExpiredListener { void onExpired(); }

    private static volatile P2PConnectManager instance;
    private Context appContext;
    private TokenExpiredListener tokenExpiredListener;
    private P2PManager p2pManager;
    /**
     * Ports returned by the tunnel, keyed by the camera port (80 and 554 are requested). It is
     * non-null only while p2pConnected is true, because every assignment sets the two together.
     */
    private Map<Integer, Integer> portMap;
    private String deviceId;
    private String model;
    private boolean debugMode;
    private boolean p2pLivingTimeEnabled;
    private boolean useRelay = true;
    private String accessToken;
    private com.mibetro.p2pmanager.P2PStateListener p2pListener;
    // P2P连接是否已建立
    private boolean p2pConnected = false;
    private DBDevice device;


    /**
     * Carries the tunnel's error code through onError, so the retry logic can choose its delay
     * from that code.
     */
    private static class P2PConnectException extends Exception {
        private final int errorCode;

        P2PConnectException(int errorCode) {
            super("P2P connect failed, error code: " + errorCode);
            this.errorCode = errorCode;
        }

        boolean isLowPowerStandby() {
            // 低功耗待机错误码：-90 表示设备不在线或处于低功耗待机模式
            return errorCode == ERROR_LOW_POWER_STANDBY;
        }
    }

    private P2PConnectManager() {
        // 强制单例：外部不可直接 new
    }

    public static P2PConnectManager getInstance() {
        if (instance == null) {
            synchronized (P2PConnectManager.class) {
                if (instance == null) {
                    instance = new P2PConnectManager();
                }
            }
        }
        return instance;
    }
    /* ==================== 公开API: 初始化/获取信息 ==================== */

    public void setTokenExpiredListener(TokenExpiredListener listener) {
        this.tokenExpiredListener = listener;
    }

    public void setP2PListener(com.mibetro.p2pmanager.P2PStateListener listener) {
        this.p2pListener = listener;
    }

    public boolean isP2PConnected() {
        return p2pConnected;
    }

    /**
     * Only stores values; it neither releases nor rebuilds an existing P2PManager. connect and
     * getDashcamStatus read these fields, so init must run first on each new instance.
     */
    public void init(Context context, String deviceId, String model,
                     boolean debugMode, boolean p2pLivingTimeEnabled, boolean useRelay, String accessToken, DBDevice device) {
        this.appContext = context.getApplicationContext();
        this.deviceId = deviceId;
        this.model = model;
        this.debugMode = debugMode;
        this.p2pLivingTimeEnabled = p2pLivingTimeEnabled;
        this.useRelay = useRelay;
        this.accessToken = accessToken;
        this.device = device;
    }

    public void release() {
        releaseInstance();
    }

    /**
     * release and releaseInstance do the same thing. The instance is cleared under the class lock,
     * so getInstance afterwards creates a fresh instance that has not been initialised.
     */
    public static void releaseInstance() {
        synchronized (P2PConnectManager.class) {
            if (instance != null) {
                instance.destroyInternal();
                instance = null;
            }
        }
    }

    // 获取 TutkToken 后建立 P2P 连接
    public Observable<Boolean> connect(boolean isConnectCMD, boolean isLowPowerStandby) {
        // deviceId is read when connect is called, not when the result is subscribed. The token
        // request itself starts only on subscription.
        final String id = deviceId;
        return Observable.<TutkToken>create(emitter -> fetchTutkToken(id, emitter))
                .flatMap(token -> onTutkTokenReceived(isConnectCMD, isLowPowerStandby, token));
    }

    /* ==================== Observable: getTutkToken ==================== */

    static class TutkTokenCallback implements ResponseCallback2<TutkToken> {
        final P2PConnectManager manager;
        final String deviceId;
        final ObservableEmitter<TutkToken> emitter;

        TutkTokenCallback(P2PConnectManager manager, String deviceId,
                           ObservableEmitter<TutkToken> emitter) {
            this.manager = manager;
            this.deviceId = deviceId;
            this.emitter = emitter;
        }

        @Override
        public void onFailure(int errorType, String errorMessage) {
            AppLogger.debugTag(logTag,
                    "getTutkToken fail deviceId=" + deviceId
                            + " error=" + errorType + " msg=" + errorMessage);
            if (!emitter.isDisposed()) {
                emitter.onError(new Exception("ApiGetTutkToken fail"));
            }
        }

        /**
         * Logs the token fields with null checks, then emits the token and completes, so the
         * flatMap in connect runs once per request.
         */
        @Override
        public void onResponse(TutkToken result) {
            AppLogger.debugTag(logTag,
                    "getTutkToken ok deviceId=" + deviceId
                            + " tutkUID=" + (result != null ? result.getTutkUID() : null)
                            + " region=" + (result != null ? result.getRegion() : null)
                            + " remainingTs=" + (result != null ? result.getRemainingTs() : null));
            if (!emitter.isDisposed()) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        }
    }

    private void fetchTutkToken(String deviceId, ObservableEmitter<TutkToken> emitter) throws Exception {
        new TutkTokenService(appContext,
                new TutkTokenCallback(this, deviceId, emitter))
                .requestTutkToken(deviceId);
    }

    /* ==================== Observable: onTutkTokenReceived ==================== */

    private ObservableSource<Boolean> onTutkTokenReceived(boolean isConnectCMD,
                                                boolean isLowPowerStandby, TutkToken token) {
        // Blocks only when all three conditions hold: remainingTs is set, it is zero or below, and
        // the living-time flag from init is on. Example: remainingTs 0 with the flag on notifies
        // the listener and yields false. remainingTs null always goes on to connectP2P.
        if (token.getRemainingTs() != null
                && token.getRemainingTs() <= 0
                && p2pLivingTimeEnabled) {
            AppLogger.debugTag(logTag,
                    "getTutkToken blocked: remainingTs=" + token.getRemainingTs()
                            + " mP2PLivingTime=" + p2pLivingTimeEnabled);
            if (tokenExpiredListener != null) {
                tokenExpiredListener.onExpired();
            }
            return Observable.just(false);
        }
        AppLogger.debugTag(logTag,
                "getTutkToken flatMap -> connectP2PObservable"
                        + " callDevice=" + isConnectCMD
                        + " isLowPowerStandby=" + isLowPowerStandby);
        return connectP2P(token, isConnectCMD, isLowPowerStandby);
    }

    /* ==================== Observable: connectP2PObservable ==================== */

    private Observable<Boolean> connectP2P(TutkToken token,
                                                              boolean isConnectCMD, boolean isLowPowerStandby) {
        AppLogger.debugTag(logTag, "connectP2PObservable enter"
                + " callDevice=" + isConnectCMD
                + " isLowPowerStandby=" + isLowPowerStandby
                + " hasManager=" + (p2pManager != null)
                + " p2pConnected=" + p2pConnected
                + " hasPortMap=" + (portMap != null)
                + " tutkUID=" + token.getTutkUID()
                + " region=" + token.getRegion());

        // ---- UID 变化检测：销毁旧 manager，创建新的 ----
        if (p2pManager != null && !p2pManager.getUid().equals(token.getTutkUID())) {
            // A token whose UID differs from the current manager's UID releases that manager and
            // drops the connection state, so the block below builds a new one.
            AppLogger.debugTag(logTag, "connectP2PObservable destroy manager: uid mismatch "
                    + "old=" + p2pManager.getUid() + " new=" + token.getTutkUID());
            p2pManager.release();
            p2pManager = null;
            p2pConnected = false;
            portMap = null;
        }

        // ---- 创建或复用 P2PManager ----
        if (p2pManager == null) {
            // This one model uses the three-argument constructor; every other model passes the
            // extra fixed arguments.
            if ("Mai1500HisiDashCam".equals(model)) {
                p2pManager = new P2PManager(
                        token.getTutkUID(), useRelay,
                        debugMode);
            } else {
                p2pManager = new P2PManager(
                        token.getTutkUID(), useRelay,
                        debugMode, 512 * 1024, 1024, 20, 5);
            }
            if (!TextUtils.isEmpty(token.getRegion())) {
                p2pManager.setRegionCode(token.getRegion());
            }
            // The listener is attached only when a manager is created. A listener set later
            // reaches only the next new manager.
            if (p2pListener != null) {
                p2pManager.setListener(p2pListener);
            }
            p2pConnected = false;
            portMap = null;
            AppLogger.debugTag(logTag, "connectP2PObservable created new P2PManager uid=" + token.getTutkUID());
        } else {
            AppLogger.debugTag(logTag, "connectP2PObservable reuse P2PManager uid=" + p2pManager.getUid());
        }

        // ---- 如果已连接，跳过连接步骤 ----
        if (p2pConnected && portMap != null) {
            // A reused manager that already holds a port map reports success without reconnecting.
            // No connectKey challenge runs on this path.
            AppLogger.debugTag(logTag, "connectP2PObservable short-circuit: already connected"
                    + " portMap=" + portMap);
            return Observable.just(true);
        }

        // Example: isConnectCMD true allows 24 retries, so up to 25 connect attempts. With 3000 ms
        // between them, ordinary errors add at least 72 s of waiting. isConnectCMD false allows 11
        // retries; if each fails with -90, the waits add up to 11 × 30000 = 330000 ms.
        AppLogger.debugTag(logTag, "connectP2PObservable start p2pConnectWithRetry"
                + " maxRetry=" + (isConnectCMD ? RETRY_INTERVAL : RETRY_INTERVAL_LOW_POWER));

        // ---- 执行带重试策略的连接 ----
        return connectWithRetry(token, isConnectCMD ? RETRY_INTERVAL : RETRY_INTERVAL_LOW_POWER, isLowPowerStandby)
                .map(map -> handlePortMap(map))
                .flatMap(connected -> continueIfTokenValid(connected));
    }

    private Observable<Boolean> ensureConnectKey() {
        // connectKey is a static shared value. Once any connection has obtained it, later
        // connections skip the challenge until destroyInternal clears it.
        if (AppConstants.connectKey != null) { return Observable.just(true); }
        return Observable.create((ObservableOnSubscribe<Boolean>) this::challengeAndSetConnectKey).compose(RxSchedulers.ioMainTransformer());
    }

    private ObservableSource<Boolean> continueIfTokenValid(Boolean connected) throws Exception {
        // Only a successful connection with a non-empty access token asks for a connectKey. A
        // false result, or no token, passes the connection result through unchanged.
        if (connected && accessToken != null && !accessToken.isEmpty()){
            return ensureConnectKey();
        }
        return Observable.just(connected);
    }



    private void challengeAndSetConnectKey(ObservableEmitter<Boolean> emitter) throws Exception {
        try{
            // 挑战获取 connectKey
            AppConstants.connectKey = AppConstants.challengeConnectKey(appContext, accessToken, "4G");
            AppLogger.debugTag(logTag, "challengeAndSetConnectKey success");
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        } catch (Exception e) {
            // A failed challenge still emits true, so the connect result does not depend on the
            // key. connectKey keeps its earlier null value, and the next successful connection
            // tries the challenge again.
            AppLogger.errorTag(logTag, "challengeAndSetConnectKey failed: " + e.getMessage());
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        }
    }


    /**
     * Turns one emitted port map into the connection flag. A non-null map marks the tunnel as
     * connected and, when it maps port 80, sets AppConstants.httpPort to the mapped port; without
     * an 80 entry, httpPort keeps its previous value. A null map clears the state and yields
     * false.
     */
    private Boolean handlePortMap(Object portMapObj) throws Exception {
        @SuppressWarnings("unchecked")
        Map<Integer, Integer> portMap = (Map<Integer, Integer>) portMapObj;
        if (portMap != null) {
            Integer p80 = portMap.get(80);
            if (p80 != null) {
                AppConstants.httpPort = p80;
            }
            p2pConnected = true;
            this.portMap = portMap;
            return true;
        }
        p2pConnected = false;
        this.portMap = null;
        return false;
    }



    private Observable<Map<Integer, Integer>> connectWithRetry(
            final TutkToken token, final int retryCount, boolean isLowPowerStandby) {
        final boolean isLowPowerStandbyFinal = isLowPowerStandby;
        // The manager is captured here, so every retry calls startConnect on this same object,
        // even if connectP2P later replaces the field.
        final P2PManager manager = this.p2pManager;
        final String tutkToken = token.getTutkToken();
        return Observable.create(
                new ObservableOnSubscribe<Map<Integer, Integer>>() {
                    @Override
                    public void subscribe(
                            ObservableEmitter<Map<Integer, Integer>> emitter) throws Exception {
                        // ===== 验证点：记录连接尝试 =====
                        AppLogger.debugTag(logTag,
                                "p2pConnectWithRetry invoke connect uid=" + (manager != null ? manager.getUid() : null)
                                        + " maxRetry=" + retryCount + " isLowPowerStandby=" + isLowPowerStandbyFinal);
                        if (manager == null) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new Exception("P2PManager is null"));
                            }
                            return;
                        }

                        // Requests ports 80 and 554 with the token string. The emitter is never
                        // completed here, so each later onStatusChanged call sends another map
                        // through handlePortMap and the rest of the connect chain.
                        manager.startConnect(
                                new com.mibetro.p2pmanager.InfoCallback() {
                                    @Override
                                    public void onStatusChanged(Map<Integer, Integer> result) {
                                        // ===== 验证点：记录连接成功 =====
                                        AppLogger.debugTag(logTag,
                                                "p2pConnectWithRetry onConnectSuccess portMap=" + result);
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(result);
                                        }
                                    }

                                    @Override
                                    public void onErrorCode(int errorCode) {
                                        // ===== 验证点：记录连接失败 =====
                                        AppLogger.debugTag(logTag,
                                                "p2pConnectWithRetry onConnectFail errorCode=" + errorCode);
                                        // Each error code becomes an onError, which the retryWhen
                                        // below turns into a new subscription and so into a new
                                        // startConnect call.
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(new P2PConnectException(errorCode));
                                        }
                                    }
                                }, tutkToken, 80, 554);
                    }
                }).retryWhen(
                new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public Observable<?> apply(Observable<Throwable> errors)
                            throws Exception {
                        // One counter per subscription of the retry chain, so each connect call
                        // starts counting from zero.
                        final int[] attempt = {0};
                        return errors
                                .flatMap(
                                        (Throwable error) -> {
                                            attempt[0]++;
                                            AppLogger.debug("===> 开始重试 attempt："+attempt[0]+" retryCount:"+retryCount);
                                            // attempt counts failures so far. Example with
                                            // retryCount 11: failures 1 to 11 each schedule a
                                            // retry, and the 12th failure is passed downstream as
                                            // the error.
                                            if (attempt[0] > retryCount) {
                                                // 超过最大重试次数，不再重试，直接向后传播错误
                                                AppLogger.debugTag(logTag,
                                                        "===>P2P connect failed after " + retryCount + " retries, propagating error");
                                                return Observable.error(error);
                                            }
                                            // 检测是否是低功耗待机错误，设置不同的重试延迟
                                            long retryDelay = RETRY_DELAY_MS;
                                            // Only a P2PConnectException with code -90 waits 30 s.
                                            // Any other Throwable, such as the null-manager error,
                                            // waits 3 s.
                                            if (error instanceof P2PConnectException) {
                                                P2PConnectException p2pError = (P2PConnectException) error;
                                                if (p2pError.isLowPowerStandby()) {
                                                    retryDelay = LOW_POWER_RETRY_DELAY_MS;
                                                    AppLogger.debugTag(logTag,
                                                            "===>Low power standby mode, device offline (error code: " + ERROR_LOW_POWER_STANDBY + "), will retry after 30s");
                                                }
                                            }
                                            // 仍在重试次数内，发出日志并延迟后进行下一次重试
                                            AppLogger.errorTag(logTag, "P2P connect retry attempt "
                                                    + attempt[0] + "/"
                                                    + retryCount
                                                    + ", delay: " + retryDelay + "ms"
                                                    + ", isLowPowerStandby: " + isLowPowerStandby);
                                            // The timer's single emission tells retryWhen to
                                            // resubscribe after the delay.
                                            return Observable.timer(
                                                    retryDelay,
                                                    TimeUnit.MILLISECONDS);
                                        });
                    }
                });
    }

    /* ==================== Getter ==================== */

    public DBDevice getDevice() {
        return device;
    }

    public Observable<DashcamStatus> getDashcamStatus() {
        // As in connect, the device id is fixed when this method is called; the status request
        // runs on subscription.
        final String id = deviceId;
        return Observable.create(emitter -> fetchDashcamStatus(id, emitter));
    }

    private void fetchDashcamStatus(String deviceId, ObservableEmitter<DashcamStatus> emitter) throws Exception {
        new DashcamStatusRequest(appContext,
                new DashcamStatusCallback(this, emitter, deviceId))
                .getStatus(deviceId);
    }

    static class DashcamStatusCallback implements ResponseCallback2<DashcamStatus> {
        final P2PConnectManager manager;
        final ObservableEmitter<DashcamStatus> emitter;
        final String deviceId;

        DashcamStatusCallback(P2PConnectManager manager, ObservableEmitter<DashcamStatus> emitter, String deviceId) {
            this.manager = manager;
            this.emitter = emitter;
            this.deviceId = deviceId;
        }

        @Override public void onFailure(int errorType, String errorMessage) {
            AppLogger.debugTag(logTag,
                    "getDashCamStatus fail deviceId=" + deviceId
                            + " error=" + errorType + " msg=" + errorMessage);
            if (!emitter.isDisposed()) { emitter.onError(new Exception("ApiGetDashcamStatus fail")); }
        }

        /**
         * Emits the status and completes, so each request delivers a single value.
         */
        @Override public void onResponse(DashcamStatus result) {
            if (!emitter.isDisposed()) { emitter.onNext(result); emitter.onComplete(); }
        }
    }

    public P2PManager getP2PManager() {
        return p2pManager;
    }

    /**
     * Returns the same map object last stored by handlePortMap, or null when not connected.
     */
    public Map<Integer, Integer> getPortMap() {
        return portMap;
    }

    /* ==================== 内部方法 ==================== */

    private void destroyInternal() {
        AppLogger.debugTag(logTag, "destroyInternal deviceId=" + deviceId
                + " p2pConnected=" + p2pConnected
                + " hasManager=" + (p2pManager != null)
                + " hasPortMap=" + (portMap != null));
        // connectKey is cleared as well, so the next connection that has an access token
        // challenges for a new one.
        p2pConnected = false;
        AppConstants.connectKey = null;
        // The mapped port goes with the tunnel, so later requests reach the camera's own address.
        AppConstants.httpPort = 0;
        if (p2pManager != null) {
            p2pManager.release();
            p2pManager = null;
        }
        portMap = null;
        device = null;
        // The context, ids, token and listeners are dropped too. This object cannot connect until
        // init runs again, and releaseInstance discards it anyway.
        appContext = null;
        deviceId = null;
        model = null;
        accessToken = null;
        p2pListener = null;
        tokenExpiredListener = null;
        AppLogger.debugTag(logTag, "P2PConnectManager destroyed and instance released");
    }
}
