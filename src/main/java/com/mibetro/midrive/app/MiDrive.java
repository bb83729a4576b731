/*
 * Application class that starts the app and answers the base layer's callbacks. startApp runs once
 * per main process. It clears cached config when the log mode or app version changed, starts the
 * remote config load, installs fragment and refresh-layout defaults, registers time and locale
 * receivers, and finishes on an IO thread. The config path (onConfigLoaded, which builds the API
 * client, then syncs cloud time, then calls onConfigComplete) and the background path
 * (initializeInBackground) each set their own flag under the instance lock and check the other's
 * flag, so whichever runs second reports offline devices and fetches user config for a logged-in
 * user. The callback overrides save media into the public album and local database, store trip GPS
 * records parsed from JSON, and route device and push events to screens.
 */
package com.mibetro.midrive.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Lifecycle;
import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.mine.carguide.VehicleSelectorActivity;
import com.mibetro.midrive.app.mine.travel.datasource.TripAlarmLocalStore;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.DeviceListItem;
import com.mibetro.midrive.app.push.CloudPushManager;
import com.mibetro.midrive.app.push.PushNotifyHelper;
import com.mibetro.midrive.app.push.SplashActivityCallbacks;
import com.mibetro.midrive.app.retrofit.ApiBridge;
import com.mibetro.midrive.app.retrofit.ResponseErrorInterceptor;
import com.mibetro.midrive.app.retrofit.TokenProvider;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.DeviceListConfigManager;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.app.utils.MediaSaveUtils;
import com.mibetro.midrive.app.utils.RegionHelper;
import com.mibetro.midrive.app.view.EmptyRefreshFooter;
import com.mibetro.midrive.app.view.EmptyRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.api.ApiLogger;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.NetworkBindManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.fragmentation.Fragmentation;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.gson.Gson;

import callback.ResultCallback;
import io.reactivex.functions.Function;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both init flags below are written only inside synchronized (this) blocks, so the config path and
 * the background path agree on which of them does the follow-up reporting.
 */
public class MiDrive extends BaseApplication {

    private static final String TAG = MiDrive.class.getSimpleName();
    private boolean showPrivacyDialog = true;

    /**
     * Both flags are volatile because the getters below and the early return in
     * startApp read them without the lock.
     */
    private volatile boolean initialized;
    private volatile boolean configComplete;

    /**
     * On a system clock change this resyncs cloud time with a null completion callback, so
     * onConfigComplete is not run again. It also clears the click-guard timing and the current
     * toast state.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debugTag(TAG, " onReceive timeChangedBroadcastReceiver");
            AppConfigManager.getInstance().syncCloudTime(null);
            ClickGuard.resetClickTime();
            ToastManager.getInstance().resetCurrentToast();
        }
    };

    private final BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debugTag(TAG, " onReceive localeChangedBroadcastReceiver");
            // The receiver is registered only for ACTION_LOCALE_CHANGED, and this check makes sure
            // any other delivered action is ignored.
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                LanguageManager.INSTANCE.switchLanguage(context);
            }
        }
    };

    /**
     * Both the activity and the state are ignored. Every result reruns initializeModules, whose
     * steps therefore have to tolerate repeated calls.
     */
    private final ResultCallback<CustomActivity, Lifecycle.State> lifecycleListener = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
            initializeModules();
        }
    };

    @Override
    public void onCreate() {
        // Set before super.onCreate so the product value is already in place while the base class
        // runs its own startup.
        analytics.AppConstants.lastValue = getAppProduct();
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the attached base context to
        // locate and load the secondary dex files.
        MultiDex.install(this);
    }

    public static MiDrive getInstance() {
        // Returns null when there is no app context yet, or when its application context is not a
        // MiDrive.
        Context ctx = getAppContext();
        return ctx != null && ctx.getApplicationContext() instanceof MiDrive ? (MiDrive) ctx.getApplicationContext() : null;
    }

    public static MiDrive getInstanceFrom(Context context) {
        // A null context yields null. Any other context is swapped for its application context
        // before the type check.
        Context ctx = context;
        if (ctx != null) {
            ctx = context.getApplicationContext();
        }
        return ctx != null && ctx instanceof MiDrive ? (MiDrive) ctx : null;
    }

    public String getAppProduct() {
        // Reads APP_PRODUCT from the manifest meta-data. If there is no meta-data bundle, metaData
        // is null and the resulting exception is caught, giving ""; a missing key gives null from
        // getString.
        try {
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("APP_PRODUCT");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    private void handleVersionChange() {
        // A stored -1 means nothing was saved yet, so the first launch skips the log-mode branch
        // and, because the stored version is empty, still clears the cached config.
        int oldUserDebug = (int) SharedPrefsUtil.getDefault(this, "saved.isUserDebug", -1);
        String oldAppVersionName = (String) SharedPrefsUtil.getDefault(this, "saved.last.app.version", "");

        // A flip of the log mode since the last run (for example stored 0 and logging now on)
        // resets user state and the cached config. Otherwise the config is cleared only on a first
        // run or when VersionUtils reports the stored version as older than the current one.
        if ((oldUserDebug == 0 && isLogEnabled()) || (oldUserDebug == 1 && !isLogEnabled())) {
            AppUtils.resetUserState(this);
            AppConfigManager.clearCachedConfig(this);
        } else {
            if (TextUtils.isEmpty(oldAppVersionName) || VersionUtils.isOlderVersion(oldAppVersionName, getAppVersionName(this))) {
                AppConfigManager.clearCachedConfig(this);
            }
        }

        // Always written, so the next launch compares against the values of this run. In this
        // build isLogEnabled is false, so 0 is stored.
        SharedPrefsUtil.putDefault(this, "saved.isUserDebug", isLogEnabled() ? 1 : 0);
        SharedPrefsUtil.putDefault(this, "saved.last.app.version", getAppVersionName(this));
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A version name with build metadata is cut at the first '+', for example "4.2.1+abc"
            // becomes "4.2.1". If the package cannot be found, "" is returned.
            String currentVersionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            if (currentVersionName.contains("+")) {
                currentVersionName = currentVersionName.split("\\+")[0];
            }
            return currentVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initFragmentation() {

        // Installs the default enter, exit and pop transitions for the fragment framework, once
        // per process from startApp.
        Fragmentation.builder()
                // 设置 Fragment 默认动画
                .animation(com.mibetro.midrive.base.R.anim.h_fragment_enter, com.mibetro.midrive.base.R.anim.h_fragment_pop_exit,
                        com.mibetro.midrive.base.R.anim.h_fragment_pop_enter, com.mibetro.midrive.base.R.anim.h_fragment_exit)
                .install();
    }

    private void initAppConfig() {
        // init must run before getInstance. No scheduler is applied here, so threading is decided
        // by startAppConfig. An error is only logged, which leaves configComplete false and never
        // posts app_config_complete.
        AppConfigManager.init(this);
        AppConfigManager.getInstance().startAppConfig()
                .subscribe(aBoolean -> {
                    onConfigLoaded(aBoolean);
                }, throwable -> {
                    onConfigError(throwable);
                });
    }


    /**
     * Builds the API client only once the remote config has loaded. The plain token is the app
     * UUID from SecureManager, the user token comes from LoginManager2, logs go to AppLogger under
     * TAG with verbose dropped, and ResponseErrorInterceptor is added to the chain.
     */
    private void initMaiApi() {
        AppLogger.debug("initMaiApi");
        ApiBridge.Builder builder = new ApiBridge.Builder(this)
                .setTokenStore(new TokenProvider() {
                    @Nullable
                    @Override
                    public String getToken(Context context) {
                        return SecureManager.getInstance(context).getAppUuid();
                    }

                    @Nullable
                    @Override
                    public UserToken getUserToken(Context context) {
                        return LoginManager2.getInstance().getUserToken();
                    }
                })
                .setLogger(new ApiLogger() {
                    @Override
                    public void warn(String tag) {
                        AppLogger.warnTag(TAG, tag);
                    }

                    @Override
                    public void error(String tag) {
                        AppLogger.errorTag(TAG, tag);
                    }

                    @Override
                    public void debug(String tag) {
                        AppLogger.debugTag(TAG, tag);
                    }

                    @Override
                    public void verbose(String tag) {

                    }
                })
                .addInterceptor(new ResponseErrorInterceptor());

        ApiBridge.initialize(builder);
    }

    private void onConfigComplete() throws Exception {
        // Reported before configComplete is set, once the API client and cloud time are ready.
        AppConfigManager.getInstance().reportDeviceInfo();
        // Flag and check share the lock with initializeInBackground. If initialization already
        // ran, this side does the logged-in follow-up; otherwise the background task will see
        // configComplete and do it.
        synchronized (this) {
            configComplete = true;
            if (initialized && LoginManager2.getInstance().isLoggedIn()) {
                AppConfigManager.getInstance().reportOfflineDevices();
                AppConfigManager.getInstance().fetchUserConfig();
            }
        }
        // Posted after the lock is released, so observers are notified without holding the
        // instance monitor.
        LiveDataBus.getInstance().with("app_config_complete", Boolean.class).postValue(true);
    }

    /**
     * The boolean result is ignored. The API client is set up before the cloud time sync and the
     * token config request that follow, and requestTokenConfig starts without waiting for the sync
     * to finish.
     */
    private void onConfigLoaded(Boolean value) throws Exception {
        initMaiApi();
        AppConfigManager.getInstance().syncCloudTime(() -> onConfigComplete());
        AppConfigManager.getInstance().requestTokenConfig();
    }

    /**
     * Only logs the error. Nothing here retries the load.
     */
    private static void onConfigError(Throwable throwable) throws Exception {
        AppLogger.error("initConfig", throwable);
    }

    /**
     * Returned for every SmartRefreshLayout through the default creator that startApp installs.
     * The layout argument is not used.
     */
    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
        return new EmptyRefreshHeader(context);
    }

    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
        return new EmptyRefreshFooter(context);
    }

    public boolean isShowPrivacyDialog() {
        return showPrivacyDialog;
    }

    public void setShowPrivacyDialog(boolean showPrivacyDialog) {
        this.showPrivacyDialog = showPrivacyDialog;
    }

    @Override
    public boolean isLogEnabled() {
        // Tied to BuildConfig.DEBUG, which is false in this build. handleVersionChange stores this
        // value and compares it between launches.
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean isDebugLogging() {
        return isLogEnabled();
    }

    @Override
    public void onMediaItemSelected(com.mibetro.midrive.base.model.LocalMediaItem item, boolean needHevcTransform) {
        // The subscription is fire-and-forget. A null observable means the source file did not
        // exist, and then nothing is saved.
        Observable<Object> observable = addLocalMedia(item, needHevcTransform);
        if (observable != null) {
            observable.subscribe();
        }
    }

    @Override
    public Observable<Object> loadMediaObservable(com.mibetro.midrive.base.model.LocalMediaItem liveEventItem, boolean needHevcTransform) {
        // May return null when the file at the item's path does not exist, so callers have to
        // check before subscribing.
        return addLocalMedia(liveEventItem, needHevcTransform);
    }

    // Saves the media file to the public album and records it in the local database; null if the file is missing
    private Observable<Object> addLocalMedia(com.mibetro.midrive.base.model.LocalMediaItem liveEventItem, boolean needHevcTransform) {
        File file = new File(liveEventItem.getPath());
        if (!file.exists()) {
            return null;
        }
        AppLogger.debugTag("SaveUtils", "===> addLocalMedia before " + JsonUtils.toJson(liveEventItem));
        final DBLocalMediaItem dbItem = new DBLocalMediaItem();
        dbItem.setName(liveEventItem.getName());
        // The nickname starts out equal to the item's name. Only name and path are later replaced
        // with the saved album file's values.
        dbItem.setNickName(liveEventItem.getName());
        dbItem.setPath(liveEventItem.getPath());
        dbItem.setType(liveEventItem.getType());
        dbItem.setSize(liveEventItem.getSize());
        dbItem.setCreateTimeStamp(liveEventItem.getCreateTimeStamp());
        dbItem.setChannel(liveEventItem.getChannel());
        dbItem.setDeviceModule(liveEventItem.getDeviceModule());
        dbItem.setDeviceType(liveEventItem.getDeviceType());
        dbItem.setHevc(liveEventItem.getHevc());
        dbItem.setDeviceId(liveEventItem.getDeviceId());
        dbItem.setMasterLogoData(liveEventItem.getLogoData());
        // Copied as a boxed Integer, so a missing source value stays null instead of becoming 0.
        dbItem.setFrom(liveEventItem.getFrom() != null ? Integer.valueOf(liveEventItem.getFrom().intValue()) : null);
        // The ext file is set only for a non-empty value, and fps only when it is present and
        // above 0, so the record otherwise keeps its own defaults.
        if (!TextUtils.isEmpty(liveEventItem.getExtFile())) {
            dbItem.setExtFile(liveEventItem.getExtFile());
        }
        if (liveEventItem.getFps() != null && liveEventItem.getFps() > 0) {
            dbItem.setFps(liveEventItem.getFps());
        }
        // Cleared before loadMediaExtInfo, which receives this same record as the first step of
        // the chain.
        dbItem.setHasExtInfo(false);
        return AppUtils.loadMediaExtInfo(dbItem)
                .flatMap(new Function<DBLocalMediaItem, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(DBLocalMediaItem extInfo) throws Exception {
                        // Uses the captured dbItem rather than the emitted value. Type 0 is
                        // treated as a photo when saving to the album.
                        return downloadToAlbum(dbItem.getPath(), dbItem.getType() == 0, needHevcTransform);
                    }
                }).flatMap(new Function<File, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(File file) throws Exception {
                        // The album copy can have a different name and location than the source,
                        // so name, path and size are taken from the saved file before the record
                        // is written.
                        dbItem.setName(file.getName());
                        dbItem.setPath(file.getAbsolutePath());
                        dbItem.setSize(file.length());
                        // A null result from saveItem only skips the success log. The record is
                        // still emitted downstream.
                        if (LocalMediaManager.getInstance(BaseApplication.getAppContext()).saveItem(dbItem) != null) {
                            AppLogger.debug("===> 插入数据库成功");
                        }
                        return Observable.just(dbItem);
                    }
                });
    }


    public Observable<File> downloadFile(String path, boolean isPhoto) {
        // Delegates with needHevcTransform set to true.
        return downloadToAlbum(path, isPhoto, true);
    }

    public Observable<File> downloadToAlbum(String path, boolean isPhoto, boolean needHevcTransform) {
        // The chain wraps the path in a File, passes photos through AppUtils.filterVideoFile,
        // copies the result into the public album, applies the IO/main transformer, and then asks
        // the media scanner to index the saved file.
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> emitter) throws Exception {
                emitter.onNext(new File(path));
                emitter.onComplete();
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File originFile) throws Exception {
                if (isPhoto) {
                    return AppUtils.filterVideoFile(BaseApplication.getAppContext(), originFile);
                }
                return Observable.just(originFile);
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File originFile) throws Exception {
                File saveFile = MediaSaveUtils.saveToPublicAlbum(BaseApplication.getAppContext(), originFile, isPhoto);
                AppLogger.debug("===> originFile：" + path
                        + "\ndownloadFile Path:" + originFile.getAbsolutePath()
                        + " \n saveFile:" + saveFile.getAbsolutePath()
                );
                // The source is deleted only when the album save produced a different path. If the
                // two paths were the same, deleting would remove the only copy.
                if (!saveFile.getAbsolutePath().equals(originFile.getAbsolutePath())) {
                    AppLogger.debugTag("SaveUtils", "origin download file != save album file  need delete ");
                    originFile.delete();
                }
                return Observable.just(saveFile);
            }
        }).compose(com.mibetro.midrive.base.utils.RxSchedulers.ioMainTransformer())
                .map(new Function<File, File>() {
                    @Override
                    public File apply(@NonNull File file) throws Exception {
                        AppLogger.debugTag("SaveUtils", "===>send action " + file.getName());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);
                        return file;
                    }
                });
    }

    public String getDeviceInfoJson() {
        // If a put fails, the JSONException is caught and the fields added so far are still
        // returned. The result has keys such as "model", "sdk" (an integer) and "app_version_name"
        // set to "4.2.1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("version", Build.VERSION.RELEASE);
            jsonObject.put("sdk", Build.VERSION.SDK_INT);
            jsonObject.put("application", BuildConfig.APPLICATION_ID);
            jsonObject.put("app_flavor", BuildConfig.FLAVOR);
            jsonObject.put("app_version_name", BuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onDeviceConnected(PlatformDevice platformDevice, boolean connected) {
        // The selector receives the device, and the connected flag is passed as hide_back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", platformDevice);
        bundle.putBoolean("hide_back", connected);
        SystemUtils.openActivity(this, VehicleSelectorActivity.class, bundle);
    }

    @Override
    public void onDeviceStatus(Short status) {
        // Only status 1 sends a bundle, {firstPageType: 1}. A null status or any other value opens
        // the local gallery with a null bundle.
        Bundle bundle = null;
        if (status != null && status == 1) {
            bundle = new Bundle();
            bundle.putShort("firstPageType", status);
        }
        RouterUtils.navigate("/app_second/localgallery", MiDrive.this, bundle);
    }

    @Override
    public void onShareEvent(Context context, String eventId) {
        // The event id is ignored; every share event opens the message page.
        RouterUtils.navigate("/app_second/message", context, null);
    }

    @Override
    public void onShareRequest(Context context, String eventId, String payload) {
        PushNotifyHelper.handleNotificationClick(context, eventId, payload);
    }

    @Override
    public void onLoginRequest(Context context, String eventId, String payload) {
        CloudPushManager.getInstance().handlePushMessage(context, eventId, payload);
    }

    @Override
    public void onAuthRequest(Context context, String eventId, String payload) {
    }

    @Override
    public void onProgress(long battery) {
        LoginManager2.getInstance().showAccountClosed(battery);
    }

    @WorkerThread
    @Override
    public Pair<Boolean, Long> queryPlatformState(Long deviceId, String deviceModule, Long timestamp) {
        // Marked @WorkerThread because it queries the database. The second element of the pair is
        // always -1.
        DbService dbService = DbService.getInstance(this);
        return Pair.create(dbService.isGpsInfoUploaded(deviceId, deviceModule, timestamp), -1L);
    }

    @Override
    public void onSessionToken(String tripData) {
        try {
            // Every key is read with a strict getter, so a missing or mistyped field throws
            // JSONException, which is caught, and nothing is saved.
            JSONObject jsonObject = new JSONObject(tripData);
            Long startTime = jsonObject.getLong("startTime");
            double avgSpeed = jsonObject.getDouble("avgSpeed");
            double distance = jsonObject.getDouble("distance");
            double maxSpeed = jsonObject.getDouble("maxSpeed");
            String path = jsonObject.getString("path");
            long endTime = jsonObject.getLong("endTime");
            String duration = jsonObject.getString("duration");
            int module = jsonObject.getInt("module");
            long channel = jsonObject.getLong("channel");
            boolean upload = jsonObject.getBoolean("upload");
            String pathLevel = jsonObject.getString("pathLevel");
            Long userId = jsonObject.getLong("userId");
            String deviceId = jsonObject.getString("deviceId");
            int deviceType = jsonObject.getInt("deviceType");
            // The constructor's argument order differs from the parse order (for example maxSpeed
            // comes before endTime), so any change must follow the DBGpsInfo constructor.
            DBGpsInfo gpsInfo = new DBGpsInfo(startTime, avgSpeed, maxSpeed, endTime, userId, duration, distance, path, deviceId, channel, module, deviceType, upload, pathLevel);
            DbService dbService = DbService.getInstance(this);
            dbService.saveGpsInfo(gpsInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSyncProgress(long deviceType, String deviceId) {
        // Removes both the GPS trip records and the stored trip alarms for the given device type
        // and id.
        DbService.getInstance(this).deleteGpsInfos(deviceType, deviceId);
        new TripAlarmLocalStore(this).deleteByDevice(deviceType, deviceId);
    }

    @Override
    public boolean isSupportedPlatform(String platform) {
        return AppUtils.isFeatureSupported(this, platform);
    }

    @Override
    public String getDeviceNameById(long dbId) {
        // Returns the whole record serialized as JSON, or null when no record has that id.
        DBCarserviceAccountcar carserviceAccountcar = DbService.getInstance(this).getCarserviceAccountcar(dbId);
        if (carserviceAccountcar == null) {
            return null;
        }
        return JSON.toJSONString(carserviceAccountcar);
    }

    @Override
    public void onAccountChanged(String carServcieString) {
        // A null or empty string is ignored. Otherwise it is parsed with fastjson and saved to the
        // database.
        if (!TextUtils.isEmpty(carServcieString)) {
            DBCarserviceAccountcar carserviceAccountcar = JSON.parseObject(carServcieString, DBCarserviceAccountcar.class);
            DbService.getInstance(this).saveCarserviceAccountcar(carserviceAccountcar);
        }
    }

    @Override
    public void onLogoutHook() {
        LoginManager2.getInstance().handleLoginExpired();
    }

    @Override
    public void onStartupHook() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context, which has no task of its own. The URL comes from the loaded app config.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5RealnameAuth);
        startActivity(intent);
    }

    @Override
    public void onDeviceMessage(PlatformDevice platformDevice, String simDeviceId, String imsi) {
        // Same launch as onStartupHook, but it also passes the SIM device id, the IMSI and the
        // device along with the mobile-data URL.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("traffic_query_sim_deviceid", simDeviceId);
        intent.putExtra("traffic_query_imsi", imsi);
        intent.putExtra("device", platformDevice);
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData);
        startActivity(intent);
    }

    @Override
    public String getAccountName() {
        DBAccountUserInfo user = DataManager.getInstance(this).getAccountUserInfo();
        // With a stored user this returns JSON holding only the birthday. Gson skips null values
        // by default, so a null birthday gives "{}". Without a user it falls back to the base
        // class.
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("birthday", user.getBirthday());
            return new Gson().toJson(map);
        } else {
            return super.getAccountName();
        }
    }

    public boolean isLoginDisabled() {
        // Login is disabled when the "off_login" feature is reported as supported.
        return AppUtils.isFeatureSupported(this, "off_login");
    }

    @Override
    public void onAppResume() {
        LoginManager2.getInstance().logout();
    }

    @Override
    public void startApp() {
        // initialized is set only by the background task that this method schedules near its end,
        // so the guard stops calls made after that task has run.
        if (initialized) {
            return;
        }
        AppLogger.debugTag(TAG, " app start up  startApp start");
        // The base startup runs in every process. Everything after the process-name check runs
        // only in the main process, whose name equals the package name.
        super.startApp();
        if (!getPackageName().equals(resolveProcessName())) {
            return;
        }
        // Initialized first so that the later steps, including the isLoggedIn checks on both init
        // paths, can use getInstance.
        LoginManager2.init(this);
        handleVersionChange();
        // Starts the async config load. The fragment, module and refresh-layout setup below does
        // not wait for it.
        initAppConfig();
        initFragmentation();
        initializeModules();

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> createRefreshHeader(context, layout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> createRefreshFooter(context, layout));

        registerSystemReceivers();

        // Moves the flag handling and the app_initialized post onto an IO thread. The subscribe
        // call passes no error handler.
        Completable.create(emitter -> initializeInBackground(emitter))
                .subscribeOn(Schedulers.io())
                .subscribe();

        RegionHelper.updateWorldView();
    }

    private void initializeInBackground(CompletableEmitter emitter) throws Exception {
        // Mirror of the block in onConfigComplete: this path sets its own flag and does the
        // logged-in follow-up only if the config path already finished.
        synchronized (this) {
            initialized = true;
            if (configComplete && LoginManager2.getInstance().isLoggedIn()) {
                AppConfigManager.getInstance().reportOfflineDevices();
                AppConfigManager.getInstance().fetchUserConfig();
            }
        }
        // Posted outside the lock, before the Completable completes.
        LiveDataBus.getInstance().with("app_initialized", Boolean.class).postValue(true);
        emitter.onComplete();
    }

    /**
     * Called from startApp and from lifecycleListener, so each step here can run more
     * than once per process.
     */
    public void initializeModules() {
        AppLogger.debugTag(TAG, " initialize start");

        // Called for their side effect of creating the singletons. The results are not kept.
        DbService.getInstance(this);
        DataManager.getInstance(this);
        DeviceListConfigManager.loadConfig(this);
        DeviceListConfigManager.INSTANCE.loadDevicesIfNeeded();
        NetworkBindManager.getInstance().init(this);
    }

    public boolean isConfigComplete() {
        return configComplete;
    }

    public boolean isAppInitialized() {
        return initialized;
    }

    private void registerSystemReceivers() {
        // Both receivers are registered on the application object, so they stay active for the
        // whole life of the process.
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangedReceiver, receiverFilter);

        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangedReceiver, localeFilter);
    }

    @Override
    public UserToken getUserToken() {
        return LoginManager2.getInstance().getUserToken();
    }

    @Override
    public String getExtraInfo() {
        // A fixed string, not the runtime package name. APPLICATION_ID in this build carries an
        // extra suffix.
        return "com.mibetro.midrive.app";
    }

    @Override
    public int[] getSupportedResolutions() {
        return AppUtils.getLimitedChannelList(getResources());
    }

    @Override
    public ActivityLifecycleListener getAgentService() {
        // Returns a new SplashActivityCallbacks on every call.
        return new SplashActivityCallbacks();
    }

    @Override
    public boolean isAgreementRequired() {
        // The stored flag defaults to false, so the agreement is required on first launch and
        // stays required until "saved.local.agreement" is stored as true.
        return !((boolean) SharedPrefsUtil.getDefault(this, "saved.local.agreement", false));
    }

    @Override
    public boolean isPluginEnabled(final IPlatformPlugin platformPlugin) {
        // True as soon as any supported device's (type, module) pair is in the plugin's support
        // list, which relies on DeviceType equality. An empty device list yields false.
        for (final DeviceListItem deviceListItem : DeviceListConfigManager.INSTANCE.getSupportedDevices()) {
            if (platformPlugin.supportList().contains(new DeviceType(deviceListItem.getType(), deviceListItem.getModule()))) {
                return true;
            }
        }
        return false;
    }
}
