/*
 * Static helpers for the dash-cam app. Most methods turn a plugin name string into per-model data:
 * OTA config, firmware file names, display names, categories, player options and aspect ratios.
 * Others resolve an IPlatformPlugin from a DeviceType, or convert menu data from the device into
 * stored setting lists. Those lists are written as JSON to the default preferences under a numeric
 * key by uploadSettingMenus or uploadEnabledSettings, and read back under the channel key by
 * filterSettingMenus or filterSettingItems. The rest covers Wi‑Fi disconnect paths, local
 * broadcasts that open Flutter pages, RxJava pipelines for RS side files and saved media, and the
 * one shared mutable field: the interval subscription used by unbindWifiProcess.
 */
package com.mibetro.dashcam.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.AlbumThumbCacheManager;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.helper.VideoFilterTask;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.viewer.Mp4DataReader;
import com.mibetro.dashcam.MJDashCam;
import com.mibetro.dashcam.MJDashCam1s;
import com.mibetro.dashcam.MJMirrorDashCam;
import com.mibetro.dashcam.Mai10A04MstarDashCam;
import com.mibetro.dashcam.Mai1200MstarDashCam;
import com.mibetro.dashcam.Mai1200MstarDashCamIntl;
import com.mibetro.dashcam.Mai1210HisiDashCamIntl;
import com.mibetro.dashcam.Mai1300HisDashCam;
import com.mibetro.dashcam.Mai1310MstarDashCam;
import com.mibetro.dashcam.Mai14003KCustomDashCam;
import com.mibetro.dashcam.Mai14003KDashCam;
import com.mibetro.dashcam.Mai14003KDashCamIntl;
import com.mibetro.dashcam.Mai14004KDashCam;
import com.mibetro.dashcam.Mai14004KDashCamIntl;
import com.mibetro.dashcam.Mai14004KDouYinDashCam;
import com.mibetro.dashcam.Mai1400DashCam;
import com.mibetro.dashcam.Mai1400DashCamIntl;
import com.mibetro.dashcam.Mai1500HisiDashCam;
import com.mibetro.dashcam.Mai1500HisiDashCamIntl;
import com.mibetro.dashcam.Mai16HisDashCam;
import com.mibetro.dashcam.Mai1800HisiDashCam;
import com.mibetro.dashcam.Mai1800HisiDashCamIntl;
import com.mibetro.dashcam.Mai1810HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.Mai2210HisiDashCam;
import com.mibetro.dashcam.Mai2210HisiDashCamIntl;
import com.mibetro.dashcam.Mai2211HisiDashCam;
import com.mibetro.dashcam.Mai2400HisiDashCam;
import com.mibetro.dashcam.Mai2401HisiDashCam;
import com.mibetro.dashcam.Mai2410HisiDashCam;
import com.mibetro.dashcam.Mai2411HisiDashCamIntl;
import com.mibetro.dashcam.Mai2412HisiDashCamIntl;
import com.mibetro.dashcam.Mai2420HisiDashCam;
import com.mibetro.dashcam.Mai2420HisiDouYinDashCam;
import com.mibetro.dashcam.Mai2421HisiDashCamIntl;
import com.mibetro.dashcam.Mai2500HisiDashCam;
import com.mibetro.dashcam.Mai2500HisiDashCamIntl;
import com.mibetro.dashcam.Mai2510HisiDashCam;
import com.mibetro.dashcam.Mai2510HisiDashCamIntl;
import com.mibetro.dashcam.Mai2520HisiDashCamIntl;
import com.mibetro.dashcam.Mai2800MstarDashCam;
import com.mibetro.dashcam.Mai2810HisiDashCam;
import com.mibetro.dashcam.Mai2810HisiDashCamIntl;
import com.mibetro.dashcam.Mai2820HisiDashCam;
import com.mibetro.dashcam.Mai2820HisiDashCamIntl;
import com.mibetro.dashcam.Mai2821HisiDashCamIntl;
import com.mibetro.dashcam.Mai2830HisiDashCam;
import com.mibetro.dashcam.Mai2830HisiDashCamIntl;
import com.mibetro.dashcam.Mai2840DouYinHisiDashCam;
import com.mibetro.dashcam.Mai2840HisiDashCam;
import com.mibetro.dashcam.Mai2840HisiDashCamIntl;
import com.mibetro.dashcam.Mai2841HisiDashCam;
import com.mibetro.dashcam.Mai2841HisiDashCamIntl;
import com.mibetro.dashcam.Mai2850HisiDashCamIntl;
import com.mibetro.dashcam.Mai2852HisiDashCamIntl;
import com.mibetro.dashcam.Mai2860HisiDashCamIntl;
import com.mibetro.dashcam.Mai2861HisiDashCamIntl;
import com.mibetro.dashcam.Mai2862HisiDashCam;
import com.mibetro.dashcam.Mai2863HisiDashCam;
import com.mibetro.dashcam.Mai2863HisiDashCamIntl;
import com.mibetro.dashcam.Mai2882HisiDashCam;
import com.mibetro.dashcam.Mai3400DashCam;
import com.mibetro.dashcam.Mai3400DashCamIntl;
import com.mibetro.dashcam.Mai3500MstarDashCam;
import com.mibetro.dashcam.Mai3500MstarDashCamIntl;
import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.Mai4800HisiDashCamIntl;
import com.mibetro.dashcam.Mai4KHisDashCam;
import com.mibetro.dashcam.Mai5400HisiDashCamIntl;
import com.mibetro.dashcam.Mai5401HisiDashCamIntl;
import com.mibetro.dashcam.Mai5800HisiDashCam;
import com.mibetro.dashcam.Mai5800HisiDashCamIntl;
import com.mibetro.dashcam.Mai6400HisiDashCam;
import com.mibetro.dashcam.Mai6500HisiDashCam;
import com.mibetro.dashcam.Mai6500HisiDashCamIntl;
import com.mibetro.dashcam.Mai6501HisiDashCam;
import com.mibetro.dashcam.Mai6800HisiDashCam;
import com.mibetro.dashcam.Mai7800HisiDashCam;
import com.mibetro.dashcam.Mai7800HisiDashCamIntl;
import com.mibetro.dashcam.Mai8400HisiDashCamIntl;
import com.mibetro.dashcam.MaiDashCam;
import com.mibetro.dashcam.MaiDashCam1s;
import com.mibetro.dashcam.MaiDashCamLowCostDown;
import com.mibetro.dashcam.MaiHisiDashCam;
import com.mibetro.dashcam.MaiHisiDashCam2;
import com.mibetro.dashcam.MaiHisiMirrorDashCam;
import com.mibetro.dashcam.MaiStreamMediaDashCam;
import callback.IndexCallback;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.BackgroundCheckManager;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import android.util.Log;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import android.graphics.Point;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;
import callback.ActionCallback;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.RemoteImageLoader;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import java.io.InputStream;
import java.util.Collections;
import tv.danmaku.ijk.media.viewer.RsData;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.utils.RouterUtils;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Window;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.toast.CustomToast;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.flutter.util.WifiConnectHelper;
import com.mibetro.dashcam.model.BleDeviceInfoN2F;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.google.protobuf.nano.MessageNano;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * Holds only static members; every method works from its arguments, from app-wide singletons
 * reached through BaseApplication, or from the registries and databases the methods name.
 */
public class DashCamUtils {
    public static final String DVR_STATUS_KEY = "dvr_status";

    /**
     * One tag shared by initGlide, which sets it on the network service, and initGlideModelLoader,
     * which passes it to the RemoteImageLoader factory. Keeping the two equal keeps both ends of
     * the image loading path on the same tag.
     */
    private static String glideHttpTag = "glide_http_tag";

    /**
     * Same values as the literals used inside createRsClient: the "rs_cache" sub-directory and 10
     * * 1024 * 1024 = 10,485,760 bytes. Change both places together.
     */
    private static final String CACHE_DIR_NAME = "rs_cache";
    private static final long maxCacheSize = 10 * 1024 * 1024;

    /**
     * Plugin names for which shouldUseTcp may force RTSP over TCP. The check is an exact,
     * case-sensitive HashSet lookup on DashCam.getPlugin(), so a plugin name spelled any other way
     * never matches.
     */
    private static final Set<String> dashCamModelSet = new HashSet<>(Arrays.asList(new String[]{"Mai2821DashCamIntl",
            "Mai2820DashCam", "Mai2820DashCamIntl"}));
    /**
     * Substrings that shouldUseTcp searches for in Build.MODEL. It uses contains, not equality, so
     * any phone model string that has one of these entries inside it counts as a match.
     */
    private static final Set<String> legacyModelSet = new HashSet<>(Arrays.asList(new String[]{"V2458A", "V2502A", "V2156A"}));

    /**
     * Holds the interval subscription started by unbindWifiProcess. It is static so a second call
     * while the interval is still running starts nothing new, and disposeRefreshSubscription can
     * stop the run early. openMediaFile declares a local variable with the same name that hides
     * this field inside it.
     */
    private static Disposable disposable;

    /**
     * Returns the OTA settings for a camera, either the one the DashCam already carries or one
     * built from lookup tables keyed by its plugin name.
     */
    public static OtaConfig buildOtaConfig(DashCam dashCam) {
        // A null camera is rejected with an exception rather than given a default config.
        if (null == dashCam) {
            throw new IllegalArgumentException("not find DashCam");
        }
        // A config supplied by the DashCam is returned as is. None of the table lookups below run,
        // so table values are never merged into it.
        if (dashCam.getOtaConfig() != null) {
            return dashCam.getOtaConfig();
        }
        // Each field comes from a switch or if-chain on getPlugin(), so the plugin name must be
        // non-null. Example for "Mai2810HisiDashCam": otaMode 3 (not listed in getModelType),
        // otaFileName "FW_DR2810", deviceType "DR2810", ota4gFileName "FW_DR2810_4G", device4GType
        // "DR2810_4G", cancelOtaCgi false.
        OtaConfig config = new OtaConfig();
        config.otaMode = getModelType(dashCam.getPlugin());
        config.otaFileName = getFirmwareFileName(dashCam.getPlugin());
        config.deviceType = getModelCode(dashCam.getPlugin());
        config.ota4gFileName = get4gFirmwareFileName(dashCam.getPlugin());
        config.device4GType = getDeviceModelName(dashCam.getPlugin());
        config.cancelOtaCgi = isSupportedMstarModel(dashCam.getPlugin());
        return config;
    }

    private static final int TIMEOUT_SECONDS = 60;
    private static long lastSyncTime = 0;

    /**
     * Sends two local broadcasts that only receivers registered through LocalBroadcastManager in
     * this process can see. refreshAfterDeviceSwitch schedules this 300 ms after its own work.
     */
    private static void sendExitBroadcasts(Context context) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
        mgr.sendBroadcast(new Intent("action.exit.devcice"));
    }

    /**
     * Copies the synced flag and both timestamps into the other set of alarm fields, but only when
     * isGeneralDeviceType is true. It changes the alarm passed in and returns that same object,
     * never a copy.
     */
    public static DeviceAlarm fixAlarmTimestamps(DeviceAlarm alarm) {
        if (DashCamUtils.isGeneralDeviceType()) {
            alarm.setQiniuSychronized(alarm.getSychronized());
            alarm.setCreateTime(alarm.getCreateTimestamp());
            alarm.setUpdateTime(alarm.getUpdateTimestamp());
        }
        return alarm;
    }


    /**
     * Handler for the "see" button of showDownloadSuccessForItem. The view argument is ignored;
     * hasLogo arrives here as z and goes to openMediaFile as its isLocal flag, and filePath goes
     * as devicePin.
     */
    private static void onDownloadClick(BaseDeviceActivity activity, MediaFileItem item, boolean z, String filePath, View view) {
        openMediaFile(activity, item, z, filePath);
    }
    /**
     * Handler for the "see" button of showDownloadSuccessDialog. It passes settingKey to
     * refreshAfterDeviceSwitch as the device id, then reports value to the application through
     * onDeviceStatus. The view is ignored.
     */
    private static void applyShortSetting(Context context, String settingKey, Short value, View target) {
        refreshAfterDeviceSwitch(context, settingKey);
        BaseApplication.fromContext(context).onDeviceStatus(value);
    }
    /**
     * Builds a DeviceType from the stored module and type and resolves it through
     * getPlatformPlugin. Returns null when no plugin lists that pair. The device must be non-null.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, DBDevice device) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(device.getModule());
        deviceType.setType(device.getType());
        return getPlatformPlugin(context, deviceType);
    }

    /**
     * Returns the part after the last '/', or the whole string when there is none. Example:
     * "/sd/DCIM/clip.mp4" gives "clip.mp4", "clip.mp4" stays as it is, and "dir/" gives "".
     */
    public static String getFileName(@NonNull String path) {
        int slash = path.lastIndexOf("/");
        return slash == -1 ? path : path.substring(slash + 1);
    }

    /**
     * True when the app offers a subscription page where the user can upgrade the service plan.
     */
    public static boolean isUpgradeAvailable() {
        // Returns false when no IConfigProvide is registered with the router, or when its
        // subscription URL is null. An empty URL string still counts as available.
        com.mibetro.midrive.base.ui.route.IConfigProvide configProvide = RouterUtils.getProvider(com.mibetro.midrive.base.ui.route.IConfigProvide.class);
        return configProvide != null && configProvide.getMySubscriptionsUrl() != null;
    }

    /**
     * Starts the monitor screen again for the device with the extras it was opened with; the new
     * screen reads the camera set (front/rear) afresh. The caller finishes the old one.
     */
    public static void relaunchMonitor(Activity monitor, String deviceId, boolean backCameraSupported) {
        // The new intent targets the class of the running activity, so any monitor subclass
        // relaunches as itself.
        Intent intent = new Intent(monitor, monitor.getClass());
        // Copying the old extras keeps every launch option the screen was started with. Both null
        // checks are needed because an activity may have no intent extras at all.
        if (monitor.getIntent() != null && monitor.getIntent().getExtras() != null) {
            intent.putExtras(monitor.getIntent().getExtras());
        }
        // Put after the extras are copied, so it replaces any deviceId that came from the old
        // intent.
        intent.putExtra("deviceId", deviceId);
        monitor.startActivity(intent);
    }

    /**
     * Runs a VideoFilterTask synchronously on the input file with the stream selector "v:1". Its
     * SingleEmitCallback gets the emitter and the object passed as path, so what the Observable
     * emits comes from that callback.
     */
    private static void writeFileToEmitter(Object path, File input, io.reactivex.ObservableEmitter emitter) throws Exception {
        new VideoFilterTask(new SingleEmitCallback(emitter, path), input, "v:1").run();
    }

    /**
     * Goes through the application context, so this works without an activity. The clip label is
     * null and only plain text is stored.
     */
    public static void copyToClipboard(String text) {
        ((ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Does nothing on a null context or an empty name. Any failure while clearing thumbnails is
     * logged and swallowed, so deleting a file never fails because of its thumbnail cache.
     */
    public static void deleteThumbCacheAfterFileDeleted(Context context, String fileName) {
        if (context != null && !TextUtils.isEmpty(fileName)) {
            try {
                AlbumThumbCacheManager.getInstance(context).clearThumbsByFileName(fileName);
            } catch (Exception e) {
                AppLogger.infoTag("Utils", "deleteThumbCacheAfterFileDeleted error: " + e.getMessage());
            }
        }
    }

    /**
     * Strips the last extension from the file name. A dot at index 0 is not treated as an
     * extension. Examples: "/a/clip.mp4" gives "clip", "a.b.c" gives "a.b", ".nomedia" stays
     * ".nomedia", "README" stays "README".
     */
    public static String getFileNameWithoutExtension(@NonNull String path) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Tells local receivers to delete a file, then tries to build the paired front or back camera
     * file and announce its deletion as well. The items travel as fastjson strings in the "file"
     * extra.
     */
    public static void broadcastDeleteFile(MediaFileItem mediaFileItem, LocalBroadcastManager manager, DashCam dashCam) {
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(mediaFileItem));
        // The original file is always announced first, before any of the checks below.
        manager.sendBroadcast(intent);
        // Only a DashCam that answers false to deleteLinkBackCam stops here. A null DashCam
        // carries on to the counterpart step.
        if (dashCam != null && !dashCam.deleteLinkBackCam()) {
            return;
        }
        Intent intent1 = new Intent("action.delete.device.file");

        // The counterpart starts empty. Only its name and path are ever set, so receivers get no
        // size, time or type for it.
        MediaFileItem newIteFile = new MediaFileItem();
        AppLogger.debugTag("delete file origin ", JSON.toJSONString(mediaFileItem));


        //前摄文件往后摄走
        if (mediaFileItem.getFileName().contains(".s_Front") && mediaFileItem.getFileName().contains("F.")) {
            // ".s_Front" is tested before plain "Front" because it also contains "Front". Example:
            // "a.s_Front_1F.mp4" becomes "aBack_1B.mp4".
            newIteFile.setFileName(mediaFileItem.getFileName().replace(".s_Front", "Back").replace("F.", "B."));
        } else if (mediaFileItem.getFileName().contains("Front") && mediaFileItem.getFileName().contains("F.")) {
            // Plain Front file. Example: "NO_Front_1F.MP4" becomes "NO_Back_1R.MP4".
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Front", "Back").replace("F.", "R."));
        }
        //后摄文件往前摄走
        if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("B.")) {
            // This group tests the original name again and runs after the front group, so a name
            // that matches both ends up with this result. Example: "x_Back_2B.ts" becomes
            // "x.s_Front_2F.ts".
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Back", ".s_Front").replace("B.", "F."));
        } else if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("R.")) {
            // Back file with an "R." marker. Example: "x_Back_2R.ts" becomes "x_Front_2F.ts".
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Back", "Front").replace("R.", "F."));
        }

        // A counterpart found from the Front/Back pairs is sent with only its name set and ends
        // the method. The path part below runs only when no pair matched.
        if (!TextUtils.isEmpty(newIteFile.getFileName())) {
            //其他格式一般情况后摄文件里面不存在没关系
            intent1.putExtra("file", JSON.toJSONString(newIteFile));
            manager.sendBroadcast(intent1);
            return;
        }

        // Fallback that swaps only the letter before the dot: "clipF.mp4" gives "clipB.mp4". The
        // "B." test runs next and starts from the original name, so a name with both markers ends
        // with its "B." turned into "F.".
        if (mediaFileItem.getFileName().contains("F.")) {
            newIteFile.setFileName(mediaFileItem.getFileName().replace("F.", "B."));
        }

        if (mediaFileItem.getFileName().contains("B.")) {

            newIteFile.setFileName(mediaFileItem.getFileName().replace("B.", "F."));
        }


        // A path is derived only here and below. Later checks overwrite earlier ones, so the final
        // path comes from the last condition that holds.
        if (mediaFileItem.getFileName().contains("Front")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
        }

        if (mediaFileItem.getFileName().contains("Back") && !TextUtils.isEmpty(mediaFileItem.getFilePath())) {
            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
        }


        // These checks look at the path itself and run last, so they decide the path. If it holds
        // both words, the Back-to-Front swap, being last, wins. Example: path "/sd/Front" becomes
        // "/sd/Back".
        if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Front")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
        }
        if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Back")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
        }
        // The fallback counterpart is sent only when both a name and a path were derived. If
        // either is missing, only the original deletion was announced.
        if (!TextUtils.isEmpty(newIteFile.getFileName()) && !TextUtils.isEmpty(newIteFile.getFilePath())) {
            AppLogger.debugTag("delete file  new ", JSON.toJSONString(newIteFile));
            intent1.putExtra("file", JSON.toJSONString(newIteFile));
            manager.sendBroadcast(intent1);
        }
    }

    /**
     * A relative path, "ota/dashcam" on Android; callers join it to their own storage root.
     */
    public static String getOtaDirPath() {
        return "ota" + File.separator + "dashcam";
    }

    /**
     * Maps a plugin name to the numeric OTA mode. 1 covers the listed Mstar and cost-down models,
     * 0 the listed older models, 2 the two listed Hisi models, and 3 everything else, for example
     * "Mai2810HisiDashCam". The keys are plugin strings, not class names ("MAIDashCam1s", not
     * "MaiDashCam1s"), and a null name throws in the switch.
     */
    public static int getModelType(String model) {
        int type;
        switch (model) {
            case "Mai1310MstarDashCam":
            case "Mai2800MstarDashCam":
            case "Mai10A04MstarDashCam":
            case "Mai1200MstarDashCam":
            case "Mai3500MstarDashCam":
            case "Mai1200MstarDashCamIntl":
            case "Mai3500MstarDashCamIntl":
            case "MAIDashCam1s":
            case "MaiDashCamLowCostDown":
                type = 1;
                break;
            case "MJMirrorDashCam":
            case "MJDashCam1s":
            case "MJDashCam":
            case "MAIDashCam":
                type = 0;
                break;

            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
                type = 2;
                break;
            default:
                type = 3;
        }
        return type;
    }

    /**
     * Firmware file name for a plugin name. The first match in the chain wins, and an unlisted
     * name such as "Mai2400HisiDashCamIntl" falls through to "SD_CarDV.bin". Some names carry an
     * archive suffix (.zip, .lzma) and some have none, so callers must use the value as returned.
     */
    public static String getFirmwareFileName(String model) {
        if ("Mai1300HisDashCam".equals(model)) {
            return "FW_DR1300";
        } else if ("Mai2800MstarDashCam".equals(model)) {
            return "FW_DR2800.lzma";
        } else if ("Mai2400HisiDashCam".equals(model)) {
            return "FW_DR2400";
        } else if ("Mai2401HisiDashCam".equals(model)) {
            return "FW_DR2401";
        } else if ("Mai2500HisiDashCamIntl".equals(model) ||
                "Mai2500HisiDashCam".equals(model)) {
            return "FW_DR2500";
        } else if ("Mai16HisDashCam".equals(model)) {
            return "FW_DR0016.zip";
        } else if ("MAI4KHisiDashCam".equals(model)) {
            return "FW_DR0011.zip";
        } else if ("MaiDashCamLowCostDown".equals(model)) {
            return "FW_DR0010.lzma";
        } else if ("Mai10A04MstarDashCam".equals(model)) {
            return "FW_DR0010_A04.lzma";
        } else if ("MAIStreamMediaDashCam".equals(model)) {
            return "FW_DR0009.zip";
        } else if ("MAIDashCam1s".equals(model)) {
            return "FW_DR0008.lzma";
        } else if ("MAIHisiDashCam2".equals(model)) {
            return "FW_DR0007.zip";
        } else if ("MAIHisiMirrorDashCam".equals(model)) {
            return "FW_DR0006.zip";
        } else if ("MAIHisiDashCam".equals(model)) {
            return "FW_DR0005.zip";
        } else if ("MJDashCam1s".equals(model)) {
            return "DashCam1s_0004.lzma";
        } else if ("MJMirrorDashCam".equals(model)) {
            return "FW_DR0003.lzma";
        } else if ("Mai1500HisiDashCam".equals(model) ||
                "Mai1500HisiDashCamIntl".equals(model)) {
            return "FW_DR1500";
        } else if ("Mai2200HisiDashCam".equals(model) ||
                "Mai2200HisiDashCamIntl".equals(model)) {
            return "FW_DR2200";
        } else if ("Mai2810HisiDashCamIntl".equals(model) ||
                "Mai2810HisiDashCam".equals(model)) {
            return "FW_DR2810";
        } else if ("Mai3500MstarDashCam".equals(model) ||
                "Mai3500MstarDashCamIntl".equals(model)) {
            return "FW_DR3500.lzma";
        } else if ("Mai2210HisiDashCamIntl".equals(model) ||
                "Mai2210HisiDashCam".equals(model)) {
            return "FW_DR2210";
        } else if ("Mai2510HisiDashCamIntl".equals(model) ||
                "Mai2510HisiDashCam".equals(model)) {
            return "FW_DR2510";
        } else if ("Mai1200MstarDashCamIntl".equals(model) ||
                "Mai1200MstarDashCam".equals(model)) {
            return "FW_DR1200.lzma";
        } else if ("Mai1310MstarDashCam".equals(model)) {
            return "FW_DR1310.lzma";
        } else if ("Mai1800HisiDashCam".equals(model)) {
            return "FW_DR1800";
        } else if ("Mai2211HisiDashCam".equals(model)) {
            return "FW_DR2211";
        }
        return "SD_CarDV.bin";
    }

    /**
     * Emits the RS side file for a downloaded video, creating it first when saveRs is set.
     * downloadRsFileAsync passes its mute flag in as saveRs and its playerIndex as version.
     */
    private static void saveRsFile(File file, boolean saveRs, Integer version, MediaFileItem item, io.reactivex.ObservableEmitter emitter)
            throws Exception {
        // The path is computed even when saveRs is false, so the emitted File may name a file that
        // does not exist.
        File rsFile = FileUtil.getRsdFile(file.getAbsolutePath());
        if (saveRs) {
            try {
                // below version 86 the RS data is parsed from the video itself
                if (version.intValue() < 86) {
                    // version is unboxed inside the try, so a null version with saveRs true lands
                    // in the catch like any other failure. From 86 upward the data is fetched over
                    // HTTP by downloadRsFile.
                    new Mp4DataReader().parseRS(file.getAbsolutePath(), rsFile);
                } else {
                    downloadRsFile(item, rsFile);
                }
            } catch (Exception e) {
                // A half-written RS file is removed, so after a failure the emitted path points to
                // no file rather than to partial data.
                if (rsFile.exists()) {
                    rsFile.delete();
                }
                AppLogger.infoTag("BatchTask", "save RS file failure!");
            }
        }
        // Emitted on every path, success or failure, so subscribers always get exactly one File
        // and must check exists() themselves.
        emitter.onNext(rsFile);
        emitter.onComplete();
    }

    /**
     * When the phone's current Wi‑Fi SSID belongs to a registered dash cam, this disconnects from
     * it. It runs the same two disconnect steps as refreshAndDisconnect.
     */
    public static void refreshWifiBinding(Context context) {
        if (NetworkUtils.hasConnectedWifi(context)) {
            WifiInfo connectionInfo = NetworkUtils.getConnectionInfo(context);
            // WifiInfo may be null, so both values fall back to null. runInBackground and
            // disconnectWifiByApp treat an empty or null value as "skip".
            String ssid = connectionInfo != null ? connectionInfo.getSSID() : null;
            String bssid = connectionInfo != null ? connectionInfo.getBSSID() : null;
            List<DashCam> dashCams = DashCamRegistry.getInstance(context).findByWifiSsid(ssid);
            // Only SSIDs found in DashCamRegistry trigger the disconnect; Wi‑Fi networks that are
            // not dash cams are left alone.
            if (dashCams != null && dashCams.size() > 0) {
                runInBackground(context, ssid);
                disconnectWifiByApp(context, bssid);
            }
        }
    }
    /**
     * Runs the retry action and prints any exception instead of throwing, so a failing callback
     * does not crash the dialog's click handler. The target view is not used.
     */
    private static void runSafely(ActionCallback action, View target) {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True when the target SDK is 30 or lower, or when neither Build.BRAND nor Build.MANUFACTURER
     * equals, ignoring case, the one fixed brand string. So it is false only for a target SDK
     * above 30 on that brand.
     */
    public static boolean needsLegacyCompat(Context context) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        boolean isMeizu = "Meizu".equalsIgnoreCase(brand) || "Meizu".equalsIgnoreCase(manufacturer);
        boolean isLegacyTarget = SystemUtils.getTargetSdkVersion() <= 30;
        return isLegacyTarget || !isMeizu;
    }


    /**
     * Same two disconnect steps as refreshWifiBinding, but without checking the SSID against
     * registered dash cams. Nothing happens unless Wi‑Fi is connected.
     */
    public static void refreshAndDisconnect(Context context, String ssid, String bssid) {
        if (NetworkUtils.hasConnectedWifi(context)) {
            runInBackground(context, ssid);
            disconnectWifiByApp(context, bssid);
        }
    }

    /**
     * Returns the other of two constants: VersionDefaultOne gives VersionDefaultZero, and any
     * other input, null included, gives VersionDefaultOne.
     */
    public static String getAltTagPrimary(String primaryTag) {
        return DashCamConstants.VersionDefaultOne.equals(primaryTag) ? DashCamConstants.VersionDefaultZero : DashCamConstants.VersionDefaultOne;
    }

    /**
     * True for the six listed Hisi plugin names. getFormatFailMessage and getFormattingMessage use
     * it to choose the eMMC wording over the SD-card wording. A null name throws in the switch.
     */
    public static boolean isHisiLegacyModel(String model) {
        boolean isHiSilegacy;
        switch (model) {
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai1800HisiDashCamIntl":
            case "Mai2200HisiDashCamIntl":
            case "Mai1800HisiDashCam":
            case "Mai2200HisiDashCam":
                isHiSilegacy = true;
                break;
            default:
                isHiSilegacy = false;
        }
        return isHiSilegacy;
    }

    /**
     * Toggles the same way as getAltTagPrimary, but between VersionStateOn and VersionStateOff.
     * Any input other than VersionStateOn gives VersionStateOn.
     */
    public static String getAltTagSecondary(String primaryTag) {
        return DashCamConstants.VersionStateOn.equals(primaryTag) ? DashCamConstants.VersionStateOff : DashCamConstants.VersionStateOn;
    }

    public static boolean isRestrictedModel(String model) {
        return false;
    }

    /**
     * Looks the device up by id, then finds its DashCam. Returns false when no DashCam is found,
     * so an unknown id means "no Flutter settings".
     */
    public static boolean supportsFlutterSetting(String str) {
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(str);
        DashCam dashCam = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDevice(device);
        return null != dashCam && dashCam.supportFlutterSetting();
    }

    /**
     * Writes the bitmap as a PNG into the root of the public DCIM folder, then asks the media
     * scanner to index it so gallery apps can see it.
     */
    private static void saveBitmapToGallery(String displayName, Bitmap bitmap) {
        Context appContext;
        File galleryDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (galleryDir != null) {
            // displayName is used as the file name exactly as given. An existing file of that name
            // is overwritten, because FileOutputStream truncates it.
            File outFile = new File(galleryDir, displayName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outFile);
                // For PNG the quality argument has no effect, because PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            // The scan request is sent after the stream is closed, so the scanner reads the
            // finished file.
            Uri uri = Uri.fromFile(outFile);
            appContext = BaseApplication.getAppContext();
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            appContext.sendBroadcast(scanIntent);
        }
    }

    /**
     * Starts a new plain thread for each call so the disconnect does not block the caller. An
     * empty or null SSID does nothing.
     */
    public static void runInBackground(Context context, String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.disconnectWifi(context, ssid);
                }
            }).start();
        }
    }

    public static boolean isSupportedSize(int width, int height) {
        return true;
    }

    /**
     * Stops the app's own use of the dash-cam Wi‑Fi. If that is not possible, it asks the camera
     * over BLE to turn its Wi‑Fi off.
     */
    private static void disconnectWifiByApp(Context context, String bssid) {
        if (!TextUtils.isEmpty(bssid)) {
            // When an app-registered network callback existed and was removed, that is taken as
            // enough, and the BLE path is skipped.
            if (AppWifiManager.getInstance(context).unregisterNetworkCallback()) {
                AppLogger.debugTag("Util", "disconnectWifiByApp unregister");
                return;
            }
            // The lookup uses the lower-case form of the BSSID as the device MAC.
            // disableWifiViaBle returns quietly when no device matches.
            disableWifiViaBle(DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceByMac(bssid.toLowerCase()));
        }
    }


    /**
     * Returns the first plugin whose supportList contains the DeviceType, checked in this fixed
     * order, or null when none does. If a DeviceType appears in more than one list, the earlier
     * branch decides, so where a new plugin is inserted matters. Each test calls
     * getInstance(context) for that plugin class.
     */
    public static IPlatformPlugin getPlatformPlugin(Context context, DeviceType deviceType) {
        if (MJDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam.getInstance(context);
        } else if (MaiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam.getInstance(context);
        } else if (MJMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJMirrorDashCam.getInstance(context);
        } else if (MJDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam1s.getInstance(context);
        } else if (MaiHisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam.getInstance(context);
        } else if (MaiHisiMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiMirrorDashCam.getInstance(context);
        } else if (MaiHisiDashCam2.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam2.getInstance(context);
        } else if (MaiDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam1s.getInstance(context);
        } else if (MaiDashCamLowCostDown.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCamLowCostDown.getInstance(context);
        } else if (MaiStreamMediaDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiStreamMediaDashCam.getInstance(context);
        } else if (Mai4KHisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai4KHisDashCam.getInstance(context);
        } else if (Mai16HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai16HisDashCam.getInstance(context);
        }else if (Mai1300HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1300HisDashCam.getInstance(context);
        }else if (Mai2500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCamIntl.getInstance(context);
        } else if (Mai2500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCam.getInstance(context);
        } else if (Mai2800MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2800MstarDashCam.getInstance(context);
        } else if (Mai2400HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2400HisiDashCam.getInstance(context);
        } else if (Mai2401HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2401HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCamIntl.getInstance(context);
        } else if (Mai2200HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2200HisiDashCam.getInstance(context);
        } else if (Mai2200HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2200HisiDashCamIntl.getInstance(context);
        } else if (Mai10A04MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai10A04MstarDashCam.getInstance(context);
        } else if (Mai2810HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2810HisiDashCamIntl.getInstance(context);
        } else if (Mai2810HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2810HisiDashCam.getInstance(context);
        } else if (Mai3500MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai3500MstarDashCam.getInstance(context);
        } else if (Mai3500MstarDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai3500MstarDashCamIntl.getInstance(context);
        } else if (Mai2210HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2210HisiDashCamIntl.getInstance(context);
        } else if (Mai2510HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2510HisiDashCamIntl.getInstance(context);
        } else if (Mai2510HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2510HisiDashCam.getInstance(context);
        } else if (Mai1200MstarDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1200MstarDashCamIntl.getInstance(context);
        } else if (Mai1200MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1200MstarDashCam.getInstance(context);
        } else if (Mai1310MstarDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1310MstarDashCam.getInstance(context);
        } else if (Mai1800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1800HisiDashCam.getInstance(context);
        }else if (Mai2210HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2210HisiDashCam.getInstance(context);
        }else if (Mai2211HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2211HisiDashCam.getInstance(context);
        } else if (Mai4800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai4800HisiDashCam.getInstance(context);
        } else if (Mai4800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai4800HisiDashCamIntl.getInstance(context);
        } else if (Mai5800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai5800HisiDashCam.getInstance(context);
        } else if (Mai5800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai5800HisiDashCamIntl.getInstance(context);
        } else if (Mai6500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai6500HisiDashCam.getInstance(context);
        } else if (Mai6400HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai6400HisiDashCam.getInstance(context);
        } else if (Mai2410HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2410HisiDashCam.getInstance(context);
        } else if (Mai1800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1800HisiDashCamIntl.getInstance(context);
        } else if (Mai1400DashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1400DashCam.getInstance(context);
        }else if (Mai14003KDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KDashCam.getInstance(context);
        }else if (Mai2820HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2820HisiDashCam.getInstance(context);
        }else if (Mai2820HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2820HisiDashCamIntl.getInstance(context);
        }else if (Mai3400DashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai3400DashCam.getInstance(context);
        }else if (Mai3400DashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai3400DashCamIntl.getInstance(context);
        }else if (Mai2830HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2830HisiDashCam.getInstance(context);
        }else if (Mai2840HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2840HisiDashCam.getInstance(context);
        }else if (Mai2420HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2420HisiDashCam.getInstance(context);
        }else if (Mai5400HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai5400HisiDashCamIntl.getInstance(context);
        }else if (Mai14003KDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KDashCamIntl.getInstance(context);
        }else if (Mai2830HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2830HisiDashCamIntl.getInstance(context);
        }else if (Mai14004KDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14004KDashCam.getInstance(context);
        }else if (Mai1400DashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1400DashCamIntl.getInstance(context);
        }else if (Mai14003KCustomDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai14003KCustomDashCam.getInstance(context);
        }else if (Mai2821HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2821HisiDashCamIntl.getInstance(context);
        }else if(Mai5401HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai5401HisiDashCamIntl.getInstance(context);
        }else if(Mai14004KDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai14004KDashCamIntl.getInstance(context);
        }else if(Mai6501HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai6501HisiDashCam.getInstance(context);
        }else if(Mai6500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai6500HisiDashCamIntl.getInstance(context);
        }else if(Mai6800HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai6800HisiDashCam.getInstance(context);
        }else if(Mai2860HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2860HisiDashCamIntl.getInstance(context);
        }else if(Mai2412HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2412HisiDashCamIntl.getInstance(context);
        }else if(Mai2840HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2840HisiDashCamIntl.getInstance(context);
        }else if(Mai2520HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2520HisiDashCamIntl.getInstance(context);
        }else if(Mai2411HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2411HisiDashCamIntl.getInstance(context);
        }else if(Mai2840DouYinHisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2840DouYinHisiDashCam.getInstance(context);
        }else if(Mai14004KDouYinDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai14004KDouYinDashCam.getInstance(context);
        }else if(Mai1810HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai1810HisiDashCam.getInstance(context);
        }else if(Mai2420HisiDouYinDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2420HisiDouYinDashCam.getInstance(context);
        }else if(Mai2850HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2850HisiDashCamIntl.getInstance(context);
        }else if(Mai2421HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2421HisiDashCamIntl.getInstance(context);
        }else if(Mai2882HisiDashCam.getInstance(context).supportList().contains(deviceType)){
            return Mai2882HisiDashCam.getInstance(context);
        } else if (Mai2841HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2841HisiDashCam.getInstance(context);
        } else if (Mai2841HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2841HisiDashCamIntl.getInstance(context);
        } else if (Mai2862HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2862HisiDashCam.getInstance(context);
        } else if (Mai2863HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2863HisiDashCam.getInstance(context);
        } else if (Mai2863HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2863HisiDashCamIntl.getInstance(context);
        }else if (Mai2852HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2852HisiDashCamIntl.getInstance(context);
        }else if (Mai2861HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai2861HisiDashCamIntl.getInstance(context);
        }else if (Mai7800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai7800HisiDashCam.getInstance(context);
        }else if (Mai7800HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai7800HisiDashCamIntl.getInstance(context);
        }else if (Mai1210HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1210HisiDashCamIntl.getInstance(context);
        }else if (Mai8400HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai8400HisiDashCamIntl.getInstance(context);
        }


        return null;

    }


    private static void setCurrentIndex(IndexCallback indexCallback, int index) {
        indexCallback.onIndex(index);
    }

    /**
     * Rounds to the nearest pixel using the system density. Example: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }



    // Unbinds the process from wifi several times, 3 seconds apart
    public static void unbindWifiProcess(final Context context) {
        int times;
        // Apps targeting SDK 33 or above repeat the unbind three times; lower targets do it once.
        if (SystemUtils.getTargetSdkVersion() >= 33) {
            times = 3;
        } else {
            times = 1;
        }
        // A run that is still active is left alone, so overlapping calls do not start a second
        // interval.
        if (disposable == null || disposable.isDisposed()){
            // intervalRange(0, times, 0, 3 s) emits 0 to times-1, the first value at once. With
            // times = 3 the unbind runs at 0, 3 and 6 seconds on RxJava's computation scheduler.
            // The Disposable is kept so disposeRefreshSubscription can cancel it.
            disposable = Observable.intervalRange(0L, times, 0L, 3L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    AppLogger.debugTag("Util", " unbindWifiProcess " + aLong);
                    NetworkUtils.unbindProcessFromWifi(context);
                }
            });
        }
    }


    /**
     * Returns null both when the id is not in DeviceDatabase and when no plugin supports the
     * stored type and module.
     */
    public static IPlatformPlugin getPluginByDeviceId(Context context, String deviceId) {
        DBDevice device = DeviceDatabase.getInstance(context).getDeviceById(deviceId);
        IPlatformPlugin plugin = null;
        if (device != null) {
            plugin = getPluginForDevice(context, device);
        }
        return plugin;
    }

    private static void invokeCallback(IndexCallback callback, int i) {
        callback.onIndex(i);
    }

    /**
     * Copies menu values reported by the device into the stored DeviceInfo. Nothing happens for a
     * null DeviceInfo or a null MenuSettings.
     */
    public static void copyMenuSettings(DBDeviceInfo deviceInfo, MenuSettings menuSettings) {
        if (deviceInfo == null) {
            return;
        }

        if (menuSettings != null) {
            // Empty values are skipped for these fields, so a reply that leaves a field out keeps
            // what was stored before.
            if (!TextUtils.isEmpty(menuSettings.getLCDPower())) deviceInfo.setLCDPower(menuSettings.getLCDPower());

            if (!TextUtils.isEmpty(menuSettings.getGSensor())) deviceInfo.setGSensor(menuSettings.getGSensor());

            if (!TextUtils.isEmpty(menuSettings.getFWversion())) deviceInfo.setFWversion(menuSettings.getFWversion());

            // The firmware date is copied only when present; an absent date leaves the stored one
            // unchanged.
            if (menuSettings.getFWversionDate() != null) deviceInfo.setFWversionDate(menuSettings.getFWversionDate());

            if (!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi()))
                deviceInfo.setApkPwrOnWifi(menuSettings.getApkPwrOnWifi());

            if (!TextUtils.isEmpty(menuSettings.getApkTFStatus()))
                deviceInfo.setApkTFStatus(menuSettings.getApkTFStatus());

            if (!TextUtils.isEmpty(menuSettings.getApkEventStorageAvailable())) deviceInfo.setApkEventStorageAvailable(menuSettings.getApkEventStorageAvailable());

            if (!TextUtils.isEmpty(menuSettings.getApkNormalStorageAvailable())) deviceInfo.setApkNormalStorageAvailable(menuSettings.getApkNormalStorageAvailable());

            if (!TextUtils.isEmpty(menuSettings.getPassWD())) deviceInfo.setWifiPwd(menuSettings.getPassWD());

            if (!TextUtils.isEmpty(menuSettings.getSsid())) deviceInfo.setSsid(menuSettings.getSsid());

            // These four are overwritten every time, nulls included. The language array is stored
            // joined with dashes, so ["en","zh"] is stored as "en-zh".
            deviceInfo.setApkLanguage(menuSettings.getApkLanguage());
            deviceInfo.setApkLanguageList(joinWithDash(menuSettings.getApkLanguageList()));
            deviceInfo.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());
            deviceInfo.setApkParkMonitor(menuSettings.getParkMonitoring());
        }
    }

    /**
     * Starts background monitoring for the device before opening MainActivity with its id.
     */
    public static void startMainActivity(Context context, String deviceId) {
        BackgroundCheckManager.getInstance(context).startMonitoring(deviceId);
        Intent intent = new Intent();
        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android; an Activity context keeps the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Firmware file name for the 4G module. Plugin names without a 4G image get "", which callers
     * can test with TextUtils.isEmpty. A null name throws in the switch.
     */
    private static String get4gFirmwareFileName(String modelName) {
        String fileName = "";
        switch (modelName) {
            case "Mai4800HisiDashCam":
            case "Mai4800HisiDashCamIntl":
                fileName = "FW_DR4800_4G";
                break;
            case "Mai5800HisiDashCam":
            case "Mai5800HisiDashCamIntl":
                fileName = "FW_DR5800_4G";
                break;
            case "Mai1800HisiDashCam":
                fileName = "FW_DR1800_4G";
                break;
            case "Mai2200HisiDashCam":
            case "Mai2200HisiDashCamIntl":
                fileName = "FW_DR2200_4G";
                break;
            case "Mai2510HisiDashCam":
            case "Mai2510HisiDashCamIntl":
                fileName = "FW_DR2510_4G";
                break;
            case "Mai2810HisiDashCam":
            case "Mai2810HisiDashCamIntl":
                fileName = "FW_DR2810_4G";
                break;
        }
        return fileName;
    }

    /**
     * Runs writeFileAsync with the target file dstFile and file as the value that comes out of the
     * callback.
     */
    private static ObservableSource loadFileSingle(File dstFile, final File file) throws Exception {
        return writeFileAsync(dstFile, file);
    }

    /**
     * Copies the firmware version, the device clock and the database version from the device
     * attributes into DeviceInfo. Empty values are skipped.
     */
    public static void copyHisiDeviceAttr(DBDeviceInfo deviceInfo, HisiDeviceAttr hisiDeviceAttr) {
        if (deviceInfo == null) {
            return;
        }

        if (hisiDeviceAttr != null) {
            if (!TextUtils.isEmpty(hisiDeviceAttr.getSoftversion()))
                deviceInfo.setFWversion(hisiDeviceAttr.getSoftversion());

            if (!TextUtils.isEmpty(hisiDeviceAttr.getDevts())) {
                Date d = null;
                try {
                    // devts must match yyyyMMddHHmmss and is read in the phone's default time
                    // zone. If parsing fails the stack trace is printed and the stored timestamp
                    // is left unchanged.
                    d = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(hisiDeviceAttr.getDevts());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (d != null) {
                    deviceInfo.setTimestamp(d.getTime());
                }
            }
            if (!TextUtils.isEmpty(hisiDeviceAttr.getEdogDataVersion())) {
                deviceInfo.setEdogDataVersion(hisiDeviceAttr.getEdogDataVersion());
            }
        }
    }

    /**
     * Same as startMainActivity, plus the from_device_user_guide extra so MainActivity can tell
     * that it was opened from the user guide.
     */
    public static void startMainActivityWithGuide(Context context, String deviceId, boolean fromGuide) {
        BackgroundCheckManager.getInstance(context).startMonitoring(deviceId);
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("from_device_user_guide", fromGuide);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Name of the 4G module model for the OTA config. Unlisted plugin names give "", and a null
     * name throws.
     */
    private static String getDeviceModelName(String deviceModelKey) {
        String deviceModelName = "";
        switch (deviceModelKey) {
            case "Mai4800HisiDashCam":
            case "Mai4800HisiDashCamIntl":
                deviceModelName = "DR4800_4G";
                break;
            case "Mai5800HisiDashCam":
            case "Mai5800HisiDashCamIntl":
                deviceModelName = "DR5800_4G";
                break;
            case "Mai1800HisiDashCam":
                deviceModelName = "DR1800_4G";
                break;
            case "Mai2200HisiDashCam":
            case "Mai2200HisiDashCamIntl":
                deviceModelName = "DR2200_4G";
                break;
            case "Mai2510HisiDashCamIntl":
                deviceModelName = "DR2510_4G";
                break;
            case "Mai2810HisiDashCam":
            case "Mai2810HisiDashCamIntl":
                deviceModelName = "DR2810_4G";
                break;
        }
        return deviceModelName;
    }

    /**
     * Logs the Wi‑Fi signal level, SSID and BSSID, tagged with the simple class name of the
     * resumed activity. Nothing is logged when there is no resumed activity or it is finishing.
     */
    public static void logWifiRssi(Context context) {
        if (context == null) {
            return;
        }

        Activity activity = null;
        if (ActivityManager.getInstance().getResumedActivityRef() != null) activity = (Activity) ActivityManager.getInstance().getResumedActivityRef().get();

        if (activity != null && !activity.isFinishing()) {
            String activityName = activity.getClass().getSimpleName();
            // When Wi‑Fi is not connected or WifiInfo is missing, one line saying so is logged and
            // the method stops.
            if (!NetworkUtils.isWifiConnected(context)) {
                AppLogger.debugTag("Utils", activityName + " wifiRssi: wifiNotConnected");
                return;
            }

            WifiInfo wifiInfo = NetworkUtils.getWifiInfo(context);
            if (wifiInfo == null) {
                AppLogger.debugTag("Utils", activityName + " wifiRssi: info=null");
                return;
            }

            AppLogger.debugTag("Utils", activityName + " wifiRssi=" + wifiInfo.getRssi() + " ssid=" + wifiInfo.getSSID() + " bssid=" + wifiInfo.getBSSID());
        }
    }

    /**
     * Unlike copyMenuSettings, every field is overwritten without any empty check, so values the
     * Hisi menu lacks become null in DeviceInfo. The language list is joined with dashes.
     */
    public static void copyHisiMenu(DBDeviceInfo deviceInfo, HisiMenu hisiMenu) {
        if (deviceInfo == null) {
            return;
        }

        if (hisiMenu != null) {
            deviceInfo.setLCDPower(hisiMenu.getScreenautosleep_time());
            deviceInfo.setApkPwrOnWifi(hisiMenu.getWifibootenable());
            deviceInfo.setGSensor(hisiMenu.getCollision_level());
            deviceInfo.setApkParkMonitor(hisiMenu.getParking_threshold());
            deviceInfo.setApkGetSpeechSens(hisiMenu.getVoicecontrolenable());
            deviceInfo.setApkLanguage(hisiMenu.getLanguage_default());
            deviceInfo.setApkLanguageList(joinWithDash(hisiMenu.getLanguage_support()));
        }
    }

    /**
     * Probes the connection quietly for category-1 plugins, then sends the exit broadcasts 300 ms
     * later. It is used after a media file is opened or a setting is applied.
     */
    public static void refreshAfterDeviceSwitch(Context context, String deviceId) {
        IPlatformPlugin plugin = getPluginByDeviceId(context, deviceId);
        // Only plugins that getModelCategory puts in category 1 get the heartbeat probe. An
        // unknown device id gives a null plugin and skips it.
        if (plugin != null && plugin.getPlugin() != null && DashCamUtils.getModelCategory(plugin.getPlugin()) == 1) {
            ConnectionHeartbeatManager.getInstance(context).probeQuietly(null);
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread, or Android throws.
        new Handler().postDelayed(()-> sendExitBroadcasts(context), 300L);
    }

    /**
     * String concatenation turns null into "null", so a null id still gives a usable preference
     * key: the string "null".
     */
    public static String longToString(Long l){
        return "" + l;
    }

    /**
     * A local broadcast through the application context, so it reaches only receivers registered
     * in this process.
     */
    public static void sendEnterMainBroadcast(){
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                .sendBroadcast(new Intent("com.mibetro.dashcam.main.enter"));
    }

    /**
     * Matches ASCII letters and digits only. The * quantifier makes "" match, so an empty name
     * returns true, while a null name throws.
     */
    public static boolean isAlphanumeric(String name){
        return Pattern.compile("^[a-zA-Z0-9]*$").matcher(name).matches();
    }

    /**
     * Removes from the given list, in place, every menu that the stored list for this activity's
     * channel does not contain, and returns the same list.
     */
    public static List<SettingMenu> filterSettingMenus(BaseDeviceActivity baseDeviceActivity, List<SettingMenu> settingMenus){

        // The key is the channel number as a string, which matches the key uploadSettingMenus or
        // uploadEnabledSettings wrote only when they were called with the same number.
        String channelId = (String) SharedPrefsUtil.getDefault(baseDeviceActivity, DashCamUtils.longToString(baseDeviceActivity.getChannel()), "");
        if (!TextUtils.isEmpty(channelId)){
            // When nothing is stored, the list is returned unchanged. Otherwise the stored JSON is
            // parsed with fastjson on every call.
            List<SettingMenu> hmSettingMenus = JSON.parseArray(channelId, SettingMenu.class);
            Iterator<SettingMenu> it = settingMenus.iterator();
            while (it.hasNext()) {
                SettingMenu menu = it.next();

                // menus of type 2 and 3 are always kept
                if(menu.getType()!= 2 &&
                        menu.getType()!= 3 &&
                        !hmSettingMenus.contains(menu)){
                    // Removing through the iterator is needed; removing from the list inside the
                    // loop would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        return settingMenus;
    }

    /**
     * Maps a plugin code to its localized display name through a string resource. Unknown codes
     * throw IllegalArgumentException, so every new plugin must be added here. Some codes differ
     * from the class names (for example "Mai2820DashCam" and "Mai1400DashCam3K").
     */
    public static String getPluginName(Context context, String deviceCode) {
        BaseApplication.fromContext(context).getChannelId();

        if ("MJDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_mj_plugin_name);
        } else if ("MAIDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_plugin_name);
        } else if ("MJMirrorDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_mj_mirror_plugin_name);
        } else if ("MJDashCam1s".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_mj_s1_plugin_name);
        } else if ("MAIHisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_hisi_plugin_name);
        } else if ("MAIHisiMirrorDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_hisi_mirror_plugin_name);
        } else if ("MAIHisiDashCam2".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_hisi_2_plugin_name);
        } else if ("MAIDashCam1s".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1s_plugin_name);
        } else if ("MAIStreamMediaDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_stream_media_plugin_name);
        } else if ("MaiDashCamLowCostDown".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_costdown_plugin_name);
        } else if ("Mai10A04MstarDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_mstar_10_a04_plugin_name);
        } else if ("MAI4KHisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_4k_plugin_name);
        } else if ("Mai16HisDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_hisi_16_plugin_name);
        } else if ("Mai1300HisDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_hisi_1300_plugin_name);
        } else if ("Mai2500HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2500_plugin_name_overseas);
        } else if ("Mai2500HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2500_plugin_name);
        } else if ("Mai2800MstarDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_mstar_2800_plugin_name);
        } else if ("Mai2400HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2400_plugin_name);
        } else if ("Mai2401HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2401_plugin_name);
        } else if ("Mai1500HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_1500_plugin_name);
        } else if ("Mai1500HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_1500_plugin_name_overseas);
        } else if ("Mai2200HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2200_plugin_name);
        } else if ("Mai2200HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_2200_plugin_name_overseas);
        } else if ("Mai2810HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2810_plugin_name);
        } else if ("Mai2810HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2810_plugin_name_inland);
        } else if ("Mai3500MstarDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_3500_plugin_name_inland);
        } else if ("Mai3500MstarDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_3500_plugin_name);
        } else if ("Mai2210HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2210_plugin_name);
        } else if ("Mai2210HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2210_plugin_name_intl);
        } else if ("Mai2510HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2510_plugin_name_intl);
        } else if ("Mai2510HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2510_plugin_name);
        } else if ("Mai1200MstarDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1200_plugin_name_intl);
        } else if ("Mai1200MstarDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1200_plugin_name);
        } else if ("Mai1800HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1800_plugin_name);
        } else if ("Mai1800HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1800_plugin_name_intl);
        } else if ("Mai2211HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2211_plugin_name);
        } else if ("Mai1310MstarDashCam".equals(deviceCode)) {
            // The one plugin whose name depends on isGeneralDeviceType: the intl string when it is
            // true, the other string otherwise.
            return BaseApplication.getAppContext().getString(isGeneralDeviceType() ? R.string.dc_70mai_1310_plugin_name_intl : R.string.dc_70mai_1310_plugin_name);
        } else if ("Mai4800HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_4800_plugin_name_overseas);
        } else if ("Mai4800HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_novatek_4800_plugin_name);
        } else if ("Mai5800HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_5800_plugin_name);
        } else if ("Mai5800HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_5800_plugin_name_inland);
        } else if ("Mai6500HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_6500_plugin_name);
        } else if ("Mai6400HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_6400_plugin_name);
        } else if ("Mai2410HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2410_plugin_name_intl);
        } else if ("Mai1400DashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_plugin_name);
        } else if ("Mai2820DashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2820_plugin_name);
        } else if ("Mai2820DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2820_plugin_name_intl);
        } else if ("Mai1400DashCam3K".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_3k_plugin_name);
        } else if ("Mai3400DashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_3400_plugin_name);
        } else if ("Mai3400DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_3400_plugin_name_intl);
        } else if ("Mai2830HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2830_plugin_name);
        } else if ("Mai2840DashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2840_plugin_name);
        } else if ("Mai2420DashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2420_plugin_name);
        } else if ("Mai5400DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_5400_plugin_name_intl);
        } else if ("Mai1400DashCam3KIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_3k_plugin_name_intl);
        } else if ("Mai2830HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2830_plugin_name_intl);
        } else if ("Mai1400DashCam4K".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_4k_plugin_name);
        } else if ("Mai1400DashCam2KIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_plugin_name_intl);
        } else if ("Mai1400DashCam3KCustom".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_3k_custom_plugin_name);
        } else if ("Mai2821DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2821_plugin_name_intl);
        } else if ("Mai5401DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_5401_plugin_name_intl);
        } else if ("Mai1400DashCam4KIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_4k_plugin_name_intl);
        } else if ("Mai6501HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_6501_plugin_name);
        } else if ("Mai6500HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_6500_plugin_name_intl);
        } else if ("Mai6800HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_6800_plugin_name);
        } else if ("Mai2860HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2860_plugin_name_intl);
        } else if ("Mai2412HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2412_plugin_name_intl);
        } else if ("Mai2840DashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2840_plugin_name_intl);
        } else if ("Mai2520HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2520_plugin_name_intl);
        } else if ("Mai2411HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2411_plugin_name_intl);
        } else if ("Mai2840DouYinDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2840_douyin_plugin_name);
        } else if ("Mai1400DashCam4KDouYin".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1400_4k_plugin_name_dou_yin);
        } else if ("Mai1810HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1810_plugin_name);
        } else if ("Mai2420DashCamDouYin".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2420_douyin_plugin_name);
        } else if ("Mai2850HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2850_plugin_name_intl);
        } else if ("Mai2421HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2421_plugin_name_intl);
        } else if ("Mai2882HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2882_plugin_name);
        } else if ("Mai2841HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2841_plugin_name);
        } else if ("Mai2841HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2841_plugin_name_intl);
        } else if ("Mai2862HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2862_plugin_name);
        } else if ("Mai2863HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2863_plugin_name_intl);
        } else if ("Mai2863HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2863_plugin_name);
        } else if ("Mai2852HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2852_plugin_name_intl);
        } else if ("Mai2861HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_2861_plugin_name_intl);
        } else if ("Mai7800HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_7800_plugin_name_intl);
        } else if ("Mai7800HisiDashCam".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_7800_plugin_name);
        } else if ("Mai1210HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_1210_plugin_name_intl);
        } else if ("Mai8400HisiDashCamIntl".equals(deviceCode)) {
            return BaseApplication.getAppContext().getString(R.string.dc_70mai_8400_plugin_name_intl);
        } else {
            // Thrown, not returned as a default. getDeviceDisplayName depends on this, so an
            // unknown plugin code fails loudly.
            throw new IllegalArgumentException(deviceCode + " is not an available device!");
        }
    }

    /**
     * Collects the type-0 menus for which getMenuValue finds a value. Example: with only
     * MenuSettings and its LCDPower set, SCREEN_POWER_DOWN_TIME is included, provided its type is
     * 0.
     */
    private static List<SettingMenu> getAvailableMenus(HisiMenu menu, MenuSettings menuSettings) {
        List<SettingMenu> menus = new ArrayList<>();
        for (SettingMenu m : SettingMenu.values()) {
            if (m.getType() == 0) {
                if (getMenuValue(m, menu, menuSettings) != null) {
                    menus.add(m);
                }
            }
        }
        return menus;
    }

    /**
     * The result depends entirely on VersionUtils.isOlderVersion, with "0.0.33" as the first
     * argument and the device version as the second.
     */
    public static boolean isLegacyVersion(String deviceFwVersion) {
        return VersionUtils.isOlderVersion("0.0.33", deviceFwVersion);
    }

    /**
     * Same filter as filterSettingMenus, but for SettingMenuItem rows. It reads the stored list
     * through JsonUtils with a Gson TypeToken, then sets the row directions on what is left.
     */
    public static List<SettingMenuItem> filterSettingItems(BaseDeviceActivity activity, List<SettingMenuItem> settingMenuItems) {
        String availableMenusJsonString = (String) SharedPrefsUtil.getDefault(activity, longToString(activity.getChannel()), "");
        if (!TextUtils.isEmpty(availableMenusJsonString)) {
            List<SettingMenu> availableMenus = JsonUtils.fromStringType(availableMenusJsonString, new TypeToken<List<SettingMenu>>() {
            }.getType());

            Iterator<SettingMenuItem> iterator = settingMenuItems.iterator();
            while (iterator.hasNext()) {
                SettingMenuItem item = iterator.next();
                SettingMenu menu = item.getSettingMenu();
                // Menus of type 2 and 3 are kept whatever the stored list says; all others must be
                // in it.
                if (menu.getType() != 3 && menu.getType() != 2 && !availableMenus.contains(menu)) {
                    iterator.remove();
                }
            }
        }
        Log.i("yykk","fixSettingItemDirection"+" start");
        // Directions are assigned after filtering, so the first and last surviving rows of each
        // group get TOP and BOTTOM.
        fixSettingItemDirection(settingMenuItems);
        Log.i("yykk","fixSettingItemDirection"+" end");
        return settingMenuItems;
    }

    /**
     * Looks the code up in edog_ad_code and returns the entry at the same index in edog_ad_name,
     * so the two arrays must stay in the same order. An unknown code gives index 0 and therefore
     * the first name.
     */
    public static String getEdogAdName(Context context, String adItemName) {
        String[] nameRes = context.getResources().getStringArray(R.array.edog_ad_name);
        String[] codeRes = context.getResources().getStringArray(R.array.edog_ad_code);
        int index = indexOfString(codeRes, adItemName);
        return nameRes[index];
    }

    /**
     * This method appends a fixed characters to the path of a media file.
     * The path like: /sdcard/path.mp4 is changed to /sdcard/path_d.mp4
     *
     * @param filePath path of the resource
     * @return new path
     */
    private static String appendDerivedSuffix(String filePath) {
        // The file name must contain a dot, or substring(0, -1) throws. A path without a parent
        // produces the text "null" in front of the name.
        File file = new File(filePath);
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        return file.getParent() + "/" + name + "_d." + extension;
    }

    /**
     * Emits the RS side file for a video, made by downloadRsFileAsync. If extractThumpImage is
     * set, it then runs the video filter step on destFile and emits whatever that step's callback
     * emits.
     */
    public static Observable<File> observeMediaFile(Integer type, final File destFile, final MediaFileItem item,
                                              boolean autoDownload, boolean extractThumpImage) {
        final Observable<File> download = downloadRsFileAsync(type, destFile, item, autoDownload);
        if (extractThumpImage) {
            // flatMap runs the filter step only after the RS file has been emitted, so the two
            // steps run one after the other, never in parallel.
            return download.flatMap((io.reactivex.functions.Function<File, ObservableSource<File>>) type3 -> loadFileSingle(destFile, type3));
        } else {
            return download;
        }
    }

    /**
     * Removes one pair of surrounding double quotes. "\"cam\"" gives "cam"; "cam" and "\"cam" stay
     * unchanged; null gives null.
     */
    public static String unquote(String s) {
        if (s == null)
            return null;
        return s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /**
     * Tags the network service with glideHttpTag and makes Glide load GlideUrl through the plain
     * HttpGlideUrlLoader. replace drops any earlier GlideUrl loader, so between this and
     * initGlideModelLoader the later call wins.
     */
    public static void initGlide(Context context) {
        ServiceFactory.getNetworkService(context, true).setTag(glideHttpTag);
        com.bumptech.glide.Glide.get(context).getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Factory());
    }

    /**
     * Makes Glide load GlideUrl through RemoteImageLoader using the shared tag. Because replace is
     * used, this undoes initGlide's loader choice, and the other way round.
     */
    public static void initGlideModelLoader(Context context) {
        com.bumptech.glide.Glide.get(context).getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new RemoteImageLoader.Factory(glideHttpTag));
    }

    /**
     * Builds the live preview player. A null camera id gets the default player. Listed plugin ids
     * get a standard player with low-delay, logging and TCP options; any other id gets a plain
     * standard player.
     */
    public static com.mibetro.midrive.viewer.AbstractPreviewPlayer createCameraViewer(Context context, String cameraId) {
        if (cameraId == null)
            return VideoPlayerFactory.createDefault();
        DashCamRegistry dashCamRegistry = DashCamRegistry.getInstance(context);
        // dashCam is looked up before the switch and used without a null check in the listed
        // branch, so each listed id needs a registered DashCam.
        DashCam dashCam = dashCamRegistry.getByPlugin(cameraId);
        com.mibetro.midrive.viewer.AbstractPreviewPlayer player;
        switch (cameraId) {
            case "Mai2500HisiDashCamIntl":
            case "Mai2500HisiDashCam":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
            case "Mai2410HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai5800HisiDashCam":
            case "Mai5800HisiDashCamIntl":
            case "Mai2200HisiDashCam":
            case "Mai2200HisiDashCamIntl":
            case "Mai2810HisiDashCamIntl":
            case "Mai2810HisiDashCam":
            case "Mai3500MstarDashCam":
            case "Mai3500MstarDashCamIntl":
            case "Mai2210HisiDashCam":
            case "Mai2210HisiDashCamIntl":
            case "Mai2211HisiDashCam":
            case "Mai2510HisiDashCamIntl":
            case "Mai2510HisiDashCam":
            case "Mai1200MstarDashCamIntl":
            case "Mai1200MstarDashCam":
            case "Mai1310MstarDashCam":
            case "Mai1800HisiDashCam":
            case "Mai6500HisiDashCam":
            case "Mai6400HisiDashCam":
            case "Mai1800HisiDashCamIntl":
            case "Mai1500HisiDashCamIntl":
            case "Mai1400DashCam":
            case "Mai1400DashCam3K":
            case "Mai2820DashCam":
            case "Mai2820DashCamIntl":
            case "Mai3400DashCam":
            case "Mai3400DashCamIntl":
            case "Mai2830HisiDashCam":
            case "Mai2840DashCam":
            case "Mai2420DashCam":
            case "Mai5400DashCamIntl":
            case "Mai1400DashCam3KIntl":
            case "Mai2830HisiDashCamIntl":
            case "Mai1400DashCam4K":
            case "Mai1400DashCam2KIntl":
            case "Mai1400DashCam3KCustom":
            case "Mai2821DashCamIntl":
            case "Mai5401DashCamIntl":
            case "Mai6501HisiDashCam":
            case "Mai1400DashCam4KIntl":
            case "Mai6500HisiDashCamIntl":
            case "Mai6800HisiDashCam":
            case "Mai2860HisiDashCamIntl":
            case "Mai2840DashCamIntl":
            case "Mai2412HisiDashCamIntl":
            case "Mai2520HisiDashCamIntl":
            case "Mai2840DouYinDashCam":
            case "Mai1400DashCam4KDouYin":
            case "Mai1810HisiDashCam":
            case "Mai2411HisiDashCamIntl":
            case "Mai2420DashCamDouYin":
            case "Mai2850HisiDashCamIntl":
            case "Mai2421HisiDashCamIntl":
            case "Mai2882HisiDashCam":
            case "Mai2841HisiDashCam":
            case "Mai2841HisiDashCamIntl":
            case "Mai2863HisiDashCamIntl":
            case "Mai2861HisiDashCamIntl":
            case "Mai1210HisiDashCamIntl":
            case "Mai8400HisiDashCamIntl":
                player = VideoPlayerFactory.createStandard();
                // Low-delay decoding is applied only when the DashCam asks for it through
                // rtspLowDelay.
                if (dashCam.rtspLowDelay())
                    player.codecLowDelay();
                if (BaseApplication.fromContext(context).isLogEnabled()) {
                    // The native player's log level is raised only when app logging is on.
                    player.setNativeLogLevel(6);
                }
                // TCP transport is used only when all three conditions in shouldUseTcp hold.
                if (shouldUseTcp(dashCam))
                    player.setOverTcp();
                break;
            default:
                player = VideoPlayerFactory.createStandard();
                break;
        }
        return player;
    }

    /**
     * Like the listed branch of createCameraViewer, but any plugin is accepted and the caller
     * chooses hardware or software decoding. The DashCam must exist for pluginName.
     */
    public static com.mibetro.midrive.viewer.AbstractPreviewPlayer createPlayer(Context context, String pluginName, boolean hardwareDecode) {
        DashCamRegistry dashCamRegistry = DashCamRegistry.getInstance(context);
        DashCam dashCam = dashCamRegistry.getByPlugin(pluginName);
        com.mibetro.midrive.viewer.AbstractPreviewPlayer player = VideoPlayerFactory.create(hardwareDecode);
        if (dashCam.rtspLowDelay())
            player.codecLowDelay();
        if (shouldUseTcp(dashCam))
            player.setOverTcp();
        if (BaseApplication.fromContext(context).isLogEnabled()) {
            player.setNativeLogLevel(6);
        }
        return player;
    }

    /**
     * Preview aspect ratio by plugin name: 4:3 (about 1.333) for the listed models, 1.8 for
     * "Mai2840DashCam", and 16:9 (about 1.778) otherwise.
     */
    public static double getModelAspectRatio(String model) {
        double ratio;
        switch (model) {
            case "MAIHisiDashCam2":
            case "Mai6800HisiDashCam":
            case "MAI4KHisiDashCam":
            case "MAIStreamMediaDashCam":
            case "Mai6500HisiDashCam":
            case "Mai6501HisiDashCam":
            case "Mai16HisDashCam":
                ratio = 4.0 / 3;
                break;
            case "Mai2840DashCam":
                ratio = 1.8;
                break;
            default:
                ratio = 16.0 / 9;
        }
        return ratio;
    }

    /**
     * Offline gives the network-error text. Online with an empty device type gives the
     * unknown-location text. Otherwise the device type itself is shown.
     */
    public static String getLocationName(Context context, DeviceInfo deviceInfo) {
        return deviceInfo.isOnline() ? (TextUtils.isEmpty(deviceInfo.getDeviceType()) ? context.getString(R.string.dc_location_unknow) : deviceInfo.getDeviceType()) : context.getString(R.string.dc_location_net_error);
    }

    /**
     * Online with an alias gives the alias, with the "nearby" text added when the device is
     * enabled. An empty alias gives the unknown text, and offline gives the network-error text.
     */
    public static String getLocationText(Context context, DeviceInfo deviceInfo) {
        return deviceInfo.isOnline() ? (TextUtils.isEmpty(deviceInfo.getAlias()) ? context.getString(R.string.dc_location_unknow) : (deviceInfo.isEnabled() ? deviceInfo.getAlias() + context.getString(R.string.dc_loocation_nearby) : deviceInfo.getAlias())) : context.getString(R.string.dc_location_net_error);
    }

    /**
     * Returns -1 when no WindowManager is available. getSize reports the app's usable area, which
     * can be smaller than the physical screen; compare getRealScreenWidth.
     */
    public static int getDisplayWidth(Context context) {
        int width = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            width = size.x;
        }
        return width;
    }

    /**
     * Returns the smaller of the screen height and the real screen width, in dp.
     */
    public static float getSmallestScreenWidthDp(Context context) {
        // Example: a height of 2200 px and a real width of 1080 px at density 2.75 give 800 dp and
        // about 392.7 dp, so 392.7 is returned.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int rawWidth = DashCamUtils.getScreenHeight(context);
        int rawHeight = DashCamUtils.getRealScreenWidth(context);
        float density = displayMetrics.density;
        float dpRawWidth = rawWidth / density;
        float dpRawHeight = rawHeight / density;
        return Math.min(dpRawWidth, dpRawHeight);
    }

    /**
     * getRealSize counts the full physical display, including system bars. Returns -1 when no
     * WindowManager is available.
     */
    public static int getRealScreenWidth(Context context) {
        int width = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return width;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        width = size.x;
        return width;
    }

    /**
     * Usable height from getSize, or -1 when no WindowManager is available.
     */
    public static int getDisplayHeight(Context context) {
        int height = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            height = size.y;
        }
        return height;
    }

    /**
     * Uses the context's resource metrics, which follow the current configuration rather than the
     * physical display.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Inverse of dpToPx with rounding. Example: 28 px at density 2.75 gives 10.18 + 0.5, truncated
     * to 10.
     */
    public static int pxToDp(float px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density + 0.5f);
        return dp;
    }

    /**
     * Returns the parsed value only when it is greater than zero. Example: " 29.97 " gives 29.97,
     * while "0", "-1", "abc", "" and null all give null.
     */
    public static Float parseFloatOrNull(String text) {
        if (TextUtils.isEmpty(text))
            return null;
        try {
            float value = Float.parseFloat(text.trim());
            return value > 0 ? value : null;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Example: "1920" and "1080" give about 1.778. Any value that is not a positive integer,
     * including null, makes it fall back to 16/9.
     */
    public static float getAspectRatio(String sWidth, String sHeight) {
        int width = parseIntOrZero(sWidth);
        int height = parseIntOrZero(sHeight);
        if (width > 0 && height > 0)
            return (float) width / height;
        return 16f / 9;
    }

    /**
     * Expects "WxHP…". Example: "1920x1080P30" cuts at the last 'P' to "1920x1080" and returns
     * "1920 x 1080". Input without 'P' or 'x' throws.
     */
    public static String formatResolution(String resolution) {
        resolution = resolution.substring(0, resolution.lastIndexOf("P"));
        String[] split = resolution.split("x");
        return split[0] + " x " + split[1];
    }

    /**
     * Example "1920x1080P30": the 'P' becomes a space, giving "1920 x 1080 30fps ". Then 1920/1080
     * = 1.777…, which floors to 1.7 and adds "(16:9)". For "1440x1080P30", 1.333… floors to 1.3
     * and adds "(4:3)". Any other ratio gets no suffix.
     */
    public static String formatResolutionWithFps(String resolution) {
        String[] originRes = resolution.replace("P", " ").split("x");
        StringBuilder builder = new StringBuilder();
        builder.append(originRes[0]);
        builder.append(" x ");
        builder.append(originRes[1]);
        builder.append("fps");
        builder.append(" ");
        String value = resolution.substring(0, resolution.lastIndexOf("P"));
        String[] split = value.split("x");
        String ratioStr = "";
        if (split.length == 2) {
            double v = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
            double rd = Math.floor(v * 10) / 10;
            // Flooring to one decimal makes exact double comparison work: Math.floor(17.77) / 10
            // gives the same double as the literal 1.7.
            if (rd == 1.3) {
                ratioStr = "4:3";
            }
            if (rd == 1.7) {
                ratioStr = "16:9";
            }
        }

        if (!TextUtils.isEmpty(ratioStr)) {
            builder.append("(");
            builder.append(ratioStr);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * formatted must be at least as long as resolutions. Each slot is filled in place and the same
     * array is returned.
     */
    public static String[] formatResolutions(String[] resolutions, String[] formatted) {
        for (int i = 0; i < resolutions.length; i++) {
            formatted[i] = formatResolutionWithFps(resolutions[i]);
            formatted[i] = ResolutionFormatter.format(resolutions[i], true, true);
        }
        return formatted;
    }

    /**
     * formatted must be at least as long as resolutions. Each entry goes through formatResolution,
     * so every input must contain 'P' and 'x'.
     */
    public static String[] convertResolutions(String[] resolutions, String[] formatted) {
        for (int i = 0; i < resolutions.length; i++) {
            formatted[i] = formatResolution(resolutions[i]);
        }
        return formatted;
    }

    public static void finishActivity(Activity context) {
        context.finish();
    }

    /**
     * Returns the label from the manifest. A null context or any failure gives null instead of
     * throwing.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the 15 characters just before the last '-', or null when that '-' is at index 14 or
     * lower. Example: "abcdefghijklmnopq-x" has its '-' at 17 and gives "cdefghijklmnopq".
     */
    public static String parseFileTimestamp(String filename) {
        int dot = filename.lastIndexOf("-");
        if (dot > 14) {
            return filename.substring(dot - 15, dot);
        }
        return null;
    }

    /**
     * Sets the rounded-corner direction of rows grouped under type-3 header rows. Type-2 rows are
     * skipped, and rows before the first header are ignored. Example: [H, a, b, c, H2, d] gives a
     * TOP, b CENTER, c BOTTOM and d ROUND.
     */
    public static void fixSettingItemDirection(List<SettingMenuItem> settings) {
        //split item group
        ArrayMap<Integer, List<SettingMenuItem>> settingGroup = new ArrayMap();
        List<SettingMenuItem> current = new ArrayList<>();
        int group = -1;
        for (int i = 0; i < settings.size(); i++) {
            SettingMenuItem item = settings.get(i);
            // A header closes the previous group, but only if that group has rows, so a header
            // with no rows after it gets no entry.
            if (item.getSettingMenu().getType() == 3) {
                if (!current.isEmpty()) {
                    //new group start
                    settingGroup.put(group, new ArrayList<>(current));
                    current.clear();
                }
                // indexOf returns the first equal element, so groups are keyed by the position of
                // the first row equal to this header.
                group = settings.indexOf(item);
            } else if (item.getSettingMenu().getType() != 2) {
                // Rows before any header have no group and keep whatever direction they had.
                if (group < 0)
                    continue;
                current.add(item);
            }
        }
        // The last group has no header after it to close it, so it is stored here.
        if (current.size() > 0)
            settingGroup.put(group, new ArrayList<>(current));

        //fix items
        Set<Integer> indexSet = settingGroup.keySet();
        for (Integer index : indexSet) {
            SettingMenuItem parent = settings.get(index);
            List<SettingMenuItem> items = settingGroup.get(index);

            Log.i("yykk", " fixSettingItemDirection group " + parent.getSettingMenu().getNameString() + " ");
            if (items == null || items.size() == 0)
                break;
            // A group of one row gets ROUND, meaning rounded on both ends.
            if (items.size() == 1) {
                items.get(0).setDirection(SettingMenuItem.Direction.ROUND);
                continue;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    SettingMenuItem item = items.get(i);
                    Log.i("yykk", " fixSettingItemDirection " + item.getMenuName() + " " + item.getSettingMenu().getType());
                    if (i == 0) {
                        item.setDirection(SettingMenuItem.Direction.TOP);

                    } else if (i == items.size() - 1) {
                        item.setDirection(SettingMenuItem.Direction.BOTTOM);

                    } else {
                        item.setDirection(SettingMenuItem.Direction.CENTER);

                    }
                }
            }
        }
    }

    /**
     * Wraps a set request in the SettingMenu envelope; buildSetPacket puts the result into a
     * packet.
     */
    public static SettingMenuProtos.SettingMenu wrapMenuSet(SettingMenuProtos.SettingMenu.MenuSetRequest setRequest) {
        SettingMenuProtos.SettingMenu request = new SettingMenuProtos.SettingMenu();
        request.setMenuSet(setRequest);
        return request;
    }

    /**
     * Wraps a get request in the SettingMenu envelope; buildGetPacket puts the result into a
     * packet.
     */
    public static SettingMenuProtos.SettingMenu wrapMenuGet(SettingMenuProtos.SettingMenu.MenuGetRequest getRequest) {
        SettingMenuProtos.SettingMenu request = new SettingMenuProtos.SettingMenu();
        request.setMenuGet(getRequest);
        return request;
    }

    /**
     * Nothing runs until subscription. ioMainTransformer then decides the threads for the filter
     * task and for delivering its result.
     */
    public static <T> Observable<T> writeFileAsync(File file, T object) {
        return Observable.<T>create(emitter -> writeFileToEmitter(object, file, emitter))
                .compose(RxSchedulers.<T>ioMainTransformer());
    }

    /**
     * Creates the Observable directly from FileProcessTask, with no scheduler applied, so it runs
     * on the subscriber's thread.
     */
    public static Observable<File> processFileAsync(Context context, File file, int mode) {
        return Observable.create(new FileProcessTask(file, mode, context));
    }

    /**
     * Renames the file with every "_d" removed from its name. Example: "clip_d.mp4" becomes
     * "clip.mp4", and "road_dash_d.mp4" becomes "roadash.mp4". The outcome is only printed to
     * stdout; no result is returned.
     */
    private static void removeDeleteMarker(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String parentDirectory = file.getParent();
            String oldFileName = file.getName();
            String newFileName = oldFileName.replace("_d", "");
            File newFile = new File(parentDirectory, newFileName);
            boolean success = file.renameTo(newFile);
            if (success) {
                System.out.println("File renamed successfully to: " + newFile.getAbsolutePath());
            } else {
                System.out.println("File rename failed");
            }
        } else {
            System.out.println("Source file does not exist.");
        }
    }


    /**
     * Shows the format-failure message with Cancel and Retry. Retry runs the callback through
     * runSafely, so an exception from it is printed, not thrown.
     */
    public static void showFormatFailedDialog(BaseDeviceActivity activity, ActionCallback callback) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_format_emmc_fail), 1);
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), view -> runSafely(callback, view));
        dialog.show();
    }

    /**
     * Saves the new Wi‑Fi password into the stored DeviceInfo for that serial, if there is one. No
     * scheduler is applied, so the database work runs on the calling thread during subscribe().
     */
    public static void saveWifiPassword(final String devSn, final String pwd, final Context context) {
        io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
                DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(context).getDeviceInfo(devSn);
                if (dbDeviceInfo != null) {
                    dbDeviceInfo.setWifiPwd(pwd);
                    DeviceDatabase.getInstance(context).saveDeviceInfo(dbDeviceInfo);
                }
                emitter.onComplete();
            }
        }).subscribe();
    }

    /**
     * Resets four per-device tip flags to false so the tips show again. The dialog key uses an
     * underscore before the serial and drops the suffix when the serial is empty; the other three
     * keys just append the serial, null included.
     */
    public static void clearTipFlags(Context context, String deviceSn) {
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.device.lock.tip" + deviceSn, false);
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.browser.tip" + deviceSn, false);
        SharedPrefsUtil.putDefault(context, TextUtils.isEmpty(deviceSn) ? "com.mibetro.dashcam.browser.dialog" : "com.mibetro.dashcam.browser.dialog_" + deviceSn, false);
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.image_compressed.tip" + deviceSn, false);
    }

    /**
     * Deferred wrapper around saveRsFile. The mute flag chooses whether RS data is written, and
     * playerIndex is the version compared with 86.
     */
    public static Observable<File> downloadRsFileAsync(final Integer playerIndex, final File videoCache, final MediaFileItem targetFile, final boolean mute) {
        return Observable.<File>create(emitter -> saveRsFile(videoCache, mute, playerIndex, targetFile, emitter))
                .compose(RxSchedulers.<File>ioMainTransformer());
    }

    /**
     * Blocks on a synchronous OkHttp call, so it must not run on the main thread, where Android
     * forbids network access. Only a successful response with a body is written, as one chunk
     * covering 0 to the item's duration. Otherwise the file is returned untouched and may not
     * exist.
     */
    public static File downloadRsFile(MediaFileItem targetFile, File videoCache) throws IOException {
        HisiFileNode node = new HisiFileNode();
        node.setPath(targetFile.getFilePath());
        node.setName(targetFile.getFileName());
        final Pair<okhttp3.Request, okhttp3.OkHttpClient> rsClient = createRsClient(node);
        okhttp3.Response response = rsClient.second.newCall(rsClient.first).execute();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                byte[] bodyBytes = response.body().bytes();
                RsData.combineRs(Collections.singletonList(new Pair<>(bodyBytes, targetFile.getDuration())), 0L, targetFile.getDuration(), videoCache);
            }
        }
        return videoCache;
    }

    /**
     * Builds the request and a client for one RS download. maxStale of 365 days lets a cached
     * response be used even when stale, so repeat downloads of the same URL can come from the
     * cache. Timeouts: 5 s to connect, 60 s to read.
     */
    public static Pair<okhttp3.Request, okhttp3.OkHttpClient> createRsClient(HisiFileNode node) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppConstants.buildRsUrl(node))
                .cacheControl(new okhttp3.CacheControl.Builder().maxStale(365, TimeUnit.DAYS).build()).get().build();
        File cacheFile = new File(FileUtil.getCacheSubPath("rs_cache"));
        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .cache(new okhttp3.Cache(cacheFile, 10 * 1024 * 1024L)).build();
        return new Pair<>(request, okHttpClient);
    }

    /**
     * @param mediaType 文件格式 photo 照片 video 视频
     */
    public static Observable<Object> saveMediaItem(final File file, final short mediaType, final long timeStamp, final long channel, final int deviceModule, final int deviceType, String devicePin, final File extFile, final boolean isRear, final Float fps) {
        // Registers a downloaded file in the local gallery. Step one checks for HEVC, step two
        // builds the LocalMediaItem and hands it to the application's loadMediaObservable. No
        // scheduler is applied, so the file probing runs on the subscriber's thread.
        return Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // Only media type 0 is probed for an HEVC track; every other type is
                        // marked not HEVC without opening the file.
                        e.onNext(mediaType == 0 && hasHevcTrack(file.getAbsolutePath()));
                        e.onComplete();
                    }
                }).flatMap(new Function<Boolean, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Boolean isHevc) throws Exception {
                        LocalMediaItem mediaItem = new com.mibetro.midrive.base.model.LocalMediaItem();
                        mediaItem.setName(file.getName());
                        mediaItem.setPath(file.getPath());
                        mediaItem.setType(mediaType);
                        mediaItem.setSize(file.length());
                        mediaItem.setCreateTimeStamp(timeStamp);
                        mediaItem.setChannel(channel);
                        mediaItem.setDeviceModule(deviceModule);
                        mediaItem.setDeviceType(deviceType);
                        mediaItem.setDeviceId(devicePin);
                        mediaItem.setHevc(isHevc);
                        mediaItem.setFrom((short) 0);
                        // The extra file path is stored only when that file exists; otherwise it
                        // stays null.
                        mediaItem.setExtFile((extFile != null && extFile.exists())? extFile.getAbsolutePath(): null);
                        // A frame rate is stored only when it is positive, so an unknown rate
                        // keeps LocalMediaItem's own default.
                        if (fps != null && fps > 0) {
                            mediaItem.setFps(fps);
                        }
                        // isRear is passed to the application loader, which decides how a
                        // rear-camera file is stored.
                        return com.mibetro.midrive.base.BaseApplication.fromContext(com.mibetro.midrive.base.BaseApplication.getAppContext()).loadMediaObservable(mediaItem, isRear);
                    }
                });
    }

    /**
     * 判断是否是Mstar 系列机型
     */
    private static boolean isSupportedMstarModel(String model) {
        // True for five Mstar plugin names. buildOtaConfig uses this for cancelOtaCgi. It is a
        // narrower list than isMstarModel, which also includes the cost-down, 10A04 and 2800
        // models.
        switch (model) {
            case "Mai3500MstarDashCam":
            case "Mai3500MstarDashCamIntl":
            case "Mai1310MstarDashCam":
            case "Mai1200MstarDashCam":
            case "Mai1200MstarDashCamIntl":
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Which add-sensor icon to show depends only on isGeneralDeviceType.
     */
    @DrawableRes
    public static int getAddSensorIcon() {
        return isGeneralDeviceType() ? R.mipmap.dc_ic_add_ex_sensor_id : R.mipmap.dc_ic_add_sensor_id;
    }

    /**
     * A null bitmap does nothing. Otherwise a new thread writes it, with path used as the file
     * name inside DCIM.
     */
    public static void saveBitmapAsync(Bitmap mb, String path) {
        if (mb == null) { return; }
        new Thread(()-> saveBitmapToGallery(path, mb)).start();
    }

    /**
     * Icon for a category number from 0 to 5. Categories 2 and 4 share the mirror icon, and any
     * other number throws IllegalArgumentException.
     */
    @DrawableRes
    public static int getCategoryIcon(Context context, int category) {
        if (category == 0) {
            // 行车记录仪全显屏版
            return R.mipmap.dc_ic_category_screen;
        } else if (category == 1) {
            // 行车记录仪非显屏版
            return R.mipmap.dc_ic_category_no_screen;
        } else if (category == 2 || category == 4) {
            // 蓝牙手机投屏 touchscreen
            return R.mipmap.dc_ic_category_mirror;
        } else if (category == 3) {
            // 180°可转动行车记录仪类型
            return R.mipmap.dc_ic_category_ptz;
        } else if (category == 5) {
            // 专车专用
            return R.mipmap.dc_ic_category_dedicated_car;
        } else {
            throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }

    /**
     * Handles the "see" action after a download. For a local file it looks up the gallery item and
     * sets the gallery filter, or removes the item, then refreshes. For a file on the device it
     * refreshes and reports the media type.
     */
    public static void openMediaFile(final Activity activity, final MediaFileItem mediaFile, boolean isLocal, String devicePin) {
        if (isLocal) {
            final ILocalGalleryProvide local = RouterUtils.getService(ILocalGalleryProvide.class);
            final Disposable disposable = Observable
                    .create(new ObservableOnSubscribe<LocalMediaItem>() {
                        @Override
                        public void subscribe(ObservableEmitter<LocalMediaItem> e) throws Exception {
                            // The lookup runs on the io side of ioMainTransformer. A missing item
                            // is replaced by an empty LocalMediaItem, because RxJava 2 does not
                            // allow null in onNext.
                            LocalMediaItem mediaItem = local.getLocalMedia(mediaFile.getFileName(), devicePin,
                                    mediaFile.getFileSize());
                            e.onNext(mediaItem != null ? mediaItem : new LocalMediaItem());
                            e.onComplete();
                        }
                    })
                    .compose(RxSchedulers.<LocalMediaItem>ioMainTransformer())
                    .subscribe(new Consumer<LocalMediaItem>() {
                        @Override
                        public void accept(LocalMediaItem item) throws Exception {
                            // An item with logo data and type 1 is removed instead of used as the
                            // filter. getType() must be non-null here, or the consumer throws and
                            // the error handler below runs.
                            if(item.getLogoData()!=null && item.getType().shortValue() == 1){
                                local.removeMedia(item.getName());
                            }else{
                                local.setFilter(item.getType());
                            }
                            // Refreshes only after the lookup has succeeded; the error path below
                            // sets the filter but does not refresh.
                            refreshAfterDeviceSwitch(activity, devicePin);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the filter falls back to the media type of the file that
                            // was clicked.
                            local.setFilter(mediaFile.getMediaType());
                        }
                    });
            // Handing the Disposable to a BaseProjectActivity ties the subscription to that
            // activity's lifetime. With any other activity it is not tracked.
            if (activity instanceof BaseProjectActivity) {
                ((BaseProjectActivity) activity).addDisposable(disposable);
            }
        } else {
            // A file on the device skips the gallery lookup; the refresh and the status report
            // happen straight away.
            refreshAfterDeviceSwitch(activity, devicePin);
            BaseApplication.fromContext(activity).onDeviceStatus(mediaFile.getMediaType());
        }
    }



    /**
     * Builds the list of setting menus the device supports from the non-empty MenuSettings fields,
     * adds entries shown on every device, and stores the list as JSON under dateTime.
     * filterSettingMenus and filterSettingItems read it back. menuSettings must be non-null.
     */
    public static void uploadSettingMenus(Context context, Long dateTime, MenuSettings menuSettings) {
        //拼装showSetting，存到SharedPreferences

        List<SettingMenu> showSetting = new ArrayList<>();
        if(!TextUtils.isEmpty(menuSettings.getParkingLimitHours()))showSetting.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        if(!TextUtils.isEmpty(menuSettings.getFormatNoteEn()))showSetting.add(SettingMenu.SD_FORMAT_ALERT);
        if(!TextUtils.isEmpty(menuSettings.getLCDPower()))showSetting.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        if(!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi()))showSetting.add(SettingMenu.WIFI_SETTING);
        if(!TextUtils.isEmpty(menuSettings.getGSensor())){
            showSetting.add(SettingMenu.GSENSOR);
            showSetting.add(SettingMenu.GSENSOR_N);
            showSetting.add(SettingMenu.GSENSOR_4);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkRecQuality()))showSetting.add(SettingMenu.VIDEO_QUALITY);
        if(!TextUtils.isEmpty(menuSettings.getApkGetMic())){
            showSetting.add(SettingMenu.AUDIO);
            showSetting.add(SettingMenu.AUDIO_N);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkGetVol())){
            showSetting.add(SettingMenu.VOLUME);
            showSetting.add(SettingMenu.VOLUME_4);
        }
        if(!TextUtils.isEmpty(menuSettings.getApkGetSpeechSens())){
            showSetting.add(SettingMenu.VOICE_CONTROL);
            showSetting.add(SettingMenu.VOICE_CONTROL_2);
            showSetting.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getBootMusic()))showSetting.add(SettingMenu.BOOT_MUSIC);
        if(!TextUtils.isEmpty(menuSettings.getParkMonitoring())){
            showSetting.add(SettingMenu.PARK_MONITORING);
            showSetting.add(SettingMenu.PARK_MONITORING_3);
            showSetting.add(SettingMenu.PARK_MONITORING_ACC);
            showSetting.add(SettingMenu.PARK_MONITORING_ROUTE);
            showSetting.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            showSetting.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);

        }
        if(!TextUtils.isEmpty(menuSettings.getPowerOffDelay())){
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            showSetting.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        if(!TextUtils.isEmpty(menuSettings.getTimelapse()))showSetting.add(SettingMenu.TIME_LAPSE);
        if(!TextUtils.isEmpty(menuSettings.getWDR())){
            showSetting.add(SettingMenu.WDR);
            showSetting.add(SettingMenu.WDR_ROUTE);
            showSetting.add(SettingMenu.HDR_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getP1N())){
            showSetting.add(SettingMenu.P1N);
            showSetting.add(SettingMenu.P1N_N);
        }
        if(!TextUtils.isEmpty(menuSettings.getLoopingVideo()))showSetting.add(SettingMenu.RECORD_TIME);
        // The voice-language menu appears only when more than one language is offered; a single
        // language gives nothing to choose.
        if(menuSettings.getApkLanguageList() != null && menuSettings.getApkLanguageList().length >1 )showSetting.add(SettingMenu.VOICE_LANGUAGE);
        // The watermark menu is shown when either the logo stamp or the time stamp field is
        // present.
        if(!TextUtils.isEmpty(menuSettings.getApkLogoStamp()) || !TextUtils.isEmpty(menuSettings.getApkTimeStampEn())){
            showSetting.add(SettingMenu.LOGO_WATER_MARK);
        }
        if(!TextUtils.isEmpty(menuSettings.getSpeedUnit()))showSetting.add(SettingMenu.SPEEDUNIT);
        if(!TextUtils.isEmpty(menuSettings.getVideoCode())){
            showSetting.add(SettingMenu.VIDEO_CODE);
            showSetting.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if(!TextUtils.isEmpty(menuSettings.getVideoResolution())){
            showSetting.add(SettingMenu.VIDEO_RESOLUTION);
            showSetting.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }
        if(!TextUtils.isEmpty(menuSettings.getSpeedStamp()))showSetting.add(SettingMenu.SPEED_WATERMARK);
        if(!TextUtils.isEmpty(menuSettings.getADAS()))showSetting.add(SettingMenu.ADAS);
        if(!TextUtils.isEmpty(menuSettings.getAdasMark()))showSetting.add(SettingMenu.ADAS_DISPLAY);
        if(!TextUtils.isEmpty(menuSettings.getSAG()))showSetting.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        if(!TextUtils.isEmpty(menuSettings.getLDWS())){
            showSetting.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if(!TextUtils.isEmpty(menuSettings.getFCWS())){
            showSetting.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if(!TextUtils.isEmpty(menuSettings.getDateTimeFormat()))showSetting.add(SettingMenu.DATEFORMAT);
        if(!TextUtils.isEmpty(menuSettings.getApkPowerTone())){
            showSetting.add(SettingMenu.SOUNDENABLE);
            showSetting.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            showSetting.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if(!TextUtils.isEmpty(menuSettings.getDeviceLog()))showSetting.add(SettingMenu.GET_LOG);
        if(!TextUtils.isEmpty(menuSettings.getParkingEn()))showSetting.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        if(!TextUtils.isEmpty(menuSettings.getParkingSens()))showSetting.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getParkRespStrategy()))showSetting.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        if(!TextUtils.isEmpty(menuSettings.getEmergencyEn()))showSetting.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        if(!TextUtils.isEmpty(menuSettings.getEmergencySens()))showSetting.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getLcdStandbyMode())){
            showSetting.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            showSetting.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
        }
        if(!TextUtils.isEmpty(menuSettings.getTouchTone()))showSetting.add(SettingMenu.TOUCH_SCREEN_VOICE);
        if(!TextUtils.isEmpty(menuSettings.getParkingSens()))
        showSetting.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        if(!TextUtils.isEmpty(menuSettings.getGpsdataversion()))
        showSetting.add(SettingMenu.WHEELPATH_ENTRANCE);
        // The entries from here on are added for every device, so filtering never removes them.
        showSetting.add(SettingMenu.VIDEO_SETTING);//摄像头设置
        showSetting.add(SettingMenu.SPEED_WATERMARK_ROUTE);//速度水印
        showSetting.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        showSetting.add(SettingMenu.WIFI_SETTING_ROUTE);//WiFi设置
        showSetting.add(SettingMenu.SET_WIFI_PASSPORT);//WiFi密码
        showSetting.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        showSetting.add(SettingMenu.SYSTEMTIME);//时间设置
        showSetting.add(SettingMenu.SYSTEMTIME_ROUTE);//时间设置
        showSetting.add(SettingMenu.CAMERA_CALIBRATE); //摄像头标定
        showSetting.add(SettingMenu.SD_STATUS);//SD状态
        showSetting.add(SettingMenu.RESET);//恢复出厂设置
        showSetting.add(SettingMenu.ABOUT);//关于我们
        showSetting.add(SettingMenu.SD_FORMAT);
        showSetting.add(SettingMenu.ADVANCED_SETTING);
        showSetting.add(SettingMenu.ADAS_ROUTE);
        showSetting.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        showSetting.add(SettingMenu.ADAS_ALERT);
        showSetting.add(SettingMenu.P1N_ROUTE);
        showSetting.add(SettingMenu.TIME_LAPSE_ROUTE);
        showSetting.add(SettingMenu.GSENSOR_ROUTE);
        showSetting.add(SettingMenu.VOLUME_ROUTE);
        showSetting.add(SettingMenu.AUDIO_ROUTE);
        showSetting.add(SettingMenu.SCREEN_POWER_DOWN_TIME_ROUTE);
        showSetting.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        showSetting.add(SettingMenu.ADAS_ALERT_REDESIGN);
        showSetting.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        showSetting.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
        showSetting.add(SettingMenu.DETECT_CRASH_ROUTE);
        menuSettings.getGpsdataversion();
        // Stored with fastjson under the number as a string. A duplicate entry is harmless,
        // because readers only test contains.
        String result = JSON.toJSONString(showSetting);
        SharedPrefsUtil.putDefault(context, longToString(dateTime), result);
    }
    
    /**
     * Localized category name for 0 to 5; any other number throws. Unlike getCategoryIcon,
     * categories 2 and 4 have different names.
     */
    public static String getCategoryName(Context context, int category) {
        if (category == 0) {
            // 行车记录仪全显屏版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_screen);
        } else if (category == 1) {
            // 行车记录仪非显屏版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_no_screen);
        } else if (category == 2) {
            // 蓝牙手机投屏类型 // 镜像版
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_mirror);
        } else if (category == 3) {
            // 180°可转动行车记录仪类型
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_ptz);
        } else if (category == 4) {
            // 融合版(touchscreen) (手机投屏版)
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_touchscreen);
        } else if (category == 5) {
            // 专车专用
            return com.mibetro.midrive.base.BaseApplication.getAppContext().getString(R.string.dc_category_dedicated_car);
        } else {
            throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }
    /**
     * Below API 31 there is no runtime BLUETOOTH_CONNECT permission, so true is returned. From 31
     * up it needs an app context and a granted permission.
     */
    public static boolean hasBluetoothConnectPermission() {
        Context context = BaseApplication.getAppContext();
        return Build.VERSION.SDK_INT < 31 ||
                context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Collects the setting entries the device menu supports and stores them as JSON
     * in the default preferences under a key derived from the given id.
     */
    public static void uploadEnabledSettings(Context context, Long uid, HisiMenu hisiMenu, HisiDeviceAttr hisiDeviceAttr) {
        // Any null argument leaves the stored list untouched instead of clearing it.
        if (uid == null || hisiMenu == null || hisiDeviceAttr == null) return;
        List<SettingMenu> enabledSettings = new ArrayList<>();
        if (!TextUtils.isEmpty(hisiMenu.getReminder_enable())) {
            enabledSettings.add(SettingMenu.SD_FORMAT_ALERT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDriving_reminder_enable())) {
            enabledSettings.add(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
            enabledSettings.add(SettingMenu.WIFI_SETTING);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBootmusic())) {
            enabledSettings.add(SettingMenu.BOOT_MUSIC);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
            enabledSettings.add(SettingMenu.AUDIO);
            enabledSettings.add(SettingMenu.AUDIO_N);
            enabledSettings.add(SettingMenu.AUDIO_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
            enabledSettings.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }
        // Either field turns on the whole G-sensor family, including the common sensitivity entry.
        if (!TextUtils.isEmpty(hisiMenu.getCollision_level())
                || !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
            enabledSettings.add(SettingMenu.GSENSOR);
            enabledSettings.add(SettingMenu.GSENSOR_N);
            enabledSettings.add(SettingMenu.GSENSOR_4);
            enabledSettings.add(SettingMenu.GSENSOR_ROUTE);
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVolume())
                ||!TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())
                || !TextUtils.isEmpty(hisiMenu.getVolume_level())) {
            enabledSettings.add(SettingMenu.VOLUME);
            enabledSettings.add(SettingMenu.VOLUME_4);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_on())) {
            enabledSettings.add(SettingMenu.PARK_MONITORING);
            enabledSettings.add(SettingMenu.PARK_MONITORING_3);
            enabledSettings.add(SettingMenu.PARK_MONITORING_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
            enabledSettings.add(SettingMenu.TIME_LAPSE);
            enabledSettings.add(SettingMenu.TIME_LAPSE_ROUTE);
            enabledSettings.add(SettingMenu.TIME_LAPSE_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_on())) {
            enabledSettings.add(SettingMenu.ADAS);
            enabledSettings.add(SettingMenu.ADAS_ROUTE);
            enabledSettings.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_environment_lable())) {
            enabledSettings.add(SettingMenu.ADAS_DISPLAY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_limber_launch())) {
            enabledSettings.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_lane_departure())) {
            enabledSettings.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_limber_crash())) {
            enabledSettings.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_on())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG);
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_ROUTE);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_photo_enable())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_ratelimit_enable())) {
            enabledSettings.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEdog_roadconditions_enable())) {
            enabledSettings.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
            enabledSettings.add(SettingMenu.P1N);
            enabledSettings.add(SettingMenu.P1N_N);
            enabledSettings.add(SettingMenu.P1N_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
            enabledSettings.add(SettingMenu.VOICE_CONTROL);
            enabledSettings.add(SettingMenu.VOICE_CONTROL_2);
            enabledSettings.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRearview())) {
            enabledSettings.add(SettingMenu.REARVIEW);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
            enabledSettings.add(SettingMenu.BACKSENSORREC);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSplittime())) {
            enabledSettings.add(SettingMenu.RECORD_TIME);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            enabledSettings.add(SettingMenu.WDR);
            enabledSettings.add(SettingMenu.WDR_ROUTE);
            enabledSettings.add(SettingMenu.HDR_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCar_warning())) {
            enabledSettings.add(SettingMenu.FATIGUE_DRIVING);
        }
        // Either timeout field turns on all five park-entry-time variants. getMenuValue reads the
        // autoshutdown field first when both exist.
        if (!TextUtils.isEmpty(hisiMenu.getParking_entertime()) || !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            enabledSettings.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_threshold())
        || !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_2);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            enabledSettings.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
        }
        // A language entry needs both a default language and a non-empty list of supported
        // languages.
        if (hisiMenu.getLanguage_default() != null
                && hisiMenu.getLanguage_support() != null
                && hisiMenu.getLanguage_support().length > 0) {
            enabledSettings.add(SettingMenu.VOICE_LANGUAGE);
        }
        if (hisiMenu.getVoicecontrollanguage_default() != null
                && hisiMenu.getVoicecontrollanguage_support() != null
                && hisiMenu.getVoicecontrollanguage_support().length > 0) {
            enabledSettings.add(SettingMenu.LANGUAGE_SELECT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
            enabledSettings.add(SettingMenu.SCREEN_BRIGHTLNESS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
            enabledSettings.add(SettingMenu.SCREEN_SAVER);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
            enabledSettings.add(SettingMenu.LOGO_WATER_MARK);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTimezone())) {
            enabledSettings.add(SettingMenu.TIME_ZONE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
            enabledSettings.add(SettingMenu.SPEED_WATERMARK);
            enabledSettings.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            enabledSettings.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVideoencode())) {
            enabledSettings.add(SettingMenu.VIDEO_CODE);
            enabledSettings.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getResolution())) {
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION);
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDateformat())) {
            enabledSettings.add(SettingMenu.DATEFORMAT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_people_crash())) {
            enabledSettings.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAdas_nonmotor_vehicle())) {
            enabledSettings.add(SettingMenu.ADAS_RIDER_COLLISION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getMotor_boot_position())) {
            enabledSettings.add(SettingMenu.PTZ);
        }
        if (!TextUtils.isEmpty(hisiMenu.getMotor_parking_position())) {
            enabledSettings.add(SettingMenu.PTZ_WATCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_NEW);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreen_saver_type())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_2);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE_3);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSupport_device_log())) {
            enabledSettings.add(SettingMenu.GET_LOG);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAr_navigation())) {
            enabledSettings.add(SettingMenu.AR_NAVIGATION);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSpeed_unit())) {
            enabledSettings.add(SettingMenu.SPEEDUNIT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSoundenable())) {
            enabledSettings.add(SettingMenu.SOUNDENABLE);
            enabledSettings.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            enabledSettings.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_response_strategy())|| !TextUtils.isEmpty(hisiMenu.getParking_delaytime())) {
            enabledSettings.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getGpstime_enable())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_GPS);
        }
        if (!TextUtils.isEmpty(hisiMenu.getNetworktime_enable())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_INTERNET);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
            enabledSettings.add(SettingMenu.EVENT_DETECTION);
            enabledSettings.add(SettingMenu.EVENT_DETECTION_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_light_enable())) {
            enabledSettings.add(SettingMenu.MONITOR_LIGHT);
            enabledSettings.add(SettingMenu.MONITOR_LIGHT_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRestrictionboard())) {
            enabledSettings.add(SettingMenu.SPEED_LIMIT_LABELS_REMIND);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
            enabledSettings.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEmergency_video_sens())) {
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())) {
            enabledSettings.add(SettingMenu.VOLUME_ROUTE);
            enabledSettings.add(SettingMenu.VOLUME_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVolume_level())) {
            enabledSettings.add(SettingMenu.VOLUME_SENS);
            enabledSettings.add(SettingMenu.VOLUME_SENS_NEW);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getPre_record_enable())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_PRERECORD_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_detection_sens())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        }
        if (!TextUtils.isEmpty(hisiMenu.getKey_volume())) {
            enabledSettings.add(SettingMenu.BUTTON_VOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getVoltage_threshold())) {
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_CLONED);
        }
        if (!TextUtils.isEmpty(hisiMenu.getBattery_protection_level())) {
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE);
            enabledSettings.add(SettingMenu.VOLTAGE_PROTECT_NINE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getImaging_style())) {
            enabledSettings.add(SettingMenu.IMAGE_FORMATION_STYLE_ROUTE);
            enabledSettings.add(SettingMenu.IMAGE_FORMATION_STYLE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSatelite_position_status())) {
            enabledSettings.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
            enabledSettings.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_sens())) {
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
            enabledSettings.add(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_res_strategy())) {
            enabledSettings.add(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTakestyle_mode())) {
            enabledSettings.add(SettingMenu.PHOTO_STYLE_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getScreen_protection_mode())) {
            enabledSettings.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
            enabledSettings.add(SettingMenu.SCREEN_PROTECTION_MODE_CHOICE);
        }
        // Rotate and mirror settings appear only when the device enables camera settings and
        // reports at least one mirror or flip field.
        if (!TextUtils.isEmpty(hisiMenu.getCamera_setting_enable()) && hasMirrorOrFlip(hisiMenu)) {
            enabledSettings.add(SettingMenu.ROTATE_PLAY_STREAM_ROUTE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.DEMIST_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getSpeed_mark_enable())) {
            enabledSettings.add(SettingMenu.SPEED_MARK_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getLatitude_mark_enable())) {
            enabledSettings.add(SettingMenu.LATITUDE_MARK_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.DEMIST_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDefault_duration())) {
            enabledSettings.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        }
        if (!TextUtils.isEmpty(hisiMenu.getRemote_live_enable())) {
            enabledSettings.add(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE);
            enabledSettings.add(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getWifi_band())) {
            enabledSettings.add(SettingMenu.WIFI_BAND);
        }
        if (!TextUtils.isEmpty(hisiMenu.getInternal_record_enable())) {
            enabledSettings.add(SettingMenu.INTERNAL_RECORD_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getPicture_mode())) {
            enabledSettings.add(SettingMenu.PICTURE_MODE);
            enabledSettings.add(SettingMenu.PICTURE_MODE_SWITCH);
            enabledSettings.add(SettingMenu.PICTURE_MODE_DISPLAY);
        }
        if (!TextUtils.isEmpty(hisiMenu.getIrled_mode())) {
            enabledSettings.add(SettingMenu.IRLED_MODE);
            enabledSettings.add(SettingMenu.IRLED_MODE_SWITCH);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDemist_enable())) {
            enabledSettings.add(SettingMenu.PICTURE_QUALITY);
            enabledSettings.add(SettingMenu.FRONT_DEMIST_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTransparent_mode())) {
            enabledSettings.add(SettingMenu.PICTURE_QUALITY);
            enabledSettings.add(SettingMenu.REAR_TRANSPARENT_MODE);
        }
        if (hisiMenu.getVideo_format_support() != null && hisiMenu.getFront_resolution() != null && hisiMenu.getInside_resolution() != null) {
            enabledSettings.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW);
            enabledSettings.add(SettingMenu.FRONT_CAMERA);
            enabledSettings.add(SettingMenu.INNER_CAMERA);
        }
        if (hisiMenu.getRear_resolution() != null) {
            enabledSettings.add(SettingMenu.REAR_CAMERA);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTime_zone())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_TIMEZONE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getDaylight_saving_time())) {
            enabledSettings.add(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS);
        }
        // The one entry taken from the device attributes rather than the menu, which is why
        // hisiDeviceAttr must be non-null.
        if (!TextUtils.isEmpty(hisiDeviceAttr.getGpsdataversion())) {
            enabledSettings.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_record_mode())) {
            enabledSettings.add(SettingMenu.PARK_RECORD_MODE);
            enabledSettings.add(SettingMenu.LAPSE_RECORD_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getEmgr_tone())) {
            enabledSettings.add(SettingMenu.EMERGENCY_VIDEO_ALERT_SOUND);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_collision_indicator_enable())) {
            enabledSettings.add(SettingMenu.COllISION_PILOT_LAMP);
        }
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_indicator_enable())) {
            enabledSettings.add(SettingMenu.ACTIVITY_PILOT_LAMP);
        }
        if (!TextUtils.isEmpty(hisiMenu.getCollision_looks_around())) {
            enabledSettings.add(SettingMenu.CAMERA_SURROUND_VIEW);
        }
        if (!TextUtils.isEmpty(hisiMenu.getAuto_brightness_enable())) {
            enabledSettings.add(SettingMenu.AUTO_BRIGHTNESS_ADJUST);
        }
        if (!TextUtils.isEmpty(hisiMenu.getReversing_line_enable())) {
            enabledSettings.add(SettingMenu.REVERSE_ASSIST_LINE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getGlobalmirror_type())) {
            enabledSettings.add(SettingMenu.MIRROR_MODE);
        }
        if (!TextUtils.isEmpty(hisiMenu.getTouchscreen_tones())) {
            enabledSettings.add(SettingMenu.TOUCH_SCREEN_VOICE);
        }
        // Entries that every device supports
        enabledSettings.add(SettingMenu.SYSTEMTIME);
        enabledSettings.add(SettingMenu.SYSTEMTIME_ROUTE);
        enabledSettings.add(SettingMenu.VIDEO_SETTING);
        enabledSettings.add(SettingMenu.WIFI_SETTING_ROUTE);
        enabledSettings.add(SettingMenu.SET_WIFI_PASSPORT);
        enabledSettings.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        enabledSettings.add(SettingMenu.SD_FORMAT);
        enabledSettings.add(SettingMenu.RESET);
        enabledSettings.add(SettingMenu.ABOUT);
        enabledSettings.add(SettingMenu.ADVANCED_SETTING);
        enabledSettings.add(SettingMenu.ADAS_ALERT);
        enabledSettings.add(SettingMenu.ELECTRONIC_DOG_ALERT);
        enabledSettings.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
        enabledSettings.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        enabledSettings.add(SettingMenu.ADAS_ALERT_REDESIGN);
        enabledSettings.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        enabledSettings.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
        enabledSettings.add(SettingMenu.DETECT_CRASH_ROUTE);

        // Same storage format as uploadSettingMenus, so both readers handle lists from either
        // source.
        String list = JSON.toJSONString(enabledSettings);
        SharedPrefsUtil.putDefault(context, longToString(uid), list);
    }

    /**
     * new BigDecimal(float) keeps the float's exact binary value before HALF_UP rounding to one
     * place. Example: 2.25f gives 2.3, but 2.35f is stored as 2.34999990… and gives 2.3.
     */
    public static float roundToOneDecimal(float value, int decimalPlaces) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * The camera must support the master logo. After that, an explicit master flag on the item
     * decides, and without one the item counts when isHighResolution is true.
     */
    public static boolean isMasterLogoSupported(MediaFileItem item, DashCam dashCam) {
        if (!dashCam.supportMasterLogo()) {
            return false;
        }
        if (item.getMaster() != null) {
            return item.isSupportMaster();
        } else {
            return isHighResolution(item);
        }
    }

    /**
     * Posts through the "auto_refresh" channel of LiveDataBus; observers of that key react. The
     * context is not used.
     */
    public static void sendAutoRefresh(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    /**
     * Identifier used for display and matching. BLE cameras always use the Wi‑Fi MAC. Others use
     * the MAC when it is set and the device id otherwise. Returns null for a null device or an
     * unregistered type.
     */
    public static String getDeviceIdentifier(DBDevice device) {
        if (device == null) return null;
        DashCam dashCam = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDeviceType(new DeviceType(device.getType(), device.getModule()));
        if (dashCam == null) {
            return null;
        }
        if (dashCam.supportBLE()) {
            return device.getWifiMac();
        } else if (!TextUtils.isEmpty(device.getWifiMac())) {
            // When the MAC equals the device id both branches return the same text, so the result
            // is the MAC whenever it is non-empty.
            if (device.getWifiMac().equals(device.getDeviceId())) {
                return device.getDeviceId();
            } else {
                return device.getWifiMac();
            }
        } else {
            return device.getDeviceId();
        }

    }

    /**
     * Adds the flags to whatever is already set; nothing already set is cleared.
     * clearImmersiveFlags reverses it.
     */
    public static void hideSystemUi(Window window) {
        int uiOptions = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // 沉浸式粘性模式
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;   // 隐藏导航栏
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * true restores portrait with the title bar and status bar showing. false switches to
     * landscape full screen with immersive mode and keeps the screen on.
     */
    public static void setFullScreen(BaseProjectActivity baseActivity, boolean normalScreen) {
        Window window = baseActivity.getWindow();
        if (normalScreen) {
            // The window attributes are set back through setAttributes, because changing the flags
            // field alone has no effect on the window.
            baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏设置
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            clearImmersiveFlags(window);
            baseActivity.showTitleContainer();
            View statusBarView = baseActivity.getStatusBarView();
            if (statusBarView != null) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        } else {
            // KEEP_SCREEN_ON is added only in full screen and cleared in the normal branch, so
            // playback stops the screen from sleeping only while it is full screen.
            baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//全屏设置
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            hideSystemUi(window);
            baseActivity.hideTitleContainer();
            View statusBarView = baseActivity.getStatusBarView();
            if (statusBarView != null) {
                statusBarView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks the device up by id; an unknown id gives null through getDeviceIdentifier.
     */
    public static String getDeviceIdentifierOf(String deviceId) {
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId);
        return getDeviceIdentifier(device);
    }


    /**
     * True for three plugin names. A null name throws in the switch.
     */
    public static boolean isHisiFamilyModel(String model) {
        switch (model) {
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
                return true;
            default:
                return false;
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must be laid out
     * with non-zero width and height, or Bitmap.createBitmap throws.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * A nickname wins. Otherwise the plugin name is shown, with four characters from the end of
     * the identifier added when there is one.
     */
    public static String getDeviceDisplayName(DBDevice device) {
        if (device == null) {
            return "";
        }
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String id = getDeviceIdentifier(device);
        IPlatformPlugin plugin = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByTypeAndModule(device.getType(), device.getModule());
        if (!TextUtils.isEmpty(id)) {
            // Takes characters length-5 to length-3 and the last two, so the identifier needs at
            // least 5 characters. Example: "AA:BB:CC:DD:EE:FF" gives "EEFF", shown as "<plugin
            // name>-EEFF".
            String s = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
            return getPluginName(BaseApplication.getAppContext(), plugin.getPlugin()) + "-" + s;
        } else {
            return getPluginName(BaseApplication.getAppContext(), plugin.getPlugin());
        }
    }

    public static String formatIpAddress(int paramInt) {
        return (paramInt & 0xff) + "." + (0xff & paramInt >>> 8) + "." + (0xFF & paramInt >>> 16)
                + "." + (0xFF & paramInt >>> 24);
    }

    /**
     * True only when the plugin is in dashCamModelSet, the phone brand equals one fixed brand
     * string (ignoring case), and Build.MODEL contains an entry of legacyModelSet.
     */
    private static boolean shouldUseTcp(DashCam dashCam) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        AppLogger.debug("===> shouldUseTcp model：" + model);
        boolean checkModel = dashCamModelSet.contains(dashCam.getPlugin());
        boolean checkBrand = "vivo".equalsIgnoreCase(brand);

        boolean checked = false;
        for (String needModel : legacyModelSet) {
            if (model.contains(needModel)) {
                checked = true;
                break;
            }
        }
        return checkModel && checkBrand && checked;
    }

    /**
     * Category 1 for the listed plugin names and 2 for the rest. Callers use it to decide the
     * heartbeat probe and which device IP the Flutter pages get.
     */
    public static int getModelCategory(String model) {
        switch (model) {
            case "Mai3400DashCamIntl":
            case "Mai1400DashCam":
            case "Mai2411HisiDashCamIntl":
            case "MAIHisiDashCam2":
            case "Mai1300HisDashCam":
            case "Mai2841HisiDashCamIntl":
            case "Mai2510HisiDashCam":
            case "Mai2820DashCamIntl":
            case "Mai2821DashCamIntl":
            case "Mai1800HisiDashCamIntl":
            case "Mai1400DashCam3K":
            case "Mai1400DashCam4K":
            case "Mai2500HisiDashCam":
            case "MAIHisiDashCam":
            case "Mai2410HisiDashCam":
            case "Mai6800HisiDashCam":
            case "Mai3400DashCam":
            case "Mai2840DouYinDashCam":
            case "MAI4KHisiDashCam":
            case "Mai2810HisiDashCamIntl":
            case "Mai2520HisiDashCamIntl":
            case "Mai2400HisiDashCam":
            case "Mai2852HisiDashCamIntl":
            case "Mai2401HisiDashCam":
            case "Mai2882HisiDashCam":
            case "Mai2200HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "Mai2421HisiDashCamIntl":
            case "Mai1810HisiDashCam":
            case "MAIStreamMediaDashCam":
            case "Mai2210HisiDashCam":
            case "Mai1800HisiDashCam":
            case "Mai2862HisiDashCam":
            case "Mai1400DashCam3KCustom":
            case "Mai2211HisiDashCam":
            case "Mai2863HisiDashCamIntl":
            case "Mai2863HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai2850HisiDashCamIntl":
            case "Mai4800HisiDashCamIntl":
            case "Mai7800HisiDashCam":
            case "Mai2841HisiDashCam":
            case "Mai6500HisiDashCam":
            case "Mai1400DashCam2KIntl":
            case "Mai1400DashCam3KIntl":
            case "Mai6501HisiDashCam":
            case "Mai1400DashCam4KIntl":
            case "Mai2830HisiDashCam":
            case "Mai2820DashCam":
            case "Mai2500HisiDashCamIntl":
            case "Mai2210HisiDashCamIntl":
            case "Mai6400HisiDashCam":
            case "Mai8400HisiDashCamIntl":
            case "Mai16HisDashCam":
            case "Mai2861HisiDashCamIntl":
            case "Mai2420DashCamDouYin":
            case "Mai2810HisiDashCam":
            case "Mai5400DashCamIntl":
            case "Mai2840DashCam":
            case "Mai5401DashCamIntl":
            case "Mai2420DashCam":
            case "Mai1500HisiDashCam":
            case "Mai2860HisiDashCamIntl":
            case "Mai1500HisiDashCamIntl":
            case "Mai1210HisiDashCamIntl":
            case "Mai6500HisiDashCamIntl":
            case "Mai5800HisiDashCam":
            case "MAIHisiMirrorDashCam":
            case "Mai1400DashCam4KDouYin":
            case "Mai2830HisiDashCamIntl":
            case "Mai2412HisiDashCamIntl":
            case "Mai2510HisiDashCamIntl":
            case "Mai2840DashCamIntl":
            case "Mai7800HisiDashCamIntl":
                return 1;
            default:
                return 2;
        }
    }

    /**
     * True when width × height is above 8,000,000. Example: 3840 × 2160 = 8,294,400 gives true,
     * while 2560 × 1440 = 3,686,400 gives false. Null item or dimensions give false.
     */
    public static boolean isHighResolution(MediaFileItem item) {
        return item != null && item.getWidth() != null && item.getHeight() != null && item.getHeight() * item.getWidth() > 4000 * 2000;
    }

    /**
     * Cameras that report an inside camera get the rear-camera texts; all others, and unknown
     * devices, get the switch-camera texts.
     */
    public static void showRearCameraToast(Context context, String deviceId, boolean connected) {
        DashCam dashCam = DashCamRegistry.getInstance(context).findByDeviceId(deviceId);
        if (dashCam != null && dashCam.supportInsideCamera()) {
            CustomToast.makeText(context, context.getString(connected ? R.string.dc_rear_cam_connected
                    : R.string.dc_rear_cam_disconnected)).show();

        } else {
            CustomToast.makeText(context, context.getString(connected ? R.string.dc_switch_camera_connecting
                    : R.string.dc_switch_camera_disconnect)).show();
        }
    }

    /**
     * Model code for the OTA config by plugin name, with "" for unlisted names. Pairs of domestic
     * and Intl plugin names share one code.
     */
    private static String getModelCode(String model) {
        if ("MAIHisiDashCam2".equals(model)) {
            return "DR0007";
        } else if ("MAIStreamMediaDashCam".equals(model)) {
            return "DR0009";
        } else if ("MAI4KHisiDashCam".equals(model)) {
            return "DR0011";
        } else if ("Mai16HisDashCam".equals(model)) {
            return "DR0016";
        } else if ("Mai1300HisDashCam".equals(model)) {
            return "DR1300";
        } else if ("Mai2500HisiDashCamIntl".equals(model) || "Mai2500HisiDashCam".equals(model)) {
            return "DR2500";
        } else if ("Mai2400HisiDashCam".equals(model)) {
            return "DR2400";
        } else if ("Mai2401HisiDashCam".equals(model)) {
            return "DR2401";
        } else if ("Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model)) {
            return "DR1500";
        } else if ("Mai2200HisiDashCam".equals(model) || "Mai2200HisiDashCamIntl".equals(model)) {
            return "DR2200";
        } else if ("Mai2810HisiDashCamIntl".equals(model) || "Mai2810HisiDashCam".equals(model)) {
            return "DR2810";
        } else if ("Mai2210HisiDashCamIntl".equals(model) || "Mai2210HisiDashCam".equals(model)) {
            return "DR2210";
        } else if ("Mai2510HisiDashCamIntl".equals(model) || "Mai2510HisiDashCam".equals(model)) {
            return "DR2510";
        } else if ("Mai1800HisiDashCam".equals(model)) {
            return "DR1800";
        } else if ("Mai2211HisiDashCam".equals(model)) {
            return "DR2211";
        } else if ("Mai4800HisiDashCam".equals(model) || "Mai4800HisiDashCamIntl".equals(model)) {
            return "DR4800";
        } else if ("Mai5800HisiDashCam".equals(model) || "Mai5800HisiDashCamIntl".equals(model)) {
            return "DR5800";
        } else {
            return "";
        }
    }

    /**
     * False only for the two fixed channel ids shown; every other channel id counts as general.
     */
    public static boolean isGeneralDeviceType() {
        long chineseClientId = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        return chineseClientId != 2001001L
                && chineseClientId != 2001002L;
    }

    /**
     * Shows a download-success dialog. Its "see" button passes hasLogo as the isLocal flag and
     * fileNamePrefix as the device pin to openMediaFile.
     */
    public static void showDownloadSuccessForItem(BaseDeviceActivity activity, MediaFileItem item, boolean hasLogo, String fileNamePrefix) {
        AppLogger.debugTag("Utils", "showDownloadSuccess" + item.getFileName() + "  has logo " + hasLogo);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null
        );
        dialog.setRightButton(activity.getString(R.string.dc_notify_see), view -> onDownloadClick(activity, item, hasLogo, fileNamePrefix, view));
        dialog.show();
    }

    /**
     * Relative path, "data/dashcam/province" on Android, joined to a root by the caller.
     */
    public static String getProvinceDataPath() {
        return "data" + File.separator + "dashcam" + File.separator + "province";
    }

    /**
     * Any one of the four mirror or flip fields being non-empty is enough. The menu must be
     * non-null.
     */
    public static boolean hasMirrorOrFlip(HisiMenu menu) {
        return !TextUtils.isEmpty(menu.getFront_mirror_enable()) || !TextUtils.isEmpty(menu.getFront_flip_enable())
                || !TextUtils.isEmpty(menu.getBack_mirror_enable()) || !TextUtils.isEmpty(menu.getBack_flip_enable());
    }

    /**
     * Same dialog as showDownloadSuccessForItem. Its "see" button runs applyShortSetting with
     * settingName and settingType.
     */
    public static void showDownloadSuccessDialog(Context context, Short settingType, String settingName) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null
        );
        dialog.setRightButton(context.getString(R.string.dc_notify_see), view -> applyShortSetting(context, settingName, settingType, view));
        dialog.show();
    }

    /**
     * Package-level entry to appendDerivedSuffix; the argument is treated as a file path, whatever
     * its name.
     */
    static String derivedSuffixOf(String model) {
        return appendDerivedSuffix(model);
    }

    /**
     * Picks the eMMC failure text for the six plugins of isHisiLegacyModel and the SD-card text
     * for the rest.
     */
    public static String getFormatFailMessage(BaseDeviceActivity context) {
        return isHisiLegacyModel(context.getPluginName()) ? context.getString(R.string.dc_format_emmc_fail) : context.getString(R.string.dc_sd_format_fail);
    }

    /**
     * True for empty or null, and for the two fixed placeholder addresses shown, compared ignoring
     * case.
     */
    public static boolean isInvalidMac(String mac) {
        return TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equalsIgnoreCase(mac) || "00:00:00:00:00:00".equalsIgnoreCase(mac);
    }

    /**
     * Clears only the two flags that hideSystemUi adds and leaves the others as they are.
     */
    public static void clearImmersiveFlags(Window window) {
        int uiOptions = window.getDecorView().getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Package-level entry to removeDeleteMarker; the message is treated as a file path.
     */
    static void logMessage(String message) {
        removeDeleteMarker(message);
    }

    /**
     * Same choice as getFormatFailMessage, but for the "formatting" progress text.
     */
    public static String getFormattingMessage(BaseDeviceActivity activity) {
        return isHisiLegacyModel(activity.getPluginName()) ? activity.getString(R.string.dc_sd_formating_emmc2)
                : activity.getString(R.string.dc_sd_formating2);
    }

    /**
     * Exact string match against three values. Leading zeros or spaces do not match, and null
     * throws.
     */
    public static boolean isSpecialModeCode(String name) {
        switch (name) {
            case "1":
            case "6":
            case "16":
                return true;
            default:
                return false;
        }
    }

    /**
     * Single-choice dialog in confirm mode. For the two response-strategy menus, the current value
     * is shown as the sub-text of the second option and the first gets none; other menus show it
     * as the dialog subtitle.
     */
    public static void showSettingChoiceDialog(Context context, String title, String currentItem, int currentIndex, String[] items, SettingMenu settingMenu, IndexCallback indexCallback) {
        SelectDialog dialog = new SelectDialog(context);
        dialog.setTitle(title);
        dialog.setConfirmMode(true);
        if (settingMenu == SettingMenu.CRASH_RESPONSE_STRATEGY || settingMenu == SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY) {
            List<String> subArr = new ArrayList<>();
            subArr.add("");
            subArr.add(currentItem);
            dialog.setOptionsWithSubOptionsAndSelected(Arrays.asList(items), subArr, currentIndex);
        } else {
            dialog.setSubTitle(currentItem, com.mibetro.midrive.base.R.color.black_40_transparent);
            dialog.setOptionsWithSelected(Arrays.asList(items), currentIndex);
        }
        dialog.setItemListener(index -> {
            invokeCallback(indexCallback, index);
        });
        dialog.show();
    }

    /**
     * Local broadcast only; receivers registered for this action reload the device file list.
     */
    public static void sendRefreshDeviceFileBroadcast(Context context) {
        Intent intent = new Intent("action.refresh.device.file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns -1 when the menu is null or its value is missing or not numeric; otherwise the
     * parsed integer.
     */
    public static int getGpsDataVersion(Context context, MenuSettings hisiMenu) {
        int version = -1;
        if (hisiMenu == null) return version;
        try {
            version = Integer.parseInt(hisiMenu.getGpsdataversion());
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Returns true as soon as a track's MIME type is "video/hevc". A file with no HEVC track gives
     * false, and a file that cannot be opened has its stack trace printed before the track scan.
     */
    public static boolean hasHevcTrack(@NonNull String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if ("video/hevc".equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like showSettingChoiceDialog's default branch: the current value is the subtitle and the
     * chosen index goes to the callback.
     */
    public static void showChoiceDialog(Context context, String title, String currentItem, int currentIndex, String[] items, IndexCallback indexCallback) {
        SelectDialog dialog = new SelectDialog(context);
        dialog.setTitle(title);
        dialog.setSubTitle(currentItem, com.mibetro.midrive.base.R.color.black_40_transparent);
        dialog.setConfirmMode(true);
        dialog.setOptionsWithSelected(Arrays.asList(items), currentIndex);
        dialog.setItemListener(index -> {
            setCurrentIndex(indexCallback, index);
        });
        dialog.show();
    }

    /**
     * true gives VersionDefaultOne and false gives VersionDefaultZero, the same pair that
     * getAltTagPrimary toggles.
     */
    public static String getOnOffLabel(boolean enable) {
        return enable ? DashCamConstants.VersionDefaultOne : DashCamConstants.VersionDefaultZero;
    }

    /**
     * Same parsing as getGpsDataVersion, but from the device attributes: -1 for a null attr or a
     * value that is not numeric.
     */
    public static int getGpsDataVersionOfAttr(Context context, HisiDeviceAttr attr) {
        int version = -1;
        if (attr == null) return version;
        try {
            version = Integer.parseInt(attr.getGpsdataversion());
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean isMoreMenuHidden(Integer type, Long channel) {
        // Same rule as isSupportedCode, with the module taken from the channel (40001001 -> 40001).
        return isSupportedCode(type, channel == null ? 0 : (int) (channel / 1000L));
    }

    /**
     * A null code gives false, and 0x31 gives false. 0x29 gives true only with version 41002.
     * Otherwise the code must be above 0x2a. Examples: 43 → true, 42 → false, 41 with 41002 →
     * true, 41 with any other version → false.
     */
    public static boolean isSupportedCode(Integer code, Integer hisiVersion) {
        if (code == null) return false;
        boolean isUnSupport = code == 0x31;
        if (isUnSupport) return false;

        boolean isBattery = code == 0x29 && hisiVersion == 41002;
        if (isBattery) return true;

        return code > 0x2a;
    }

    /**
     * Same as showChoiceDialog with an empty subtitle.
     */
    public static void showChoiceDialogNoMessage(CustomActivity context, String title, int currentIndex, String[] items, IndexCallback indexCallback) {
        showChoiceDialog(context, title, "", currentIndex, items, indexCallback);
    }

    /**
     * Cancels the interval from unbindWifiProcess if it is still running; after this the next
     * unbindWifiProcess call can start a new one.
     */
    public static void disposeRefreshSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Returns the first exact match, or 0 when there is none, so a missing item cannot be told
     * apart from the first one. Every array element must be non-null.
     */
    public static int indexOfString(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True only for the two fixed channel ids shown. They are not the ids tested by
     * isGeneralDeviceType, so both methods can be true at once.
     */
    public static boolean isSpecialDeviceType() {
        long chineseClientId = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        return chineseClientId == 2001003L || chineseClientId == 2001004L;
    }

    /**
     * Uses scaledDensity, so the user's font-size setting changes the result. Example: 14 sp at
     * scaledDensity 3.0 gives 42.
     */
    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * "H265" in any case gives "hevc"; anything else, null included, gives "h264".
     */
    public static String getCodecName(String encodeType) {
        return "H265".equalsIgnoreCase(encodeType) ? "hevc" : "h264";
    }

    /**
     * Example: ["en","zh"] gives "en-zh". Null or empty gives "". splitByDash reverses it as long
     * as no element contains a dash.
     */
    public static String joinWithDash(String[] strArray) {
        if (strArray == null || strArray.length == 0) return "";
        StringBuffer build = new StringBuffer();
        for (int i = 0; i < strArray.length; i++) {
            build.append(strArray[i]);
            if (i != strArray.length - 1) {
                build.append("-");
            }
        }
        return build.toString();
    }

    /**
     * A null version gives false, and a version of 32001001 or more gives true. Below that,
     * panvideo must be one of the four listed values.
     */
    public static boolean checkFirmwareFeature(Integer module, Integer panvideo, Long firmwareVersion) {
        if (firmwareVersion == null) return false;
        if (firmwareVersion >= 32001001L) return true;
        return panvideo != null && (panvideo == 29002 || panvideo == 29003 || panvideo == 27003 || panvideo == 27002);
    }

    /**
     * Needs a non-empty version that VersionUtils.compare ranks above "1.0.0".
     */
    public static boolean isNewerThanInitialVersion(String firmwareVersion) {
        return !android.text.TextUtils.isEmpty(firmwareVersion) && VersionUtils.compare(firmwareVersion, "1.0.0") > 0;
    }

    /**
     * The name a file row shows and the viewed-file tracker keys on: the last path segment of the
     * device file name (the whole name when it has no '/'); null stays null.
     */
    public static String getDisplayName(String fileName) {
        if (fileName == null) {
            return null;
        }
        int slash = fileName.lastIndexOf('/');
        return slash >= 0 ? fileName.substring(slash + 1) : fileName;
    }

    /**
     * Splits the long into a type and a module. Example: 12003005 gives type 12 and module 12003.
     * The plugin must list that DeviceType; if it also has an overwrite list, that list decides.
     */
    public static boolean isSupportedByPlugin(long deviceType, IPlatformPlugin platform) {
        DeviceType type = new DeviceType();
        type.setType((int) (deviceType / 1000000L));
        type.setModule((int) (deviceType / 1000L));

        boolean plainSupportFlag = false;
        List<DeviceType> supportList = platform.supportList();
        for (DeviceType supportedType : supportList) {
            if (supportedType.equals(type)) {
                plainSupportFlag = true;
                break;
            }
        }
        if (!plainSupportFlag) return false;

        // When an overwrite list exists, a DeviceType not found in it is unsupported, even though
        // the plain list had it.
        List<Pair<DeviceType, List<Long>>> overWriteSupportList = platform.getOverWriteSupportList();
        if (overWriteSupportList != null && overWriteSupportList.size() > 0) {
            boolean overwriteSupportFlag = false;
            for (Pair<DeviceType, List<Long>> overwriteSupported : overWriteSupportList) {
                if (!overwriteSupported.first.equals(type)) continue;
                // An entry with no id list allows every device of that DeviceType.
                if (overwriteSupported.second == null || overwriteSupported.second.size() <= 0) {
                    overwriteSupportFlag = true;
                    break;
                }
                // Otherwise the full long id must be in the list. Example: 12003005 must appear
                // exactly, not just its module.
                for (Long aLong : overwriteSupported.second) {
                    if (deviceType == aLong) {
                        overwriteSupportFlag = true;
                        break;
                    }
                }
                // Only the first entry with an equal DeviceType is checked; later entries for the
                // same type are ignored.
                break;
            }
            return overwriteSupportFlag;
        }
        // Reached only when the plugin has no overwrite list, so plain support is enough.
        return true;
    }

    /**
     * String.split drops empty strings at the end, and "" gives [""]. Example: "en-zh-" gives
     * ["en","zh"]. A null string throws.
     */
    public static String[] splitByDash(String str) {
        return str.split("-");
    }

    /**
     * Exact match against three code strings; a null code throws.
     */
    public static boolean isModelCodeGroupA(String modelCode) {
        switch (modelCode) {
            case "4":
            case "8":
            case "18":
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the Flutter Wi‑Fi help page without a connect parameter, so needNativeProcess is
     * false.
     */
    public static void openWifiHelpPage(Context context, int deviceType, int deviceModule, String mac, String ssid) {
        openWifiHelpPageWithParam(context, null, deviceType, deviceModule, mac, ssid);
    }

    /**
     * Maps the SD-status strings to SDSTATUS values, with several spellings sharing one value:
     * "Normal" and "SDOK" both give OK. Null and unknown strings give UNKNOW.
     */
    public static SDSTATUS parseSdStatus(String status) {
        if (status == null) {
            return SDSTATUS.UNKNOW;
        }
        switch (status) {
            case "Normal":
            case "SDOK":
                return SDSTATUS.OK;
            case "SDREADFUNC":
                return SDSTATUS.SDREADFUNC;
            case "SDREADONLY":
                return SDSTATUS.READONLY;
            case "SDNONE":
            case "NotFound":
                return SDSTATUS.NONO;
            case "LowClass":
            case "SDLOWCLASS":
                return SDSTATUS.LOWCLASS;
            case "LowSpace":
            case "STGMNG_SD_LOWCAP_STATE":
            case "SDLOWCAP":
                return SDSTATUS.LOWCAP;
            case "LowWrSpd":
            case "Aged":
            case "SDLOWWRSPD":
                return SDSTATUS.LOWSPD;
            case "SDERROR":
            case "Error":
            case "Broken":
                return SDSTATUS.BREAKEN;
            case "TooManyOtherFiles":
            case "SDUNRECOGNITION":
            case "SDTOOMANYOTHERFILES":
                return SDSTATUS.ILLEGALFILE;
            case "SDLOWCLASS3":
                return SDSTATUS.LOWCLASS_U3;
            case "Optimizing":
            case "SDCHECKING":
            case "SDOPTIMIZING":
                return SDSTATUS.CHECKING;
            case "FirstUse":
            case "SDNEEDFORMAT":
                return SDSTATUS.UNUSE;
            case "SDNEEDINSERT":
                return SDSTATUS.REINSERT;
            case "USE_LONG_TIME":
                return SDSTATUS.USE_LONG_TIME;
            case "SDLOWCAP32":
                return SDSTATUS.LOWCAP_32;
            default:
                return SDSTATUS.UNKNOW;
        }
    }

    /**
     * Formats a date relative to now: "today" or "yesterday" plus month-day and time for recent
     * dates, month-day and time for older dates in the same year, and the full pattern for other
     * years.
     */
    public static String formatRelativeDate(Context context, Date srcDate) {
        DateFormat debugFormat = new SimpleDateFormat(context.getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        DateFormat displayFormat = new SimpleDateFormat(context.getString(com.mibetro.midrive.base.R.string.date_format_MMdd_HHmm), Locale.ENGLISH);
        Calendar now = Calendar.getInstance();
        Date nowTime = new Date(System.currentTimeMillis());
        now.setTime(nowTime);
        Calendar srcCalendar = Calendar.getInstance();
        srcCalendar.setTime(srcDate);
        // Across a change of year the full pattern is used, even when the date is only a few hours
        // old.
        if (srcCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            long nowMillis = now.getTimeInMillis();
            final long dayMillis = 24 * 60 * 60 * 1000;
            long betweenMillis = nowMillis - srcCalendar.getTimeInMillis();
            final long twiceDayMillis = 2 * dayMillis;
            // Within 24 hours, the same day-of-month means today; otherwise yesterday. Example: at
            // 10:00, 23:00 of the previous day (11 h ago) gives yesterday.
            if (betweenMillis <= dayMillis) {
                if (now.get(Calendar.DAY_OF_MONTH) == srcCalendar.get(Calendar.DAY_OF_MONTH)) {
                    return String.format("%s %s", context.getString(com.mibetro.midrive.base.R.string.today), displayFormat.format(srcDate));
                } else {
                    return String.format("%s %s", context.getString(com.mibetro.midrive.base.R.string.yesterday), displayFormat.format(srcDate));
                }
            } else if (betweenMillis <= twiceDayMillis) {
                // Between 24 and 48 hours, a day-of-year difference of 1 gives yesterday. Example:
                // at 10:00, 08:00 of the previous day (26 h ago) gives yesterday, while 23:00 two
                // days back (35 h ago) gives only month-day and time.
                if (now.get(Calendar.DAY_OF_YEAR) - srcCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                    return String.format("%s %s", context.getString(com.mibetro.midrive.base.R.string.yesterday),
                            displayFormat.format(srcDate));
                } else {
                    return String.format("%s", displayFormat.format(srcDate));
                }
            } else {
                return String.format("%s", displayFormat.format(srcDate));
            }
        } else {
            return String.format("%s", debugFormat.format(srcDate));
        }
    }

    // True when the frame rate in the resolution config (e.g. "1920x1080P30") is below 60.
    public static boolean isLowFrameRate(String resConfig, String availableResConfig) {
        int fps;
        if (!TextUtils.isEmpty(availableResConfig)) {
            // Example: "1920x1080P30" matches, with group 3 = 30, so the result is true. A value
            // with a 'P' that does not fit the pattern counts as fast (false). A value with no 'P'
            // counts as fps 0 (true). An empty value gives false. Only the second argument is
            // read.
            Pattern availableFPSPattern = Pattern.compile("^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$");
            Matcher matcher = availableFPSPattern.matcher(availableResConfig);
            if (matcher.matches()) {
                fps = Integer.parseInt(matcher.group(3));
            } else if (availableResConfig.contains("P")) {
                fps = Integer.MAX_VALUE;
            } else {
                fps = 0;
            }
        } else {
            fps = Integer.MAX_VALUE;
        }
        return fps < 60;
    }

    /**
     * Sends the Flutter broadcast that opens the Wi‑Fi help page. When a connect parameter is
     * given, its MAC and SSID replace the plain arguments, and its encoded form goes in
     * paramsJson.
     */
    public static void openWifiHelpPageWithParam(Context context, WifiConnectParam param,
                                                 int deviceType, int deviceModule, String mac, String ssid) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("deviceType", deviceType);
        data.put("deviceModule", deviceModule);
        data.put("wifiMac", mac);
        if (ssid != null) {
            data.put("wifiSSID", ssid);
        }
        // The parameter is applied after the plain values, so its MAC always wins. Its SSID wins
        // only when it is non-null.
        if (param != null) {
            data.put("wifiMac", param.getMac());
            if (param.getWifiSsid() != null) {
                data.put("wifiSSID", param.getWifiSsid());
            }
            data.put("paramsJson", WifiConnectHelper.encodeParam(param));
        }
        // The flag tells the page whether native steps follow, which is true only when a parameter
        // was given.
        data.put("needNativeProcess", param != null);
        sendFlutterBroadcast(context, "com.mibetro.dashcam.flutter.open", "device.add.flutterWifiConnectHelpPage", data);
    }

    // A valid key is exactly 32 lowercase letters or digits.
    public static boolean isInvalidKey(String key) {
        // Examples: a 32-character key of lower-case hex is valid. Upper-case letters, 31 or 33
        // characters, or null are invalid.
        if (key == null) {
            return true;
        }
        return !key.matches("^[a-z0-9]{32}$");
    }

    /**
     * Group number by plugin name: 5 for the long listed set, 2 for the Mstar and cost-down set, 1
     * for the two oldest names, 3 for anything else. A null name throws.
     */
    public static int getModelGroup(String p2221Model) {
        switch (p2221Model) {
            case "Mai1310MstarDashCam":
            case "Mai3400DashCamIntl":
            case "Mai1400DashCam":
            case "Mai2411HisiDashCamIntl":
            case "Mai2841HisiDashCamIntl":
            case "Mai2510HisiDashCam":
            case "Mai2820DashCamIntl":
            case "Mai2821DashCamIntl":
            case "Mai1800HisiDashCamIntl":
            case "Mai1400DashCam3K":
            case "Mai1400DashCam4K":
            case "Mai1200MstarDashCamIntl":
            case "Mai2410HisiDashCam":
            case "Mai6800HisiDashCam":
            case "Mai3400DashCam":
            case "Mai2840DouYinDashCam":
            case "Mai2810HisiDashCamIntl":
            case "Mai2520HisiDashCamIntl":
            case "Mai2852HisiDashCamIntl":
            case "Mai2882HisiDashCam":
            case "Mai2200HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "Mai2421HisiDashCamIntl":
            case "Mai1810HisiDashCam":
            case "Mai3500MstarDashCamIntl":
            case "Mai2210HisiDashCam":
            case "Mai1800HisiDashCam":
            case "Mai2862HisiDashCam":
            case "Mai1400DashCam3KCustom":
            case "Mai2211HisiDashCam":
            case "Mai2863HisiDashCamIntl":
            case "Mai2863HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai2850HisiDashCamIntl":
            case "Mai4800HisiDashCamIntl":
            case "Mai7800HisiDashCam":
            case "Mai3500MstarDashCam":
            case "Mai2841HisiDashCam":
            case "Mai6500HisiDashCam":
            case "Mai1400DashCam2KIntl":
            case "Mai1400DashCam3KIntl":
            case "Mai6501HisiDashCam":
            case "Mai1400DashCam4KIntl":
            case "Mai2830HisiDashCam":
            case "Mai2820DashCam":
            case "Mai2500HisiDashCamIntl":
            case "Mai2210HisiDashCamIntl":
            case "Mai6400HisiDashCam":
            case "Mai8400HisiDashCamIntl":
            case "Mai2861HisiDashCamIntl":
            case "Mai2420DashCamDouYin":
            case "Mai2810HisiDashCam":
            case "Mai1200MstarDashCam":
            case "Mai5400DashCamIntl":
            case "Mai2840DashCam":
            case "Mai5401DashCamIntl":
            case "Mai2420DashCam":
            case "Mai2860HisiDashCamIntl":
            case "Mai1210HisiDashCamIntl":
            case "Mai6500HisiDashCamIntl":
            case "Mai5800HisiDashCam":
            case "Mai1400DashCam4KDouYin":
            case "Mai2830HisiDashCamIntl":
            case "Mai2412HisiDashCamIntl":
            case "Mai2510HisiDashCamIntl":
            case "Mai2840DashCamIntl":
            case "Mai7800HisiDashCamIntl":
                return 5;
            case "MJMirrorDashCam":
            case "MJDashCam1s":
            case "Mai10A04MstarDashCam":
            case "MAIDashCam1s":
            case "MaiDashCamLowCostDown":
            case "Mai2800MstarDashCam":
                return 2;
            case "MJDashCam":
            case "MAIDashCam":
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Exact match against three code strings; a null code throws.
     */
    public static boolean isModelCodeGroupB(String modelCode) {
        switch (modelCode) {
            case "2":
            case "7":
            case "17":
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the Flutter fence-alarm details page. Empty alarm data or alarm id are left out of the
     * map, while deviceId is always put in.
     */
    public static void openFenceAlarmDetails(String alarmData, String deviceId, String alarmId) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "4g.flutterFenceAlarmDetailsPage");
        HashMap<String, Object> data = new HashMap<>();
        if (!TextUtils.isEmpty(alarmData)) data.put("alarmData", alarmData);
        data.put("deviceId", deviceId);
        if (!TextUtils.isEmpty(alarmId)) data.put("alarmId", alarmId);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Always the generic "connecting" text; the device name is not used.
     */
    public static String getConnectingText(Context context, String deviceName) {
        return context.getString(com.mibetro.midrive.base.R.string.connecting);
    }

    /**
     * A packet carrying only type 6 and id 3, with no payload.
     */
    public static DashcamProtos.DashcamPacket buildPacketType6Id3() {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 3;
        return packet;
    }

    /**
     * True for the six listed plugin names. isNonLegacyModel is its exact opposite over the same
     * list. This set differs from isHisiLegacyModel, which lists the 1800 models instead of the
     * 4800 ones.
     */
    public static boolean isLegacyModel(String p2221Model) {
        switch (p2221Model) {
            case "Mai2200HisiDashCamIntl":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return true;
        }
        return false;
    }

    /**
     * Opens the Flutter gallery with the device as JSON, the connect key and a device IP. The
     * device must exist and have a plugin, or this throws.
     */
    public static void openGalleryPage(String deviceId) {
        Context context = BaseApplication.getAppContext();
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        DBDevice device = db.getDeviceById(deviceId);
        String pt = getPluginForDevice(context, device).getPlugin();
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "dashcam.gallery.flutterGalleryPage");
        HashMap<String, String> data = new HashMap<>();
        data.put("device", JSON.toJSONString(device));
        data.put("singKey", MainActivity.connectKey);
        // Category-1 plugins get the default device IP from AppConstants; the others get the IP
        // that ApiUrls reports for the current connection.
        data.put("ip", getModelCategory(pt) == 1
                ? AppConstants.getDefaultDeviceIp()
                : ApiUrls.getDeviceIp(context));
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Passes the given string to deleteDevicesByPlugin, which does the removal.
     */
    public static void deleteDevice(Context context, String deviceId) {
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        db.deleteDevicesByPlugin(deviceId);
    }

    /**
     * Type 6, id 1 packet around a SettingMenu; buildGetPacket builds its menu with wrapMenuGet.
     */
    public static DashcamProtos.DashcamPacket buildPacketType6Id1(SettingMenuProtos.SettingMenu menu) {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 1;
        packet.setSettingMenu(menu);
        return packet;
    }

    /**
     * True for eight plugin names, a wider set than isSupportedMstarModel. A null name gives
     * false, because equals is called on the literals.
     */
    public static boolean isMstarModel(String p2221Model) {
        return "MaiDashCamLowCostDown".equals(p2221Model) || "Mai10A04MstarDashCam".equals(p2221Model) ||
                "Mai2800MstarDashCam".equals(p2221Model) || "Mai3500MstarDashCam".equals(p2221Model) ||
                "Mai3500MstarDashCamIntl".equals(p2221Model) || "Mai1310MstarDashCam".equals(p2221Model) ||
                "Mai1200MstarDashCamIntl".equals(p2221Model) || "Mai1200MstarDashCam".equals(p2221Model);
    }

    /**
     * Common form of the Flutter-open broadcasts: the page name goes in "page" and the map in
     * "data". The map values must be Serializable for the Intent.
     */
    public static void sendFlutterBroadcast(Context context, String action, String pageName, HashMap<String, Object> data) {
        Intent intent = new Intent(action);
        intent.putExtra("page", pageName);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks a BLE-connected camera to turn its Wi‑Fi off. It returns quietly when the device is
     * missing, has no BT MAC, has sub-devices, has no BLE model, or its connect state is not 4.
     */
    private static void disableWifiViaBle(DBDevice device) {
        if (device == null) return;
        if (TextUtils.isEmpty(device.getBtMac())) return;
        DeviceDatabase deviceDb = DeviceDatabase.getInstance(BaseApplication.getAppContext());
        if (deviceDb.hasSubDevices(device.getDeviceId())) return;
        BleDeviceModel deviceModel = BleDeviceManager.getInstance().getDeviceModel(device.getDeviceId());
        if (deviceModel == null) return;
        if (deviceModel.getConnectStateValue() != 4) return;
        // Type 4, id 1 packet whose SystemSetting has Wi‑Fi switched off. It is serialized with
        // MessageNano and sent on channel 2 without a callback.
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 4;
        packet.id = 1;
        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        systemSetting.setWifiOnoff(false);
        packet.setSystemSetting(systemSetting);
        deviceModel.getBleClient().send(2,
                MessageNano.toByteArray(packet), false, null);
    }

    /**
     * Get request for one menu id; wrap it with wrapMenuGet or pass it to buildGetPacket.
     */
    public static SettingMenuProtos.SettingMenu.MenuGetRequest buildMenuGetRequest(int mid) {
        SettingMenuProtos.SettingMenu.MenuGetRequest request = new SettingMenuProtos.SettingMenu.MenuGetRequest();
        request.mid = mid;
        return request;
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

    /**
     * Opens the Flutter common settings page. isBle chooses "ble_setting" or "wifi_setting". The
     * bottomOfDashcamStack marker is added only when true. The device must exist.
     */
    public static void openCommonSettingPage(String deviceId, boolean isBle, boolean bottomOfDashcamStack) {
        Context context = BaseApplication.getAppContext();
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        DBDevice device = db.getDeviceById(deviceId);
        String pt = getPluginForDevice(context, device).getPlugin();

        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "dashcam.setting.flutterCommonRedesignSettingPage");
        HashMap<String, String> data = new HashMap<>();
        data.put("device", JSON.toJSONString(device));
        data.put("type", isBle ? "ble_setting" : "wifi_setting");
        data.put("singKey", MainActivity.connectKey);
        if (bottomOfDashcamStack) {
            data.put("bottomOfDashcamStack", "1");
        }
        data.put("ip", getModelCategory(pt) == 1
                ? AppConstants.getDefaultDeviceIp()
                : ApiUrls.getDeviceIp(context));
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Starts with the explanation text from the app context, then adds a line "• command" for each
     * command. Example: ["a","b"] adds "• a\n• b\n". A null array adds no lines.
     */
    public static StringBuilder buildVoiceControlExplain(Context context, String[] commands, String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.getAppContext().getString(com.mibetro.dashcam.R.string.dc_setting_voice_control_explain3));
        if (commands != null) {
            for (String command : commands) {
                builder.append("\u2022 ");
                builder.append(command);
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Type 6, id 0 packet around a SettingMenu; buildSetPacket builds its menu with wrapMenuSet.
     */
    public static DashcamProtos.DashcamPacket buildPacketType6Id0(SettingMenuProtos.SettingMenu menu) {
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 6;
        packet.id = 0;
        packet.setSettingMenu(menu);
        return packet;
    }

    /**
     * Exact opposite of isLegacyModel: false for its six names, true for all others.
     */
    public static boolean isNonLegacyModel(String p2221Model) {
        switch (p2221Model) {
            case "Mai2200HisiDashCamIntl":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return false;
        }
        return true;
    }

    /**
     * Opens the Flutter bind-authorize page with the user id and device type and module. BLE info
     * goes along only when upload2A is set and a BT MAC exists, with a missing channel sent as 0.
     */
    public static void openBindAuthorizePage(DBDevice device, boolean upload2A) {
        Intent intent = new Intent("com.mibetro.dashcam.flutter.open");
        intent.putExtra("page", "device.bind.flutterBindAuthorizePage");
        HashMap<String, Object> data = new HashMap<>();
        String userToken = String.valueOf(BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken().userID);
        data.put("userId", userToken);
        data.put("deviceType", device.getType());
        data.put("deviceModule", device.getModule());
        if (upload2A && !TextUtils.isEmpty(device.getBtMac())) {
            data.put("bleDeviceInfo",
                    JsonUtils.toJson(new BleDeviceInfoN2F(
                            device.getBtMac(),
                            device.getType(),
                            device.getModule(),
                            device.getChannel() != null ? device.getChannel().intValue() : 0)));
        }
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Joins with " | ". Example: ["x","y"] gives "x | y". Null or empty gives "".
     */
    public static String joinItems(Context context, String[] items) {
        if (items == null || items.length == 0)
            return "";
        return String.join(" | ", items);
    }

    /**
     * The inner menu is created in advance so callers can set its fields without a null check.
     */
    public static SettingMenuProtos.SettingMenu.MenuSetRequest newMenuSetRequest() {
        SettingMenuProtos.SettingMenu.MenuSetRequest request = new SettingMenuProtos.SettingMenu.MenuSetRequest();
        request.menu = new SettingMenuProtos.SettingMenu.Menu();
        return request;
    }

    /**
     * Exact match against three value strings; a null value throws.
     */
    public static boolean isGroupOneValue(String value) {
        switch (value) {
            case "5":
            case "9":
            case "19":
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the exact string "1" counts as enabled. "01", "true" and "ON" do not, and null throws.
     */
    public static boolean isEnabledValue(String value) {
        return value.equals("1");
    }

    /**
     * Get request, wrapped by wrapMenuGet, sent as a type 6, id 1 packet.
     */
    public static DashcamProtos.DashcamPacket buildGetPacket(SettingMenuProtos.SettingMenu.MenuGetRequest request) {
        return buildPacketType6Id1(wrapMenuGet(request));
    }

    /**
     * Value of one setting, taken from the Hisi menu when there is one and from MenuSettings
     * otherwise. Menus that only one source provides return null for the other. getAvailableMenus
     * treats non-null as supported.
     */
    public static Object getMenuValue(final SettingMenu menu, final HisiMenu hisiMenu, final MenuSettings settings) {
        if (hisiMenu == null && settings == null) {
            return null;
        }
        // Auto-sync is handled before the switch because it has a local fallback. A device value
        // wins; otherwise the stored preference is returned as "ON"/"OFF" with no Hisi menu, or as
        // "1"/"0" with one.
        if (menu == SettingMenu.AUTO_SYNC_WHEELPATH) {
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAutosync_enable())) {
                return hisiMenu.getAutosync_enable();
            }
            // Fall back to the locally stored preference
            boolean autoSync = (boolean) SharedPrefsUtil.getDefault(BaseApplication.getAppContext(), "com.mibetro.dashcam.auto_synchronize", false);
            if (hisiMenu == null) {
                return autoSync ? "ON" : "OFF";
            } else {
                return autoSync ? "1" : "0";
            }
        }
        // Past the first null check, at least one source is non-null. So whenever hisiMenu is
        // null, settings is not, and the settings calls in the branches cannot hit null.
        switch (menu) {
            case VOLTAGE_PROTECT_NINE:
                return hisiMenu != null ? hisiMenu.getBattery_protection_level() : null;
            case VOLTAGE_PROTECT:
            case VOLTAGE_PROTECT_CLONED:
                return hisiMenu != null ? hisiMenu.getVoltage_threshold() : null;
            case TOUCH_SCREEN_VOICE:
                return hisiMenu != null ? hisiMenu.getTouchscreen_tones() : settings.getTouchTone();
            case FRONT_DEMIST_MODE:
            case DEMIST_CHOICE:
                return hisiMenu != null ? hisiMenu.getDemist_enable() : null;
            case BACK_CAM_ROTATE_CHOICE:
                return hisiMenu != null ? hisiMenu.getBack_flip_enable() : null;
            case BACK_CAM_MIRROR_CHOICE:
                return hisiMenu != null ? hisiMenu.getBack_mirror_enable() : null;
            case FRONT_CAM_ROTATE_CHOICE:
                return hisiMenu != null ? hisiMenu.getFront_flip_enable() : null;
            case FRONT_CAM_MIRROR_CHOICE:
                return hisiMenu != null ? hisiMenu.getFront_mirror_enable() : null;
            case SCREEN_PROTECTION_MODE_CHOICE:
            case SCREEN_STANDBY_MODE2_CHOICE:
                return hisiMenu != null ? hisiMenu.getScreen_protection_mode() : settings.getLcdStandbyMode();
            case BUTTON_VOICE:
                return hisiMenu != null ? hisiMenu.getKey_volume() : null;
            case PHOTO_STYLE_CHOICE:
                return hisiMenu != null ? hisiMenu.getTakestyle_mode() : null;
            case ACTIVITY_PILOT_LAMP:
                return hisiMenu != null ? hisiMenu.getParking_activity_indicator_enable() : null;
            case COllISION_PILOT_LAMP:
                return hisiMenu != null ? hisiMenu.getParking_collision_indicator_enable() : null;
            case MIRROR_MODE:
                return hisiMenu != null ? hisiMenu.getGlobalmirror_type() : null;
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
            case EVNET_DETECT_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getParking_activity_sens() : null;
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                return hisiMenu != null ? hisiMenu.getParking_activity_res_strategy() : null;
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                return hisiMenu != null ? hisiMenu.getDriving_reminder_enable() : null;
            case EVENT_DETECTION:
            case EVNET_DETECT_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getParking_activity_enable() : null;
            case CRASH_RESPONSE_STRATEGY:
                // The response strategy is read first, and the parking delay time is used only
                // when the strategy is null.
                return hisiMenu != null ? hisiMenu.getCollision_response_strategy() != null ? hisiMenu.getCollision_response_strategy() : hisiMenu.getParking_delaytime() : settings.getParkRespStrategy();
            case BOOT_MUSIC:
                return hisiMenu != null ? hisiMenu.getBootmusic() : settings.getBootMusic();
            case TURN_ON_OFF_ALERT:
            case SOUNDENABLE:
                return hisiMenu != null ? hisiMenu.getSoundenable() : settings.getApkPowerTone();
            case MONITOR_LIGHT:
                return hisiMenu != null ? hisiMenu.getParking_light_enable() : null;
            case SCREEN_STANDBY_MODE_3:
            case SCREEN_STANDBY_MODE_2:
                return hisiMenu != null ? hisiMenu.getScreen_saver_type() : null;
            case SCREEN_STANDBY_MODE:
            case SCREEN_STANDBY_MODE_NEW:
                return hisiMenu != null ? hisiMenu.getScreenoff_type() : null;
            case SPEED_LIMIT_LABELS_REMIND:
                return hisiMenu != null ? hisiMenu.getRestrictionboard() : null;
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
            case PARK_MONITOR_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getCollision_detection_sens() : settings.getParkingSens();
            case WIFI_SETTING:
                return hisiMenu != null ? hisiMenu.getWifibootenable() : settings.getApkPwrOnWifi();
            case TIME_ZONE:
                return hisiMenu != null ? hisiMenu.getTimezone() : null;
            case SYSTEMTIME_BY_GPS:
                return hisiMenu != null ? hisiMenu.getGpstime_enable() : null;
            case SYSTEMTIME_BY_INTERNET:
                return hisiMenu != null ? hisiMenu.getNetworktime_enable() : null;
            case SCREEN_POWER_DOWN_TIME:
                return hisiMenu != null ? hisiMenu.getScreenautosleep_time() : settings.getLCDPower();
            case SCREEN_BRIGHTLNESS:
                return hisiMenu != null ? hisiMenu.getLcdbrightness() : null;
            case SCREEN_SAVER:
                return hisiMenu != null ? hisiMenu.getScreensaver_time() : null;
            case SYSTEMTIME_BY_SUMMER_HOURS:
                return hisiMenu != null ? hisiMenu.getDaylight_saving_time() : null;
            case SYSTEMTIME_BY_TIMEZONE:
                return hisiMenu != null ? hisiMenu.getTime_zone() : null;
            case WIFI_BAND:
                return hisiMenu != null ? hisiMenu.getWifi_band() : null;
            case INTERNAL_RECORD_SWITCH:
                return hisiMenu != null ? hisiMenu.getInternal_record_enable() : null;
            case IRLED_MODE_SWITCH:
                return hisiMenu != null ? hisiMenu.getIrled_mode() : null;
            case BOOT_UP_ALLOW_P2P_CHOICE:
                return hisiMenu != null ? hisiMenu.getRemote_live_enable() : null;
            case PARK_MONITOR_RECORD_TIME:
                return hisiMenu != null ? hisiMenu.getDefault_duration() : settings.getParkingLimitHours();
            case P1N:
            case P1N_N:
                return hisiMenu != null ? hisiMenu.getP1N0enable() : settings.getP1N();
            case RECORD_TIME:
                return hisiMenu != null ? hisiMenu.getSplittime() : settings.getLoopingVideo();
            case WDR:
                return hisiMenu != null ? hisiMenu.getWdr_enable() : settings.getWDR();
            case SD_FORMAT_ALERT:
                return hisiMenu != null ? hisiMenu.getReminder_enable() : settings.getFormatNoteEn();
            case LOGO_WATER_MARK:
                // Without a Hisi menu, the logo stamp is used when present and the time-stamp flag
                // otherwise.
                if (hisiMenu != null) {
                    return hisiMenu.getLogoshowenable();
                } else if (settings.getApkLogoStamp() != null) {
                    return settings.getApkLogoStamp();
                } else {
                    return settings.getApkTimeStampEn();
                }
            case SPEED_WATERMARK:
                return hisiMenu != null ? hisiMenu.getWatermark_on() : settings.getSpeedStamp();
            case SPEED_MARK_CHOICE:
                return hisiMenu != null ? hisiMenu.getSpeed_mark_enable() : null;
            case LATITUDE_MARK_CHOICE:
                return hisiMenu != null ? hisiMenu.getLatitude_mark_enable() : null;
            case REAR_CAMERA:
                return hisiMenu != null ? hisiMenu.getRear_resolution() : null;
            case FRONT_CAMERA:
                return hisiMenu != null ? hisiMenu.getFront_resolution() : null;
            case REARVIEW:
                return hisiMenu != null ? hisiMenu.getRearview() : null;
            case BACKSENSORREC:
                return hisiMenu != null ? hisiMenu.getBacksensorrec() : null;
            case PARK_MONITOR_PRERECORD_SWITCH:
                // Without a HiSilicon menu this falls back to the time-lapse setting
                return hisiMenu != null ? hisiMenu.getPre_record_enable() : settings.getTimelapse();
            case EMERGENCY_VIDEO_ALERT_SOUND:
                return hisiMenu != null ? hisiMenu.getEmgr_tone() : null;
            case INNER_CAMERA:
                return hisiMenu != null ? hisiMenu.getInside_resolution() : null;
            case REVERSE_ASSIST_LINE:
                return hisiMenu != null ? hisiMenu.getReversing_line_enable() : null;
            case CAMERA_SURROUND_VIEW:
                return hisiMenu != null ? hisiMenu.getCollision_looks_around() : null;
            case AUTO_BRIGHTNESS_ADJUST:
                return hisiMenu != null ? hisiMenu.getAuto_brightness_enable() : null;
            case ELECTRONIC_DOG:
            case CLOUD_ELECTRONIC_DOG:
                return hisiMenu != null ? hisiMenu.getEdog_on() : null;
            case ELECTRONIC_DOG_PHOTO:
            case CLOUD_ELECTRONIC_DOG_EYE:
                return hisiMenu != null ? hisiMenu.getEdog_photo_enable() : null;
            case SPEEDUNIT:
                return hisiMenu != null ? hisiMenu.getSpeed_unit() : settings.getSpeedUnit();
            case ADAS:
                return hisiMenu != null ? hisiMenu.getAdas_on() : settings.getADAS();
            case ADAS_DISPLAY:
                return hisiMenu != null ? hisiMenu.getAdas_environment_lable() : settings.getAdasMark();
            case ADAS_LANE_DEPARTURE:
                return hisiMenu != null ? hisiMenu.getAdas_lane_departure() : settings.getLDWS();
            case ADAS_LIMBER_CRASH:
                return hisiMenu != null ? hisiMenu.getAdas_limber_crash() : settings.getFCWS();
            case ADAS_LIMBER_LAUNCH:
                return hisiMenu != null ? hisiMenu.getAdas_limber_launch() : settings.getSAG();
            case ADAS_RIDER_COLLISION:
                return hisiMenu != null ? hisiMenu.getAdas_nonmotor_vehicle() : null;
            case ADAS_PEDESTRIAN_COLLISION:
                return hisiMenu != null ? hisiMenu.getAdas_people_crash() : null;
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getLapserec_on() : settings.getTimelapse();
            case DATEFORMAT:
                return hisiMenu != null ? hisiMenu.getDateformat() : settings.getDateTimeFormat();
            case VOICE_LANGUAGE:
                return hisiMenu != null ? hisiMenu.getLanguage_default() : settings.getApkLanguage();
            case FATIGUE_DRIVING:
                return hisiMenu != null ? hisiMenu.getCar_warning() : null;
            case PARK_RECORD_MODE:
            case LAPSE_RECORD_MODE:
                return hisiMenu != null ? hisiMenu.getParking_record_mode() : null;
            case PARK_MONITOR_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getCollision_detection_enable() : settings.getParkingEn();
            case GSENSOR_TOTAL_SWITCH:
                return hisiMenu != null ? hisiMenu.getEmergency_video_enable() : settings.getEmergencyEn();
            case GSENSOR_COMMON_FIVE_SENSITIVITY:
            case GSENSOR_COMMON_SENSITIVITY:
                return hisiMenu != null ? hisiMenu.getEmergency_video_sens() : settings.getEmergencySens();
            case PICTURE_MODE_DISPLAY:
                return hisiMenu != null ? hisiMenu.getScreen_mode() : null;
            case PICTURE_MODE_SWITCH:
                return hisiMenu != null ? hisiMenu.getPicture_mode() : null;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                return hisiMenu != null ? hisiMenu.getEdog_roadconditions_enable() : null;
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
            case ELECTRONIC_DOG_RATELIMIT:
                return hisiMenu != null ? hisiMenu.getEdog_ratelimit_enable() : null;
            case REAR_TRANSPARENT_MODE:
                return hisiMenu != null ? hisiMenu.getTransparent_mode(): null;
            // Read only from MenuSettings; with a Hisi menu the result is always null.
            case PARK_MONITORING_ACC:
                return hisiMenu != null ? null : settings.getParkMonitoring();
            case LANGUAGE_SELECT:
                return hisiMenu != null ? hisiMenu.getVoicecontrollanguage_default() : null;
            case AUDIO:
                return hisiMenu != null ? hisiMenu.getAudioin_mute() : settings.getApkGetMic();
            case AUDIO_N:
                return hisiMenu != null ? hisiMenu.getAudioin_mute() : settings.getApkGetMic();
            // Read only from MenuSettings, the same way as PARK_MONITORING_ACC.
            case VIDEO_QUALITY:
                return hisiMenu != null ? null : settings.getApkRecQuality();
            case GSENSOR:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case GSENSOR_N:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case GSENSOR_4:
                return hisiMenu != null ? hisiMenu.getCollision_level() : settings.getGSensor();
            case VIDEO_CODE:
                return hisiMenu != null ? hisiMenu.getVideoencode() : settings.getVideoCode();
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                return hisiMenu != null ? hisiMenu.getResolution() : settings.getVideoResolution();
            case VOICE_CONTROL_2:
            case VOICE_CONTROL:
                return hisiMenu != null ? hisiMenu.getVoicecontrolenable() : settings.getApkGetSpeechSens();
            case PARK_MONITORING:
            case PARK_MONITORING_3:
                return hisiMenu != null ? hisiMenu.getParking_on() : settings.getParkMonitoring();
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
                // The no-move autoshutdown time is read first, and the park entry time only when
                // it is null, in line with the check in uploadEnabledSettings.
                return hisiMenu != null ? (hisiMenu.getNomove_autoshutdown_time() != null ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime()) : settings.getPowerOffDelay();
            case PARK_MONITOR_ENTERTIME_NO_OFF:
                return hisiMenu != null ? (hisiMenu.getNomove_autoshutdown_time() != null ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime()) : settings.getPowerOffDelay();
            case PARK_MONITOR_THRESHOLD_2:
            case PARK_MONITOR_THRESHOLD_4:
            case PARK_MONITOR_THRESHOLD:
                return hisiMenu != null ? hisiMenu.getParking_threshold() : settings.getParkMonitoring();
            case VOLUME:
                return hisiMenu != null ? hisiMenu.getVolume() : settings.getApkGetVol();
            case VOLUME_4:
                return hisiMenu != null ? hisiMenu.getVolume() : settings.getApkGetVol();
            case VOLUME_SWITCH:
                return hisiMenu != null ? hisiMenu.getVolum_mute_enable() : null;
            case VOLUME_SENS:
            case VOLUME_SENS_NEW:
                return hisiMenu != null ? hisiMenu.getVolume_level() : settings.getApkGetVol();
        }
        // Menus with no case above get null, and so count as unsupported.
        return null;
    }

    /**
     * Exact match against three value strings; a null value throws.
     */
    public static boolean isGroupTwoValue(String value) {
        switch (value) {
            case "12":
            case "13":
            case "20":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input.
     */
    public static int parseIntOrZero(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Set request, wrapped by wrapMenuSet, sent as a type 6, id 0 packet.
     */
    public static DashcamProtos.DashcamPacket buildSetPacket(SettingMenuProtos.SettingMenu.MenuSetRequest request) {
        return buildPacketType6Id0(wrapMenuSet(request));
    }

    /**
     * "0" always gives the close text. Otherwise the label at key's index in keys is returned,
     * which is the first label when key is missing, so labels and keys must stay in the same
     * order.
     */
    public static String getDisplayLabel(Context context, String value, String key, String[] labels, String[] keys) {
        if ("0".equals(value))
            return context.getString(R.string.dc_close);
        int index = indexOfString(keys, key);
        return labels[index];
    }

    /**
     * True when the camera does not link WDR to the frame rate, or when isLowFrameRate finds the
     * frame rate in key below 60.
     */
    public static boolean isWdrCompatible(DashCam mDashCam, String value, String key) {
        return !mDashCam.isRelateWdr() || DashCamUtils.isLowFrameRate(value, key);
    }

    /**
     * Any exception gives def: null, "", "abc", or a value above Integer.MAX_VALUE such as
     * "99999999999".
     */
    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
        }
        return def;
    }
}
