/*
 * Bootstraps the Android application and wires in services named in manifest meta-data. onCreate
 * stores the application context, installs the crash and Rx error handlers and logging, then calls
 * initializeApp. initializeApp sets up ARouter and marks the app initialized, then calls startApp
 * unless isAgreementRequired() is true; in that case the local agreement broadcast calls startApp
 * instead, once initialization is done. startApp builds the application agents, plugins and
 * service singletons by reflectively calling a static getInstance(Context) on each configured
 * class name, and forwards later lifecycle callbacks to the agents. Most public methods return
 * neutral defaults that a subclass can override.
 */
package com.mibetro.midrive.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.service.AnalyticsTracker;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.ui.helper.CrashHandler;
import com.mibetro.midrive.base.ui.helper.RxErrorHandler;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;

/**
 * Entry Application class; channel ids come from the MIDRIVE_CHANNEL meta-data and pluggable
 * services come from other meta-data keys.
 */
public class BaseApplication extends Application {

    /**
     * Channel ids are seven decimal digits: millions digit = category, first four digits = group,
     * last three = sub id. For example 4001002 gives category 4, group 4001 and sub id 2.
     */
    public static Long channelTypeBase = 2L;
    public static Long channelGroup2001 = 2001L;
    public static Long channel2001001 = 2001001L;
    public static Long channel2001002 = 2001002L;

    public static Long channelTypeThree = 3L;
    public static Long channelGroup3001 = 3001L;
    public static long channel3001001 = 3001001;
    public static long channel3001002 = 3001002L;

    public static Long channelTypeFour = 4L;
    public static Long channelGroup4001 = 4001L;
    public static Long channel4001001 = 4001001L;
    /**
     * Fallback returned by getChannelId when the meta-data is missing or cannot be parsed.
     */
    public static Long defaultChannel = 4001002L;
    public static Long channel4001003 = 4001003L;
    public static Long channel4001004 = 4001004L;
    public static Long channel4001005 = 4001005L;
    public static Long channel4001006 = 4001006L;

    public static Long channelTypeFive = 5L;
    public static Long channelGroup5001 = 5001L;
    public static long channel5001001 = 5001001L;
    public static long channel5001002 = 5001002L;
    public static Long channel5001003 = 5001003L;
    public static Long channel5001004 = 5001004L;
    public static Long channel5001005 = 5001005L;
    public static Long channel5001006 = 5001006L;

    /**
     * Set in onCreate; null before that. getInstance reaches the Application through
     * getApplicationContext(), so a replacement context set here still resolves.
     */
    private static Context appContext;
    private IPusher pusher;
    private ISnsManager snsManager;
    /**
     * Keyed by each plugin's getPlugin() value and filled lazily by getPlatformPlugins.
     */
    private Map<String, IPlatformPlugin> platformPlugins = new HashMap<>();

    // application中的特殊对象，
    private AnalyticsTracker analyst;

    private IMapManager mapManager;

    /**
     * Rebuilt on every startApp; stays empty until then, so lifecycle forwarding before startApp
     * reaches no agent.
     */
    private List<IApplicationAgent> applicationAgents = new ArrayList<>();

    /**
     * Copied from BuildInfo.DEBUG, which is false in this build.
     */
    public static boolean debugFlag = BuildInfo.DEBUG;

    /**
     * Volatile because it can be written inside the Rx subscription in initializeApp and read by
     * the broadcast receiver; the volatile write is visible to other threads.
     */
    private volatile boolean appInitialized;

    /**
     * Returns null when context is null or its application context is not a BaseApplication.
     */
    public static BaseApplication fromContext(Context context) {
        if (context != null && context.getApplicationContext() instanceof BaseApplication) {
            return (BaseApplication) context.getApplicationContext();
        }
        return null;
    }

    /**
     * The running application; null before it is created.
     */
    public static BaseApplication getInstance() {
        // appContext can be a configuration context (LanguageManager.switchLanguage sets one).
        return appContext == null ? null : (BaseApplication) appContext.getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Replaces what getAppContext returns. getInstance still resolves through
     * getApplicationContext().
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Passes appContext, so call it only after onCreate has set it.
     */
    public static void initStetho() {
        com.facebook.stetho.Stetho.initializeWithDefaults(appContext);
    }

    public static void prepareStatic() {
    }

    public AnalyticsTracker getAnalyst() {
        return analyst;
    }

    /**
     * Drops the first character of the MIDRIVE_CHANNEL string and parses the rest; for example
     * "C4001003" gives 4001003. A missing key leaves prodId null and the exception is caught, as
     * is a non-numeric value, so either case returns 4001002.
     */
    public long getChannelId() {
        long channelId = defaultChannel;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                String prodId = appInfo.metaData.getString("MIDRIVE_CHANNEL");
                // 去掉渠道分类标识 只保留id
                channelId = Long.parseLong(prodId.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * Integer division keeps the group; 4001002 / 1000 = 4001.
     */
    public int getChannelType() {
        return (int) (getChannelId() / 1000);
    }

    /**
     * Keeps the millions digit; 4001002 / 1000000 = 4.
     */
    public int getChannelCategory() {
        return (int) (getChannelId() / 1000000);
    }

    /**
     * Keeps the last three digits; 4001002 % 1000 = 2.
     */
    public int getChannelSubId() {
        return (int) (getChannelId() % 1000);
    }

    /**
     * Tries three sources in turn: the API 28+ getProcessName(), then the
     * ActivityThread.currentProcessName static via reflection, then a scan of running processes
     * for this pid. Returns "" if none gives a name. Callers compare the result with the package
     * name to detect the main process; nothing is cached, so each call repeats the lookup.
     */
    protected String resolveProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        }
        Object value = ReflectUtils.invokeStatic("android.app.ActivityThread", null, "currentProcessName", new Class[0], new Object[0]);
        if (value instanceof String) {
            return (String) value;
        }

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public int[] getSupportedResolutions() {
        return null;
    }

    public IMapManager getMapManager() {
        return mapManager;
    }

    /**
     * Loads plugins under the class lock on first use. Because the trigger is an empty map, a
     * manifest with no plugin keys rescans the meta-data on every call. The live map is returned
     * after the lock is released.
     */
    public Map<String, IPlatformPlugin> getPlatformPlugins() {
        synchronized (BaseApplication.class) {
            if (platformPlugins == null || platformPlugins.size() <= 0) {
                if (platformPlugins == null) {
                    platformPlugins = new HashMap<>();
                }
                loadPlatformPlugins();
            }
        }
        return platformPlugins;
    }

    public RemoteViews buildRemoteViews(int iconId, String title, String content) {
        return null;
    }

    public boolean isTestMode() {
        return false;
    }

    public String getExtraInfo() {
        return "";
    }

    public IPusher getPusher() {
        return pusher;
    }

    public ISnsManager getSnsManager() {
        return snsManager;
    }

    public ActivityLifecycleListener getAgentService() {
        return null;
    }

    public String getAccountName() {
        return null;
    }

    public UserToken getUserToken() {
        return null;
    }

    public void onShareEvent(Context context, String shareType) {

    }

    public void onStartupHook() {
    }

    public void onLogoutHook() {
    }

    public void onAppResume() {
    }

    public void onDeviceConnected(PlatformDevice device, boolean connected) {

    }

    public Observable<Object> loadMediaObservable(LocalMediaItem mediaItem, boolean localOnly) {
        return null;
    }

    public void onMediaItemSelected(LocalMediaItem mediaItem, boolean albumOnly) {

    }

    public void onDeviceStatus(Short status) {
    }

    public boolean isLogEnabled() {
        return false;
    }

    public boolean isDebugLogging() {
        return false;
    }

    public String getDeviceNameById(long channelChoice) {
        return null;
    }

    /**
     * This and the other deprecated report overloads do nothing here; their arguments are ignored
     * unless a subclass overrides them.
     */
    @Deprecated
    public void reportEventBasic(String tabName, String action, Short source, Long mediaTime, Long mediaSize) {
    }

    @Deprecated
    public void reportEventWithSource(String tabName,
                                      String action,
                                      Short eventSourceV1,
                                      Long eventSourceV2,
                                      Long timespan,
                                      Long trace,
                                      Integer resultCode,
                                      Integer source,
                                      String target,
                                      Boolean pending,
                                      int mediaType) {
    }

    @Deprecated
    public void reportEventWithSourceTag(String tabName,
                                         String action,
                                         Short eventSourceV1,
                                         Long eventSourceV2,
                                         Long timespan,
                                         Long trace,
                                         Integer resultCode,
                                         Integer fileIndex,
                                         String fileName,
                                         Boolean success,
                                         int mediaType,
                                         String tag) {
    }

    @Deprecated
    public void reportEventWithFlags(String tabName,
                                     String action,
                                     Short eventSourceV1,
                                     Long eventSourceV2,
                                     Long timespan,
                                     Long trace,
                                     Integer resultCode,
                                     Integer fileIndex,
                                     String fileName,
                                     Boolean success,
                                     int mediaType,
                                     String tag,
                                     String flags,
                                     boolean inactive) {
    }

    @Deprecated
    public void reportEventWithFlagsNoTag(
            String tabName,
            String action,
            Short eventSourceV1,
            Long eventSourceV2,
            Long timespan,
            Long trace,
            Integer resultCode,
            Integer fileIndex,
            String fileName,
            Boolean success,
            int mediaType,
            String flags,
            boolean inactive
    ) {
    }

    @Deprecated
    public void reportEventWithIds(String tabName,
                                   String action,
                                   Short eventSourceV1,
                                   Long eventSourceV2,
                                   Long timespan,
                                   Long trace,
                                   Integer resultCode,
                                   Integer fileIndex,
                                   Boolean pending) {

    }

    /**
     * Always true here; loadPlatformPlugins does not consult it.
     */
    public boolean isPluginEnabled(IPlatformPlugin plugin) {
        return true;
    }

    public void onShareRequest(Context context, String shareType,
                               String thirdSource) {
    }

    public void onAuthRequest(Context context, String shareType,
                               String thirdSource) {
    }

    public void onLoginRequest(Context context, String accountType,
                               String thirdSource) {
    }

    public Pair<Boolean, Long> queryPlatformState(Long platform, String uisdk, Long profileType) {
        return null;
    }


    /**
     * Forwards to every agent loaded by the last startApp; before that call the list is empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationAgent applicationAgent : applicationAgents) {
            applicationAgent.onConfigurationChanged(this, newConfig);
        }
    }

    /**
     * appContext is set first because isFirstRunApp reads preferences through it. The crash and Rx
     * error handlers are installed before initializeApp, so failures during startup reach them.
     * The agreement receiver is registered only after initialization has been started.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        
        // 抓取app 异常
        CrashHandler.getInstance().init(this);
        RxErrorHandler.install();
        // Log setup uses the version name and isLogEnabled(), which is false unless overridden.
        AppLogger.initXLog(SystemUtils.getVersionName(this), isLogEnabled());

        initializeApp();

        // A local broadcast with this action lets startApp run after initialization when the
        // agreement gate holds it back.
        IntentFilter intentFilter = new IntentFilter("com.mibetro.midrive.local.agreement");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAgreementReceiver, intentFilter);
    }

    /**
     * Runs only in the main process, whose name equals the package name. ARouter's debug switches
     * are set before init so that they apply to it.
     */
    private void initARouter() {
        if (!getPackageName().equals(resolveProcessName())) {
            // 避免在其他进程中重复初始化
            return;
        }

        if (isDebugLogging()) {
            com.alibaba.android.arouter.launcher.ARouter.openLog();
            com.alibaba.android.arouter.launcher.ARouter.openDebug();
        }

        AppLogger.debugTag("BaseApplication", " initARouter start in " + Thread.currentThread());
        // 初始化 ARouter
        com.alibaba.android.arouter.launcher.ARouter.init(this);
        AppLogger.debugTag("BaseApplication", " initARouter end");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationAgent applicationAgent : applicationAgents) {
            applicationAgent.onLowMemory(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationAgent applicationAgent : applicationAgents) {
            applicationAgent.onTerminate(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationAgent applicationAgent : applicationAgents) {
            applicationAgent.onTrimMemory(this, level);
        }
    }

    /**
     * Clearing first keeps repeated startApp calls from adding the same agents twice. Values take
     * the form "classname" (main process only) or "procname%classname". Values with more than one
     * '%', or an empty procname, add nothing. Agent order follows the meta-data key set's
     * iteration.
     */
    private void loadApplicationAgents() {
        applicationAgents.clear();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> pairs = appInfo.metaData.keySet();

                if (pairs != null && pairs.size() > 0) {
                    for (final String key : pairs) {
                        IApplicationAgent applicationAgent = null;
                        if (key.startsWith("mibetro_application_agent_")) {
                            String agentName = appInfo.metaData.getString(key);
                            // 格式 procname%classname 或 classname
                            String[] strs = agentName.split("%");
                            // A bare class name loads only in the main process.
                            if (strs.length == 1 && getPackageName().equals(resolveProcessName())) {
                                applicationAgent = createApplicationAgent(strs[0]);
                            } else if (strs.length == 2 && !TextUtils.isEmpty(strs[0])) {
                                String procnname = strs[0];
                                // A leading ':' is relative to the package. For example ":push" in
                                // package "a.b" matches process "a.b:push"; any other name must
                                // equal the full process name.
                                if (procnname.startsWith(":") && (getPackageName() + procnname).equals(resolveProcessName())) {
                                    applicationAgent = createApplicationAgent(strs[1]);
                                } else if (procnname.equals(resolveProcessName())) {
                                    applicationAgent = createApplicationAgent(strs[1]);
                                }
                            }

                            if (applicationAgent != null) {
                                applicationAgents.add(applicationAgent);
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller must hold the BaseApplication.class lock; only getPlatformPlugins calls this
     * method. The map is not cleared here, so a rescan adds to or replaces existing entries.
     */
    private void loadPlatformPlugins() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Set<String> pairs = appInfo.metaData.keySet();

                if (pairs != null && pairs.size() > 0) {
                    for (final String key : pairs) {
                        IPlatformPlugin platformPlugin = null;
                        // Every meta-data key starting with mibetro_platform_ contributes one
                        // plugin. A later plugin with the same getPlugin() value replaces the
                        // earlier one in the map.
                        if (key.startsWith("mibetro_platform_")) {
                            String agentName = appInfo.metaData.getString(key);
                            platformPlugin = createPlatformPlugin(agentName);
                            if (platformPlugin != null) {
                                platformPlugins.put(platformPlugin.getPlugin(), platformPlugin);
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls a static getInstance(Context) on the named class. An empty name, or any result that is
     * not an IPlatformPlugin (including null), gives null.
     */
    public IPlatformPlugin createPlatformPlugin(String platformPluginName) {
        if (TextUtils.isEmpty(platformPluginName)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(platformPluginName, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof IPlatformPlugin) {
            return (IPlatformPlugin) value;
        }
        return null;
    }

    /**
     * 加载全局类定义
     *
     */
    private AnalyticsTracker loadAnalyst() {
        String clazz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            Set<String> pairs = appInfo.metaData.keySet();

            if (pairs == null || pairs.size() <= 0) {
                return null;
            }

            for (final String key : pairs) {
                if (key.equalsIgnoreCase("mibetro_analyst")) {
                    clazz = appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof AnalyticsTracker) {
            return (AnalyticsTracker) value;
        }
        return null;
    }

    /**
     * 加载全局类定义
     *
     */
    private IApplicationAgent createApplicationAgent(String agentClass) {
        if (TextUtils.isEmpty(agentClass)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(agentClass, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof IApplicationAgent) {
            return (IApplicationAgent) value;
        }
        return null;
    }

    /**
     * 加载全局类定义
     *
     */
    private IMapManager loadMapManager() {
        String clazz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            Set<String> pairs = appInfo.metaData.keySet();

            if (pairs == null || pairs.size() <= 0) {
                return null;
            }

            for (final String key : pairs) {
                if (key.equalsIgnoreCase("mibetro_map_manager")) {
                    clazz = appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof IMapManager) {
            return (IMapManager) value;
        }
        return null;
    }

    /**
     * 加载全局类定义
     *
     */
    private IPusher loadPusher() {
        String clazz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            Set<String> pairs = appInfo.metaData.keySet();

            if (pairs == null || pairs.size() <= 0) {
                return null;
            }

            for (final String key : pairs) {
                if (key.equalsIgnoreCase("mibetro_pusher")) {
                    clazz = appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof IPusher) {
            return (IPusher) value;
        }
        return null;
    }

    /**
     * 加载全局类定义
     *
     */
    private ISnsManager loadSnsManager() {
        String clazz = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return null;
            }

            Set<String> pairs = appInfo.metaData.keySet();

            if (pairs == null || pairs.size() <= 0) {
                return null;
            }

            for (final String key : pairs) {
                if (key.equalsIgnoreCase("mibetro_sns_manager")) {
                    clazz = appInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(clazz)) {
            return null;
        }

        Object value = ReflectUtils.invokeStatic(clazz, null, "getInstance", new Class[]{Context.class}, new Object[]{this});
        if (value instanceof ISnsManager) {
            return (ISnsManager) value;
        }
        return null;
    }

    /**
     * Compares the category digit; 4001002 / 1000000 = 4, which equals channelTypeFour once the
     * Long is unboxed.
     */
    public boolean isChannelTypeFour() {
        return (getChannelId() / 1000000) == channelTypeFour;
    }

    /**
     * True for ids in the 2xxxxxx range, such as 2001001.
     */
    public boolean isChannelTypeBase() {
        return (getChannelId() / 1000000) == channelTypeBase;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public boolean isSupportedPlatform(String platformHubName) {
        return true;
    }

    public void onAccountChanged(String accessToken) {

    }

    /**
     * Clears the first-run flag so later launches take the synchronous path in initializeApp.
     * Agents are created and their onCreate is called in every process. Each call of this method
     * repeats all of it and registers one more set of lifecycle callbacks.
     */
    @SuppressLint("CheckResult")
    public void startApp() {
        SharedPrefsUtil.putPref(appContext, "midriveapp_start_up", "isFirstRunApp", false);
        loadApplicationAgents();

        for (IApplicationAgent applicationAgent : applicationAgents) {
            applicationAgent.onCreate(this);
        }

        // Non-main processes stop here, after their agents have started.
        if (!getPackageName().equals(resolveProcessName())) {
            // 避免在其他进程中重复初始化
            return;
        }

        // Each service stays null when its meta-data key is absent or names a class of the wrong
        // type.
        pusher = loadPusher();
        analyst = loadAnalyst();
        snsManager = loadSnsManager();
        mapManager = loadMapManager();

        MibetroKeyUtils.init();
        // The flush runs inside an Rx stream on the io scheduler. The value returned by
        // the chain is discarded, which is what the CheckResult suppression covers.
        Completable.create(e -> initServicesOnEmitter(e)).subscribeOn(Schedulers.io()).subscribe();

        // These callbacks only log, and only when isDebugLogging() is true, which it is not by
        // default.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityCreated:" + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityDestroyed:" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityPaused:" + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityResumed:" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivitySaveInstanceState:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityStarted:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isDebugLogging())
                    AppLogger.debugTag("BaseApplication", "onActivityStopped:" + activity.getClass().getName());
            }
        });
    }

    /**
     * If flush throws, onComplete is skipped and the Completable fails. Because subscribe() was
     * given no error consumer, RxJava reports the failure through its global error handler.
     */
    private void initServicesOnEmitter(CompletableEmitter e) throws Exception {
        SecureManager.getInstance(this).flush();
        e.onComplete();
    }

    /**
     * False here, so initializeApp calls startApp directly. If this returns true, startApp waits
     * for the agreement broadcast.
     */
    public boolean isAgreementRequired() {
        return false;
    }

    public void onSessionChanged(Context context, int type) {

    }

    public void onProgress(long roundSize) {
    }

    public void onDeviceMessage(PlatformDevice platformDevice, String name, String content) {

    }

    public void onSessionToken(String token) {

    }

    public void onSyncProgress(long progress, String status) {
    }

    /**
     * Starts the app only if initialization has finished. A broadcast that arrives earlier does
     * nothing and is not retried.
     */
    private BroadcastReceiver mAgreementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debugTag( "BaseApplication", " mAgreementReceiver " + intent.toString());
            if (isAppInitialized(BaseApplication.this)) {
                startApp();
            }
        }
    };

    /**
     * Does nothing once appInitialized is true. On first run, ARouter setup and the flag are set
     * inside an Observable composed with RxSchedulers.ioMainTransformer, and startApp runs in its
     * consumer. Otherwise the same steps run synchronously on the calling thread.
     */
    private void initializeApp() {
        if (!appInitialized) {
            boolean isFirstRun = isFirstRunApp();
            AppLogger.infoTag( "BaseApplication", "initializeApp  " + isFirstRun);
            if (isFirstRun) {
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                        initARouter();

                        setAppInitialized(BaseApplication.this, true);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).compose(RxSchedulers.<Boolean>ioMainTransformer()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!isAgreementRequired()) {
                            startApp();
                        }
                    }
                });
            } else {
                // Not the first run: initialize in line, with no Rx scheduling.
                initARouter();

                setAppInitialized(BaseApplication.this, true);
                if (!isAgreementRequired()) {
                    startApp();
                }
            }
        }
    }

    /**
     * Defaults to TRUE when the preference was never written, so a fresh install counts as a first
     * run; a null result counts as not first run.
     */
    private boolean isFirstRunApp() {
        Object pref = SharedPrefsUtil.getPref(appContext, "midriveapp_start_up", "isFirstRunApp", Boolean.TRUE);
        return pref != null && (boolean) pref;
    }

    /**
     * Package-level access to the volatile flag, used by the receiver and initializeApp.
     */
    static boolean isAppInitialized(BaseApplication application) {
        return application.appInitialized;
    }

    /**
     * Package-level writer for the flag that initializeApp sets to true.
     */
    static void setAppInitialized(BaseApplication application, boolean appInitialized) {
        application.appInitialized = appInitialized;
    }
}
