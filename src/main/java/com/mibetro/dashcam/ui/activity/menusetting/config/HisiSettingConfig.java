/*
 * Builds the ordered setting-menu row lists for this device family. Each override returns the rows
 * for one screen, either by handing one SettingMenu to buildChoiceItems, by delegating to
 * ExtendedSettingMenus, or by assembling SettingMenuItem rows by hand. Several builders read
 * isCommonFeatureEnabled() both to add rows and to move the BOTTOM edge to whichever row ends a
 * run. getHisiMenus also reads the device-reported HisiMenu state, and getMainMenusFiltered takes
 * the current Wi-Fi state to enable or label the log row. Hand-built lists are new ArrayLists on
 * every call, and the class adds no fields of its own.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.SettingMenuItem.Direction;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Only getP2pMenus uses the deviceType and customerId arguments, passing them on to
 * ExtendedSettingMenus; every other builder here ignores deviceType, customerId and modelId.
 */
public class HisiSettingConfig extends BaseMenuConfig {

    public HisiSettingConfig(DashCam dashCam) {
        super(dashCam);
    }

    @Override
    public List<SettingMenuItem> getWatermarkMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getGpsMenus(Integer deviceType, Integer customerId, Long modelId) {
        // The flag is negated before it is passed, so the system-time menus receive true exactly
        // when the common feature is disabled.
        return ExtendedSettingMenus.getSystemTimeMenus(!isCommonFeatureEnabled());
    }

    @Override
    public List<SettingMenuItem> getVoiceMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.TIME_LAPSE);
    }

    @Override
    public List<SettingMenuItem> getStorageMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        // The list holds a single row, so it takes ROUND rather than a TOP/BOTTOM pair.
        list.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.ROUND));
        return list;
    }

    @Override
    public List<SettingMenuItem> getNetworkMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getVideoCodeMenus();
    }

    @Override
    public List<SettingMenuItem> getAlarmMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getVolumeMenus();
    }

    @Override
    public List<SettingMenuItem> getDisplayMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
    }

    @Override
    public List<SettingMenuItem> getP2pMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(deviceType, customerId);
    }

    @Override
    public List<SettingMenuItem> getSystemMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getWifiMenus();
    }

    @Override
    public List<SettingMenuItem> getVoiceControlMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getWdrMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getUpdateMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        SettingMenu electronicDog = SettingMenu.CLOUD_ELECTRONIC_DOG;

        // CLOUD_ELECTRONIC_DOG is the master switch. The four rows below name it in
        // dependOnSwtich4Display, and the run goes TOP, CENTER, CENTER, CENTER, BOTTOM, so any row
        // added inside the run must keep the last one as BOTTOM.
        list.add(new SettingMenuItem(electronicDog, true, Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        list.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER).dependOnSwtich4Display(electronicDog));
        list.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, Direction.CENTER).dependOnSwtich4Display(electronicDog));
        list.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, Direction.CENTER).dependOnSwtich4Display(electronicDog));
        // The shared broadcast explanation is attached to the last dependent row only.
        list.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, Direction.BOTTOM).dependOnSwtich4Display(electronicDog)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, Direction.CENTER)
                .addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true));
        list.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, Direction.CENTER));
        // The rider-collision row closes the run only when the common feature is on. Otherwise the
        // speed-limit row below is appended and takes BOTTOM. For example, with the flag off the
        // list has six rows ending in SPEED_LIMIT_LABELS_REMIND, and with it on it has five rows
        // ending in ADAS_RIDER_COLLISION.
        list.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isCommonFeatureEnabled() ? Direction.BOTTOM : Direction.CENTER));
        if (!isCommonFeatureEnabled()) {
            list.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, Direction.BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }
        return list;
    }

    @Override
    public List<SettingMenuItem> getAdasAlertMenus(Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        SettingMenu adas = SettingMenu.ADAS;

        // The ADAS master row gets two explanations, one for the switched-on state and one for the
        // switched-off state. Both rows after it declare dependOnSwtich4Display on this same ADAS
        // menu.
        list.add(new SettingMenuItem(adas, true, Direction.TOP)
                        .setSwitchChanged(true)
                        .rename(getString2(R.string.dc_adas_switch))
                        .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain)));
        list.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(adas));
        list.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, Direction.BOTTOM)
                .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(adas));
        return list;
    }


    @Override
    public List<SettingMenuItem> getAudioMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.AUDIO);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getParkMonitorPrerecordMenus();
    }

    @Override
    public List<SettingMenuItem> getLicenseMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.EVENT_DETECTION);
    }

    @Override
    public List<SettingMenuItem> getBatteryMenus(Integer deviceType, Integer customerId, Long modelId) {
        return ExtendedSettingMenus.getGSensorMenus();
    }

    @Override
    public List<SettingMenuItem> getRouteMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getOtherMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getDetectMenus(Integer deviceType, Integer customerId, Long modelId) {
        return buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getHisiMenus(HisiMenu hisiMenu, Integer deviceType, Integer customerId, Long modelId) {
        List<SettingMenuItem> list = new ArrayList<>();
        // The switch counts as open only when hisiMenu is non-null and getEdog_on() is exactly
        // "1". A null menu, an empty value or any other value such as "0" leaves it closed.
        boolean electronicDogOpen = hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        SettingMenu electronicDog = SettingMenu.ELECTRONIC_DOG;

        // When the switch is closed, this row is the only one in the list and so takes ROUND. When
        // it is open, it becomes TOP of a run.
        list.add(new SettingMenuItem(electronicDog, true, electronicDogOpen ? Direction.TOP : Direction.ROUND)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        if (electronicDogOpen) {
            list.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER).dependOnSwtich4Display(electronicDog));
            list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, Direction.CENTER).dependOnSwtich4Display(electronicDog));
            // The road-condition row ends the run unless the common feature is on. In that case it
            // stays CENTER and the rate-limit row below becomes BOTTOM. For example, open with the
            // flag off gives four rows, and open with the flag on gives five.
            list.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isCommonFeatureEnabled() ? Direction.CENTER : Direction.BOTTOM).dependOnSwtich4Display(electronicDog)
                    .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (isCommonFeatureEnabled()) {
                list.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, Direction.BOTTOM).dependOnSwtich4Display(electronicDog));
            }
        }
        return list;
    }

    @Override
    public List<SettingMenuItem> getMainMenusFiltered(Integer deviceType, Integer customerId, Long modelId, boolean wifiEnable) {
        // The main list repeats one pattern per section: a GROUP_ header, rows running TOP through
        // BOTTOM (or a single ROUND row), then a GROUP_DIVIDER row. The same divider constant is
        // reused for every separator.
        List<SettingMenuItem> list = new ArrayList<>();
        list.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        // Route rows carry, through addDependence4ActionMenu, the SettingMenu entries they are
        // tied to. Here that is VIDEO_CODE, which this class also serves through getNetworkMenus.
        list.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        list.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, Direction.CENTER));
        // With the common feature off, RECORD_TIME closes the video section. With it on, the logo
        // and P1N rows follow, and the P1N row takes BOTTOM.
        list.add(new SettingMenuItem(SettingMenu.RECORD_TIME, isCommonFeatureEnabled() ? Direction.CENTER : Direction.BOTTOM));
        if (isCommonFeatureEnabled()) {
            list.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, Direction.CENTER));
            list.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.P1N_N));//P1N
        }

        SettingMenu divider = SettingMenu.GROUP_DIVIDER;
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        // This lone park-guard row is ROUND and is tied to two menus, the total switch and the
        // common sensitivity.
        list.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, Direction.ROUND).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        list.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        list.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        list.add(new SettingMenuItem(SettingMenu.VOLUME_4, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, true, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, Direction.BOTTOM));
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        list.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.SCREEN_PROTECTION_MODE_CHOICE, isCommonFeatureEnabled() ? Direction.CENTER : Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        list.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, true, Direction.CENTER).rename(BaseApplication.getAppContext().getString(R.string.dc_setting_wifi_open_auto)));
        list.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, Direction.CENTER));
        // The date-format row sits between CENTER rows, so adding or dropping it does not change
        // the BOTTOM row of this section.
        if (isCommonFeatureEnabled()) {
            list.add(new SettingMenuItem(SettingMenu.DATEFORMAT, Direction.CENTER));
        }
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT_ALERT, true, Direction.CENTER));
        list.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // The log row is the only row that depends on the Wi-Fi state. applyWifiState sets its
        // enabled flag and its static value before it is added.
        list.add(applyWifiState(new SettingMenuItem(SettingMenu.GET_LOG, Direction.ROUND), wifiEnable));
        list.add(new SettingMenuItem(divider));

        list.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        list.add(new SettingMenuItem(SettingMenu.SD_FORMAT, Direction.TOP));
        list.add(new SettingMenuItem(SettingMenu.RESET, Direction.BOTTOM));
        // The list always ends with three BG_LINE rows after the reset section.
        SettingMenu bg_line = SettingMenu.BG_LINE;
        list.add(new SettingMenuItem(bg_line));
        list.add(new SettingMenuItem(bg_line));
        list.add(new SettingMenuItem(bg_line));
        return list;
    }

    /**
     * Sets the item's enabled flag to wifiEnable first, because isEnableAndShowValue() is read
     * after that. If that check is true, the static value is cleared to null. Otherwise it is ""
     * when Wi-Fi is on and the need-Wi-Fi string when it is off. The same item is returned so it
     * can be added inline.
     */
    private SettingMenuItem applyWifiState(SettingMenuItem item, boolean wifiEnable) {
        item.setEnabled(wifiEnable);
        if(item.isEnableAndShowValue())
            return item.setStaticValueDisplay(null);
        return item.setStaticValueDisplay(wifiEnable ? "" : BaseMenuConfig.getString2(R.string.need_connenct_wifi));
    }
}
