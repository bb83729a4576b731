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
import functions.ActionCallback;

public class DashCamUtils {
    public static final String DVR_STATUS_KEY = "dvr_status";

    private static String glideHttpTag = "glide_http_tag";

    private static final String CACHE_DIR_NAME = "rs_cache";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final long maxCacheSize = 10 * 1024 * 1024;

    private static final Set<String> dashCamModelSet = new HashSet<>(Arrays.asList(new String[]{"Mai2821DashCamIntl",
            "Mai2820DashCam", "Mai2820DashCamIntl"}));
    private static final Set<String> legacyModelSet = new HashSet<>(Arrays.asList(new String[]{"V2458A", "V2502A", "V2156A"}));

    private static io.reactivex.disposables.c_2 disposable;

    /**
     * Throws on null. A config the DashCam already carries wins. Otherwise a new config is built
     * from the plugin name on every call and is not stored back.
     */
    public static OtaConfig buildOtaConfig(DashCam dashCam) {
        if (null == dashCam) {
            throw new IllegalArgumentException("not find DashCam");
        }
        if (dashCam.getOtaConfig() != null) {
            return dashCam.getOtaConfig();
        }
        OtaConfig config = new OtaConfig();
        config.otaMode = getModelType(dashCam.getPlugin());
        config.otaFileName = getFirmwareFileName(dashCam.getPlugin());
        config.deviceType = getModelCode(dashCam.getPlugin());
        config.ota4gFileName = getFirmwareFileName2(dashCam.getPlugin());
        config.device4GType = getDeviceModelName(dashCam.getPlugin());
        config.cancelOtaCgi = isSupportedMstarModel(dashCam.getPlugin());
        return config;
    }

    private static final int TIMEOUT_SECONDS = 60;
    private static long lastSyncTime = 0;

    /**
     * Returns to the main screen first, then sends the device exit action.
     */
    private static void sendExitBroadcasts(Context context) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        mgr.sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
        mgr.sendBroadcast(new Intent("action.exit.devcice"));
    }

    /**
     * Changes the alarm in place and returns the same object. Alarms are changed only when
     * isGeneralDeviceType() is true.
     */
    public static DeviceAlarm fixAlarmTimestamps(DeviceAlarm alarm) {
        if (DashCamUtils.isGeneralDeviceType()) {
            alarm.setQiniuSychronized(alarm.getSychronized());
            alarm.setCreateTime(alarm.getCreateTimestamp());
            alarm.setUpdateTime(alarm.getUpdateTimestamp());
        }
        return alarm;
    }


    private static void onDownloadClick(BaseDeviceActivity activity, MediaFileItem item, boolean z, String filePath, View view) {
        openMediaFile(activity, item, z, filePath);
    }
    private static void applyShortSetting(Context context, String settingKey, Short value, View target) {
        refreshAfterDeviceSwitch(context, settingKey);
        BaseApplication.from(context).onDeviceStatus(value);
    }
    public static IPlatformPlugin getPluginForDevice(Context context, DBDevice device) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(device.getModule());
        deviceType.setType(device.getType());
        return getPlatformPlugin(context, deviceType);
    }

    /**
     * "/sdcard/DCIM/a.mp4" gives "a.mp4", a path with no slash is returned whole, and a trailing
     * slash gives "".
     */
    public static String getFileName(@NonNull String path) {
        int slash = path.lastIndexOf("/");
        return slash == -1 ? path : path.substring(slash + 1);
    }

    private static void executeFileTask(Object path, File input, io.reactivex.d0_2 emitter) throws Exception {
        new VideoFilterTask(new SingleEmitCallback(emitter, path), input, "v:1").run();
    }

    /**
     * Uses the application context so it works without an Activity. The clip has no label.
     */
    public static void copyToClipboard(String text) {
        ((ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Does nothing for a null context or empty name. Cache errors are logged and not rethrown, so
     * a file delete never fails because of its thumbnail.
     */
    public static void deleteThumbCacheAfterFileDeleted(Context context, String fileName) {
        if (context != null && !TextUtils.isEmpty(fileName)) {
            try {
                AlbumThumbCacheManager.getInstance(context).deleteThumbCache(fileName);
            } catch (Exception e) {
                AppLogger.infoTag("Utils", "deleteThumbCacheAfterFileDeleted error: " + e.getMessage());
            }
        }
    }

    /**
     * dot > 0 keeps names that start with a dot whole: "clip.mp4" gives "clip", while ".nomedia"
     * stays ".nomedia". Only the last extension is dropped, so "a.tar.gz" gives "a.tar".
     */
    public static String getFileNameWithoutExtension(@NonNull String path) {
        String fileName = getFileName(path);
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static void broadcastDeleteFile(MediaFileItem mediaFileItem, LocalBroadcastManager manager, DashCam dashCam) {
        // The selected file is always broadcast. The paired file from the other camera is
        // broadcast only when dashCam is null or deleteLinkBackCam() returns true.
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(mediaFileItem));
        manager.sendBroadcast(intent);
        if (dashCam != null && !dashCam.deleteLinkBackCam()) {
            return;
        }
        Intent intent1 = new Intent("action.delete.device.file");

        MediaFileItem newIteFile = new MediaFileItem();
        AppLogger.debugTag("delete file origin ", JSON.toJSONString(mediaFileItem));


        //前摄文件往后摄走
        if (mediaFileItem.getFileName().contains(".s_Front") && mediaFileItem.getFileName().contains("F.")) {
            // The front-to-back swap reads only the original name, so the back-to-front checks
            // below can still overwrite it. Example: "0101_FrontF.MP4" becomes "0101_BackR.MP4",
            // and String.replace changes every "F." in the name, not just the suffix.
            newIteFile.setFileName(mediaFileItem.getFileName().replace(".s_Front", "Back").replace("F.", "B."));
        } else if (mediaFileItem.getFileName().contains("Front") && mediaFileItem.getFileName().contains("F.")) {
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Front", "Back").replace("F.", "R."));
        }
        //后摄文件往前摄走
        if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("B.")) {
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Back", ".s_Front").replace("B.", "F."));
        } else if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("R.")) {
            newIteFile.setFileName(mediaFileItem.getFileName().replace("Back", "Front").replace("R.", "F."));
        }

        // A name from the Front/Back mapping is sent without a file path, and the method returns
        // here so the fallback below never runs.
        if (!TextUtils.isEmpty(newIteFile.getFileName())) {
            //其他格式一般情况后摄文件里面不存在没关系
            intent1.putExtra("file", JSON.toJSONString(newIteFile));
            manager.sendBroadcast(intent1);
            return;
        }

        // Fallback for names without a Front/Back marker. If a name contains both "F." and "B.",
        // the second check runs last and its result is kept.
        if (mediaFileItem.getFileName().contains("F.")) {
            newIteFile.setFileName(mediaFileItem.getFileName().replace("F.", "B."));
        }

        if (mediaFileItem.getFileName().contains("B.")) {

            newIteFile.setFileName(mediaFileItem.getFileName().replace("B.", "F."));
        }


        if (mediaFileItem.getFileName().contains("Front")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
        }

        if (mediaFileItem.getFileName().contains("Back") && !TextUtils.isEmpty(mediaFileItem.getFilePath())) {
            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
        }


        // These path checks run after the name-based ones and override them. If the path contains
        // both "Front" and "Back", the "Back"-to-"Front" swap is kept because it runs last.
        if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Front")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
        }
        if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Back")) {

            newIteFile.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
        }
        // The paired broadcast needs both a name and a path. If either mapping found nothing, only
        // the first broadcast goes out.
        if (!TextUtils.isEmpty(newIteFile.getFileName()) && !TextUtils.isEmpty(newIteFile.getFilePath())) {
            AppLogger.debugTag("delete file  new ", JSON.toJSONString(newIteFile));
            intent1.putExtra("file", JSON.toJSONString(newIteFile));
            manager.sendBroadcast(intent1);
        }
    }

    public static String getOtaDirPath() {
        return "ota" + File.separator + "dashcam";
    }

    /**
     * model must be non-null, because a switch on a null String throws NullPointerException.
     * Result is 0, 1 or 2 for the listed models and 3 for any other name.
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
     * Comparing against literals makes this null-tolerant. Any unlisted model, including null,
     * gets "SD_CarDV.bin". Some models share one image, e.g. both Mai2500 variants map to
     * "FW_DR2500".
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
     * The emitter always receives rsFile and then completes, even when saveRs is false or the save
     * failed. Callers must check whether the file exists. version is unboxed, so it must be
     * non-null when saveRs is true.
     */
    private static void saveRsFile(File file, boolean saveRs, Integer version, MediaFileItem item, io.reactivex.d0_2 emitter)
            throws Exception {
        File rsFile = FileUtil.getRsdFile(file.getAbsolutePath());
        if (saveRs) {
            try {
                // below version 86 the RS data is parsed from the video itself
                if (version.intValue() < 86) {
                    new Mp4DataReader().parseRS(file.getAbsolutePath(), rsFile);
                } else {
                    downloadRsFile(item, rsFile);
                }
            } catch (Exception e) {
                // A partly written RS file is removed so a failed save leaves no file behind.
                if (rsFile.exists()) {
                    rsFile.delete();
                }
                AppLogger.infoTag("BatchTask", "save RS file failure!");
            }
        }
        emitter.onNext(rsFile);
        emitter.onComplete();
    }

    /**
     * Acts only when the connected SSID belongs to at least one registered DashCam. A null
     * connection info gives a null SSID and BSSID.
     */
    public static void refreshWifiBinding(Context context) {
        if (NetworkUtils.hasConnectedWifi(context)) {
            WifiInfo connectionInfo = NetworkUtils.getConnectionInfo(context);
            String ssid = connectionInfo != null ? connectionInfo.getSSID() : null;
            String bssid = connectionInfo != null ? connectionInfo.getBSSID() : null;
            List<DashCam> dashCams = DashCamRegistry.getInstance(context).findByWifiSsid(ssid);
            if (dashCams != null && dashCams.size() > 0) {
                runInBackground(context, ssid);
                disconnectWifiByApp(context, bssid);
            }
        }
    }
    private static void runSafely(ActionCallback action, View target) {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false only for a Meizu device (matched by brand or manufacturer) when the target SDK
     * is above 30. Every other combination returns true.
     */
    public static boolean needsLegacyCompat(Context context) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        boolean isMeizu = "Meizu".equalsIgnoreCase(brand) || "Meizu".equalsIgnoreCase(manufacturer);
        boolean isLegacyTarget = SystemUtils.getTargetSdkVersion() <= 30;
        return isLegacyTarget || !isMeizu;
    }


    public static void refreshAndDisconnect(Context context, String ssid, String bssid) {
        if (NetworkUtils.hasConnectedWifi(context)) {
            runInBackground(context, ssid);
            disconnectWifiByApp(context, bssid);
        }
    }

    /**
     * Toggles between the two default tags. Any value other than VersionDefaultOne, including
     * null, maps to VersionDefaultOne.
     */
    public static String getAltTagPrimary(String primaryTag) {
        return DashCamConstants.VersionDefaultOne.equals(primaryTag) ? DashCamConstants.VersionDefaultZero : DashCamConstants.VersionDefaultOne;
    }

    /**
     * Same null rule as getModelType. Only the six listed names return true.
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
     * Same toggle for the on/off state tags.
     */
    public static String getAltTagSecondary(String primaryTag) {
        return DashCamConstants.VersionStateOn.equals(primaryTag) ? DashCamConstants.VersionStateOff : DashCamConstants.VersionStateOn;
    }

    public static boolean isRestrictedModel(String model) {
        return false;
    }

    /**
     * Returns false when no DashCam is registered for the device looked up by this id.
     */
    public static boolean supportsFlutterSetting(String str) {
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getInstance()).getDeviceById(str);
        DashCam dashCam = DashCamRegistry.getInstance(BaseApplication.getInstance()).findByDevice(device);
        return null != dashCam && dashCam.supportFlutterSetting();
    }

    private static void saveBitmapToGallery(String displayName, Bitmap bitmap) {
        Context appContext;
        File galleryDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (galleryDir != null) {
            File outFile = new File(galleryDir, displayName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outFile);
                // PNG is lossless, so the quality argument 100 has no effect. An existing file
                // with the same name in DCIM is overwritten.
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
            // The media scan request is sent even if writing the file failed above.
            Uri uri = Uri.fromFile(outFile);
            appContext = BaseApplication.getInstance();
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            appContext.sendBroadcast(scanIntent);
        }
    }

    /**
     * Each call starts a new thread. An empty or null SSID does nothing.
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
     * Lowercasing the BSSID is applied before the MAC lookup.
     */
    private static void disconnectWifiByApp(Context context, String bssid) {
        if (!TextUtils.isEmpty(bssid)) {
            if (AppWifiManager.getInstance(context).isUnregistered()) {
                AppLogger.debugTag("Util", "disconnectWifiByApp unregister");
                return;
            }
            disableWifiViaBle(DeviceDatabase.getInstance(BaseApplication.getInstance()).getDeviceByMac(bssid.toLowerCase()));
        }
    }

}
