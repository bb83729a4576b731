package com.mibetro.dashcam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;
import callback.ActionCallback;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.RemoteImageLoader;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import io.reactivex.b0_2;
import io.reactivex.e_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import tv.danmaku.ijk.media.viewer.RsData;

public class DashCamUtils {

    private static String glideHttpTag = "glide_http_tag";

    public static final String DVR_STATUS_KEY = "dvr_status";

    public static String unquote(String s) {
        if (s == null)
            return null;
        // Strips one pair of surrounding quotes only when both ends are quotes; inner quotes are
        // kept and null passes through.
        return s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public static void initGlide(Context context) {
        // initGlideModelLoader creates its loader factory with this same tag, so changing it in
        // one place means changing it in both.
        ServiceFactory.create(context, true).setTag(glideHttpTag);
        com.bumptech.glide.b_2.e(context).n().y(com.bumptech.glide.load.model.h_2.class, InputStream.class,
                new com.bumptech.glide.load.model.stream.b_2.a_2());
    }

    public static void initGlideModelLoader(Context context) {
        com.bumptech.glide.b_2.e(context).n().y(com.bumptech.glide.load.model.h_2.class, InputStream.class,
                new RemoteImageLoader.Factory(glideHttpTag));
    }

    public static com.mibetro.midrive.viewer.AbstractPreviewPlayer createCameraViewer(Context context, String cameraId) {
        // Switching on a null String throws NullPointerException, so a null id returns the default
        // player before the switch.
        if (cameraId == null)
            return VideoPlayerFactory.createDefault();
        DashCamRegistry dashCamRegistry = DashCamRegistry.getInstance(context);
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
                // The listed ids assume getByPlugin returns a DashCam; an id missing from the
                // registry fails here. Ids outside the list get a plain standard player with no
                // low-delay, log or TCP setup.
                if (dashCam.rtspLowDelay())
                    player.codecLowDelay();
                if (BaseApplication.fromContext(context).isLogEnabled()) {
                    player.setNativeLogLevel(6);
                }
                if (shouldUseTcp(dashCam))
                    player.setOverTcp();
                break;
            default:
                player = VideoPlayerFactory.createStandard();
                break;
        }
        return player;
    }

    public static com.mibetro.midrive.viewer.AbstractPreviewPlayer createPlayer(Context context, String pluginName, boolean hardwareDecode) {
        DashCamRegistry dashCamRegistry = DashCamRegistry.getInstance(context);
        DashCam dashCam = dashCamRegistry.getByPlugin(pluginName);
        // pluginName must resolve in the registry, because dashCam is dereferenced without a null
        // check.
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

    public static double getModelAspectRatio(String model) {
        double ratio;
        // A null model throws here. The results are 4/3 ≈ 1.333, 1.8, or the default 16/9 ≈ 1.778.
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

    public static String getLocationName(Context context, DeviceInfo deviceInfo) {
        // Offline devices always show the network-error text. Online devices with an empty device
        // type show the unknown-location text.
        return deviceInfo.isOnline() ? (TextUtils.isEmpty(deviceInfo.getDeviceType()) ? context.getString(R.string.dc_location_unknow) : deviceInfo.getDeviceType()) : context.getString(R.string.dc_location_net_error);
    }

    public static String getLocationText(Context context, DeviceInfo deviceInfo) {
        // Offline devices always show the network-error text. Online devices without an alias show
        // the unknown-location text. Enabled devices get the "nearby" suffix appended to the
        // alias.
        return deviceInfo.isOnline() ? (TextUtils.isEmpty(deviceInfo.getAlias()) ? context.getString(R.string.dc_location_unknow) : (deviceInfo.isEnabled() ? deviceInfo.getAlias() + context.getString(R.string.dc_loocation_nearby) : deviceInfo.getAlias())) : context.getString(R.string.dc_location_net_error);
    }

    public static int getDisplayWidth(Context context) {
        int width = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point size = new Point();
            // getSize reports the app's usable display area. getRealScreenWidth uses getRealSize,
            // which includes system decorations. Both return -1 when no WindowManager is
            // available.
            windowManager.getDefaultDisplay().getSize(size);
            width = size.x;
        }
        return width;
    }

    /**
     * Returns the smaller of the screen height and the real screen width, in dp.
     */
    public static float getSmallestScreenWidthDp(Context context) {
        // Density comes from the system resources rather than from the context. For example, a
        // real width of 1080 px and a height of 2200 px at density 2.75 give min(800, 392.7) =
        // 392.7 dp.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int rawWidth = DashCamUtils.getScreenHeight(context);
        int rawHeight = DashCamUtils.getRealScreenWidth(context);
        float density = displayMetrics.density;
        float dpRawWidth = rawWidth / density;
        float dpRawHeight = rawHeight / density;
        return Math.min(dpRawWidth, dpRawHeight);
    }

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

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int dpToPx2(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The value is divided by density, then 0.5 is added before the int cast, which rounds
        // non-negative results to nearest. At density 3.0, an input of 300 returns 100.
        int px = (int) (dp / displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Surrounding whitespace is trimmed. Empty, unparseable, zero and negative input all give
     * null, so callers only ever see a positive value.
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

    public static float getAspectRatio(String sWidth, String sHeight) {
        int width = parseIntOrZero(sWidth);
        int height = parseIntOrZero(sHeight);
        // Either value being zero or negative falls back to 16:9. For example, "1920" and "1080"
        // give 1.778.
        if (width > 0 && height > 0)
            return (float) width / height;
        return 16f / 9;
    }

    public static String formatResolution(String resolution) {
        // Keeps everything before the last 'P' and splits it on 'x', so "1920x1080P30" becomes
        // "1920 x 1080". The input must contain both a 'P' and an 'x', or this throws.
        resolution = resolution.substring(0, resolution.lastIndexOf("P"));
        String[] split = resolution.split("x");
        return split[0] + " x " + split[1];
    }

    public static String formatResolutionWithFps(String resolution) {
        // Expects text shaped like "1920x1080P30". The 'P' becomes a space, so this yields "1920 x
        // 1080 30fps ". The width/height ratio is then floored to one decimal: 1920/1080 = 1.77
        // gives 1.7, which appends "(16:9)", and 1440/1080 = 1.33 gives 1.3, which appends
        // "(4:3)". Any other ratio adds no suffix. Input without a 'P' throws at the substring
        // call.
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
     * The formatted array must be at least as long as resolutions. It is filled in place, and the
     * same array is returned.
     */
    public static String[] formatResolutions(String[] resolutions, String[] formatted) {
        for (int i = 0; i < resolutions.length; i++) {
            formatted[i] = formatResolutionWithFps(resolutions[i]);
            formatted[i] = ResolutionFormatter.format(resolutions[i], true, true);
        }
        return formatted;
    }

    /**
     * The formatted array must be at least as long as resolutions. It is filled in place, and the
     * same array is returned.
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

    public static String getAppName(Context context) {
        // Returns null for a null context and for any failure while reading the label.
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

    public static String parseFileTimestamp(String filename) {
        // Takes the 15 characters just before the last '-'. It returns null when there is no '-'
        // or fewer than 15 characters precede it. With the last '-' at index 15, the result is
        // characters 0 to 14.
        int dot = filename.lastIndexOf("-");
        if (dot > 14) {
            return filename.substring(dot - 15, dot);
        }
        return null;
    }

    /**
     * Splits the flat settings list into groups and gives each item its position within its group,
     * so the rows can be drawn as one joined block.
     */
    public static void fixSettingItemDirection(List<SettingMenuItem> settings) {
        //split item group
        ArrayMap<Integer, List<SettingMenuItem>> settingGroup = new ArrayMap();
        List<SettingMenuItem> current = new ArrayList<>();
        int group = -1;
        for (int i = 0; i < settings.size(); i++) {
            SettingMenuItem item = settings.get(i);
            // Type 3 rows start a group, and the group is keyed by the header's index in settings.
            // A header followed directly by another header stores nothing, because only a
            // non-empty current list is flushed. Type 2 rows never join a group, and rows before
            // the first header are dropped.
            if (item.getSettingMenu().getType() == 3) {
                if (!current.isEmpty()) {
                    //new group start
                    settingGroup.put(group, new ArrayList<>(current));
                    current.clear();
                }
                group = settings.indexOf(item);
            } else if (item.getSettingMenu().getType() != 2) {
                if (group < 0)
                    continue;
                current.add(item);
            }
        }
        // Flushes the last group, which has no following header to trigger the put.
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
            // A single item gets ROUND. Larger groups go TOP, CENTER..., BOTTOM, so 3 items give
            // TOP, CENTER, BOTTOM and 2 items give TOP, BOTTOM.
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

    public static SettingMenuProtos.SettingMenu wrapMenuSet(SettingMenuProtos.SettingMenu.MenuSetRequest setRequest) {
        SettingMenuProtos.SettingMenu request = new SettingMenuProtos.SettingMenu();
        request.setMenuSet(setRequest);
        return request;
    }

    public static SettingMenuProtos.SettingMenu wrapMenuGet(SettingMenuProtos.SettingMenu.MenuGetRequest getRequest) {
        SettingMenuProtos.SettingMenu request = new SettingMenuProtos.SettingMenu();
        request.setMenuGet(getRequest);
        return request;
    }

    public static <T> b0_2<T> writeFileAsync(File file, T object) {
        return b0_2.p1(emitter -> writeFileToEmitter(object, file, emitter))
                .q0(RxSchedulers.<T>ioMainTransformer());
    }

    public static b0_2<File> processFileAsync(Context context, File file, int mode) {
        return b0_2.p1(new FileProcessTask(file, mode, context));
    }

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


    public static void showFormatFailedDialog(BaseDeviceActivity activity, ActionCallback callback) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_format_emmc_fail), 1);
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), view -> runSafely(callback, view));
        dialog.show();
    }

    public static void saveWifiPassword(final String devSn, final String pwd, final Context context) {
        io.reactivex.c_2.z(new io.reactivex.g_2() {
            @Override
            public void a(e_2 emitter) throws Exception {
                // Only an existing record is updated; no row is created for an unknown serial. The
                // completable is subscribed immediately, and its result is ignored.
                DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(context).getDeviceInfo(devSn);
                if (dbDeviceInfo != null) {
                    dbDeviceInfo.setWifiPwd(pwd);
                    DeviceDatabase.getInstance(context).saveDeviceInfo(dbDeviceInfo);
                }
                emitter.onComplete();
            }
        }).F0();
    }

    public static void clearTipFlags(Context context, String deviceSn) {
        // The serial is appended with no separator, and Java string concatenation turns a null
        // serial into the text "null".
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.device.lock.tip" + deviceSn, false);
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.browser.tip" + deviceSn, false);
        // This key alone uses an underscore separator, and it drops the suffix entirely when the
        // serial is empty.
        SharedPrefsUtil.putDefault(context, TextUtils.isEmpty(deviceSn) ? "com.mibetro.dashcam.browser.dialog" : "com.mibetro.dashcam.browser.dialog_" + deviceSn, false);
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.image_compressed.tip" + deviceSn, false);
    }

    public static b0_2<File> downloadRsFileAsync(final Integer playerIndex, final File videoCache, final MediaFileItem targetFile, final boolean mute) {
        return b0_2.p1(emitter -> saveRsFile(videoCache, mute, playerIndex, targetFile, emitter))
                .q0(RxSchedulers.<File>ioMainTransformer());
    }

    public static File downloadRsFile(MediaFileItem targetFile, File videoCache) throws IOException {
        HisiFileNode node = new HisiFileNode();
        node.setPath(targetFile.getFilePath());
        node.setName(targetFile.getFileName());
        final Pair<okhttp3.e0_2, okhttp3.c0_2> rsClient = createRsClient(node);
        okhttp3.g0_2 response = rsClient.second.a(rsClient.first).r();
        // videoCache is returned whether or not the response succeeded or had a body; only a
        // successful response with a body is written into it.
        if (response.Q0()) {
            if (response.n() != null) {
                byte[] bodyBytes = response.n().c();
                // A single segment is passed that spans from 0 to the item's duration.
                RsData.combineRs(Collections.singletonList(new Pair<>(bodyBytes, targetFile.getDuration())), 0L, targetFile.getDuration(), videoCache);
            }
        }
        return videoCache;
    }

    public static Pair<okhttp3.e0_2, okhttp3.c0_2> createRsClient(HisiFileNode node) {
        // Each call builds a new client over the same rs_cache directory, capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes. The request carries a cache directive built with 365 days.
        okhttp3.e0_2 request = new okhttp3.e0_2.a_2().B(AppConstants.buildRsUrl(node))
                .c(new okhttp3.d_2.a_2().e(365, TimeUnit.DAYS).a()).g().b();
        File cacheFile = new File(FileUtil.getCacheSubPath("rs_cache"));
        okhttp3.c0_2 okHttpClient = new okhttp3.c0_2.a_2()
                .k(5L, TimeUnit.SECONDS)
                .j0(60L, TimeUnit.SECONDS)
                .g(new okhttp3.c_2(cacheFile, 10 * 1024 * 1024L)).f();
        return new Pair<>(request, okHttpClient);
    }
}
