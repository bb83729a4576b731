package com.mibetro.dashcam.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.CustomToast;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.disposables.Disposable;

import v1.IndexCallback;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DashCamUtils {
    private static Disposable disposable;

    private static final Set<String> dashCamModelSet = new HashSet<>(Arrays.asList(
            "Mai2821DashCamIntl", "Mai2820DashCam", "Mai2820DashCamIntl"));
    // vivo phone models (matched against Build.MODEL)
    private static final Set<String> legacyModelSet = new HashSet<>(Arrays.asList(
            "V2458A", "V2502A", "V2156A"));

    public static float roundToOneDecimal(float value, int decimalPlaces) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    public static boolean isMasterLogoSupported(MediaFileItem item, DashCam dashCam) {
        // Cameras without master-logo support never show it, whatever the file says.
        if (!dashCam.supportMasterLogo()) {
            return false;
        }
        // A master flag reported by the file wins. Resolution is used only when that flag is
        // absent.
        if (item.getMaster() != null) {
            return item.isSupportMaster();
        } else {
            return isHighResolution(item);
        }
    }

    public static void sendAutoRefresh(Context context) {
        // The key and the posted value are the same string. Observers must subscribe with the key
        // "auto_refresh" and type String.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static String getDeviceIdentifier(DBDevice device) {
        // Gives null for a missing device and for a type/module pair with no registered DashCam.
        if (device == null) return null;
        DashCam dashCam = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDeviceType(new DeviceType(device.getType(), device.getModule()));
        if (dashCam == null) {
            return null;
        }
        // BLE-capable cameras always use the Wi-Fi MAC, even when it is empty. Other cameras fall
        // back to the device id only when no Wi-Fi MAC is stored.
        if (dashCam.supportBLE()) {
            return device.getWifiMac();
        } else if (!TextUtils.isEmpty(device.getWifiMac())) {
            if (device.getWifiMac().equals(device.getDeviceId())) {
                return device.getDeviceId();
            } else {
                return device.getWifiMac();
            }
        } else {
            return device.getDeviceId();
        }

    }

    public static void hideSystemUi(Window window) {
        // ORs onto the current visibility bits, so flags set elsewhere are kept.
        int uiOptions = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // 沉浸式粘性模式
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;   // 隐藏导航栏
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public static void setFullScreen(BaseProjectActivity baseActivity, boolean normalScreen) {
        Window window = baseActivity.getWindow();
        // Portrait mode undoes every step of the landscape branch. That keeps the window flags,
        // the system UI bits and the title/status bar views paired between the two modes.
        if (normalScreen) {
            baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏设置
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The screen is kept on only while in full-screen landscape.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            clearImmersiveFlags(window);
            baseActivity.showTitleContainer();
            View statusBarView = baseActivity.getStatusBarView();
            // The status bar view can be absent, so it is only toggled when present.
            if (statusBarView != null) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        } else {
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

    public static String getDeviceIdentifierOf(String deviceId) {
        // An unknown id gives a null device, which getDeviceIdentifier turns into null.
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId);
        return getDeviceIdentifier(device);
    }


    /**
     * model must not be null, because switch on a null string throws NullPointerException.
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

    public static Bitmap captureViewBitmap(View view) {
        // The view must already be laid out. A zero width or height makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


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
            // The last five characters minus one separator become the suffix. For
            // "AA:BB:CC:DD:EE:FF" this takes "EE" and "FF", so the name is the plugin name plus
            // "-EEFF". The id must have at least five characters.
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

    private static boolean shouldUseTcp(DashCam dashCam) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        AppLogger.debug("===> shouldUseTcp model：" + model);
        // All three checks must hold: a listed plugin, a "vivo" brand in any letter case, and a
        // Build.MODEL containing one of the legacy codes as a substring.
        boolean checkModel = dashCamModelSet.contains(dashCam.getPlugin());
        boolean checkBrand = "vivo".equalsIgnoreCase(brand);

        boolean checked = false;
        for (String needModel : legacyModelSet) {
            // A substring match, so any model string that contains a listed code qualifies.
            if (model.contains(needModel)) {
                checked = true;
                break;
            }
        }
        return checkModel && checkBrand && checked;
    }

    /**
     * Only the listed plugin names give 1. Any other name, including new models, gives 2. A null
     * model throws, as switch does on a null string.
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

    public static boolean isHighResolution(MediaFileItem item) {
        // Width times height must be above 8,000,000. 3840x2160 gives 8,294,400 and counts;
        // 2560x1440 gives 3,686,400 and does not. A missing width or height gives false.
        return item != null && item.getWidth() != null && item.getHeight() != null && item.getHeight() * item.getWidth() > 4000 * 2000;
    }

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
            // Unlisted models get an empty code. Domestic and "Intl" variants of a model share one
            // code.
            return "";
        }
    }

    public static boolean isGeneralDeviceType() {
        long chineseClientId = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        // Channels 2001003 and 2001004 also pass this check, so a special device type counts as
        // general too.
        return chineseClientId != 2001001L
                && chineseClientId != 2001002L;
    }

    public static void showDownloadSuccessForItem(BaseDeviceActivity activity, MediaFileItem item, boolean hasLogo, String fileNamePrefix) {
        AppLogger.debugTag("Utils", "showDownloadSuccess" + item.getFileName() + "  has logo " + hasLogo);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null
        );
        // Confirming passes the same item, logo flag and prefix on to onDownloadClick. Cancel just
        // closes the dialog.
        dialog.setRightButton(activity.getString(R.string.dc_notify_see), view -> onDownloadClick(activity, item, hasLogo, fileNamePrefix, view));
        dialog.show();
    }

    public static String getProvinceDataPath() {
        // Relative path built with the platform separator, for example "data/dashcam/province".
        return "data" + File.separator + "dashcam" + File.separator + "province";
    }

    public static boolean hasMirrorOrFlip(HisiMenu menu) {
        return !TextUtils.isEmpty(menu.getFront_mirror_enable()) || !TextUtils.isEmpty(menu.getFront_flip_enable())
                || !TextUtils.isEmpty(menu.getBack_mirror_enable()) || !TextUtils.isEmpty(menu.getBack_flip_enable());
    }

    public static void showDownloadSuccessDialog(Context context, Short settingType, String settingName) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null
        );
        // Confirming applies the named setting with its type. Cancel just closes the dialog.
        dialog.setRightButton(context.getString(R.string.dc_notify_see), view -> applyShortSetting(context, settingName, settingType, view));
        dialog.show();
    }

    static String derivedSuffixOf(String model) {
        return appendDerivedSuffix(model);
    }

    public static String getFormatFailMessage(BaseDeviceActivity context) {
        // Hisi legacy models get the eMMC wording; all others get the SD card wording.
        return isHisiLegacyModel(context.getPluginName()) ? context.getString(R.string.dc_format_emmc_fail) : context.getString(R.string.dc_sd_format_fail);
    }

    public static boolean isInvalidMac(String mac) {
        // An empty value and the two fixed placeholder addresses are all treated as no MAC.
        // Android reports 02:00:00:00:00:00 when the real hardware address is hidden.
        return TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equalsIgnoreCase(mac) || "00:00:00:00:00:00".equalsIgnoreCase(mac);
    }

    public static void clearImmersiveFlags(Window window) {
        // Removes only the two bits that hideSystemUi adds and leaves any other visibility flags
        // as they are.
        int uiOptions = window.getDecorView().getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    static void logMessage(String message) {
        removeDeleteMarker(message);
    }

    public static String getFormattingMessage(BaseDeviceActivity activity) {
        // The same legacy-model split as getFormatFailMessage.
        return isHisiLegacyModel(activity.getPluginName()) ? activity.getString(R.string.dc_sd_formating_emmc2)
                : activity.getString(R.string.dc_sd_formating2);
    }

    public static boolean isSpecialModeCode(String name) {
        // Exact string match, so "01" is not special. A null name throws.
        switch (name) {
            case "1":
            case "6":
            case "16":
                return true;
            default:
                return false;
        }
    }

    public static void showSettingChoiceDialog(Context context, String title, String currentItem, int currentIndex, String[] items, SettingMenu settingMenu, IndexCallback indexCallback) {
        SelectDialog dialog = new SelectDialog(context);
        dialog.setTitle(title);
        dialog.setConfirmMode(true);
        if (settingMenu == SettingMenu.CRASH_RESPONSE_STRATEGY || settingMenu == SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY) {
            List<String> subArr = new ArrayList<>();
            // Sub-options pair with options by position. The first option gets none and the second
            // shows the current value, so these menus expect at least two items.
            subArr.add("");
            subArr.add(currentItem);
            dialog.setOptionsWithSubOptionsAndSelected(Arrays.asList(items), subArr, currentIndex);
        } else {
            // Other menus show the current value as a greyed subtitle instead of a sub-option.
            dialog.setSubTitle(currentItem, com.mibetro.midrive.base.R.color.black_40_transparent);
            dialog.setOptionsWithSelected(Arrays.asList(items), currentIndex);
        }
        dialog.setItemListener(index -> {
            invokeCallback(indexCallback, index);
        });
        dialog.show();
    }

    public static void sendRefreshDeviceFileBroadcast(Context context) {
        Intent intent = new Intent("action.refresh.device.file");
        LocalBroadcastManager.getInstance(context).d(intent);
    }

    public static int getGpsDataVersion(Context context, MenuSettings hisiMenu) {
        int version = -1;
        if (hisiMenu == null) return version;
        try {
            // A missing or non-numeric value makes parseInt throw. The catch then leaves -1, the
            // same result as a null menu.
            version = Integer.parseInt(hisiMenu.getGpsdataversion());
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean hasHevcTrack(@NonNull String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            // Stops at the first track whose MIME type is "video/hevc". A file with no such track
            // gives false.
            if ("video/hevc".equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                return true;
            }
        }
        return false;
    }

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

    public static String getOnOffLabel(boolean enable) {
        return enable ? DashCamConstants.VersionDefaultOne : DashCamConstants.VersionDefaultZero;
    }

    public static int getGpsDataVersionOfAttr(Context context, HisiDeviceAttr attr) {
        int version = -1;
        if (attr == null) return version;
        try {
            // Same rule as getGpsDataVersion: a null attr or an unparsable value gives -1.
            version = Integer.parseInt(attr.getGpsdataversion());
        } catch (Exception e) {
        }
        return version;
    }

    public static boolean isSupportedCode(Integer code, Integer hisiVersion) {
        if (code == null) return false;
        boolean isUnSupport = code == 0x31;
        if (isUnSupport) return false;

        // 0x29 is accepted only together with hisiVersion 41002. hisiVersion must not be null when
        // code is 0x29, because comparing it unboxes it.
        boolean isBattery = code == 0x29 && hisiVersion == 41002;
        if (isBattery) return true;

        // The comparison is strict, so 0x2a itself is not supported. 0x31 was already rejected
        // above, even though it is greater.
        return code > 0x2a;
    }

    public static void showChoiceDialogNoMessage(CustomActivity context, String title, int currentIndex, String[] items, IndexCallback indexCallback) {
        // An empty subtitle string is passed so the dialog keeps the same layout without a
        // message.
        showChoiceDialog(context, title, "", currentIndex, items, indexCallback);
    }

    public static void disposeRefreshSubscription() {
        // Can be called repeatedly. It does nothing when no subscription exists or it is already
        // disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static int indexOfString(String[] items, String item) {
        // Matching is exact and case-sensitive. An item that is not found gives 0, the same as a
        // match on the first entry. items must not contain null.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean isSpecialDeviceType() {
        long chineseClientId = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        // Only these two channel ids are special. Every other id, including those excluded from
        // the general type, gives false.
        return chineseClientId == 2001003L || chineseClientId == 2001004L;
    }
}
