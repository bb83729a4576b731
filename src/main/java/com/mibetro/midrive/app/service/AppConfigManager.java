/*
 * Loads and holds the app's remote configuration and drives the update prompts. startAppConfig
 * parses a cached config from internal storage and falls back to the bundled asset; parseAppConfig
 * then stores the result and pushes the raw JSON to the Flutter side, the network host service and
 * each platform plugin. requestTokenConfig fetches a signed config from the server and, once the
 * signature matches, writes it to the same cached file for a later load. Update dialogs come from
 * callbacks registered with ActivityManager for the RESUMED state; each shows its dialog on a
 * suitable activity and then unregisters itself. init must run before getInstance.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.flutter.AppBridge;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.retrofit.ApiBridge;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.splash.SplashActivity;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.app.utils.DeviceListConfigManager;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.NetworkService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.idlefish.flutterboost.containers.MyFlutterBoostFragmentActivity;

import analytics.AppConstants;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import callback.ActionCallback;
import callback.ResultCallback;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager {
    private static final String TAG = "AppConfigManager";
    public static final String CONFIG_DIR = "config";
    /**
     * Set once by init and never cleared; all access goes through the synchronized init and
     * getInstance.
     */
    private static AppConfigManager instance = null;

    /**
     * Network service that receives the host and backHost of each parsed config.
     */
    private final NetworkService hostService;

    /**
     * Holds the application context rather than whatever context was passed in.
     */
    private final Context context;

    /**
     * Null until a config has been parsed. It is written on the io scheduler by parseAppConfig and
     * read from main-thread callbacks, and volatile makes the write visible to those readers.
     * checkSoftUpdate, reportAgreementVersion and the getters below dereference it, so they need a
     * loaded config.
     */
    private volatile AppConfigs appConfigs;
    /**
     * Replaced by fetchUserConfig on success or by setUserConfig; null until one of them runs.
     */
    private UserConfigResult userConfig;
    /**
     * Built once in the constructor from the channel meta-data and copied into every parsed
     * config.
     */
    private AppConfigs.DeviceType deviceType;
    /**
     * Shared by the forced and optional device-upgrade callbacks. Each start call overwrites them,
     * so the most recent call decides which plugin and device both prompts use.
     */
    private WeakReference<IPlatformPlugin> platformPluginRef;
    private WeakReference<String> deviceIdRef;
    private String deviceId;

    /**
     * The device type is derived before any config is parsed, because parseAppConfig copies it
     * into each new config.
     */
    private AppConfigManager(Context context) {
        this.context = context.getApplicationContext();

        hostService = ServiceFactory.getBaseNetworkService(context);

        loadDeviceTypeFromChannel(context);

    }

    /**
     * Used both for the bundled asset under config/ and for the cached copy under the app files
     * directory.
     */
    public static String getConfigFileName() {
        return "app_config.json";
    }

    /**
     * 初始化唯一实例
     */
    public static synchronized void init(@NonNull Context context) {
        // A second init throws instead of replacing the instance, so every getInstance caller sees
        // the same object.
        if (null != instance) {
            throw new IllegalStateException("config singleton instance already exists");
        }
        instance = new AppConfigManager(context);
    }

    public static synchronized AppConfigManager getInstance() {
        // Calling this before init throws rather than returning null.
        if (null == instance) {
            throw new IllegalStateException("config has not initialized");
        }
        return instance;
    }

    /**
     * Reads the MIDRIVE_CHANNEL meta-data string, drops its first character and parses the rest as
     * a long. For X123456789 the channel is 123456789, type is 123 (divided by 1,000,000) and
     * model is 123456 (divided by 1,000). Any failure, such as missing meta-data or a non-numeric
     * value, is printed and leaves the new DeviceType unfilled from that point on.
     */
    public void loadDeviceTypeFromChannel(Context context) {
        deviceType = new AppConfigs.DeviceType();
        try {
            ApplicationInfo metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            long channel = Long.parseLong(metaData.metaData.getString("MIDRIVE_CHANNEL").substring(1));
            deviceType.channel = channel;
            deviceType.type = (int) (channel / 1000000);
            deviceType.model = (int) (channel / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the plugin and device and arms forcedUpgradeConsumer. The dialog itself appears
     * on the next RESUMED MainActivity or Flutter activity.
     */
    public void startForcedDeviceUpgrade(IPlatformPlugin plugin, String deviceId){
        platformPluginRef = new WeakReference<>(plugin);
        this.deviceId = deviceId;
        deviceIdRef = new WeakReference<>(deviceId);

        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, forcedUpgradeConsumer);
    }

    /**
     * Waits for the next resumed MainActivity or MyFlutterBoostFragmentActivity, shows one non-cancelable
     * prompt, then unregisters itself. Other activities leave it registered.
     */
    ResultCallback<CustomActivity, Lifecycle.State> forcedUpgradeConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State lifecycleEvent) throws Exception {
            // Other activities return here and keep the listener registered for a later resume.
            if(!isMainOrFlutterActivity(activity)) return;

            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setDialogTitle(activity.getString(com.mibetro.midrive.base.R.string.update_important));
            String deviceName = "";
            // Without a live plugin, the device name stays empty in the formatted message.
            if(platformPluginRef != null && platformPluginRef.get() != null){
                deviceName = platformPluginRef.get().getDeviceNameById(null, deviceIdRef.get());
            }
            messageDialog.setMessage(String.format(Locale.getDefault(), activity.getString(com.mibetro.midrive.base.R.string.forced_device_upgrade_tip), deviceName));
            // Unlike the optional prompt, this dialog gets setCancelable(false).
            messageDialog.setCancelable(false);
            messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(activity.getString(R.string.upgrade_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeNow(activity, v);
                }
            });
            // The countdown is given 5 and applied to the left (cancel) button.
            messageDialog.setCountDown(5, MessageDialog.ButtonType.LEFT);
            messageDialog.show();
            // Unregistering happens only after a dialog is shown, so one shown prompt ends this
            // registration.
            ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, this);
        }

        private void upgradeNow(CustomActivity activity, View v) {
            // Both weak references are checked. If either has been cleared, the button opens no
            // upgrade screen.
            if(platformPluginRef != null && platformPluginRef.get() != null && deviceIdRef != null && deviceIdRef.get() != null){
                platformPluginRef.get().toDeviceUpgradeActivity(activity, deviceIdRef.get());
            }
        }
    };

    /**
     * The optional counterpart of forcedUpgradeConsumer. It uses the same activity filter and
     * upgrade action, but has no title, no setCancelable(false) call and no countdown.
     */
    ResultCallback<CustomActivity, Lifecycle.State> optionalUpgradeConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State lifecycleEvent) throws Exception {
            if(!isMainOrFlutterActivity(activity)) return;

            MessageDialog messageDialog = new MessageDialog(activity);
            // The unformatted tip is set first so the dialog has text when no plugin is available;
            // it is replaced below when one is.
            messageDialog.setMessage(activity.getString(R.string.upgrade_device_tips));
            if(platformPluginRef != null && platformPluginRef.get() != null) {
                messageDialog.setMessage(String.format(Locale.getDefault(),
                        activity.getString(R.string.upgrade_device_tips),
                        platformPluginRef.get().getDeviceNameById(null, deviceIdRef.get())));
            }
            messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            messageDialog.setRightButton(activity.getString(R.string.upgrade_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeNow(activity, v);
                }
            });
            messageDialog.show();
            // As with the forced prompt, the listener is removed only once a dialog has been
            // shown.
            ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, this);
        }

        private void upgradeNow(CustomActivity activity, View v) {
            if(platformPluginRef != null && platformPluginRef.get() != null && deviceIdRef != null && deviceIdRef.get() != null){
                platformPluginRef.get().toDeviceUpgradeActivity(activity, deviceIdRef.get());
            }
        }
    };

    /**
     * Arms appUpdateConsumer only when the running version is not older than minVersion, which
     * leads to the soft prompt. Older versions are armed by parseAppConfig at load time.
     * appConfigs must already be loaded.
     */
    public void checkSoftUpdate(){
        if(!VersionUtils.isOlderVersion(SystemUtils.getVersionName(context), appConfigs.minVersion)){ // >= min
            ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, appUpdateConsumer);
        }
    }

    /**
     * Same flow as startForcedDeviceUpgrade, but arms the optional prompt.
     */
    public void startOptionalDeviceUpgrade(IPlatformPlugin plugin, String deviceId){
        platformPluginRef = new WeakReference<>(plugin);
        this.deviceId = deviceId;
        deviceIdRef = new WeakReference<>(deviceId);

        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, optionalUpgradeConsumer);
    }

    // 汇报离线设备状态
    public void reportOfflineDevices() {
        // Each plugin becomes a one-item Observable that emits the boolean from its report
        // callback and then completes. flatMap merges them, and last(true) waits for all of them,
        // yielding true if there are no plugins. Results and errors are discarded.
        Observable.fromIterable(MiDrive.getInstanceFrom(context).getPlatformPlugins().values())
                .flatMap(new Function<IPlatformPlugin, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final IPlatformPlugin iPlatformPlugin) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                                iPlatformPlugin.reportOfflineDeviceStatus((aBoolean, s) -> {
                                    emitter.onNext(aBoolean);
                                    emitter.onComplete();
                                });
                            }
                        });
                    }
                }).last(true)
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    public void reportDeviceInfo() {
        // Success values are dropped and errors go to the ignoring consumer.
        MiDriveApi.sendDeviceInfo()
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    /**
     * fetchUserConfig overwrites this value on its next success.
     */
    public void setUserConfig(UserConfigResult userConfig) {
        this.userConfig = userConfig;
    }

    /**
     * app升级提示的消费者
     * 不弹出提示的界面：启动页、登录页、升级页、Flutter主页
     **/
    private final ResultCallback<CustomActivity, Lifecycle.State> appUpdateConsumer = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State lifecycleEvent) throws Exception {
            AppLogger.debugTag(TAG, "consumer  accept " + activity.getClass().getName());
            // Flutter activities return without unregistering. The listener stays armed for the
            // next resume.
            if (activity instanceof MyFlutterBoostFragmentActivity) {
                return;
            }
            // The version is checked again on every resume: below minVersion the forced dialog is
            // shown, otherwise the soft one.
            if (VersionUtils.isOlderVersion(SystemUtils.getVersionName(context), appConfigs.minVersion)) { // < min
                showForceUpdateDialog(activity);
            } else {
                showSoftUpdateDialog(activity);
            }
        }
    };

    /**
     * Used only by the two device-upgrade callbacks; the app-update path has its own exclusions.
     */
    private static boolean isMainOrFlutterActivity(CustomActivity activity){
        return activity instanceof MainActivity || activity instanceof MyFlutterBoostFragmentActivity;
    }

    public void showForceUpdateDialog(final CustomActivity activity) {
        // Excluded screens return before dispatchUpdateCheck, so appUpdateConsumer waits for a
        // later activity.
        if (activity instanceof MyFlutterBoostFragmentActivity || activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity)
            return;
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setDialogTitle(activity.getString(R.string.app_force_update_title));
        messageDialog.setMessage(activity.getString(R.string.app_force_update_msg));
        // The single button opens UpgradeActivity with forceUpdate set to true. The dialog cannot
        // be cancelled or dismissed by touching outside.
        messageDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                intent.putExtra("forceUpdate", true);
                activity.startActivity(intent);
            }
        });
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
        // Unregisters appUpdateConsumer so no second prompt appears on later resumes.
        dispatchUpdateCheck();
    }

    /**
     * Same exclusions and unregistering as showForceUpdateDialog, but with cancel and confirm
     * buttons. Confirm opens UpgradeActivity without the forceUpdate extra.
     */
    public void showSoftUpdateDialog(final CustomActivity activity) {
        if (activity instanceof MyFlutterBoostFragmentActivity || activity instanceof SplashActivity || activity instanceof LoginActivity || activity instanceof UpgradeActivity)
            return;
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setDialogTitle(activity.getString(R.string.app_soft_update_title));
        messageDialog.setMessage(activity.getString(R.string.app_soft_update_msg));
        messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                activity.startActivity(intent);
            }
        });
        messageDialog.show();
        dispatchUpdateCheck();
    }

    /**
     * Errors are only logged, and the previous userConfig is kept.
     */
    public void fetchUserConfig() {
        MiDriveApi.getUserConfig()
                .subscribe(result -> handleUserConfig(result), throwable -> logSyncError(throwable));
    }

    private void handleUserConfig(MaiCommonResult result) throws Exception {
        // A failed or empty result leaves userConfig and the saved beta list untouched.
        if (result.isSuccess() && result.resultBodyObject != null) {
            userConfig = (UserConfigResult) result.resultBodyObject;

            DeviceListConfigManager.INSTANCE.reload();
            if (userConfig != null && userConfig.betaDeviceModuleList != null) {
                // The beta list is saved as JSON under saved.app.beta.list. A result without a
                // list writes an empty string, replacing any older list.
                SharedPrefsUtil.putDefault(context, "saved.app.beta.list", JsonUtils.toJson(userConfig.betaDeviceModuleList));
            } else {
                SharedPrefsUtil.putDefault(context, "saved.app.beta.list", "");
            }
        }
    }

    private static void logSyncError(Throwable throwable) throws Exception {
        AppLogger.debugTag(TAG, " synUserConfig " + throwable.toString());
    }

    /**
     * Runs the delegate on the main thread whether the request succeeds, fails or exceeds the 4000
     * ms timeout; a null delegate is allowed. A successful response also updates the shared clock
     * offset through onCloudTimeResult.
     */
    public void syncCloudTime(ActionCallback delegate) {
        Completable.create(emitter ->
                requestCloudTime(emitter))
                .timeout(4000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> runAction(delegate),
                        throwable -> runActionOnError(delegate, throwable)
                );
    }

    private void requestCloudTime(CompletableEmitter emitter) throws Exception {
        MiDriveApi.getServerTime()
                .subscribe(result -> onCloudTimeResult(emitter, result), throwable -> emitter.tryOnError(throwable));
    }

    /**
     * The delta is local time minus server time. With a local clock of 1,000,500 ms and a server
     * value of 1,000,000, the delta is 500, which requestTokenConfig later subtracts from the
     * local clock to estimate server time. A missing or non-positive value skips the update but
     * still completes, so the delegate still runs.
     */
    private void onCloudTimeResult(CompletableEmitter emitter, MaiCommonResult result) throws Exception {
        if (result.resultBodyObject != null &&
                (long) result.resultBodyObject > 0) {
            AppLogger.infoTag(TAG, "update cloud Time : " + result.resultBodyObject);
            AppConstants.cloudTimeDelta = System.currentTimeMillis() - (long) result.resultBodyObject;
            AppBridge.updateAppServiceTsInterval(AppConstants.cloudTimeDelta);
            // Persisted so that requestTokenConfig can restore the offset before any sync has run.
            SharedPrefsUtil.putDefault(context, "saved.cloud.time.delta", AppConstants.cloudTimeDelta);
            ApiBridge.requireInstance().setServerDate(new Date((long) result.resultBodyObject));
        }
        emitter.onComplete();
    }

    /**
     * The throwable is ignored, and the delegate runs exactly as on success.
     */
    private static void runActionOnError(ActionCallback delegate, Throwable throwable) throws Exception {
        if (delegate != null) {
            delegate.run();
        }
    }

    private static void runAction(ActionCallback delegate) throws Exception {
        if (delegate != null) {
            delegate.run();
        }
    }

    /**
     * parseAppConfig closes this asset stream.
     */
    private void loadAssetConfig() throws Exception {
        InputStream inputStream = context.getAssets().open(CONFIG_DIR + File.separator + getConfigFileName());
        parseAppConfig(inputStream);
    }

    /**
     * A missing directory throws here. A missing file throws from FileInputStream. Either way
     * startAppConfig falls back to the asset.
     */
    private void loadFileConfig() throws Exception {
        File dir = new File(context.getFilesDir(), CONFIG_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IOException("config dir not exist");
        }
        parseAppConfig(new FileInputStream(new File(dir, getConfigFileName())));
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, then parses the text twice: with
     * fastjson into AppConfigs and with org.json for the plugins. Both streams are closed in every
     * case. IO and org.json errors are rethrown as one IOException carrying only a message.
     */
    private void parseAppConfig(InputStream is) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int length;
            while (true) {
                length = is.read(bytes, 0, 1024);
                if (length != -1) {
                    os.write(bytes, 0, length);
                } else {
                    break;
                }
            }
            String string = os.toString();

            appConfigs = JSON.parseObject(string, AppConfigs.class);
            // Overwrites any value from the JSON, so the channel-derived device type is the one
            // kept.
            appConfigs.appDeviceType = deviceType;
            // flutter 同步
            AppBridge.updateAppConfigInfo(string);

            // Passes the configured host and backHost to the shared network service.
            hostService.setCustomHost(appConfigs.interfaces.host, appConfigs.interfaces.backHost);
            notifyPluginsConfig(new JSONObject(string));
            AppLogger.debug(String.format("%s updateAppConfig %s  ", TAG, (appConfigs != null ? JSON.toJSONString(appConfigs) : " mAppConfig is null ")));
            // Below minVersion, the update callback is armed at load time. Otherwise
            // checkSoftUpdate arms it.
            if (VersionUtils.isOlderVersion(SystemUtils.getVersionName(context), appConfigs.minVersion)) { // < min
                scheduleUpdateCheck();
            }
        } catch (IOException | JSONException e) {
            throw new IOException("parseAppConfig failed");
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Each plugin receives the same JSONObject built from the raw config text.
     */
    private void notifyPluginsConfig(JSONObject response) {
        if (response == null) {
            return;
        }
        Map<String, IPlatformPlugin> pluginMap = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        for (Iterator<IPlatformPlugin> iterator = pluginMap.values().iterator(); iterator.hasNext(); ) {
            IPlatformPlugin plugin = iterator.next();
            plugin.parseConfigJson(response);
        }
    }

    /**
     * Paired with dispatchUpdateCheck, which removes the same callback once a dialog is shown.
     */
    private void scheduleUpdateCheck() {
        ActivityManager.getInstance().addLifecycleListener(Lifecycle.State.RESUMED, appUpdateConsumer);
    }

    /**
     * Restores the saved clock offset (0 if none) and sets the API server date to local time minus
     * it. The request body is the full token body when a user token exists, and otherwise only the
     * channel. On a successful non-empty response, the body is handed to saveConfig; every other
     * outcome, errors included, is dropped.
     */
    public void requestTokenConfig() {
        AppConstants.cloudTimeDelta = (long) SharedPrefsUtil.getDefault(context, "saved.cloud.time.delta", 0L);
        ApiBridge.requireInstance().setServerDate(new Date(System.currentTimeMillis() - AppConstants.cloudTimeDelta));
        String tokenPostBody;
        if (ApiBridge.requireInstance().getUserToken() != null) {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            tokenRequestBody.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
            tokenPostBody = tokenRequestBody.toString();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tokenPostBody = json.toString();
        }
        MiDriveApi.sendJson(tokenPostBody).flatMap(new Function<MaiCommonResult<String>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(MaiCommonResult<String> stringMaiCommonResult) throws Exception {
                if (stringMaiCommonResult.isSuccess() && !TextUtils.isEmpty(stringMaiCommonResult.resultBodyObject)) {
                    return saveConfig(stringMaiCommonResult.resultBodyObject);
                } else {
                    return Observable.just(false);
                }
            }

        }).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    /**
     * Prefers the cached file written by saveConfig and falls back to the bundled asset; if both
     * fail, the error is only printed. It always emits true and completes, so subscribers learn
     * whether a config loaded only through getAppConfigs. The work runs on the io scheduler.
     */
    public Observable<Boolean> startAppConfig() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                AppLogger.debug(String.format("%s startAppConfig %s", TAG, System.currentTimeMillis()));
                try {
                    loadFileConfig();
                } catch (Exception e) {
                    try {
                        loadAssetConfig();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Passes respBody to fetchRawText. On the io scheduler it then verifies the text and writes
     * the JSON part to config/app_config.json under the files directory, replacing any earlier
     * file; that is the file loadFileConfig reads. Emits true only when the write succeeds, and
     * false on a signature mismatch or write error. The in-memory appConfigs is not changed here.
     */
    private Observable<Boolean> saveConfig(String respBody) {
        return MiDriveApi
                .fetchRawText(respBody)
                .observeOn(Schedulers.io())
                .map(s -> {
                    String signatureMatch = verifyConfigSignature(s);
                    if (!TextUtils.isEmpty(signatureMatch)) {
                        File dir = new File(context.getFilesDir(), CONFIG_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        } else if (!dir.isDirectory()) {
                            dir.delete();
                            dir.mkdirs();
                        }
                        File configFile = new File(dir, getConfigFileName());
                        if (configFile.exists()) {
                            configFile.delete();
                        }
                        FileWriter writer = null;
                        try {
                            writer = new FileWriter(configFile, false);
                            writer.write(signatureMatch);
                            writer.flush();
                            writer.close();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        AppLogger.debug(String.format("%s saveConfig %s", TAG, "signature not match"));
                    }
                    return false;
                });
    }

    /**
     * The first 32 characters are the signature and the rest is the config JSON. The signature is
     * compared case-insensitively with what MibetroKeyUtils.b returns for the channel and that
     * JSON. Input shorter than 32 characters throws inside the try and yields null, as does a
     * mismatch. For a 40-character response, characters 0–31 are the signature and the remaining 8
     * are returned.
     */
    private String verifyConfigSignature(String data) {
        try {
            String signature = data.substring(0, 32); // length 32
            String jsonStr = data.substring(32);
            if (signature.equalsIgnoreCase(new MibetroKeyUtils().b(MiDrive.getInstanceFrom(context).getChannelId(), null, jsonStr))) {
                return jsonStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void dispatchUpdateCheck() {
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, appUpdateConsumer);
    }

    /**
     * Once the cached file is deleted, the next startAppConfig falls back to the bundled asset.
     */
    public static void clearCachedConfig(Context context) {
        File dir = new File(context.getFilesDir(), CONFIG_DIR);
        if (dir.exists()) {
            File file = new File(dir, getConfigFileName());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void reportAgreementVersion() {
        // The result is discarded and errors are ignored.
        MiDriveApi.submitAgreementVersion(appConfigs.agreementVersion)
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    public AppConfigs getAppConfigs() {
        return appConfigs;
    }

    /**
     * These getters read appConfigs without a null check, so they need a parsed config.
     */
    public String getHost() {
        return appConfigs.interfaces.host;
    }

    public String getResourceHost() {
        return appConfigs.interfaces.resource;
    }

    public UserConfigResult getUserConfig() {
        return userConfig;
    }

    public int getWxMinProgramEnvironment() {
        return appConfigs.interfaces.wxMinProgramEnvironment;
    }

}
