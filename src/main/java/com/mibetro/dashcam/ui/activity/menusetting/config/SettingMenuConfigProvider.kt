/*
 * Builds the ordered lists of SettingMenuItem rows for the dash cam's settings screens: one main
 * list split into sections by GROUP_* header rows and GROUP_DIVIDER rows, plus one sub-list per
 * detail screen. Each overridden base getter takes nullable type, subType and value, force-unwraps
 * them with !!, and hands off to a public builder, so a null argument throws NullPointerException
 * before any row is made. The inherited isCommonFeatureEnabled flag is the shared state that
 * decides which optional rows are added and which Direction the last row of a group gets. Rows
 * refer to one another by SettingMenu key through addDependence4ActionMenu, dependOn4Enable and
 * dependOnSwtich4Display, so a key used in one builder must match the key of a row added in
 * another list.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import android.text.TextUtils

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.dashcam.model.hisi.HisiMenu

/**
 * 设置页面列表配置
 */
class SettingMenuConfigProvider(cam: DashCam?) : BaseMenuConfig(cam) {

    // Items that need the device connection are disabled and show a hint while wifi is not connected
    private fun getDisableMenuIfWifiNoConnected(item: SettingMenuItem, isWifiConnected: Boolean): SettingMenuItem {
        // The enabled state always follows the connection, in both branches below. Only the static
        // value text depends on the item's enable-and-show-value flag: when it is set the text is
        // cleared to null whatever the connection, otherwise it is an empty string when connected
        // and the need-wifi hint when not. Example: GET_LOG with wifi down is disabled and shows
        // the hint, while ADAS_ROUTE_REDESIGN, whose flag is set before it is passed in, is
        // disabled and gets null.
        item.setEnabled(isWifiConnected)
        if (item.isEnableAndShowValue()) {
            return item.setStaticValueDisplay(null)
        }
        return item.setStaticValueDisplay(if (isWifiConnected) "" else getString(R.string.need_connenct_wifi))
    }

    /**
     * The three arguments are forced non-null here but the builder ignores them; this getter
     * returns the screen-standby-mode choices.
     */
    override fun getTimeMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getStandbyModeChoices(type!!, subType!!, value!!)

    fun getStandbyModeChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        // The list is whatever the inherited getAllChoiceItem produces for SCREEN_STANDBY_MODE_3;
        // this class adds nothing to it.
        return getAllChoiceItem(SettingMenu.SCREEN_STANDBY_MODE_3)
    }

    /**
     * This getter returns the system-time rows, not GPS rows, and the unwrapped arguments are not
     * used by the builder.
     */
    override fun getGpsMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = buildSystemTimeMenus(type!!, subType!!, value!!)

    fun buildSystemTimeMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        // The two isCommonFeatureEnabled checks below have opposite conditions, so exactly one of
        // them adds rows. With the flag on the list has four rows (manual time, GPS sync, time
        // zone, summer hours), and with it off it has three (manual time, GPS sync, internet
        // time).
        return buildList {
            add(
                SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                    .rename(getString(R.string.dc_setting_correct_system_time))
                    .addIntroduce(getString(R.string.dc_setting_correct_system_time_explain))
            )
            // The switch-changed flag follows isCommonFeatureEnabled, so it is on exactly when the
            // time-zone and summer-hours rows that depend on this switch are in the list.
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled))
            if (isCommonFeatureEnabled) {
                // Shown only according to the GPS time switch above; its divider line separates it
                // from that switch row.
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE, getString(R.string.dc_select_your_time_zone), SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS).showDivideLine(true))
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS))
            }
            // With the common feature off, internet time takes the BOTTOM slot that summer hours
            // holds when the feature is on.
            if (!isCommonFeatureEnabled) {
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_setting_keep_internet_time_explain)))
            }
        }
    }

    /**
     * Forces the arguments non-null and returns the speed-watermark choices, which do not use
     * them.
     */
    override fun getWatermarkMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getSpeedWatermarkChoices(type!!, subType!!, value!!)

    fun getSpeedWatermarkChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.SPEED_WATERMARK)
    }


    /**
     * Returns the time-lapse rows from ExtendedSettingMenus; the unwrapped arguments are not
     * passed on.
     */
    override fun getVoiceMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getTimeLapseChoices(type!!, subType!!, value!!)

    fun getTimeLapseChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    override fun getStorageMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getTurnOnOffAlertChoices(type!!, subType!!, value!!)

    /**
     * A single row, so it uses ROUND rather than a TOP/BOTTOM pair.
     */
    fun getTurnOnOffAlertChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return listOf(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND))
    }

    /**
     * Returns the video-code rows from ExtendedSettingMenus; none of the arguments reach them.
     */
    override fun getNetworkMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getVideoCodeChoices(type!!, subType!!, value!!)

    fun getVideoCodeChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    /**
     * Returns the voice-control choices built from VOICE_CONTROL_2.
     */
    override fun getParkingMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getVoiceControlChoices(type!!, subType!!, value!!)

    fun getVoiceControlChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.VOICE_CONTROL_2)
    }

    /**
     * Returns the two volume rows built below.
     */
    override fun getAlarmMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getVolumeChoices(type!!, subType!!, value!!)

    fun getVolumeChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        val menuList: MutableList<SettingMenuItem> = mutableListOf()
        // The switch registers VOLUME_SENS_NEW as a row that depends on it, and the second row
        // names VOLUME_SWITCH back, so the two keys must stay paired.
        menuList.add(
            SettingMenuItem(SettingMenu.VOLUME_SWITCH, true, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW)
        )
        // The pattern is anchored with a negative lookahead, so it matches any value that does not
        // start with "1" or "ON": "0" and "OFF" match, while "1", "ON" and also "10" do not. The
        // park and event screens use the opposite pattern, which excludes "0" and "OFF".
        menuList.add(SettingMenuItem(SettingMenu.VOLUME_SENS_NEW, SettingMenuItem.Direction.ROUND)
            .dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true))
        return menuList
    }

    /**
     * Returns the WDR choices; the unwrapped arguments are not used.
     */
    override fun getDisplayMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getWdrChoices(type!!, subType!!, value!!)

    fun getWdrChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.WDR)
    }

    override fun getP2pMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getSynPathChoices(type!!, subType!!, value!!)

    /**
     * This is the only sub-list builder in the class that passes type and subType on, so here the
     * forced arguments reach the rows that come back.
     */
    fun getSynPathChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(type, subType)
    }

    override fun getSystemMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getWifiBandChoices(type!!, subType!!, value!!)

    /**
     * WIFI_BAND is appended after the rows returned by getWifiMenus, so it is always the last row
     * of this list.
     */
    fun getWifiBandChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getWifiMenus().apply {
            add(SettingMenuItem(SettingMenu.WIFI_BAND, SettingMenuItem.Direction.ROUND))
        }
    }

    override fun getMicMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getIrledModeChoices(type!!, subType!!, value!!)

    fun getIrledModeChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        // The inner call builds the IRLED_MODE_SWITCH choices, and the outer overload takes that
        // list together with three strings in this order: black-and-white image, poor light, and
        // follow the light environment. What the overload does with each string is decided there.
        return getAllChoiceItem(getAllChoiceItem(SettingMenu.IRLED_MODE_SWITCH), arrayOf(
            getString(R.string.dc_black_and_white_image),
            getString(R.string.dc_in_poor_light),
            getString(R.string.dc_according_to_the_light_environment))
        )
    }

    override fun getRouteMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getMonitorLightChoices(type!!, subType!!, value!!)

    /**
     * Returns the monitor-light choices; none of the arguments are used.
     */
    fun getMonitorLightChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.MONITOR_LIGHT)
    }

    override fun getMotionMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getAudioChoices(type!!, subType!!, value!!)

    /**
     * Returns the audio choices built from AUDIO_N.
     */
    fun getAudioChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.AUDIO_N)
    }

    override fun getLanguageMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getVoltageProtectChoices(type!!, subType!!, value!!)

    /**
     * Returns the voltage-protection choices built from VOLTAGE_PROTECT.
     */
    fun getVoltageProtectChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.VOLTAGE_PROTECT)
    }

    override fun getOtherMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = getP1nChoices(type!!, subType!!, value!!)

    /**
     * Returns the choices built from P1N_N.
     */
    fun getP1nChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.P1N_N)
    }

    override fun getFlaggedMenus(flag: Boolean): List<SettingMenuItem> {
        // The flag sets both the row count and the Direction: with flag true there are two rows,
        // front demist as TOP and rear transparent as BOTTOM; with flag false only the front row
        // is added and it becomes ROUND.
        return buildList {
            add(SettingMenuItem(SettingMenu.FRONT_DEMIST_MODE, true, if (flag) SettingMenuItem.Direction.TOP else SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString(R.string.dc_front_demist_mode_desc), true))
            if (flag) {
                add(SettingMenuItem(SettingMenu.REAR_TRANSPARENT_MODE, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_rear_transparent_mode_desc), true))
            }
        }
    }

    override fun getLiveMenus(flag: Boolean): List<SettingMenuItem> {
        // Front is always TOP. With flag true the list is front, inner (CENTER), rear (BOTTOM);
        // with flag false the rear row is left out and inner becomes BOTTOM, so the list always
        // ends on a BOTTOM row.
        return buildList {
            add(SettingMenuItem(SettingMenu.FRONT_CAMERA, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.INNER_CAMERA, if (flag) SettingMenuItem.Direction.CENTER else SettingMenuItem.Direction.BOTTOM))
            if (flag) {
                add(SettingMenuItem(SettingMenu.REAR_CAMERA, SettingMenuItem.Direction.BOTTOM))
            }
        }
    }

    /**
     * Callers look entries up by integer key; only 0 and 1 are present, so any other key finds no
     * entry in the returned map.
     */
    override fun getSensitivityMenus(): Map<Int, SettingMenu> {
        return mapOf(
            // park sensitivity
            0 to SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX,
            // detect sensitivity
            1 to SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY
        )
    }

    /**
     * The declared type allows null, but the delegate always returns a list.
     */
    override fun getDetectMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = getParkEntertimeChoices(type!!, subType!!, value!!)

    override fun getParkEntertimeChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return getAllChoiceItem(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    /**
     * Returns the five-level G-sensor rows from ExtendedSettingMenus.
     */
    override fun getGsensorMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = getGsensorChoices(type!!, subType!!, value!!)

    fun getGsensorChoices(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getGSensorFiveSensitivityMenus()
    }

    override fun getAdasMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = buildAdasLaneMenus(type!!, subType!!, value!!)

    /**
     * Produces five rows when isCommonFeatureEnabled is on and six when it is off. The
     * rider-collision row closes the group as BOTTOM only in the first case; in the second it is
     * CENTER and the speed-limit reminder becomes the BOTTOM row.
     */
    fun buildAdasLaneMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return buildList {
            add(SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
            add(
                SettingMenuItem(
                    SettingMenu.ADAS_LANE_DEPARTURE,
                    true,
                    SettingMenuItem.Direction.CENTER
                )
                    .addIntroduce(getString(R.string.dc_setting_lane_departure_explain), true)
            )
            add(
                SettingMenuItem(
                    SettingMenu.ADAS_LIMBER_LAUNCH,
                    true,
                    SettingMenuItem.Direction.CENTER
                )
            )
            add(
                SettingMenuItem(
                    SettingMenu.ADAS_PEDESTRIAN_COLLISION,
                    true,
                    SettingMenuItem.Direction.CENTER
                )
            )
            add(
                SettingMenuItem(
                    SettingMenu.ADAS_RIDER_COLLISION,
                    true,
                    if (isCommonFeatureEnabled) SettingMenuItem.Direction.BOTTOM else SettingMenuItem.Direction.CENTER
                )
            )
            if (!isCommonFeatureEnabled) {
                add(
                    SettingMenuItem(
                        SettingMenu.SPEED_LIMIT_LABELS_REMIND,
                        true,
                        SettingMenuItem.Direction.BOTTOM
                    )
                        .addIntroduce(
                            getString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain),
                            true
                        )
                )
            }
        }
    }

    /**
     * Returns the ADAS switch screen built below.
     */
    override fun getAdasAlertMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = buildAdasSwitchMenus(type!!, subType!!, value!!)

    fun buildAdasSwitchMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return buildList {
            // The ADAS master switch is the only row here with its own on/off introduce texts, and
            // every other row of this screen depends on it for display through the
            // SettingMenu.ADAS key.
            add(SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString(R.string.dc_setting_adas_switch_open_explain), getString(R.string.dc_setting_adas_switch_off_explain)))
            // Shown only according to the ADAS switch; its divider line separates it from the
            // switch row above.
            add(SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
            add(SettingMenuItem(SettingMenu.ADAS_DISPLAY, true, SettingMenuItem.Direction.CENTER)
                .rename(getString(R.string.dc_reality_annotation))
                .addIntroduce(getString(R.string.dc_after_open_reality_annotation), true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
            // Calibration is the last row, so it is BOTTOM, and like the rows above it is tied to
            // the ADAS switch.
            add(SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain), true)
                .dependOnSwtich4Display(SettingMenu.ADAS))
        }
    }

    /**
     * Returns the park-monitor screen built below.
     */
    override fun getParkMonitorMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = buildParkMonitorMenus(type!!, subType!!, value!!)

    fun buildParkMonitorMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        val result: MutableList<SettingMenuItem> = ArrayList()
        // The master switch registers two keys as dependent rows: PARK_MONITOR_COMMON_SENSITIVITY
        // and CRASH_RESPONSE_STRATEGY. The sensitivity row this method adds uses the key
        // PARK_MONITOR_COMMON_SENSITIVITY_MAX, so the dependence is only as strong as the link
        // between those two keys.
        result.add(
            SettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY)
        )
        // Each of the three rows after the switch is tied to it twice, once for display and once
        // for enabling. The "^(?!0|OFF)" pattern matches values that do not start with "0" or
        // "OFF", so "1" or "ON" match while "0" and "OFF" do not.
        result.add(
            SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
        )
        result.add(
            SettingMenuItem(
                SettingMenu.CRASH_RESPONSE_STRATEGY,
                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                SettingMenuItem.Direction.CENTER
            )
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
        )
        // This row makes the same two calls as the rows above but in the reverse order, display
        // before enable.
        result.add(
            SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
        )
        return result
    }

    /**
     * Returns the event-detection screen built below.
     */
    override fun getEventDetectionMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem> = buildEventDetectionMenus(type!!, subType!!, value!!)

    fun buildEventDetectionMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        return buildList {
            // The switch lists the five-level sensitivity key as its dependent, and the second row
            // names the switch back, so this screen has exactly one switch and one row that
            // depends on it.
            add(
                SettingMenuItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY)
                    .setSwitchChanged(true)
            )
            // The sensitivity row is gated by the same not-"0"/not-"OFF" pattern as the
            // park-monitor rows.
            add(
                SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY, "", SettingMenuItem.Direction.BOTTOM)
                    .dependOn4Enable(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, "^(?!0|OFF)")
                    .dependOnSwtich4Display(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                    .showDivideLine(true)
            )
        }
    }

    /**
     * Forces the three arguments non-null and passes the connection state through to the main-list
     * builder.
     */
    override fun getMainMenusFiltered(type: Int?, subType: Int?, value: Long?, isWifiConnected: Boolean): List<SettingMenuItem> {
        return buildMainMenus(type!!, subType!!, value!!, isWifiConnected)
    }

    fun buildMainMenus(type: Int, subType: Int, value: Long, isWifiConnected: Boolean): List<SettingMenuItem> {
        // Row order is the on-screen order: each section is a GROUP_* header, its rows from TOP to
        // BOTTOM, then a GROUP_DIVIDER, and the list ends with three BG_LINE rows. Counted row by
        // row, the list has 47 entries with isCommonFeatureEnabled off and 51 with it on, because
        // of the four optional rows (logo watermark, voice language, date format, speed unit).
        return buildList {
            add(SettingMenuItem(SettingMenu.GROUP_VIDEO))
            // video
            add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE))
            add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
            if (isCommonFeatureEnabled) {
                add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER))
            }
            // p1n
            add(SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N))
            // streamRecord
            add(getDisableMenuIfWifiNoConnected(SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER), isWifiConnected))
            // boot
            add(SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE))

            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // monitor
            add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP))
            // Names the park-monitor switch and the SENSITIVITY_MAX row, which are the keys of the
            // rows that buildParkMonitorMenus adds.
            add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX))
            // Names the same two keys that buildEventDetectionMenus uses for its switch and
            // sensitivity rows.
            add(SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY))
            add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE))
            add(SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // smart driver
            add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
            // detection sensitivity
            add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
            // setEnableAndShowValue(true) is applied before the item is passed to the helper, so
            // the helper clears its static value to null. Its enabled state still follows the wifi
            // connection.
            add(getDisableMenuIfWifiNoConnected(SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.ADAS)
                .setEnableAndShowValue(true), isWifiConnected))

            // This route names two dependent keys, voice control and language selection.
            add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2).addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT))

            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // sound
            add(SettingMenuItem(SettingMenu.GROUP_SOUND))
            add(SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS_NEW))
            add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // system
            add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
            // With isCommonFeatureEnabled on, voice language is the TOP row of the system group
            // and is renamed to the system-language string. With it off, the group begins at the
            // CENTER-marked park entry-time row.
            if(isCommonFeatureEnabled){
                add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP).rename(getString(R.string.dc_system_language)))

            }
            add(SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(
                SettingMenu.PARK_MONITOR_ENTERTIME_4))
            add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(
                SettingMenu.SCREEN_STANDBY_MODE_3))
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
            // Date format and speed unit are added only together with the common feature, and they
            // sit between the system-time and satellite-status rows.
            if (isCommonFeatureEnabled) {
                add(SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER))
            }
            add(SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER))
            add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // data
            add(SettingMenuItem(SettingMenu.GROUP_DATA))
            // Both data rows are gated on wifi, so with no connection the whole data section is
            // shown disabled with the need-wifi hint.
            add(getDisableMenuIfWifiNoConnected(SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP), isWifiConnected))
            add(getDisableMenuIfWifiNoConnected(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM), isWifiConnected))
            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
            // reset
            add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
            add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
            add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))

            add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

            // trailing background rows
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
            add(SettingMenuItem(SettingMenu.BG_LINE))
        }
    }

    /**
     * Returns the cloud electronic-dog rows; the declared nullable result is never null here.
     */
    override fun getUpdateMenus(type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = buildCloudEdogMenus(type!!, subType!!, value!!)

    fun buildCloudEdogMenus(type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        val result: MutableList<SettingMenuItem> = ArrayList()
        // All five rows are always added, unlike buildEdogMenus. Visibility of the four rows after
        // the master switch rests on dependOnSwtich4Display(CLOUD_ELECTRONIC_DOG) rather than on
        // which rows are in the list.
        result.add(
            SettingMenuItem(
                SettingMenu.CLOUD_ELECTRONIC_DOG,
                true,
                SettingMenuItem.Direction.TOP
            )
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain))
        )
        result.add(
            SettingMenuItem(
                SettingMenu.GROUP_EDOG_BROADCAST,
                SettingMenuItem.Direction.CENTER
            )
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        result.add(
            SettingMenuItem(
                SettingMenu.CLOUD_ELECTRONIC_DOG_EYE,
                true,
                SettingMenuItem.Direction.CENTER
            )
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        result.add(
            SettingMenuItem(
                SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION,
                true,
                SettingMenuItem.Direction.CENTER
            )
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        // The broadcast explanation is attached to the last row of the group instead of to the
        // group header row.
        result.add(
            SettingMenuItem(
                SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY,
                true,
                SettingMenuItem.Direction.BOTTOM
            )
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain))
        )
        return result
    }

    /**
     * Four arguments are force-unwrapped here, so a null HisiMenu also throws NullPointerException
     * before building.
     */
    override fun getHisiMenus(menu: HisiMenu?, type: Int?, subType: Int?, value: Long?): List<SettingMenuItem>? = buildEdogMenus(menu!!, type!!, subType!!, value!!)

    fun buildEdogMenus(menu: HisiMenu, type: Int, subType: Int, value: Long): List<SettingMenuItem> {
        // True only when getEdog_on() returns exactly "1". The literal is on the left, so a null
        // result compares as false rather than throwing. Example: "1" gives true, while "0", "", "
        // 1" or null give false.
        val edogMenuEnabled = !TextUtils.isEmpty(menu.getEdog_on()) && "1" == menu.getEdog_on()
        return buildList {
            // The device value decides the row count at build time: with edog off only this switch
            // is added, as ROUND; with it on, the switch is TOP and three more rows follow, or
            // four with isCommonFeatureEnabled.
            add(
                SettingMenuItem(
                    SettingMenu.ELECTRONIC_DOG,
                    true,
                    if (edogMenuEnabled) SettingMenuItem.Direction.TOP else SettingMenuItem.Direction.ROUND
                )
                    .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain))
            )
            if (edogMenuEnabled) {
                add(
                    SettingMenuItem(
                        SettingMenu.GROUP_EDOG_BROADCAST,
                        SettingMenuItem.Direction.CENTER
                    )
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                )
                add(
                    SettingMenuItem(
                        SettingMenu.ELECTRONIC_DOG_PHOTO,
                        true,
                        SettingMenuItem.Direction.CENTER
                    )
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                )
                // Road condition closes the group as BOTTOM unless the rate-limit row is added
                // after it, in which case it is CENTER.
                add(
                    SettingMenuItem(
                        SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION,
                        true,
                        if (isCommonFeatureEnabled) SettingMenuItem.Direction.CENTER else SettingMenuItem.Direction.BOTTOM
                    )
                        .dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                        .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain))
                )
                // The rate-limit row appears only when both the device edog value is "1" and the
                // common feature is on, and it then takes the BOTTOM position.
                if(isCommonFeatureEnabled){
                    add(
                        SettingMenuItem(
                            SettingMenu.ELECTRONIC_DOG_RATELIMIT,
                            true,
                            SettingMenuItem.Direction.BOTTOM
                        ).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    )
                }
            }
        }
    }

}
