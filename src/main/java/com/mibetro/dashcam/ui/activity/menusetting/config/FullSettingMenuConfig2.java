/*
 * Builds the rows that a dash cam settings screen renders for one device type, by overriding the
 * per-page menu hooks of BaseMenuConfig. getMainMenusFiltered builds the top page as a series of
 * groups, each made of a title item, rows tagged TOP, CENTER or BOTTOM (or ROUND when a group has
 * one row) and a divider; rows that lead to a sub-page are tied to their action menus through
 * addDependence4ActionMenu. Most other hooks return one page each, either from buildChoiceItems or
 * from ExtendedSettingMenus, and the page a hook returns does not follow its name: getVoiceMenus,
 * for instance, returns the TIME_LAPSE choices. isCommonFeatureEnabled() from the base class adds
 * or drops rows and moves the BOTTOM edge, and applyWifiEnabled gates the rows that need a Wi-Fi
 * link.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Full setting menu config for a DashCam model.
 */
public class FullSettingMenuConfig2 extends BaseMenuConfig {

    /**
     * The class declares no fields, so every builder below works only from its arguments and from
     * BaseMenuConfig helpers such as isCommonFeatureEnabled and getString2.
     */
    public FullSettingMenuConfig2(DashCam dashCam) {
        super(dashCam);
    }


    /**
     * Of its arguments only isWifiConnected is read; the device version and model parameters are
     * ignored here. The order of the add calls is the order of the rows, and within each group the
     * first row is tagged TOP, the last BOTTOM and those in between CENTER.
     */
    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer deviceVersionCode, Integer deviceModelType, Long modelType, boolean isWifiConnected) {
        // Local aliases keep the long run of add calls below short; they hold the same enum
        // constants.
        final SettingMenuItem.Direction ROUND = SettingMenuItem.Direction.ROUND;
        final SettingMenuItem.Direction TOP = SettingMenuItem.Direction.TOP;
        final SettingMenuItem.Direction CENTER = SettingMenuItem.Direction.CENTER;
        final SettingMenuItem.Direction BOTTOM = SettingMenuItem.Direction.BOTTOM;
        final SettingMenu BG_LINE = SettingMenu.BG_LINE;
        final SettingMenu DIVIDER = SettingMenu.GROUP_DIVIDER;

        List<SettingMenuItem> menus = new ArrayList<>();

        ///video
        menus.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));//title
        // Every *_ROUTE row on this page is tied to the action menu or menus it opens, and the
        // chained calls return the item itself so it can be added directly.
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        menus.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, CENTER));
        menus.add(new SettingMenuItem(SettingMenu.RECORD_TIME, CENTER));
        // Both optional rows sit in the middle of the group, so its TOP and BOTTOM rows do not
        // change: with the feature off the group has four rows (TOP, CENTER, CENTER, BOTTOM), and
        // with it on it has six.
        if (isCommonFeatureEnabled()) {
            menus.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, CENTER));
            menus.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        // This row is disabled and shows the connect-Wi-Fi hint whenever isWifiConnected is false.
        menus.add(applyWifiEnabled(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, BOTTOM), isWifiConnected));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //monitor
        menus.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));//title
        // The crash-detect row depends on two action menus, the park monitor master switch and its
        // sensitivity, which are chained one after the other.
        menus.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        menus.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, BOTTOM).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //sensor
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));//title
        // This is the only row in its group, so it takes ROUND rather than TOP or BOTTOM.
        menus.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, ROUND).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //voice
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));//title
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, TOP));
        menus.add(new SettingMenuItem(SettingMenu.VOLUME_4, CENTER));
        menus.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, CENTER));
        menus.add(new SettingMenuItem(SettingMenu.AUDIO, BOTTOM));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //system
        menus.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));//title
        // VOICE_LANGUAGE always opens the system group, which is why the rows after it never need
        // a conditional TOP.
        menus.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, TOP));
        // Always CENTER, since VOICE_LANGUAGE above always opens this group as TOP.
        menus.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE, CENTER));
        menus.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        // The WIFI_SETTING row keeps its menu but is shown under the dc_setting_wifi_open_auto
        // label, taken from the application context.
        menus.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, CENTER).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_wifi_open_auto)));
        menus.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, CENTER));
        // DATEFORMAT is inserted before ABOUT, so ABOUT stays the BOTTOM row whether or not the
        // feature is on.
        if (isCommonFeatureEnabled()) {
            menus.add(new SettingMenuItem(SettingMenu.DATEFORMAT, CENTER));
        }
        menus.add(new SettingMenuItem(SettingMenu.ABOUT, BOTTOM));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //data
        menus.add(new SettingMenuItem(SettingMenu.GROUP_DATA));//title
        // GET_LOG is the data group's only row, so it is ROUND, and like the rotate row it is
        // gated by Wi-Fi.
        menus.add(applyWifiEnabled(new SettingMenuItem(SettingMenu.GET_LOG, ROUND), isWifiConnected));

        menus.add(new SettingMenuItem(DIVIDER));//divider

        //factory
        menus.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));//title
        menus.add(new SettingMenuItem(SettingMenu.SD_FORMAT, TOP));
        menus.add(new SettingMenuItem(SettingMenu.RESET, BOTTOM));

        //blank line
        menus.add(new SettingMenuItem(BG_LINE));
        // The list ends with three BG_LINE rows after the reset group, and no divider follows that
        // last group.
        menus.add(new SettingMenuItem(BG_LINE));
        menus.add(new SettingMenuItem(BG_LINE));
        return menus;
    }

    /**
     * SPEED_WATERMARK
     */
    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    /**
     * 系统时间.
     */
    @Override
    public List<SettingMenuItem> getGpsMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // The flag is the negation of isCommonFeatureEnabled(), so it is true exactly when the
        // main menu leaves out its DATEFORMAT row.
        return ExtendedSettingMenus.getSystemTimeMenus(!isCommonFeatureEnabled());
    }

    /**
     * 延时摄影
     * TIME_LAPSE
     */
    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // Although this hook is named for voice, it returns the TIME_LAPSE choice list, the page
        // that TIME_LAPSE_ROUTE on the main menu depends on.
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }


    /**
     * 报警声音
     */
    @Override
    public List<SettingMenuItem> getStorageMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        List<SettingMenuItem> menus = new ArrayList<>();
        // The page holds a single alert row, so it is ROUND; getStorageMenus is the hook that
        // serves it.
        menus.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));
        return menus;
    }


    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // Each of the hooks from here on hands a whole page to ExtendedSettingMenus or
        // buildChoiceItems; what a page holds follows the call it makes, not the hook's name.
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    @Override
    public List<SettingMenuItem> getParkingMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // This is the only hook in the class that passes deviceVersionCode and deviceModelType on
        // to the builder it calls.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(deviceVersionCode, deviceModelType);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        List<SettingMenuItem> menus = new ArrayList<>();
        // The five ADAS rows are always present; only the tag of the last of them and the
        // speed-limit row change with isCommonFeatureEnabled().
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        menus.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        // With the feature on, the rider row closes the group as BOTTOM; with it off, it stays
        // CENTER so that the speed-limit row added next can close the group as BOTTOM.
        menus.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isCommonFeatureEnabled() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isCommonFeatureEnabled()) {
            menus.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }
        return menus;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        List<SettingMenuItem> menus = new ArrayList<>();
        // The ADAS switch row is marked with setSwitchChanged, shown under the dc_adas_switch
        // label, and given one explanation text for its on state and another for its off state.
        menus.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain)));
        // This row and the calibration row after it are both registered against the ADAS switch
        // through dependOnSwtich4Display.
        menus.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));

        menus.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(SettingMenu.ADAS));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getMotionMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.AUDIO);
    }

    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu hisiMenu, Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        List<SettingMenuItem> menus = new ArrayList<>();
        // The device's electronic-dog option counts as on only when hisiMenu is non-null and its
        // edog_on is exactly "1"; a null hisiMenu, a missing value or "0" all lead to the else
        // branch.
        boolean edogOn = hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        if (edogOn) {
            menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
                    .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                    .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
            menus.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            // The tag here mirrors the ADAS page: with the feature off this row is the last one,
            // tagged BOTTOM; with it on it is tagged CENTER and the rate-limit row below closes
            // the group.
            menus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, !isCommonFeatureEnabled() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (isCommonFeatureEnabled()) {
                menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM)
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            }
        } else {
            // With the option off only the switch row is built, tagged ROUND because it is alone,
            // and none of the rows that depend on it are added.
            menus.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, SettingMenuItem.Direction.ROUND)
                    .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                    .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        }
        return menus;
    }

    /**
     * CLOUD_ELECTRONIC_DOG
     */
    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        List<SettingMenuItem> menus = new ArrayList<>();

        // The five rows of this page do not depend on any flag; the four below the switch are each
        // registered against CLOUD_ELECTRONIC_DOG for display.
        menus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        menus.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menus.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return menus;
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // getTimeLapseMenus returns the park monitor page, not a time-lapse list; the TIME_LAPSE
        // choices come from getVoiceMenus.
        return ExtendedSettingMenus.getParkMonitorMenus();
    }

    /**
     * EVENT_DETECTION
     */
    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.EVENT_DETECTION);
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // getBatteryMenus returns the G-sensor page, the one GSENSOR_ROUTE on the main menu
        // depends on.
        return ExtendedSettingMenus.getGSensorMenus();
    }

    /**
     * MONITOR_LIGHT
     */
    @Override
    public List<SettingMenuItem> getRouteMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    /**
     * PARK_MONITOR_ENTERTIME_4.
     */
    @Override
    public List<SettingMenuItem> getDetectMenus(Integer deviceVersionCode, Integer deviceModelType, Long modelType) {
        // This choice list backs PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN in the system group, which
        // depends on PARK_MONITOR_ENTERTIME_4.
        return BaseMenuConfig.buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    // Enables the item by the Wi-Fi connection state and shows a connect-Wi-Fi hint while it is disabled.
    private SettingMenuItem applyWifiEnabled(SettingMenuItem menuItem, boolean isWifiConnected) {
        menuItem.setEnabled(isWifiConnected);
        // setEnabled runs before isEnableAndShowValue is read. When that check is true the static
        // value is cleared to null; otherwise a disconnected item shows the need_connenct_wifi
        // text and a connected one gets an empty static value.
        return menuItem.isEnableAndShowValue() ? menuItem.setStaticValueDisplay(null) : menuItem.setStaticValueDisplay(isWifiConnected ? "" : getString2(R.string.need_connenct_wifi));
    }
}
