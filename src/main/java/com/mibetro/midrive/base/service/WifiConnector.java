/*
 * Connects the device to one of a list of target Wi‑Fi networks on a background thread and reports
 * the outcome through a ResultCallback on the main looper. Each connect call starts a
 * ScanConnectTask. On Android 10+ it scans with retries, then issues a WifiNetworkSpecifier
 * network request. On older versions it scans once, enables a saved configuration and calls the
 * hidden WifiManager.connect by reflection. Outcomes travel as WifiHandler messages that either
 * finish at once or start a one‑second polling loop in checkConnection. The shared cancelled flag,
 * scanCallback and scanThread let cancel stop the worker and drop any pending message.
 */
package com.mibetro.midrive.base.service;

import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import callback.ResultCallback;

import com.mibetro.dashcam.ui.fragment.WifiNetworkSpecifierFactory;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiConnector implements AppWifiManager.NetworkListener {

    private static final String TAG = "i";

    private static final long DELAY_MS = 10000;
    private static final long RESULT_WAIT_MS = 3000L;   // 等待新扫描结果超时
    private static final long PROCESS_TIMEOUT_MS = 20000;
    private static final long SCAN_TIMEOUT_MS = 3000L;
    private static final int MAX_RETRY = 3; // 扫描重试次数
    private static final int MAX_ATTEMPTS = MAX_RETRY + 1; // 总扫描次数

    /**
     * Result codes passed as the second argument of resultCallback. MSG_CHECK_STATE is also the
     * handler message code for one connection poll, with arg1 holding the poll count.
     */
    public static final int RESULT_CONNECTED = 0;
    public static final int RESULT_ENABLE_OK = 1;
    public static final int RESULT_RECONNECT = 2;
    public static final int RESULT_NO_CONNECT = 3;
    public static final int RESULT_SCAN_FAILED = 4;
    public static final int RESULT_NOT_FOUND = 5;
    public static final int RESULT_CANCELLED = 6;
    public static final int MSG_CHECK_STATE = 7;

    // 取消标志位 - 用于终止后台工作
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Used by connect(ssid, pwd); only the Android 10+ path passes a timeout on, to
     * requestNetwork.
     */
    private static final int DEFAULT_TIMEOUT_MS = 8000;

    private WifiManager systemWifiManager;
    private AppWifiManager appWifiManager;
    /**
     * Held in a field rather than a local so cancel can unregister the listener from another
     * thread while performScan waits; both cancel and unregisterScanCallback clear it.
     */
    private AppWifiManager.ScanResultListener scanCallback;

    /**
     * Receives (connected flag, result code). Nulled by cancel and release, after which finish and
     * notifyCallback report nothing.
     */
    private ResultCallback<Boolean, Integer> resultCallback;

    /**
     * Runs on the main looper, so every finish and checkConnection reached through a message runs
     * on the main thread.
     */
    private WifiHandler handler;
    /**
     * Worker-to-handler codes: MSG_ENABLE, MSG_NOT_FOUND and MSG_TIMEOUT end the run, while
     * MSG_RECONNECT and MSG_RETRY start polling from a later count.
     */
    private static final int MSG_ENABLE = 1;
    private static final int MSG_RECONNECT = 2;
    private static final int MSG_RETRY = 3;
    private static final int MSG_NOT_FOUND = 5;
    private static final int MSG_TIMEOUT = 6;


    /**
     * Volatile because cancel reads it from another thread; interrupting it wakes the scan latch
     * wait and the retry sleep.
     */
    private volatile Thread scanThread; // 支持后台取消
    /**
     * Set only on the Android 9 path and by connectLegacy; read by matchesSsid, checkConnection
     * and finish.
     */
    private List<String> targetSsids;

    public WifiConnector(AppWifiManager appWifiManager, ResultCallback<Boolean, Integer> resultCallback) {
        this.appWifiManager = appWifiManager;
        this.systemWifiManager = appWifiManager.getWifiManager();
        this.resultCallback = resultCallback;
        // The main looper is used whatever thread builds the connector, so results reach
        // resultCallback on the main thread.
        handler = new WifiHandler(Looper.getMainLooper());
    }

    /**
     * The network listener is registered only on the Android 9 path and in connectLegacy, so this
     * event ends only those runs as connected.
     */
    @Override
    public void onConnected() {
        finish(RESULT_CONNECTED);
    }

    /**
     * Compares each target with NetworkUtils.ssidEquals. Returns false whenever targetSsids is
     * null, for example when only Android 10+ connects have run.
     */
    @Override
    public boolean matchesSsid(String ssid) {
        if (targetSsids != null) {
            for (String t : targetSsids) {
                if (NetworkUtils.ssidEquals(ssid, t)) return true;
            }
        }
        return false;
    }

    /**
     * Ends the run with RESULT_RECONNECT; finish still reports true if a target happens to be
     * connected at that moment.
     */
    @Override
    public void onPasswordFailure() {
        finish(RESULT_RECONNECT);
    }

    /**
     * 取消连接与扫描：清理回调与中断线程，阻止后续状态/结果投递
     */
    public void cancel() {
        // The cancelled flag is never reset, so after cancel any later connect on this instance
        // starts a task that returns at its first check. The flag is set before the queue is
        // emptied so that later sendHandlerMessage calls are dropped instead of refilling it.
        AppLogger.debugTag(TAG, "===> start cancel");

        // 1. 原子设置取消标志，阻塞所有新的状态/结果投递
        cancelled.set(true);

        // 2. 移除所有待处理的消息
        if (handler != null) handler.removeCallbacksAndMessages(null);

        // 3. 清理WiFi管理器的扫描监听器
        if (appWifiManager != null) {
            appWifiManager.removeNetworkListener(this);
            if (scanCallback != null) {
                appWifiManager.removeScanResultListener(scanCallback);
                scanCallback = null;
            }
        }

        // 4. 中断后台线程（如果正在运行）
        if (scanThread != null) {
            // Wakes latch.await in performScan and the sleep in scanWithRetry. The legacy
            // Wi‑Fi-enabling wait ignores interrupts and stops through the cancelled flag instead.
            scanThread.interrupt();
        }

        // 5. 清理结果回调引用
        resultCallback = null;
    }

    /**
     * Polls once a second until a target is connected or the count runs out. Checks run for counts
     * lastT through 14: starting at 0 gives 15 checks, at 5 gives 10, at 8 gives 7, and the last
     * miss calls finish(RESULT_NO_CONNECT).
     */
    public void checkConnection(int lastT) {
        AppLogger.debugTag(TAG, "checkWifiState " + "count:" + lastT);
        if (NetworkUtils.isConnectedToAnySsid(appWifiManager.getAppContext(), targetSsids)) {
            AppLogger.debugTag(TAG, "checkWifiState " + "CONNECT");
            finish(RESULT_CONNECTED);
        } else {
            int c = lastT + 1;
            // With lastT 14, c becomes 15, so no poll is queued and the run ends.
            if (c < 15) {
                if (handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_STATE, c, 0), 1000);
                }
            } else {
                AppLogger.debugTag(TAG, "checkWifiState " + "NO CONNECT");
                finish(RESULT_NO_CONNECT);
            }
        }
    }

    /**
     * Unregisters the listener and pending polls, then reports. The flag is true for
     * RESULT_CONNECTED or whenever any target is connected anyway, so RESULT_SCAN_FAILED can
     * arrive with true. resultCallback is kept, so a second finish reports again. Callback
     * exceptions are caught and printed, and the return value is always true.
     */
    public boolean finish(int result) {
        appWifiManager.removeNetworkListener(this);
        if (handler != null) {
            handler.removeMessages(MSG_CHECK_STATE);
            if(resultCallback!=null){
                try {
                    resultCallback.onResult((result == RESULT_CONNECTED || NetworkUtils.isConnectedToAnySsid(appWifiManager.getAppContext(), targetSsids)), result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    public boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 释放运行后持有的回调引用
     */
    public void release() {
        if (handler != null) handler.removeMessages(MSG_CHECK_STATE);
        resultCallback = null;
    }

    /**
     * Uses the list-only task, which has no ssid or password, so on Android 10+ it scans and then
     * posts MSG_NOT_FOUND. The thread is not stored in scanThread, so cancel cannot interrupt it.
     */
    @Deprecated
    public void connectLegacy(List<String> targets) {
        targetSsids = targets;
        appWifiManager.addNetworkListener(this);
        new Thread(new ScanConnectTask(targets)).start();
    }

    /**
     * 统一连接入口：
     * - Android 10+ 走 connectWifiApi29
     * - Android 9- 走 ScanConnectTask
     */
    public void connectTargets(List<String> targets, String pwd, int timeoutMs) {
        // On Android 10+ neither targetSsids nor the network listener is set; the outcome arrives
        // only through the handler given to requestNetwork.
        if (!isAndroidQOrLater()) {
            targetSsids = targets;
            appWifiManager.addNetworkListener(this);
        }
        // The first target becomes the fallback ssid when scanning finds nothing. On Android 10+
        // pwd must be non-empty, or the task reports MSG_NOT_FOUND.
        scanThread = new Thread(new ScanConnectTask(targets, pwd, timeoutMs));
        scanThread.start();
    }

    @Deprecated
    public void connectSsidLegacy(String ssid, String pwd) {
        // The password is dropped; the legacy path only uses a configuration already saved on the
        // device.
        List<String> c = Arrays.asList(ssid);
        connectLegacy(c);
    }

    public void connect(String ssid, String pwd) {
        connectWithTimeout(ssid, pwd, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Single-SSID form of connectTargets; timeoutMs only matters on Android 10+.
     */
    public void connectWithTimeout(String ssid, String pwd, int timeoutMs) {
        if (!isAndroidQOrLater()) {
            targetSsids = Collections.singletonList(ssid);
            appWifiManager.addNetworkListener(this);
        }
        scanThread = new Thread(new ScanConnectTask(ssid, pwd, timeoutMs));
        scanThread.start();
    }

    /**
     * Runs once per connect call on its own thread. Its results leave through sendHandlerMessage
     * or requestNetwork and never call resultCallback directly.
     */
    class ScanConnectTask implements Runnable {
        private String ssid;
        private String password;
        private int timeoutMs;
        private List<String> targets;

        /**
         * 仅传目标列表
         */
        public ScanConnectTask(List<String> targets) {
            // Leaves ssid and password null and timeoutMs 0.
            this.targets = targets;
        }

        public ScanConnectTask(String ssid, String pwd, int timeoutMs) {
            this.ssid = ssid;
            this.targets = Collections.singletonList(ssid);
            this.timeoutMs = timeoutMs;
            this.password = pwd;
        }

        public ScanConnectTask(List<String> targets, String pwd, int timeoutMs) {
            // An empty list leaves ssid null, so Android 10+ reports MSG_NOT_FOUND and Android 9
            // has no fallback name.
            this.ssid = targets.size() > 0 ? targets.get(0) : null;
            this.targets = targets;
            this.timeoutMs = timeoutMs;
            this.password = pwd;
        }

        /**
         * started means startScan returned true, received means a scan-results event arrived in
         * time, and matchedSsid is the matching target or null.
         */
        private static class ScanAttempt {
            boolean started;
            boolean received;
            String matchedSsid;
        }

        @Override
        public void run() {
            // 前置取消检查
            if (cancelled.get()) return;

            if (isAndroidQOrLater()) {
                // Android 10+ 采用 WifiNetworkSpecifier 方式连接
                // 先进行扫描以确认目标是否存在
                String found = scanWithRetry(targets);
                if (cancelled.get()) {
                    AppLogger.debugTag(TAG, "WiFi扫描：取消或线程中断，停止扫描");
                    return;
                }
                if (TextUtils.isEmpty(found)) {
                    AppLogger.warnTag(TAG, "WiFi扫描：未找到目标，使用已知SSID继续连接 ssid=" + ssid);
                }
                // A scan miss is not fatal: the request still goes out for the first target.
                final String finalChosen = TextUtils.isEmpty(found) ? ssid : found;
                // Checks the configured ssid and password, not the scan hit. Only a WPA2
                // passphrase is built, so an empty password ends the run as RESULT_SCAN_FAILED.
                if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password)) {
                    AppLogger.debugTag(TAG, "connectWifiApi29 start ssid=" + finalChosen + " timeout=" + timeoutMs);
                    connectWifiApi29(finalChosen, password, timeoutMs);
                } else {
                    sendHandlerMessage(MSG_NOT_FOUND);
                }
                return;
            }
            // Android 9 及以下使用传统 WifiManager API
            ensureWifiEnabled();
            long start = System.currentTimeMillis();
            while (systemWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                if (cancelled.get()) return;
                if(System.currentTimeMillis() >= start + 2000){
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }

            if (cancelled.get()) return;

            // This path makes a single scan attempt with no retries.
            String chosen = forcedScan(targets);
            if (TextUtils.isEmpty(chosen)) {
                AppLogger.warnTag(TAG, "WiFi扫描：未找到目标，使用已知SSID继续连接 ssid=" + ssid);
            }
            final String finalChosen = TextUtils.isEmpty(chosen) ? ssid : chosen;

            // Only a network already saved on the device can be joined here; without one,
            // MSG_NOT_FOUND ends the run as RESULT_SCAN_FAILED.
            WifiConfiguration conf = NetworkUtils.findExistingWifiConfig(appWifiManager.getAppContext(), finalChosen);
            if (conf != null) {
                boolean re = systemWifiManager.enableNetwork(conf.networkId, true);
                AppLogger.debugTag(TAG, "existed wifiConfig " + conf.SSID + " enable " + re);
                // A false enableNetwork ends the run through MSG_ENABLE as RESULT_ENABLE_OK; a
                // true one goes on to the reflective connect after a 100 ms pause.
                if (!re) {
                    sendHandlerMessage(MSG_ENABLE);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connectViaReflection(conf);
                }
            } else {
                sendHandlerMessage(MSG_NOT_FOUND);
            }
        }

        /**
         * Wi‑Fi 初次扫描/连接前触发一次扫描以获取最新环境（兼容 < Android 10）
         */
        private String forcedScan(List<String> targets) {
            if (cancelled.get()) return null;
            if (targets == null || targets.isEmpty()) return null;
            AppLogger.debugTag(TAG, "WiFi扫描：直连前忽略旧缓存，强制发起扫描 targets=" + targets);
            // A match is read only from results delivered after this scan, so a stale cached list
            // never counts as a hit.
            return performScan(targets, 1, 1).matchedSsid;
        }

        /**
         * Android 10+ 连接前的扫描重试：
         * - 每次扫描等待 3000ms 以获取基本最新结果
         * - 每轮均尝试匹配目标设备，一轮未命中则重试
         * - 最多尝试 4 次（重试 3 次），期间支持取消标志
         */
        private String scanWithRetry(List<String> targets) {
            if (cancelled.get()) return null;
            if (targets == null || targets.isEmpty()) return null;
            AppLogger.debugTag(TAG, "WiFi扫描：发起扫描 targets=" + targets);
            for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
                if (cancelled.get()) return null;
                ScanAttempt result = scanOnce(targets, attempt);
                if (cancelled.get()) {
                    AppLogger.debugTag(TAG, "WiFi扫描：取消或线程中断，停止扫描");
                    return null;
                }
                if (!TextUtils.isEmpty(result.matchedSsid)) {
                    return result.matchedSsid;
                }
                // These checks come after the match test, so a hit always wins. A refused scan or
                // a missed event ends the retries at once instead of using up the remaining
                // attempts.
                if (!result.started) {
                    AppLogger.warnTag(TAG, "WiFi扫描：系统拒绝或扫描进行中 attempt=" + attempt + "/" + MAX_ATTEMPTS + ", startScan=false，停止重试");
                    return null;
                }
                if (!result.received) {
                    AppLogger.warnTag(TAG, "WiFi扫描：等待结果超时 attempt=" + attempt + "/" + MAX_ATTEMPTS + ", waitMs=" + RESULT_WAIT_MS + "，停止重试");
                    return null;
                }
                if (attempt >= MAX_ATTEMPTS) {
                    AppLogger.debugTag(TAG, "WiFi扫描：已达最大次数 attempt=" + attempt + "/" + MAX_ATTEMPTS + "，停止重试");
                    return null;
                }
                AppLogger.debugTag(TAG, "WiFi扫描：目标未出现，" + RESULT_WAIT_MS + "ms后重试 retry=" + attempt + "/" + MAX_RETRY);
                try {
                    Thread.sleep(RESULT_WAIT_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt status so code after the return can still see it.
                    Thread.currentThread().interrupt();
                    AppLogger.debugTag(TAG, "WiFi扫描：取消或线程中断，停止扫描");
                    return null;
                }
            }
            return null;
        }

        /**
         * The listener is registered before startScan so an event arriving right after the call
         * still releases the latch. Any scan-results event counts, not only one tied to this scan.
         * The finally block unregisters the listener on every exit, including the early return
         * when startScan is false.
         */
        private ScanAttempt performScan(List<String> targets, int attempt, int totalAttempts) {
            ScanAttempt result = new ScanAttempt();
            if (cancelled.get()) return result;
            if (targets == null || targets.isEmpty()) return result;

            final CountDownLatch latch = new CountDownLatch(1);
            scanCallback = list -> latch.countDown();

            long start = System.currentTimeMillis();
            try {
                appWifiManager.addScanResultListener(scanCallback);
                boolean started = systemWifiManager.startScan();
                result.started = started;
                AppLogger.debugTag(TAG, "WiFi扫描：开始 attempt=" + attempt + "/" + totalAttempts + ", startScan=" + started);
                if (!started) {
                    AppLogger.debugTag(TAG, "WiFi扫描：startScan=false，忽略旧缓存，本轮无匹配结果");
                    return result;
                }
                AppLogger.debugTag(TAG, "WiFi扫描：等待本轮结果，最多" + RESULT_WAIT_MS + "ms");
                // Blocks the worker for up to 3000 ms; an interrupt jumps to the catch block with
                // received left false.
                boolean updated = latch.await(RESULT_WAIT_MS, TimeUnit.MILLISECONDS);
                AppLogger.debugTag(TAG, "WiFi扫描：等待结束 received=" + updated);
                result.received = updated;
                long waitMs = System.currentTimeMillis() - start;
                if (cancelled.get()) {
                    AppLogger.debugTag(TAG, "WiFi扫描：取消或线程中断，停止扫描");
                    return result;
                }
                if (updated) {
                    // Scan results are read only after an event arrives; on timeout matchedSsid
                    // stays null.
                    List<ScanResult> results = systemWifiManager.getScanResults();
                    int total = (results != null) ? results.size() : 0;
                    result.matchedSsid = matchScanResult(targets, results);
                    AppLogger.debugTag(TAG, "WiFi扫描：结果返回 attempt=" + attempt + "/" + totalAttempts + ", updated=" + updated + ", waitMs=" + waitMs + ", results=" + total + ", matched=" + result.matchedSsid);
                } else {
                    AppLogger.warnTag(TAG, "WiFi扫描：未收到本轮广播 attempt=" + attempt + "/" + totalAttempts + ", waitMs=" + waitMs + "，不使用可能过期的缓存结果");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                AppLogger.errorTag(TAG, "WiFi扫描：等待结果被中断");
            } finally {
                unregisterScanCallback();
            }
            return result;
        }

        private ScanAttempt scanOnce(List<String> targets, int attempt) {
            return performScan(targets, attempt, MAX_ATTEMPTS);
        }

        /**
         * Returns the target string, not r.SSID, for the first scan entry that matches. Scan order
         * decides the winner: targets [A, B] with results [B, A] return B.
         */
        private String matchScanResult(List<String> targets, List<ScanResult> list) {
            if (targets == null || list == null) return null;
            for (ScanResult r : list) {
                if (r == null || r.SSID == null) continue;
                for (String t : targets) {
                    if (NetworkUtils.ssidEquals(r.SSID, t)) {
                        AppLogger.debugTag(TAG, "WiFi扫描：匹配成功 ssid=" + t);
                        return t;
                    }
                }
            }
            return null;
        }

        /**
         * Short-circuits, so setWifiEnabled is called only when Wi‑Fi is off.
         */
        private boolean ensureWifiEnabled() {
            return systemWifiManager.isWifiEnabled() || systemWifiManager.setWifiEnabled(true);
        }

        private void removeHandlerMessages(int what) {
            if (handler != null) handler.removeMessages(what);
        }

        private void unregisterScanCallback() {
            if (scanCallback != null) {
                appWifiManager.removeScanResultListener(scanCallback);
                scanCallback = null;
            }
        }

        /**
         * Drops the message once cancelled, so nothing reaches the handler after cancel.
         */
        private void sendHandlerMessage(int what) {
            if (cancelled.get()) return;
            if(handler != null){
                handler.sendEmptyMessage(what);
            }
        }

        /**
         * NET_CAPABILITY_INTERNET is removed so that a network without internet access still
         * satisfies the request; the handler and timeout are passed to
         * AppWifiManager.requestNetwork.
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void connectWifiApi29(String ssid, String password, int timeoutMs) {
            WifiNetworkSpecifier nss = WifiNetworkSpecifierFactory.newBuilder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password).build();

            NetworkRequest nr = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(nss)
                    .build();

            appWifiManager.requestNetwork(nr, handler, timeoutMs);
        }

        /**
         * Dispatches every proxy call by method name: onSuccess runs the success action, any other
         * name runs the failure action, and the result is always null.
         */
        public class ReflectionCallback implements InvocationHandler {

            private Runnable onSuccess;
            private Runnable onFailure;
            public ReflectionCallback(Runnable onSuccess, Runnable onFailure){
                this.onSuccess = onSuccess;
                this.onFailure = onFailure;
            }
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if("onSuccess".equals(method.getName())){
                    onSuccess.run();
                }else{
                    onFailure.run();
                }
                return null;
            }
        }

        /**
         * Loads WifiManager.ActionListener by name, wraps ReflectionCallback in a dynamic proxy of
         * it and calls WifiManager.connect(WifiConfiguration, ActionListener) through
         * ReflectUtils. A poll at count 0 is queued first, due after 1000 ms, so state checking
         * runs even if the listener never fires.
         */
        public void connectViaReflection(WifiConfiguration conf) {
            try {
                Class wifiManagerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");

                ReflectionCallback reflectionCallback = new ReflectionCallback(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debugTag(TAG, "Wifi Reflex connect success");
                        // Replaces the count-0 poll: MSG_RECONNECT restarts polling at count 5
                        // after a 5 s delay.
                        removeHandlerMessages(MSG_CHECK_STATE);
                        sendHandlerMessage(MSG_RECONNECT);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debugTag(TAG, "Wifi Reflex connect fail");
                        // On failure it falls back to reconnect(): true posts MSG_RECONNECT, which
                        // polls from count 5, and false posts MSG_RETRY, which polls from count 8
                        // and so makes fewer checks.
                        boolean reconnect = systemWifiManager.reconnect();
                        AppLogger.debugTag(TAG, "Wifi Reflex reconnect " + reconnect);
                        removeHandlerMessages(MSG_CHECK_STATE);
                        sendHandlerMessage(reconnect ? MSG_RECONNECT : MSG_RETRY);
                    }
                });

                if (handler != null) {
                    handler.removeMessages(MSG_CHECK_STATE);
                    Message msg = handler.obtainMessage(MSG_CHECK_STATE, 0, 0);
                    handler.sendMessageDelayed(msg, 1000);
                }

                Object proxyInstance = Proxy.newProxyInstance(
                        wifiManagerClass.getClassLoader(),
                        new Class<?>[]{wifiManagerClass},
                        reflectionCallback);

                ReflectUtils.invokeMethod(WifiManager.class.getName(), systemWifiManager, "connect",
                        new Class<?>[]{WifiConfiguration.class, wifiManagerClass},
                        new Object[]{conf, proxyInstance});
            } catch (Exception e) {
                // Any exception thrown here, such as the interface class failing to load, takes
                // the same reconnect fallback as a failure callback.
                e.printStackTrace();
                removeHandlerMessages(MSG_CHECK_STATE);
                boolean reconnect = systemWifiManager.reconnect();
                AppLogger.debugTag(TAG, "Wifi Reflex invoke fail " + reconnect);
                sendHandlerMessage(reconnect ? MSG_RECONNECT : MSG_RETRY);
            }


        }


    }

    /**
     * Turns worker messages into finish calls or a delayed poll on the main looper.
     */
    private class WifiHandler extends Handler {
        public WifiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENABLE:
                    finish(RESULT_ENABLE_OK);
                    break;
                case MSG_NOT_FOUND:
                    finish(RESULT_SCAN_FAILED);
                    break;
                // Both cases wait 5000 ms before the first poll and replace any poll already
                // queued. Starting counts 5 and 8 give 10 and 7 checks, with the last one about 14
                // s and 11 s after the message.
                case MSG_RECONNECT:
                    removeMessages(MSG_CHECK_STATE);
                    sendMessageDelayed(obtainMessage(MSG_CHECK_STATE, 5, 0), 5000);
                    break;
                case MSG_RETRY:
                    removeMessages(MSG_CHECK_STATE);
                    sendMessageDelayed(obtainMessage(MSG_CHECK_STATE, 8, 0), 5000);
                    break;
                case MSG_TIMEOUT:
                    finish(RESULT_NOT_FOUND);
                    break;
                case MSG_CHECK_STATE:
                    checkConnection(msg.arg1);
                    break;
                // These codes go to notifyCallback, not finish, so the network listener and queued
                // polls stay in place; only 100 reports success, and 101 passes MSG_CHECK_STATE
                // (7) as the result code.
                case 100:
                    notifyCallback(RESULT_CONNECTED);
                    break;
                case 101:
                    notifyCallback(MSG_CHECK_STATE);
                    break;
                case 102:
                    notifyCallback(RESULT_CANCELLED);
                    break;
            }
        }
    }

    /**
     * The flag is true only for RESULT_CONNECTED. Unlike finish, this does not check the live
     * connection, and callback exceptions are caught and printed.
     */
    private void notifyCallback(int result) {
        try{
            if (result == RESULT_CONNECTED) {
                if (resultCallback != null) resultCallback.onResult(Boolean.TRUE,result);
            } else {
                if (resultCallback != null) resultCallback.onResult(Boolean.FALSE,result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
