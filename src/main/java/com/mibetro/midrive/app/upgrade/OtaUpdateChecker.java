/*
 * Decides whether the app itself or a connected device should be upgraded, and starts the matching
 * upgrade through AppConfigManager. checkForUpdate is the public entry point: checkNewVersion asks
 * MiDriveApi for update info using the installed version, and a true result triggers the app's
 * soft-update check. The device path gathers every plugin's devices into one map ordered by bind
 * time, newest first. It then walks at most three of them in turn, and the shared otaStarted flag
 * lets only one device start an upgrade. The plugin list is filled once in the constructor and
 * reused by every check.
 */
package com.mibetro.midrive.app.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OtaUpdateChecker {
    /**
     * Holds the application context rather than the caller's, so this object does not keep an
     * Activity alive.
     */
    private final Context context;
    private final Handler mainHandler;
    private final List<IPlatformPlugin> plugins = new ArrayList<>();
    private boolean otaStarted;
    public OtaUpdateChecker(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Copies the plugin map's values into a list; a null or empty map leaves the list empty,
        // and each plugin check then emits nothing.
        Map<String, IPlatformPlugin> map = MiDrive.getInstanceFrom(this.context).getPlatformPlugins();
        if (null != map && map.size() > 0) {
            for (IPlatformPlugin item : map.values()) {
                plugins.add(item);
            }
        }
    }

    /**
     * Emits a single Boolean that is true only when the server reports a newer version than the
     * installed one.
     */
    private Observable<Boolean> checkNewVersion() {
        if (!AppUtils.isFeatureSupported(context, "self-renewal")) return Observable.just(Boolean.FALSE);
        // Without a login, only devices that AppUtils treats as excluded go on to the network
        // call; every other device gets false here.
        if (!LoginManager2.getInstance().isLoggedIn() && AppUtils.isNotExcludedDevice()) {
            return Observable.just(false);
        }
        return MiDriveApi.getOtaInfo(readAppVersion())
                .flatMap(new Function<MaiCommonResult<AppOtaInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(MaiCommonResult<AppOtaInfo> result) throws Exception {
                        // The server info is saved under "saved.ota.info" whenever the server
                        // flags a new version, even if the version comparison below then rejects
                        // it.
                        if (result.isSuccess() && null != result.resultBodyObject && result.resultBodyObject.getNewVersion()) {
                            SharedPrefsUtil.putDefault(context, "saved.ota.info", JSON.toJSONString(result.resultBodyObject));
                            String version = readAppVersion();
                            // The installed version is read again and compared with the server's
                            // version, so the result is true only when VersionUtils reports the
                            // installed one as older.
                            boolean older = VersionUtils.isOlderVersion(version, result.resultBodyObject.getVersion());
                            if (older) {
                                return Observable.just(true);
                            }
                        }
                        return Observable.just(false);
                    }
                });
    }


    /**
     * Turns the plugin's callback into a stream that emits the callback's value once and then
     * completes; if the callback is never called, the stream never emits.
     */
    private Observable<Boolean> checkPluginOta(IPlatformPlugin plugin) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                plugin.checkDeviceOta(new callback.Consumer2<Boolean>() {
                    @Override
                    public void accept(Boolean newVer) throws Exception {
                        emitter.onNext(newVer);
                        emitter.onComplete();
                    }
                });
            }
        });
    }


    /**
     * Visits at most three devices, in the map's order of newest bind time first. concatMap runs
     * them one after another, so the otaStarted check and its setting never overlap.
     */
    @SuppressLint("CheckResult")
    private void startOtaForDevices(final TreeMap<PlatformDevice, IPlatformPlugin> pluginTreeMap) {
        Observable.fromIterable(pluginTreeMap.entrySet())
                .take(3L)
                .concatMap(new Function<Map.Entry<PlatformDevice, IPlatformPlugin>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull final Map.Entry<PlatformDevice, IPlatformPlugin> entry) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                                // 已有设备开始升级时，其余设备不再发起升级
                                if (otaStarted) {
                                    emitter.onNext(false);
                                } else {
                                    IPlatformPlugin plugin = entry.getValue();
                                    PlatformDevice device = entry.getKey();
                                    // A forced upgrade is checked before an optional one, so a
                                    // device that qualifies for both gets the forced path.
                                    if (plugin.needOtaForced(device)) {
                                        otaStarted = true;
                                        AppConfigManager.getInstance().startForcedDeviceUpgrade(plugin, device.getDeviceId());
                                        emitter.onNext(true);
                                    } else if (plugin.hasDeviceOta(device)) {
                                        otaStarted = true;
                                        AppConfigManager.getInstance().startOptionalDeviceUpgrade(plugin, device.getDeviceId());
                                        emitter.onNext(true);
                                    } else {
                                        emitter.onNext(false);
                                    }
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                }).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }

    /**
     * Checks only plugins that have at least one device; flatMap merges their results in the order
     * the callbacks answer, not in plugin order.
     */
    private Observable<Boolean> checkPluginsOta() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            return Observable.fromIterable(plugins)
                .filter(new Predicate<IPlatformPlugin>() {
                    @Override
                    public boolean test(@NonNull IPlatformPlugin plugin) throws Exception {
                        return !plugin.getDevices().isEmpty();
                    }
                })
                .flatMap(new Function<IPlatformPlugin, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull IPlatformPlugin plugin) throws Exception {
                        return checkPluginOta(plugin);
                    }
                });
        }
        return Observable.just(false);
    }

    @SuppressLint("CheckResult")
    private void checkDevicesOta() {
        if (!LoginManager2.getInstance().isLoggedIn()) return;
        // The comparator sorts by bind time in descending order. Two devices with equal bind times
        // count as the same key, so the later put replaces the earlier entry.
        final TreeMap<PlatformDevice, IPlatformPlugin> deviceMap = new TreeMap<>(new Comparator<PlatformDevice>() {
            @Override
            public int compare(PlatformDevice o1, PlatformDevice o2) {
                return o2.getBindTime().compareTo(o1.getBindTime());
            }
        });
        // Each plugin adds its devices to the one shared deviceMap in turn. The map is only used
        // in onComplete, after every plugin has contributed.
        Observable.fromIterable(plugins)
                .concatMap(new Function<IPlatformPlugin, ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>>>() {
                    @Override
                    public ObservableSource<TreeMap<PlatformDevice, IPlatformPlugin>> apply(@NonNull final IPlatformPlugin plugin) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TreeMap<PlatformDevice, IPlatformPlugin>>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<TreeMap<PlatformDevice, IPlatformPlugin>> emitter) throws Exception {
                                for (PlatformDevice device : plugin.getDevices()) {
                                    deviceMap.put(device, plugin);
                                }
                                emitter.onNext(deviceMap);
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .compose(RxSchedulers.<TreeMap<PlatformDevice, IPlatformPlugin>>ioMainTransformer())
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer, new Action() {
                    @Override
                    public void run() throws Exception {
                        startOta(deviceMap);
                    }
                });
    }

    private void startOta(TreeMap<PlatformDevice, IPlatformPlugin> deviceMap) throws Exception {
        startOtaForDevices(deviceMap);
    }

    /**
     * Returns the version name up to its first '+', so "2.3.1+45" becomes "2.3.1". If the package
     * lookup fails, it returns an empty string.
     */
    private String readAppVersion() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String version = pi.versionName;
            return version.split("\\+")[0];

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Runs only the app-version check; its result stream is swallowed, and errors go to the
     * ignoring consumer.
     */
    @SuppressLint("CheckResult")
    public void checkForUpdate() {
        checkNewVersion()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            AppConfigManager.getInstance().checkSoftUpdate();
                        }
                        // 不发射任何值，直接完成
                        return Observer::onComplete;
                    }
                })
                .compose(RxSchedulers.<Boolean>ioMainTransformer())
                .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
    }
}
