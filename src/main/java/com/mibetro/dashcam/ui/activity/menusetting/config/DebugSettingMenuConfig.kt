/*
 * Builds the lists of SettingMenuItem rows for each dashcam settings screen, one override of a
 * BaseMenuConfig hook per screen, each returning a new list in display order. Within a list, the
 * Direction given to each row marks its place in a visual block: the first row of a block is TOP,
 * inner rows are CENTER and the last is BOTTOM, while ROUND rows appear in the voice, alarm, GPS
 * and Wi-Fi lists. Rows are linked to other SettingMenu entries through addDependence4ActionMenu,
 * dependOn4Enable and dependOnSwtich4Display, for example a total switch that gates its
 * sensitivity row. The inherited isCommonFeatureEnabled() and hisiMenu are read on every call and
 * decide which optional rows are added and which Direction the closing row gets, so the same call
 * can give different lists as that state changes.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import android.text.TextUtils
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.dashcam.model.hisi.HisiMenu

/**
 * The deprecation message says this is a test configuration and that the Flutter configuration is
 * authoritative.
 */
@Deprecated(message = "测试用的配置，以flutter配置为准")
class DebugSettingMenuConfig(cam: DashCam?) : BaseMenuConfig(cam) {

    /**
     * 设置项的可用状态，有两种情况：
     * 1. 可以用：显示为空
     * 2. 不能用：显示为需连接wifi
     * 需要显示值的设置项不显示静态内容
     */
    private fun applyEnabledState(item: SettingMenuItem, enable: Boolean): SettingMenuItem {
        // The item passed in is changed in place and then returned, so callers can wrap a newly
        // built item inline, as getMainMenusFiltered does for its three connection-dependent rows.
        item.setEnabled(enable)
        return if (item.isEnableAndShowValue) {
            item.setStaticValueDisplay(null)
        } else {
            item.setStaticValueDisplay(if (enable) "" else string(R.string.need_connenct_wifi))
        }
    }

    /**
     * Key 0 maps to the parking-monitor sensitivity entry and key 1 maps to the event-detection
     * sensitivity entry. These are the same two entries that getParkingMenus and
     * getEventDetectMenus gate behind their total switches.
     */
    override fun getSensitivityMenus(): Map<Int, SettingMenu> {
        return mapOf(
            0 to SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX,
            1 to SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY
        )
    }

    /**
     * When hasRearCamera is true the result is front TOP, inner CENTER and rear BOTTOM, which is
     * three rows. When it is false the result is front TOP and inner BOTTOM, which is two rows, so
     * the inner row closes the block.
     */
    override fun getLiveMenus(hasRearCamera: Boolean): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.FRONT_CAMERA, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.INNER_CAMERA,
                if (hasRearCamera) {
                    SettingMenuItem.Direction.CENTER
                } else {
                    SettingMenuItem.Direction.BOTTOM
                }))
            if (hasRearCamera) {
                add(SettingMenuItem(SettingMenu.REAR_CAMERA, SettingMenuItem.Direction.BOTTOM))
            }
        }
    }

    /**
     * Each section is a GROUP_* header row, then its TOP…BOTTOM rows, then a GROUP_DIVIDER row.
     * type, subType and version are not read here. connected only affects the rows passed through
     * applyEnabledState.
     */
    override fun getMainMenusFiltered(type: Int, subType: Int, version: Long, connected: Boolean): List<SettingMenuItem> {
        return buildList {
            val top = SettingMenuItem.Direction.TOP
            val center = SettingMenuItem.Direction.CENTER
            val bottom = SettingMenuItem.Direction.BOTTOM
            val divider = SettingMenu.GROUP_DIVIDER

            add(SettingMenuItem(SettingMenu.GROUP_VIDEO))
            // The route row points at the VIDEO_CODE entry as its action dependency, and each
            // later *_ROUTE row does the same with its own target entry.
            add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, top)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE))
            // This row depends on all three camera entries, including REAR_CAMERA, whether or not
            // the device has a rear camera.
            add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW, center)
                .addDependence4ActionMenu(SettingMenu.FRONT_CAMERA)
                .addDependence4ActionMenu(SettingMenu.INNER_CAMERA)
                .addDependence4ActionMenu(SettingMenu.REAR_CAMERA))
            add(SettingMenuItem(SettingMenu.RECORD_TIME, center))
            add(SettingMenuItem(SettingMenu.INTERNAL_RECORD_SWITCH, true, center))
            add(SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, center))
            add(SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, center))
            // The logo watermark row is added only when common features are on. Otherwise the
            // block goes straight from the latitude mark to the P1N route.
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, center))
            }
            add(SettingMenuItem(SettingMenu.P1N_ROUTE, center)
                .addDependence4ActionMenu(SettingMenu.P1N_N))
            add(SettingMenuItem(SettingMenu.IRLED_MODE_SWITCH, center))
            // When connected is false, this row is disabled and shows the "need to connect Wi-Fi"
            // text through applyEnabledState.
            add(applyEnabledState(SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, center), connected))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, top))
            // The crash-detection route depends on both the parking total switch and the parking
            // sensitivity. These are the same two entries that getParkingMenus links.
            add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, center)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX))
            add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, center)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE))
            add(SettingMenuItem(SettingMenu.PARK_RECORD_MODE, bottom))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
            add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, top)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
            add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, bottom)
                .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2)
                .addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_SOUND))
            add(SettingMenuItem(SettingMenu.VOLUME_ROUTE, top)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW))
            add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, center))
            add(SettingMenuItem(SettingMenu.BUTTON_VOICE, true, center))
            add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, bottom))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
            // The voice-language entry is renamed to the system-language label. When the check is
            // false, this group opens with the CENTER screen-standby row instead of a TOP row.
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE, top)
                    .rename(string(R.string.dc_system_language)))
            }
            add(SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, center)
                .addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE_3))
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, center)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4))
            add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, center))
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, center))
            // The date-format and speed-unit rows are both added or both left out, based on the
            // same flag.
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.DATEFORMAT, center))
                add(SettingMenuItem(SettingMenu.SPEEDUNIT, center))
            }
            add(SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, center))
            add(SettingMenuItem(SettingMenu.ABOUT, bottom))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_DATA))
            // Both data rows depend on the connection, so with connected = false they both show
            // the "need Wi-Fi" text and are disabled.
            add(applyEnabledState(SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, top), connected))
            add(applyEnabledState(SettingMenuItem(SettingMenu.GET_LOG, bottom), connected))
            add(SettingMenuItem(divider))

            add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
            add(SettingMenuItem(SettingMenu.SD_FORMAT, top))
            add(SettingMenuItem(SettingMenu.RESET, bottom))
            add(SettingMenuItem(divider))

            // Three BG_LINE rows are added after the last divider, so the list always ends with
            // these three rows.
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
        }
    }

    override fun getVideoMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // The video-code screen is built entirely by ExtendedSettingMenus, and type, subType and
        // version are not passed on.
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    override fun getVoiceMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // This returns a single ROUND row, a block of one, for the power-on/off alert switch. The
        // second argument is true, as it is for the other switch rows in this class.
        return listOf(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND))
    }

    override fun getVoiceControlMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // This delegates to the inherited getAllChoiceItem with the VOICE_CONTROL_2 entry. The
        // following single-entry screens use the same pattern, each with its own SettingMenu
        // entry.
        return getAllChoiceItem(SettingMenu.VOICE_CONTROL_2)
    }

    override fun getAudioMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.AUDIO_N)
    }

    override fun getMonitorLightMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.MONITOR_LIGHT)
    }

    override fun getP1nMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.P1N_N)
    }

    override fun getDisplayMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.WDR)
    }

    override fun getScreenStandbyMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SCREEN_STANDBY_MODE_3)
    }

    override fun getWatermarkMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SPEED_WATERMARK)
    }

    override fun getParkMonitorEnterTimeMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    override fun getIrLedMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // The inner call builds the items for IRLED_MODE_SWITCH. The outer overload then receives
        // those items and an array of three localized labels in this order: black-and-white image,
        // poor light, and by light environment.
        return getAllChoiceItem(getAllChoiceItem(SettingMenu.IRLED_MODE_SWITCH),
            arrayOf(string(R.string.dc_black_and_white_image), string(R.string.dc_in_poor_light),
                string(R.string.dc_according_to_the_light_environment)))
    }

    override fun getGsensorMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getGSensorFiveSensitivityMenus()
    }

    /**
     * The total switch (TOP) lists both sub-rows as action dependencies and calls
     * setSwitchChanged(true). Both sub-rows then depend on that switch for enable and display.
     */
    override fun getParkingMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return buildList {
            val sensitivity = SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX
            val crashStrategy = SettingMenu.CRASH_RESPONSE_STRATEGY
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(sensitivity)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(crashStrategy))
            val center = SettingMenuItem.Direction.CENTER
            // 总开关不是关闭状态时才可用
            add(SettingMenuItem(sensitivity, "", center)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH))
            // The crash-strategy row closes the block as BOTTOM when hisiMenu is null or its
            // parking_collision_indicator_enable is empty. Otherwise it is CENTER, because the
            // collision-lamp row follows it.
            add(SettingMenuItem(crashStrategy,
                string(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                hisiMenu.let {
                    if (it == null || TextUtils.isEmpty(it.parking_collision_indicator_enable)) {
                        SettingMenuItem.Direction.BOTTOM
                    } else {
                        center
                    }
                })
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH))
            // hisiMenu is copied into a local variable so the null check smart-casts. The
            // condition mirrors the Direction choice above, so the lamp row is added exactly when
            // the crash-strategy row was made CENTER.
            val currentMenu = hisiMenu
            if (currentMenu != null && !TextUtils.isEmpty(currentMenu.parking_collision_indicator_enable)) {
                add(SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, SettingMenuItem.Direction.BOTTOM)
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH))
            }
        }
    }

    /**
     * This uses the same switch-and-sensitivity pattern as the parking screen, but with only two
     * rows. The sensitivity row is BOTTOM and uses the same "not 0/OFF" pattern to enable.
     */
    override fun getEventDetectMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY)
                .setSwitchChanged(true))
            add(SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY, "", SettingMenuItem.Direction.BOTTOM)
                .dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .showDivideLine(true))
        }
    }

    /**
     * The rider-collision row is BOTTOM when common features are on. When they are off it is
     * CENTER, and the speed-limit-labels row below is added as the BOTTOM row. Either way the
     * block has exactly one closing row.
     */
    override fun getAdasMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
            val lane = SettingMenuItem.Direction.CENTER
            add(SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, lane)
                .addIntroduce(string(R.string.dc_setting_lane_departure_explain), true))
            add(SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, lane))
            add(SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, lane))
            add(SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true,
                if (isCommonFeatureEnabled()) SettingMenuItem.Direction.BOTTOM else lane))
            if (!isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(string(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain), true))
            }
        }
    }

    /**
     * The ADAS master switch (TOP) has separate on and off explanations. The three rows below are
     * shown only according to the ADAS switch, and the lens-calibration row closes the block.
     */
    override fun getAdasAlertMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(string(R.string.dc_adas_switch))
                .addSwtichIntroduce(string(R.string.dc_setting_adas_switch_open_explain),
                    string(R.string.dc_setting_adas_switch_off_explain)))
            val center = SettingMenuItem.Direction.CENTER
            add(SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, center)
                .showDivideLine(true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
            add(SettingMenuItem(SettingMenu.ADAS_DISPLAY, true, center)
                .rename(string(R.string.dc_reality_annotation))
                .addIntroduce(string(R.string.dc_after_open_reality_annotation), true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
            add(SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(string(R.string.dc_setting_adas_camera_lens_calibration_explain), true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
        }
    }

    /**
     * This is built with a mutable list instead of buildList. Every row after the opening switch
     * is shown according to CLOUD_ELECTRONIC_DOG, and the last row carries the broadcast
     * explanation.
     */
    override fun getCloudElectronicDogMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        val list = mutableListOf<SettingMenuItem>()
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
            .rename(string(R.string.dc_setting_cloud_electronic_dog_open))
            .addIntroduce(string(R.string.dc_setting_cloud_electronic_dog_open_explain)))
        val center = SettingMenuItem.Direction.CENTER
        list.add(SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, center)
            .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, center)
            .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, center)
            .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG))
        list.add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
            .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
            .addIntroduce(string(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)))
        return list
    }

    override fun getVoltageProtectMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.VOLTAGE_PROTECT)
    }

    override fun getAlarmMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        val round = SettingMenuItem.Direction.ROUND
        // The switch row links VOLUME_SENS_NEW as its action dependency. The sensitivity row's
        // pattern matches values that do not start with "1" or "ON", so "0" or "OFF" match while
        // "1" or "ON" do not. The trailing true is passed along with that pattern.
        return listOf(
            SettingMenuItem(SettingMenu.VOLUME_SWITCH, true, round)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW),
            SettingMenuItem(SettingMenu.VOLUME_SENS_NEW, round)
                .dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true)
        )
    }

    override fun getSystemMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // The list returned by getWifiMenus is modified directly by adding a WIFI_BAND row at the
        // end, with the ROUND position.
        val list = ExtendedSettingMenus.getWifiMenus()
        list.add(SettingMenuItem(SettingMenu.WIFI_BAND, SettingMenuItem.Direction.ROUND))
        return list
    }

    override fun getTimeLapseMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    override fun getAutoSyncMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // Only type and subType are passed to the helper, and version is not used.
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(type, subType)
    }

    override fun getGpsMenus(type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        return buildList {
            val round = SettingMenuItem.Direction.ROUND
            add(SettingMenuItem(SettingMenu.SYSTEMTIME, round)
                .rename(string(R.string.dc_setting_correct_system_time))
                .addIntroduce(string(R.string.dc_setting_correct_system_time_explain)))
            // setSwitchChanged receives the common-feature flag. The time-zone and daylight-saving
            // rows below are added only under that same flag, and both are shown according to the
            // GPS-time switch.
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, round)
                .addIntroduce(string(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled()))
            if (isCommonFeatureEnabled()) {
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE, string(R.string.dc_select_your_time_zone), SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS)
                    .showDivideLine(true))
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(string(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS))
            }
        }
    }

    override fun getHisiMenus(menu: HisiMenu, type: Int, subType: Int, version: Long): List<SettingMenuItem> {
        // isEdogOn is true only when edog_on is exactly "1". For example, "1" gives TOP plus the
        // sub-rows, while "0", "" or null gives a single ROUND row. This reads the menu parameter,
        // not the inherited hisiMenu property.
        val isEdogOn = !TextUtils.isEmpty(menu.edog_on) && "1" == menu.edog_on
        return buildList {
            add(SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true,
                if (isEdogOn) SettingMenuItem.Direction.TOP else SettingMenuItem.Direction.ROUND)
                .rename(string(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(string(R.string.dc_setting_cloud_electronic_dog_open_explain)))
            if (isEdogOn) {
                val center = SettingMenuItem.Direction.CENTER
                add(SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, center)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG))
                add(SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, center)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG))
                // The road-condition row closes the block as BOTTOM when common features are off.
                // When they are on it is CENTER, and the rate-limit row below becomes the BOTTOM
                // row.
                add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true,
                    if (!isCommonFeatureEnabled()) SettingMenuItem.Direction.BOTTOM else center)
                    .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    .addIntroduce(string(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)))
                if (isCommonFeatureEnabled()) {
                    add(SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM)
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG))
                }
            }
        }
    }

}
