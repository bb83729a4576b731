package com.mibetro.dashcam.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.b0_2;
import io.reactivex.g0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y8.o_2;

public class DashCamUtils {

    public static String getPluginName(Context context, String deviceCode) {
        BaseApplication.fromContext(context).getChannelId();

        // Maps a device code to its localized plugin display name, checked in the order listed. A
        // null or unlisted code matches nothing and falls through to the exception at the end. For
        // the 2810, 3500 and 5800 pairs, the resource without a suffix belongs to the Intl code
        // and the domestic code uses the "_inland" resource, so keep each pair's resources matched
        // when adding or editing entries.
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
            // Here the resource is picked when the method is called, by isGeneralDeviceType(), not
            // by the code alone. The same code can therefore return different names.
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
            // Every code that reaches here must be listed above. The message embeds the code as
            // given, and shows "null" for a null code.
            throw new IllegalArgumentException(deviceCode + " is not an available device!");
        }
    }

    /**
     * Keeps only menus of type 0 whose value getMenuValue resolves to non-null for this device.
     * The result follows the declaration order of SettingMenu.values() and is empty when no menu
     * qualifies.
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

    public static boolean isLegacyVersion(String deviceFwVersion) {
        // The threshold "0.0.33" is fixed. Which side counts as older follows the parameter order
        // of isOlderVersion, so swapping the arguments inverts the result.
        return VersionUtils.isOlderVersion("0.0.33", deviceFwVersion);
    }

    /**
     * Filters the caller's list in place and returns that same instance, not a copy. When anything
     * is removed, the list must support Iterator.remove.
     */
    public static List<SettingMenuItem> filterSettingItems(BaseDeviceActivity activity, List<SettingMenuItem> settingMenuItems) {
        // The stored menu list is keyed by the channel as a string. A missing or empty entry skips
        // filtering entirely, so every item is kept.
        String availableMenusJsonString = (String) SharedPrefsUtil.getDefault(activity, longToString(activity.getChannel()), "");
        if (!TextUtils.isEmpty(availableMenusJsonString)) {
            List<SettingMenu> availableMenus = JsonUtils.fromStringType(availableMenusJsonString, new TypeToken<List<SettingMenu>>() {
            }.getType());

            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            Iterator<SettingMenuItem> iterator = settingMenuItems.iterator();
            while (iterator.hasNext()) {
                SettingMenuItem item = iterator.next();
                SettingMenu menu = item.getSettingMenu();
                // Menus of type 2 and 3 are always kept, whatever the stored list contains. Every
                // other item survives only if its menu is in the stored list.
                if (menu.getType() != 3 && menu.getType() != 2 && !availableMenus.contains(menu)) {
                    iterator.remove();
                }
            }
        }
        Log.i("yykk","fixSettingItemDirection"+" start");
        // Runs on every call, including when nothing was stored and no item was removed.
        fixSettingItemDirection(settingMenuItems);
        Log.i("yykk","fixSettingItemDirection"+" end");
        return settingMenuItems;
    }

    /**
     * Looks up the display name for an ad code using two parallel resource arrays. edog_ad_code
     * and edog_ad_name must stay in the same order, and the name array must be at least as long as
     * the code array.
     */
    public static String getEdogAdName(Context context, String adItemName) {
        String[] nameRes = context.getResources().getStringArray(R.array.edog_ad_name);
        String[] codeRes = context.getResources().getStringArray(R.array.edog_ad_code);
        int index = indexOfString(codeRes, adItemName);
        // The index comes straight from indexOfString. If that is negative or past the end of
        // nameRes, this throws ArrayIndexOutOfBoundsException.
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
        // Only the last dot splits name from extension, so "/sdcard/a.b.mp4" becomes
        // "/sdcard/a.b_d.mp4". A file name without a dot makes lastIndexOf return -1, and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        File file = new File(filePath);
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        // The separator is always "/". A bare file name has no parent, so getParent() returns null
        // and the result starts with "null/".
        return file.getParent() + "/" + name + "_d." + extension;
    }

    /**
     * Returns the download stream for the media item. When extractThumpImage is true, that
     * stream's result is passed on to loadFileSingle.
     */
    public static b0_2<File> observeMediaFile(Integer type, final File destFile, final MediaFileItem item,
                                              boolean autoDownload, boolean extractThumpImage) {
        // The download stream is built on every call, whether or not extraction is requested.
        final b0_2<File> download = downloadRsFileAsync(type, destFile, item, autoDownload);
        if (extractThumpImage) {
            // The lambda hands loadFileSingle both the fixed destFile and the value the download
            // emits.
            return download.j2((o_2<File, g0_2>) type3 -> loadFileSingle(destFile, type3));
        } else {
            // Without extraction the download stream is returned unchanged.
            return download;
        }
    }

}
