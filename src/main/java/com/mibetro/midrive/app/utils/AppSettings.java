/*
 * Exposes named app settings as typed getter and setter pairs: whether the guide was shown, feed
 * video options, a browse position and the distance unit. Each pair reads and writes one key in
 * the "app_pref_start" file through the package-private helpers of AppPreferences. These values
 * therefore live apart from the default file that the public AppPreferences methods use. Nothing
 * is cached, and every getter reads the value currently stored.
 */
package com.mibetro.midrive.app.utils;

import android.text.TextUtils;

import com.mibetro.midrive.base.utils.UnitManager.UnitType;

public class AppSettings {

    public static final String USER_TOKEN_KEY = "pref_user_token";

    /**
     * Holder idiom: the shared instance is created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final AppSettings INSTANCE = new AppSettings();

        static AppSettings get() {
            return INSTANCE;
        }
    }

    public static AppSettings getInstance() {
        return AppSettings.InstanceHolder.get();
    }

    /**
     * 是否显示引导页
     */
    private static final String GUIDE_KEY = "pref_app_guide";

    /**
     * Reads false until setAppGuideShown(true) has been stored.
     */
    public boolean isAppGuideShown() {
        return AppPreferences.getInstance().getBooleanOrDefault(AppPreferences.START_PREF_NAME, GUIDE_KEY, false);
    }

    /**
     * Reads 0 when no position has been saved.
     */
    public int getBrowseTravelPos() {
        return AppPreferences.getInstance().getIntOrDefault(AppPreferences.START_PREF_NAME, BROWSE_TRAVEL_POS_KEY, 0);
    }

    public String getFeedBoards() {
        return AppPreferences.getInstance().getStringOrDefault(AppPreferences.START_PREF_NAME, FEED_BOARDS_KEY, "");
    }

    public boolean isFeedVideoAutoplayMobile() {
        return AppPreferences.getInstance().getBooleanOrDefault(AppPreferences.START_PREF_NAME, FEED_AUTOPLAY_MOBILE_KEY, false);
    }

    /**
     * The unit is stored as the name of the enum constant. An empty or missing value falls back to
     * KILOMETER. Any other text goes to UnitType.valueOf, which throws IllegalArgumentException if
     * no constant has that name.
     */
    public UnitType getSettingUnit() {
        String unit = AppPreferences.getInstance().getStringFromPref(AppPreferences.START_PREF_NAME, SETTING_UNIT_KEY);
        if (TextUtils.isEmpty(unit)) {
            return UnitType.KILOMETER;
        }
        return UnitType.valueOf(unit);
    }

    /**
     * 是否使用流量在线播放
     */
    private static final String VIDEO_PLAY_MOBILE_KEY = "video_play_on_mobile_network";

    public boolean isVideoPlayOnMobileNetwork() {
        return AppPreferences.getInstance().getBooleanOrDefault(AppPreferences.START_PREF_NAME, VIDEO_PLAY_MOBILE_KEY, false);
    }

    /**
     * 上次记录的在线视频清晰度
     */
    private static final String FEED_VIDEO_QUALITY_KEY = "feed_video_quality";

    /**
     * Reads 0 when no quality has been recorded.
     */
    public int getFeedVideoQuality() {
        return AppPreferences.getInstance().getIntOrDefault(AppPreferences.START_PREF_NAME, FEED_VIDEO_QUALITY_KEY, 0);
    }

    /**
     * 是否需要显示云相册使用提示
     */
    private static final String CLOUD_GALLERY_TIPS_KEY = "cloud_gallery_tips";
    /**
     * Uses the fixed false default of getBooleanFromPref, so the tip flag stays off until
     * something sets it.
     */
    public boolean isCloudGalleryTips() {
        return AppPreferences.getInstance().getBooleanFromPref(AppPreferences.START_PREF_NAME, CLOUD_GALLERY_TIPS_KEY);
    }

    /**
     * 行车日志当前页面
     */
    private static final String BROWSE_TRAVEL_POS_KEY = "browse_travel_pos";

    private static final String FEED_BOARDS_KEY = "key_feed_boards";

    /**
     * 动态自动播放
     */
    private static final String FEED_AUTOPLAY_MOBILE_KEY = "key_feed_video_autoplay_mobile";

    /**
     * 计量单位界面设置
     */
    private static final String SETTING_UNIT_KEY = "key_setting_unit";

    /**
     * The Boolean is unboxed for storage, so shown must not be null.
     */
    public void setAppGuideShown(Boolean shown) {
        AppPreferences.getInstance().putBooleanInFile(AppPreferences.START_PREF_NAME, GUIDE_KEY, shown);
    }

    public void setBrowseTravelPos(int p) {
        AppPreferences.getInstance().putIntInFile(AppPreferences.START_PREF_NAME, BROWSE_TRAVEL_POS_KEY, p);
    }

    public void setFeedBoards(String boards) {
        AppPreferences.getInstance().putStringInFile(AppPreferences.START_PREF_NAME, FEED_BOARDS_KEY, boards);
    }

    public void setFeedVideoAutoplayMobile(boolean cache) {
        AppPreferences.getInstance().putBooleanInFile(AppPreferences.START_PREF_NAME, FEED_AUTOPLAY_MOBILE_KEY, cache);
    }

    public void setFeedVideoQuality(int quality) {
        AppPreferences.getInstance().putIntInFile(AppPreferences.START_PREF_NAME, FEED_VIDEO_QUALITY_KEY, quality);
    }

    public void setCloudGalleryTips(boolean tips) {
        AppPreferences.getInstance().putBooleanInFile(AppPreferences.START_PREF_NAME, CLOUD_GALLERY_TIPS_KEY, tips);
    }

    public void setSettingUnit(UnitType unitType) {
        // Stores unitType.name(), which getSettingUnit reverses with valueOf. unitType must not be
        // null, and renaming a UnitType constant makes values saved under the old name unreadable.
        AppPreferences.getInstance().putStringInFile(AppPreferences.START_PREF_NAME, SETTING_UNIT_KEY, unitType.name());
    }

    public void setVideoPlayOnMobileNetwork(boolean play) {
        AppPreferences.getInstance().putBooleanInFile(AppPreferences.START_PREF_NAME, VIDEO_PLAY_MOBILE_KEY, play);
    }
}
