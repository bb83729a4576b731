/*
 * Assembles the row lists that the dashcam settings screens display. The overrides of
 * BaseMenuConfig each forward to one builder in this class, which returns an ordered list of
 * SettingMenuItem rows. Most rows are given a Direction (TOP, CENTER, BOTTOM or ROUND) that marks
 * their place in a visual group. Route rows on the main page name the action menus they lead to
 * through addDependence4ActionMenu. Rows on sub-pages tie themselves to a switch row through
 * dependOnSwtich4Display or dependOn4Enable. Some sub-lists come from ExtendedSettingMenus or from
 * the inherited buildChoiceItems rather than being built here.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import android.text.TextUtils
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenu.*
import com.mibetro.dashcam.model.SettingMenuItem
import com.mibetro.dashcam.model.hisi.HisiMenu

/**
 * cam is handed straight to BaseMenuConfig. No builder in this class refers to cam directly; they
 * read only getString2 texts, the HisiMenu passed in, and isVideoSD.
 */
class MainMenuConfig(cam: DashCam?) : BaseMenuConfig(cam) {
    /**
     * Key 0 selects the park-monitor sensitivity menu and key 1 the event-detect one. A lookup
     * with any other key returns null from the map.
     */
    override fun getSensitivityMenus(): Map<Int, SettingMenu?> =
        mapOf(
            0 to SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX,
            1 to SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY
        )

    /**
     * Each override below only forwards to one builder in this class. A hook's name and the topic
     * of the list it returns do not always match: getVoiceMenus yields the time-lapse list, for
     * example, and getBatteryMenus the G-sensor switch pair.
     */
    override fun getAdasMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildAdasWarningMenus(vtype, type, vid)
    }

    override fun getMainMenusFiltered(vtype: Int, type: Int, vid: Long, isVideoSD: Boolean): List<SettingMenuItem> {
        return buildMainSettingMenus(vtype, type, vid, isVideoSD)
    }

    override fun getVoiceMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadTimeLapseConfig(vtype, type, vid)
    }

    override fun getOtherMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadP1nChoices(vtype, type, vid)
    }

    override fun getExtraMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadParkMonitorThresholdConfig(vtype, type, vid)
    }

    override fun getBatteryMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildGsensorMenus(vtype, type, vid)
    }

    override fun getHisiMenus(menu: HisiMenu?, vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        // menu must be non-null. The !! operator throws NullPointerException before
        // buildHisiEdogMenus is reached.
        return buildHisiEdogMenus(menu!!, vtype, type, vid)
    }

    override fun getSystemMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildWifiBandMenus(vtype, type, vid)
    }

    override fun getNetworkMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadVideoCodeConfig(vtype, type, vid)
    }

    override fun getMotionMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadAudioChoices(vtype, type, vid)
    }

    override fun getParkingMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadVoiceControlChoices(vtype, type, vid)
    }

    override fun getDisplayMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadWdrChoices(vtype, type, vid)
    }

    override fun getGpsMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildSystemTimeMenus(vtype, type, vid)
    }

    override fun getLanguageMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadVoltageProtectChoices(vtype, type, vid)
    }

    override fun getWatermarkMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadSpeedWatermarkChoices(vtype, type, vid)
    }

    override fun getP2pMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadSynPathConfig(vtype, type, vid)
    }

    override fun getUpdateMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildCloudEdogMenus(vtype, type, vid)
    }

    override fun getAlarmMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadVolumeConfig(vtype, type, vid)
    }

    override fun getDetectMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return loadParkMonitorEntertimeChoices(vtype, type, vid)
    }


    override fun getBoolAdasAlertMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildAdasSwitchMenus(vtype, type, vid)
    }

    override fun getParkMonitorMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildParkMonitorMenus(vtype, type, vid)
    }

    /**
     * Builds the main settings page in display order. Sections follow in this order: video, park
     * guard, smart drive, sound, system, data and reset. A GROUP_DIVIDER item separates each
     * section from the next. vtype, type and vid are accepted but not read here; only isVideoSD
     * affects the result, through applyEnableState.
     */
    fun buildMainSettingMenus(vtype: Int, type: Int, vid: Long, isVideoSD: Boolean): List<SettingMenuItem> {
        val settingMenuItems: MutableList<SettingMenuItem> = ArrayList()
        // Each section opens with a GROUP_ header item. The rows after it form one card: the first
        // row is TOP, the middle rows are CENTER and the closing row is BOTTOM.
        settingMenuItems.add(SettingMenuItem(GROUP_VIDEO))

        // image setting
        settingMenuItems.add(SettingMenuItem(VIDEO_CODE_ROUTE,
            SettingMenuItem.Direction.TOP).addDependence4ActionMenu(VIDEO_CODE))
        // Rows without an addDependence4ActionMenu call name only their own SettingMenu and carry
        // no action-menu dependency.
        settingMenuItems.add(SettingMenuItem(VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(RECORD_TIME, SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(
            DEMIST_CHOICE, true,
            SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(
            SPEED_MARK_CHOICE, true,
            SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(LATITUDE_MARK_CHOICE, true, SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER))
        // A route row names the action menu it leads to. P1N_ROUTE, for example, depends on P1N_N,
        // the same menu that loadP1nChoices builds choice rows for.
        settingMenuItems.add(SettingMenuItem(P1N_ROUTE,
            SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(P1N_N))
        // isVideoSD is passed to applyEnableState for four rows on this page: this one, the ADAS
        // route, WHEELPATH_ENTRANCE and GET_LOG.
        settingMenuItems.add(applyEnableState(isVideoSD, SettingMenuItem(ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER)))
        settingMenuItems.add(
            SettingMenuItem(BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(BOOT_UP_ALLOW_P2P_CHOICE)
        )

        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))

        //park monitoring
        settingMenuItems.add(SettingMenuItem(GROUP_PARK_GUARD))

        settingMenuItems.add(SettingMenuItem(PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP))
        // Carries both the total switch and the sensitivity menu. This is the same pair that the
        // first two rows of buildParkMonitorMenus show, and index 0 of getSensitivityMenus also
        // names that sensitivity menu.
        settingMenuItems.add(SettingMenuItem(DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
            .addDependence4ActionMenu(PARK_MONITOR_TOTAL_SWITCH)
            .addDependence4ActionMenu(PARK_MONITOR_COMMON_SENSITIVITY_MAX))
        settingMenuItems.add(SettingMenuItem(TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER)
            .addDependence4ActionMenu(TIME_LAPSE))
        settingMenuItems.add(SettingMenuItem(VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM)
            .addDependence4ActionMenu(VOLTAGE_PROTECT))
        settingMenuItems.add(SettingMenuItem(VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM)
            .addDependence4ActionMenu(VOLTAGE_PROTECT_NINE))

        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))

        //smart assist
        settingMenuItems.add(SettingMenuItem(GROUP_SMART_DRIVE))
        // Depends on the switch and sensitivity menus that buildGsensorMenus lays out as its two
        // rows.
        settingMenuItems.add(
            SettingMenuItem(GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(GSENSOR_COMMON_FIVE_SENSITIVITY))

        // setEnableAndShowValue(true) and the ADAS dependency are set on the item first.
        // applyEnableState then receives the fully configured item, so this call must stay
        // outermost.
        settingMenuItems.add(applyEnableState(
            isVideoSD, SettingMenuItem(
                ADAS_ROUTE_REDESIGN,
                SettingMenuItem.Direction.CENTER
            )
                .addDependence4ActionMenu(ADAS)
                .setEnableAndShowValue(true)
        ))
        settingMenuItems.add(
            SettingMenuItem(VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(VOICE_CONTROL_2)
        )
        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))
        settingMenuItems.add(SettingMenuItem(GROUP_SOUND))
        // The volume route carries two dependencies, VOLUME_SWITCH and VOLUME_SENS, which are kept
        // in that order.
        settingMenuItems.add(
            SettingMenuItem(VOLUME_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(VOLUME_SWITCH)
                .addDependence4ActionMenu(VOLUME_SENS)
        )
        settingMenuItems.add(SettingMenuItem(TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER))
        settingMenuItems.add(SettingMenuItem(AUDIO_ROUTE,
            SettingMenuItem.Direction.BOTTOM))

        //common settings
        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))
        settingMenuItems.add(SettingMenuItem(GROUP_SYSTEM))
        settingMenuItems.add(SettingMenuItem(VOICE_LANGUAGE, SettingMenuItem.Direction.TOP))
        //Park Monitoring Sleeping Time
        settingMenuItems.add(SettingMenuItem(PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
            .addDependence4ActionMenu(PARK_MONITOR_ENTERTIME_4));
        //wifi name and password setting
        settingMenuItems.add(SettingMenuItem(WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        // The system group runs from VOICE_LANGUAGE (TOP) through these CENTER rows to ABOUT
        // (BOTTOM).
        settingMenuItems.add(SettingMenuItem(SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(SettingMenuItem(DATEFORMAT, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(SettingMenuItem(SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(SettingMenuItem(SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(SettingMenuItem(ABOUT, SettingMenuItem.Direction.BOTTOM))

        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))
        settingMenuItems.add(SettingMenuItem(GROUP_DATA))
        // The data-group rows are built without a Direction argument and rely on the
        // SettingMenuItem constructor's handling of that case.
        settingMenuItems.add(applyEnableState(isVideoSD, SettingMenuItem(WHEELPATH_ENTRANCE)))
        settingMenuItems.add(applyEnableState(isVideoSD, SettingMenuItem(GET_LOG)))

        settingMenuItems.add(SettingMenuItem(GROUP_DIVIDER))
        settingMenuItems.add(SettingMenuItem(GROUP_RESET_DEVICE))
        // SD_FORMAT and RESET form a two-row card, with no CENTER row between them.
        settingMenuItems.add(SettingMenuItem(SD_FORMAT, SettingMenuItem.Direction.TOP))

        settingMenuItems.add(SettingMenuItem(RESET, SettingMenuItem.Direction.BOTTOM))

        // 0..2 is an inclusive range, so three BG_LINE items are appended after the reset card.
        for (i in 0..2) {
            settingMenuItems.add(SettingMenuItem(BG_LINE))
        }
        // The returned list is the same ArrayList that was filled above, now typed as a read-only
        // List.
        return settingMenuItems
    }

    /**
     * Five ADAS warning toggles form one card, each created with the boolean flag set. Only the
     * lane-departure row gets explanatory text.
     */
    fun buildAdasWarningMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        val settingMenus: MutableList<SettingMenuItem> = ArrayList()
        settingMenus.add(SettingMenuItem(ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
        // addIntroduce receives the lane-departure explanation string together with a second
        // argument of true.
        settingMenus.add(SettingMenuItem(ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true))
        settingMenus.add(SettingMenuItem(ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER))
        settingMenus.add(SettingMenuItem(ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER))
        settingMenus.add(SettingMenuItem(ADAS_RIDER_COLLISION, true, SettingMenuItem.Direction.BOTTOM))
        return settingMenus
    }

    /**
     * Choice rows for SPEED_WATERMARK come from the inherited buildChoiceItems; vtype, type and
     * vid are not used.
     */
    fun loadSpeedWatermarkChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(SPEED_WATERMARK)
    }

    fun loadP1nChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(P1N_N)
    }

    /**
     * Only vtype and type are forwarded; vid is dropped.
     */
    fun loadSynPathConfig(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(vtype, type)
    }

    fun buildGsensorMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        // Two rows: the G-sensor switch, then its sensitivity picker, which is tied to that
        // switch.
        return buildList {
            val settingMenu = GSENSOR_TOTAL_SWITCH
            // setSwitchChanged(true) is set on the switch row. The switch also names the
            // sensitivity menu as its action dependency, mirroring the main-page GSENSOR_ROUTE
            // row.
            add(SettingMenuItem(
                settingMenu, true,
                SettingMenuItem.Direction.TOP).addDependence4ActionMenu(GSENSOR_COMMON_FIVE_SENSITIVITY)
                .setSwitchChanged(true))
            val s = GSENSOR_COMMON_FIVE_SENSITIVITY
            // The enable pattern "^(?!0|OFF)" uses a negative lookahead at the start of the
            // string. "1" and "ON" match, while "0", "OFF", "01" and "OFFX" do not, because a
            // leading 0 or OFF fails the lookahead.
            add(SettingMenuItem(
                s,
                SettingMenuItem.Direction.BOTTOM
            ).dependOnSwtich4Display(settingMenu)
                .dependOn4Enable(settingMenu, "^(?!0|OFF)")
                .showDivideLine(true))
        }
    }

    /**
     * The video code rows come entirely from ExtendedSettingMenus, and none of the arguments are
     * passed on.
     */
    fun loadVideoCodeConfig(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    fun loadTimeLapseConfig(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    fun loadVoltageProtectChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(VOLTAGE_PROTECT)
    }

    /**
     * PARK_MONITOR_ENTERTIME_4 is the action menu named by the main page's
     * PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN row.
     */
    fun loadParkMonitorEntertimeChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(PARK_MONITOR_ENTERTIME_4)
    }

    fun loadParkMonitorThresholdConfig(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getParkMonitorThresholdAndCrashMenus()
    }

    /**
     * Three rows: the ADAS master switch, then the alert settings and the lens-calibration rows,
     * both of which are tied to that switch for display.
     */
    fun buildAdasSwitchMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildList {
            val enable = ADAS
            // The switch is renamed with dc_adas_switch and receives two introduction texts,
            // passed in the order open explanation, then off explanation.
            add(
                SettingMenuItem(enable, true, SettingMenuItem.Direction.TOP)
                    .setSwitchChanged(true)
                    .rename(getString2(R.string.dc_adas_switch))
                    .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain))
            )
            val value = ADAS_ALERT_REDESIGN
            add(SettingMenuItem(
                value,
                SettingMenuItem.Direction.CENTER
            )
                .showDivideLine(true)
                .dependOnSwtich4Display(enable))
            // The calibration row carries its own explanation with the true flag and, like the
            // alert row, depends on the ADAS switch for display.
            add(SettingMenuItem(
                ADAS_CAMERA_LENS_CALIBRATION,
                SettingMenuItem.Direction.BOTTOM
            ).addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain), true)
                .dependOnSwtich4Display(enable))
        }
    }

    /**
     * Builds the cloud electronic-dog page. Five rows are always returned; the four after the
     * switch all call dependOnSwtich4Display with CLOUD_ELECTRONIC_DOG.
     */
    fun buildCloudEdogMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        val settingMenuItems: MutableList<SettingMenuItem> = ArrayList()
        val settingMenu = CLOUD_ELECTRONIC_DOG
        // The switch row is renamed and given an introduction using the same two strings that the
        // Hisi variant uses.
        settingMenuItems.add(
            SettingMenuItem(settingMenu, true, SettingMenuItem.Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain))
        )
        settingMenuItems.add(
            SettingMenuItem(
                GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(settingMenu)
        )
        settingMenuItems.add(
            SettingMenuItem(
                CLOUD_ELECTRONIC_DOG_EYE, true,
                SettingMenuItem.Direction.CENTER
            ).dependOnSwtich4Display(settingMenu)
        )
        settingMenuItems.add(
            SettingMenuItem(
                CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true,
                SettingMenuItem.Direction.CENTER
            ).dependOnSwtich4Display(settingMenu)
        )
        // The closing BOTTOM row carries the broadcast explanation text for the whole group.
        settingMenuItems.add(
            SettingMenuItem(
                CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true,
                SettingMenuItem.Direction.BOTTOM
            ).dependOnSwtich4Display(settingMenu)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain))
        )
        return settingMenuItems
    }

    /**
     * Builds the electronic-dog page from a HisiMenu. Whether the dependent rows are added at all
     * depends on menu.edog_on, unlike the cloud variant, which always adds them.
     */
    fun buildHisiEdogMenus(menu: HisiMenu, vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        val settingMenuItems: MutableList<SettingMenuItem> = ArrayList()
        // showEdog is true only when edog_on equals "1". For example, "1" gives true and four rows
        // follow the switch. "0", null or "" give false, and the list holds the switch alone.
        val showEdog = !TextUtils.isEmpty(menu.edog_on) && "1" == menu.edog_on
        val settingMenu = ELECTRONIC_DOG
        // When the switch row is alone it becomes a ROUND card; otherwise it opens the card as
        // TOP.
        settingMenuItems.add(SettingMenuItem(
            settingMenu, true,
            if (showEdog) SettingMenuItem.Direction.TOP else SettingMenuItem.Direction.ROUND
        )
            .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
            .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain)))
        if (showEdog) {
            settingMenuItems.add(SettingMenuItem(
                GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(settingMenu))
            settingMenuItems.add(SettingMenuItem(
                ELECTRONIC_DOG_PHOTO, true,
                SettingMenuItem.Direction.CENTER
            ).dependOnSwtich4Display(settingMenu))
            settingMenuItems.add(SettingMenuItem(
                CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true,
                SettingMenuItem.Direction.CENTER
            ).dependOnSwtich4Display(settingMenu)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)))
            settingMenuItems.add(SettingMenuItem(
                ELECTRONIC_DOG_RATELIMIT,
                true,
                SettingMenuItem.Direction.BOTTOM
            ).dependOnSwtich4Display(settingMenu))
        }
        return settingMenuItems
    }

    /**
     * Three rows: the park-monitor total switch, then the sensitivity picker and the crash
     * response strategy row.
     */
    fun buildParkMonitorMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildList {
            val totalSwitchMenu = PARK_MONITOR_TOTAL_SWITCH
            // The switch names both following menus as action dependencies and has
            // setSwitchChanged(true) set on it.
            add(SettingMenuItem(
                totalSwitchMenu, true,
                SettingMenuItem.Direction.TOP).addDependence4ActionMenu(PARK_MONITOR_COMMON_SENSITIVITY_MAX).setSwitchChanged(true).addDependence4ActionMenu(CRASH_RESPONSE_STRATEGY))
            val s = PARK_MONITOR_COMMON_SENSITIVITY_MAX
            // The sensitivity row is given an empty string as its second constructor argument. It
            // uses the same "^(?!0|OFF)" enable rule as the G-sensor row, plus a display
            // dependency on the total switch.
            add(SettingMenuItem(
                s,
                "",
                SettingMenuItem.Direction.CENTER
            ).showDivideLine(true).dependOn4Enable(totalSwitchMenu, "^(?!0|OFF)").dependOnSwtich4Display(totalSwitchMenu))
            // The crash strategy row takes the dialog description string as its second argument
            // and has the same two dependencies on the total switch.
            add(SettingMenuItem(
                CRASH_RESPONSE_STRATEGY,
                getString2(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                SettingMenuItem.Direction.BOTTOM
            ).dependOn4Enable(totalSwitchMenu, "^(?!0|OFF)").dependOnSwtich4Display(totalSwitchMenu))
        }
    }


    fun loadWdrChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(WDR)
    }

    fun loadVolumeConfig(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return ExtendedSettingMenus.getVolumeMenus()
    }

    /**
     * VOICE_CONTROL_2 is the action menu named by the main page's VOICE_CONTROL_ROUTE row.
     */
    fun loadVoiceControlChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(VOICE_CONTROL_2)
    }

    /**
     * Builds the time page: a standalone correct-time row, then a GPS time switch with time-zone
     * and summer-hours rows tied to it.
     */
    fun buildSystemTimeMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        val settingMenuItems: MutableList<SettingMenuItem> = ArrayList()
        // The SYSTEMTIME row is ROUND, so it stands as its own card. It is renamed and given an
        // explanation.
        settingMenuItems.add(
            SettingMenuItem(SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(getString2(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString2(R.string.dc_setting_correct_system_time_explain))
        )
        val value = SYSTEMTIME_BY_GPS
        // The GPS switch has setSwitchChanged(true) set on it, and the two rows that follow use it
        // as their display dependency.
        settingMenuItems.add(SettingMenuItem(
            value, true,
            SettingMenuItem.Direction.ROUND
        )
            .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
            .setSwitchChanged(true))
        // The time-zone row passes the select-time-zone string as its second argument and shows a
        // divide line.
        settingMenuItems.add(SettingMenuItem(
            SYSTEMTIME_BY_TIMEZONE,
            getString2(R.string.dc_select_your_time_zone),
            SettingMenuItem.Direction.CENTER
        ).dependOnSwtich4Display(value)
            .showDivideLine(true))
        // The summer-hours row reuses the GPS time explanation string as its introduction.
        settingMenuItems.add(SettingMenuItem(
            SYSTEMTIME_BY_SUMMER_HOURS, true,
            SettingMenuItem.Direction.BOTTOM
        ).addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
            .dependOnSwtich4Display(value))
        return settingMenuItems
    }

    fun loadAudioChoices(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        return buildChoiceItems(AUDIO_N)
    }

    /**
     * Takes the Wi-Fi rows from ExtendedSettingMenus and appends a WIFI_BAND row to the list it
     * receives.
     */
    fun buildWifiBandMenus(vtype: Int, type: Int, vid: Long): List<SettingMenuItem> {
        val settingMenuItems = ExtendedSettingMenus.getWifiMenus()
        // Calling add requires getWifiMenus to return a mutable list. The band row is a ROUND card
        // placed after all the rows that getWifiMenus returned.
        settingMenuItems.add(SettingMenuItem(WIFI_BAND, SettingMenuItem.Direction.ROUND))
        return settingMenuItems
    }
}
