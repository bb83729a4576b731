/*
 * Builds the dash-cam settings screens as ordered lists of SettingMenuItem, one list per
 * BaseMenuConfig override. getMainMenusFiltered builds the top-level page. The other getters
 * supply sub-pages, either built inline or taken from BaseMenuConfig.buildChoiceItems and
 * ExtendedSettingMenus. List order is display order, and each positioned item's Direction marks
 * its place in a visual group: TOP opens it, CENTER continues it, BOTTOM closes it and ROUND
 * stands alone. Adding or removing an item therefore means re-checking its neighbours' directions.
 * Many lists branch on the inherited isCommonFeatureEnabled(), and items are linked to parent
 * switches through dependOnSwtich4Display or to action menus through addDependence4ActionMenu.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every list built inline here is a fresh ArrayList per call, so a caller can reorder or filter it
 * without affecting later calls.
 */
public class CameraSettingMenuConfig extends BaseMenuConfig {
    /**
     * Only hands the DashCam to BaseMenuConfig; isCommonFeatureEnabled(), which drives most
     * branches below, comes from the base class.
     */
    public CameraSettingMenuConfig(DashCam dashCam) {
        super(dashCam);
    }

    /**
     * Gates a main-page item on Wi-Fi: the item is enabled exactly when wifiAvailable is true. An
     * item flagged enable-and-show-value gets a null static display. Any other item shows an empty
     * string when Wi-Fi is up or the need-Wi-Fi string when it is down. Example: GET_LOG with
     * wifiAvailable false ends up disabled and labelled with need_connenct_wifi. The helper
     * returns the same item, so it can wrap a constructor chain inline.
     */
    private SettingMenuItem applyWifiAvailability(SettingMenuItem item, boolean wifiAvailable) {
        item.setEnabled(wifiAvailable);
        // The flag must already be set on the item before this call. ADAS_ROUTE_REDESIGN therefore
        // chains setEnableAndShowValue(true) before being passed in; otherwise it would get the
        // Wi-Fi label instead of a null display.
        if (item.isEnableAndShowValue()) {
            return item.setStaticValueDisplay(null);
        }
        return item.setStaticValueDisplay(wifiAvailable ? "" : BaseMenuConfig.getString2(R.string.need_connenct_wifi));
    }

    /**
     * Returns the choice items for SPEED_WATERMARK. The main page's SPEED_WATERMARK_ROUTE_REDESIGN
     * declares that menu as its action dependence.
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {

        return BaseMenuConfig.buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * Yields four items when the common feature is on and five when it is off. The last one is the
     * internet-time switch.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();

        // The manual time correction stands alone, so it is ROUND.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(BaseMenuConfig.getString2(R.string.dc_setting_correct_system_time))
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_correct_system_time_explain)));
        // This GPS switch is the parent of the next two items. Whether its switch-changed flag is
        // set follows isCommonFeatureEnabled().
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, SettingMenuItem.Direction.ROUND)
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_get_gps_time_explain)).setSwitchChanged(isCommonFeatureEnabled()));
        // The time-zone and summer-hours rows are shown only according to the GPS switch. The
        // summer-hours row reuses the GPS-time explanation string.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE, BaseMenuConfig.getString2(R.string.dc_select_your_time_zone), SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_get_gps_time_explain)).dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS));

        // The internet-time switch appears only when the common feature is off, as a ROUND row of
        // its own.
        if (!isCommonFeatureEnabled()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_keep_internet_time_explain)));
        }

        return settingMenuItems;
    }

    /**
     * Delegates to ExtendedSettingMenus.getTimeLapseMenus().
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {

        return ExtendedSettingMenus.getTimeLapseMenus();
    }

    /**
     * A single alert-tone switch, so it is ROUND. The main page also lists TURN_ON_OFF_ALERT,
     * there as TOP of the sound group.
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));

        return menuItems;
    }

    /**
     * Delegates to ExtendedSettingMenus.getVideoCodeMenus().
     */
    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {

        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    /**
     * Returns choice items for VOICE_CONTROL_2, the action dependence of VOICE_CONTROL_ROUTE on
     * the main page.
     */
    @Override
    public List<SettingMenuItem> getParkingMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {

        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    /**
     * Delegates to ExtendedSettingMenus.getVolumeMenus().
     */
    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    /**
     * Returns choice items for WDR, which the main page's HDR_ROUTE names as its action
     * dependence.
     */
    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.WDR);
    }

    /**
     * The only delegate here that receives cvrMode and driveMode.
     */
    @Override
    public List<SettingMenuItem> getP2pMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(cvrMode, driveMode);
    }

    /**
     * Delegates to ExtendedSettingMenus.getWifiMenus().
     */
    @Override
    public List<SettingMenuItem> getSystemMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    /**
     * Builds a group of ADAS switches from crash (TOP) down to rider collision.
     */
    @Override
    public List<SettingMenuItem> getAdasMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_lane_departure_explain), true));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        // Rider collision closes the group (BOTTOM) when the common feature is on. Otherwise it is
        // CENTER, because the speed-limit-label switch below takes BOTTOM; this gives five or six
        // items.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isCommonFeatureEnabled() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));

        if (!isCommonFeatureEnabled()) {
            menuItems.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }

        return menuItems;
    }

    /**
     * The ADAS master switch (TOP, switch-changed set) carries separate on and off explanations.
     * The redesigned alert row and the lens-calibration row are both shown according to that
     * switch.
     */
    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).rename(BaseMenuConfig.getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_adas_switch_open_explain), BaseMenuConfig.getString2(R.string.dc_setting_adas_switch_off_explain)));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(SettingMenu.ADAS));

        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getLanguageMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOLTAGE_PROTECT);
    }

    /**
     * Electronic-dog settings read from a HisiMenu.
     */
    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu hisi, Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> result = new ArrayList<>();

        // True only for a non-null hisi whose getEdog_on() equals "1"; a null hisi or any other
        // value hides the detail rows.
        boolean showDetailDog = hisi != null && !TextUtils.isEmpty(hisi.getEdog_on()) && "1".equals(hisi.getEdog_on());

        // Example: with hisi null the list is this single ROUND switch. With detail shown, it
        // becomes TOP and opens a group.
        result.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, showDetailDog ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND).rename(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));

        if (showDetailDog) {
            //拍照提醒
            result.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            result.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            //路况播报
            result.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isCommonFeatureEnabled() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG).addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            //限速提醒
            if (isCommonFeatureEnabled()) {
                // The rate-limit row exists only with the common feature on, and then it closes
                // the group, so road condition above is CENTER. With edog_on "1", that gives five
                // items. With the feature off, road condition is BOTTOM and there are four.
                result.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            }
        }

        return result;
    }

    /**
     * Always five items: the cloud electronic-dog switch (TOP) followed by four rows shown
     * according to it, with road facility closing as BOTTOM.
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        List<SettingMenuItem> result = new ArrayList<>();
        result.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP).rename(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        //拍照提醒
        result.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        //电子眼播报
        result.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        //路况播报
        result.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        result.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(BaseMenuConfig.getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));

        return result;
    }

    /**
     * Delegates to ExtendedSettingMenus.getParkMonitorMenus().
     */
    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {

        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    /**
     * Delegates to ExtendedSettingMenus.getEventDetectMenus().
     */
    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return ExtendedSettingMenus.getEventDetectMenus();
    }

    /**
     * Delegates to ExtendedSettingMenus.getGSensorMenus().
     */
    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    /**
     * Builds the whole top-level page as one flat list. GROUP_* header items start sections and
     * GROUP_DIVIDER items separate them. Route rows list, via addDependence4ActionMenu, the action
     * menus they rely on. wifiAvailable reaches only the four rows passed through
     * applyWifiAvailability. Direction choices for several rows depend on which feature-gated
     * neighbours are present.
     */
    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer cvrMode, Integer driveMode, Long mDeviceType, boolean wifiAvailable) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        //视频编码
        menuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        // 视频分辨率
        menuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        //分段时长
        menuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        //HDR
        menuItems.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WDR));
        //速度显示
        menuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        menuItems.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, SettingMenuItem.Direction.CENTER));

        // Title watermark and the P1N route are added only with the common feature on. The route
        // depends on P1N_N, whose choices getOtherMenus builds.
        if (isCommonFeatureEnabled()) {
            //标题显示
            menuItems.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            //电源线节能空
            menuItems.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }

        // Rotated playback stream needs Wi-Fi, so its enabled state and label come from
        // applyWifiAvailability.
        menuItems.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM), wifiAvailable));
        //开机是否默认开启rtsp
        menuItems.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
        //GROUP_PARK_GUARD
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));

        //分段时长
        menuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP));
        //碰撞检测
        menuItems.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        //事件监测
        if (isCommonFeatureEnabled()) {
            // Crash and event routes depend on PARK_MONITOR_COMMON_SENSITIVITY and
            // EVNET_DETECT_COMMON_FOUR_SENSITIVITY. These are the two values getSensitivityMenus
            // maps to keys 0 and 1.
            menuItems.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER).
                    addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
        }
        //隔时
        menuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        //低压保护
        menuItems.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        //低压保护
        menuItems.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //GROUP_SMART_DRIVE
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        //gsensor
        menuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        //adas
        menuItems.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, isCommonFeatureEnabled() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS).setEnableAndShowValue(true), wifiAvailable));
        //语音识别
        if (!isCommonFeatureEnabled()) {
            // Present only with the common feature off, then closing the smart-drive group. That
            // is why the ADAS route above is CENTER in that case and BOTTOM when this row is
            // absent.
            menuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        }
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //GROUP_SOUND
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        //提示音
        menuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        //音量
        menuItems.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        //按键音
        menuItems.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, SettingMenuItem.Direction.CENTER));
        //录音
        menuItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //GROUP_SYSTEM
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        //语言
        if (isCommonFeatureEnabled()) {
            // Language opens the system group only with the common feature on. Otherwise screen
            // power-down takes TOP.
            menuItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }
        //屏幕熄灭
        menuItems.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, isCommonFeatureEnabled() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        //驻车守护
        menuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        //wifi
        menuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        //系统时间
        menuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));

        // 日期样式
        if (isCommonFeatureEnabled()) {
            // Date format and speed unit join the system group only with the common feature on;
            // either way ABOUT follows as CENTER.
            menuItems.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            menuItems.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }

        //关于我们
        menuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.CENTER));
        // 卫星定位状态
        menuItems.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.BOTTOM));

        // The data group's track and log rows both pass through applyWifiAvailability, so both are
        // disabled when Wi-Fi is unavailable.
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));

        //GROUP_DATA
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        //轨迹
        menuItems.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP), wifiAvailable));
        //上传日志
        menuItems.add(applyWifiAvailability(new SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM), wifiAvailable));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //GROUP_RESET_DEVICE
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        //格式化
        menuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        //恢复出厂设置
        menuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //底部空行
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // The list ends with three BG_LINE rows after the reset group's divider.
        return menuItems;
    }


    /**
     * Returns choice items for MONITOR_LIGHT.
     */
    @Override
    public List<SettingMenuItem> getRouteMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    /**
     * Returns choice items for P1N_N, the action dependence of the main page's P1N_ROUTE.
     */
    @Override
    public List<SettingMenuItem> getOtherMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.P1N_N);
    }


    /**
     * Maps index 0 to park-monitor sensitivity and 1 to event-detection sensitivity. A new HashMap
     * is built per call, so get() on any other key returns null.
     */
    @Override
    public Map<Integer, SettingMenu> getSensitivityMenus() {
        Map<Integer, SettingMenu> menus = new HashMap<>();
        menus.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        menus.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return menus;
    }

    /**
     * Returns choice items for PARK_MONITOR_ENTERTIME_4, the action dependence of
     * PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer cvrMode, Integer driveMode, Long mDeviceType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
