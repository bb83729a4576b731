/*
 * Builds the rows of a dash cam settings screen as ordered lists of SettingMenuItem values, using
 * SettingMenu keys and strings fetched through the inherited getString2. getMainMenusFiltered
 * produces the top-level page. There, each section is a GROUP_ header followed by rows whose
 * Direction marks their place in the section: TOP, CENTER and BOTTOM, or ROUND for a lone row.
 * Sections are separated by GROUP_DIVIDER rows. Each overridden get...Menus method forwards to one
 * builder for a sub-page, which comes from BaseMenuConfig.buildChoiceItems, from
 * ExtendedSettingMenus, or from rows assembled here. Optional rows are gated by the inherited
 * isCommonFeatureEnabled, and isWifi affects rows only through applyEnableState.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem

/**
 * Hands the DashCam straight to BaseMenuConfig and declares no fields of its own, so every list
 * assembled in this class is built fresh on each call.
 */
class MainSettingMenuConfig2(dashCam: DashCam) : BaseMenuConfig(dashCam) {

    /**
     * Returns the main page in display order, so the position of each add decides where its row
     * appears. Direction values are written per row and are not computed from neighbouring rows.
     * When isCommonFeatureEnabled() returns false, the optional rows drop out and the remaining
     * rows keep their literal Direction; in the system group, for example,
     * SCREEN_PROTECTION_MODE_CHOICE stays CENTER. isWifi is read only for the three rows wrapped
     * in applyEnableState.
     */
    override fun getMainMenusFiltered(
        index: Int,
        subIndex: Int,
        escapingIndex: Long,
        isWifi: Boolean
    ): List<SettingMenuItem> = buildList {
        // video
        add(SettingMenuItem(SettingMenu.GROUP_VIDEO))
        // Opens the video section with TOP and links the route row to VIDEO_CODE through
        // addDependence4ActionMenu. Whatever that chained call returns is what gets added to the
        // list.
        add(
            SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE)
        )
        add(
            SettingMenuItem(
                SettingMenu.VIDEO_RESOLUTION_AND_FPS,
                SettingMenuItem.Direction.CENTER
            )
        )
        add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER))
        // The speed, latitude and logo watermark rows exist only while isCommonFeatureEnabled() is
        // true. They use the constructor that takes a Boolean before the Direction.
        if(isCommonFeatureEnabled()) {
            add(
                SettingMenuItem(
                    SettingMenu.SPEED_MARK_CHOICE,
                    true,
                    SettingMenuItem.Direction.CENTER
                )
            )
            add(
                SettingMenuItem(
                    SettingMenu.LATITUDE_MARK_CHOICE,
                    true,
                    SettingMenuItem.Direction.CENTER
                )
            )
            add(
                SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, SettingMenuItem.Direction.CENTER)
            )
        }
        // Links the route row to P1N_N, the same key that buildP1nItems turns into a choice list
        // for getOtherMenus.
        add(
            SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.P1N_N)
        )
        // The row added is whatever applyEnableState returns for this route item and isWifi. It
        // still closes the video group, so it carries BOTTOM.
        add(
            applyEnableState(
                SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM),
                isWifi
            )
        )
        // park guard
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        // The park guard section runs TOP, CENTER, BOTTOM across its three rows, so adding or
        // removing a row here means adjusting the Direction values by hand.
        add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
        add(
            SettingMenuItem(
                SettingMenu.PARK_MONITOR_RECORD_TIME,
                SettingMenuItem.Direction.TOP
            )
        )
        // Links the row to PARK_MONITOR_TOTAL_SWITCH and PARK_MONITOR_COMMON_SENSITIVITY_MAX,
        // which are the switch and the sensitivity row that buildParkMonitorItems builds for
        // getTimeLapseMenus.
        add(
            SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
        )
        add(
            SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE)
        )
        //drive
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
        // The smart-drive section holds a single row, so it carries ROUND. It is linked to
        // GSENSOR_TOTAL_SWITCH and GSENSOR_COMMON_FIVE_SENSITIVITY, the pair that
        // buildGsensorItems builds for getUpdateMenus.
        add(
            SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY)
        )
        //sound
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_SOUND))
        // Links the volume row to VOLUME_SWITCH and VOLUME_SENS, the two rows that
        // buildVolumeItems returns for getAlarmMenus.
        add(
            SettingMenuItem(SettingMenu.VOLUME_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS)
        )
        add(
            SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER)
        )
        // This toggle row is also linked to VOLUME_4, a key that is not used anywhere else in this
        // class.
        add(
            SettingMenuItem(SettingMenu.EMERGENCY_VIDEO_ALERT_SOUND, true, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.VOLUME_4)
        )
        add(
            SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER)
        )
        add(
            SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM)
        )
        //system
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
        // The language row is the only TOP row in the system group, and it is shown under the
        // dc_system_language string rather than its default label.
        if(isCommonFeatureEnabled()) {
            add(
                SettingMenuItem(
                    SettingMenu.VOICE_LANGUAGE,
                    SettingMenuItem.Direction.TOP
                ).rename(getString2(R.string.dc_system_language))
            )
        }
        add(
            SettingMenuItem(
                SettingMenu.SCREEN_PROTECTION_MODE_CHOICE,
                SettingMenuItem.Direction.CENTER
            ).addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE)
        )
        // Links the row to PARK_MONITOR_ENTERTIME_4, the key whose choices buildParkEntertimeItems
        // supplies through getDetectMenus.
        add(
            SettingMenuItem(
                SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN,
                SettingMenuItem.Direction.CENTER
            ).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4)
        )
        add(
            SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER)
        )
        add(
            SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER)
        )
        // Each gated block makes its own call to isCommonFeatureEnabled(). The watermark,
        // language, date and speed-unit rows therefore appear together only as long as that call
        // returns the same value throughout one build.
        if(isCommonFeatureEnabled()) {
            add(
                SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER)
            )
            add(
                SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER)
            )
        }
        add(
            SettingMenuItem(
                SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER
            )
        )
        add(
            SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM)
        )
        // data
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_DATA))
        // Both data rows go through applyEnableState. For example, with isWifi false, each row is
        // disabled and, unless isEnableAndShowValue() still reports true, shows the
        // need_connenct_wifi string.
        add(applyEnableState(SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP), isWifi))
        add(applyEnableState(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.BOTTOM), isWifi))
        // reset
        add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))
        add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
        // The reset section is a TOP/BOTTOM pair, with SD_FORMAT above RESET.
        add(
            SettingMenuItem(
                SettingMenu.SD_FORMAT,
                SettingMenuItem.Direction.TOP
            )
        )
        add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))
        //灰线补足
        for (i in 0..5) {
            // 0..5 is an inclusive range, so six BG_LINE rows are appended after RESET. The loop
            // variable is not read.
            add(SettingMenuItem(SettingMenu.BG_LINE))
        }
    }

    /**
     * The list this override returns is the time-lapse list that buildTimeLapseItems takes from
     * ExtendedSettingMenus.
     */
    override fun getVoiceMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildTimeLapseItems(index, subIndex, escapingIndex)
    }

    /**
     * Returns the EVENT_DETECTION choice list built by BaseMenuConfig.buildChoiceItems.
     */
    override fun getAlarmMenus2(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildEventDetectionItems(index, subIndex, escapingIndex)
    }

    /**
     * Returns the video code list from ExtendedSettingMenus through buildVideoCodeItems.
     */
    override fun getNetworkMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildVideoCodeItems(index, subIndex, escapingIndex)
    }

    /**
     * Returns the single TURN_ON_OFF_ALERT row from this class's override of
     * buildTurnOnOffAlertItems.
     */
    override fun getStorageMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildTurnOnOffAlertItems(index, subIndex, escapingIndex)
    }

    override fun getUpdateMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildGsensorItems(index, subIndex, escapingIndex)
    }

    override fun getAdasMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildAdasWarningItems(index, subIndex, escapingIndex)
    }

    override fun getAdasAlertMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildAdasSwitchItems(index, subIndex, escapingIndex)
    }

    /**
     * Returns a read-only List rather than a MutableList, because buildVolumeItems builds its
     * result with buildList.
     */
    override fun getAlarmMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): List<SettingMenuItem> {
        return buildVolumeItems(index, subIndex, escapingIndex)
    }

    /**
     * This override takes nullable arguments and calls buildChoiceItems directly, without a
     * build...Items method. Null arguments are accepted because none of them is passed on.
     */
    override fun getTimeMenus(
        index: Int?,
        subIndex: Int?,
        escapingIndex: Long?
    ): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE)
    }

    /**
     * Like getAlarmMenus, this returns a List, because buildSystemTimeItems is written with
     * buildList.
     */
    override fun getGpsMenus(index: Int, subIndex: Int, escapingIndex: Long): List<SettingMenuItem> {
        return buildSystemTimeItems(index, subIndex, escapingIndex)
    }

    override fun getWatermarkMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildSpeedWatermarkItems(index, subIndex, escapingIndex)
    }

    override fun getLanguageMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildVoltageProtectItems(index, subIndex, escapingIndex)
    }

    /**
     * buildSynPathItems passes index and subIndex through to
     * ExtendedSettingMenus.getAutoSyncWheelpathMenus.
     */
    override fun getP2pMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildSynPathItems(index, subIndex, escapingIndex)
    }

    override fun getSystemMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildWifiItems(index, subIndex, escapingIndex)
    }

    override fun getOtherMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildP1nItems(index, subIndex, escapingIndex)
    }

    override fun getTimeLapseMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildParkMonitorItems(index, subIndex, escapingIndex)
    }

    override fun getRouteMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildMonitorLightItems(index, subIndex, escapingIndex)
    }

    override fun getMotionMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildAudioItems(index, subIndex, escapingIndex)
    }

    override fun getDetectMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildParkEntertimeItems(index, subIndex, escapingIndex)
    }

    override fun getVoiceControlMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildVoiceControlItems(index, subIndex, escapingIndex)
    }

    override fun getWdrMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildWdrItems(index, subIndex, escapingIndex)
    }

    override fun getElectronicDogMenus(
        index: Int,
        subIndex: Int,
        escapingIndex: Long
    ): MutableList<SettingMenuItem> {
        return buildCloudElectronicDogItems(index, subIndex, escapingIndex)
    }

    /**
     * Three toggle rows form one TOP/CENTER/BOTTOM card. Only the lane departure row carries an
     * explanation, added with a second argument of true.
     */
    fun buildAdasWarningItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
        menus.add(
            SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true)
        )
        menus.add(SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.BOTTOM))
        return menus
    }

    /**
     * The ADAS switch row is marked with setSwitchChanged(true) and given two explanation strings,
     * one for on and one for off. The two rows after it name ADAS in dependOnSwtich4Display, which
     * ties their display to that switch row.
     */
    fun buildAdasSwitchItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(
            SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true).rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(
                    getString2(R.string.dc_setting_adas_switch_open_explain),
                    getString2(R.string.dc_setting_adas_switch_off_explain)
                )
        )
        // The alert row asks for a divide line and sits between the switch and the calibration
        // row, so it is CENTER.
        menus.add(
            SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS)
        )
        menus.add(
            SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(SettingMenu.ADAS)
        )
        return menus
    }

    fun buildAudioItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.AUDIO_N)
    }

    fun buildVoltageProtectItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOLTAGE_PROTECT)
    }

    /**
     * CLOUD_ELECTRONIC_DOG heads the card, and the four rows after it name it in
     * dependOnSwtich4Display. GROUP_EDOG_BROADCAST is added as a CENTER row inside the same card,
     * not as a separate section.
     */
    fun buildCloudElectronicDogItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(
            SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain))
        )
        menus.add(
            SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        menus.add(
            SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        menus.add(
            SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
        )
        // The last broadcast row closes the card with BOTTOM and carries the shared broadcast
        // explanation.
        menus.add(
            SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain))
        )
        return menus
    }

    /**
     * The total switch is linked to PARK_MONITOR_COMMON_SENSITIVITY and CRASH_RESPONSE_STRATEGY.
     * Its three dependent rows each pass PARK_MONITOR_TOTAL_SWITCH to both dependOn4Enable and
     * dependOnSwtich4Display.
     */
    fun buildParkMonitorItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(
            SettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY)
        )
        // The pattern "^(?!0|OFF)" matches any value that does not begin with "0" or "OFF". For
        // example, "1" and "ON" match, "0" and "OFF" do not, and "10" matches because it starts
        // with "1".
        menus.add(
            SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
        )
        // The crash response row is built with a description string, dc dialog text from
        // ic_setting_park_monotoring_crash_category_dialog_desc, and uses the same enable pattern
        // as the row above.
        menus.add(
            SettingMenuItem(
                SettingMenu.CRASH_RESPONSE_STRATEGY,
                getString2(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                SettingMenuItem.Direction.CENTER
            )
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
        )
        // COllISION_PILOT_LAMP closes the card with BOTTOM. It chains the same two dependencies in
        // the opposite order from the other dependent rows.
        menus.add(
            SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .dependOn4Enable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, "^(?!0|OFF)")
        )
        return menus
    }

    fun buildEventDetectionItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.EVENT_DETECTION)
    }

    /**
     * The sensitivity row is both BOTTOM and the only dependent row. It is enabled by the same
     * "^(?!0|OFF)" pattern, so a switch value of "0" or "OFF" does not match.
     */
    fun buildGsensorItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(
            SettingMenuItem(SettingMenu.GSENSOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY)
        )
        menus.add(
            SettingMenuItem(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.GSENSOR_TOTAL_SWITCH, "^(?!0|OFF)")
        )
        return menus
    }

    fun buildMonitorLightItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.MONITOR_LIGHT)
    }

    fun buildP1nItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.P1N_N)
    }

    fun buildParkEntertimeItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4)
    }

    fun buildSpeedWatermarkItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.SPEED_WATERMARK)
    }

    /**
     * The first two rows are ROUND, each standing alone. setSwitchChanged on the GPS row receives
     * isCommonFeatureEnabled(), so when that is false the flag is false.
     */
    fun buildSystemTimeItems(index: Int, subIndex: Int, escapingIndex: Long): List<SettingMenuItem> = buildList {
        add(
            SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(getString2(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString2(R.string.dc_setting_correct_system_time_explain))
        )
        add(
            SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled())
        )
        // Timezone and summer-hours rows are added only under the same check. Both name
        // SYSTEMTIME_BY_GPS in dependOnSwtich4Display, and together they form a CENTER/BOTTOM
        // pair.
        if (isCommonFeatureEnabled()) {
            add(
                SettingMenuItem(
                    SettingMenu.SYSTEMTIME_BY_TIMEZONE,
                    getString2(R.string.dc_select_your_time_zone),
                    SettingMenuItem.Direction.CENTER
                )
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS)
                    .showDivideLine(true)
            )
            add(
                SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS)
            )
        }
    }

    fun buildTimeLapseItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return ExtendedSettingMenus.getTimeLapseMenus()
    }

    /**
     * Overrides the base builder with a single ROUND row, since the row stands alone on its page.
     */
    override fun buildTurnOnOffAlertItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        val menus = mutableListOf<SettingMenuItem>()
        menus.add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND))
        return menus
    }

    fun buildVideoCodeItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return ExtendedSettingMenus.getVideoCodeMenus()
    }

    fun buildVoiceControlItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.VOICE_CONTROL_2)
    }

    /**
     * Overrides the base volume builder and returns two ROUND rows. The switch row links to
     * VOLUME_SENS through addDependence4ActionMenu.
     */
    override fun buildVolumeItems(index: Int, subIndex: Int, escapingIndex: Long): List<SettingMenuItem> = buildList {
        add(
            SettingMenuItem(SettingMenu.VOLUME_SWITCH, true, SettingMenuItem.Direction.ROUND)
                .addDependence4ActionMenu(SettingMenu.VOLUME_SENS)
        )
        // sensitivity is only enabled while the volume switch is on
        add(
            SettingMenuItem(SettingMenu.VOLUME_SENS, SettingMenuItem.Direction.ROUND)
                .dependOn4Enable(SettingMenu.VOLUME_SWITCH, "^(?!1|ON)", true)
        )
    }

    fun buildWdrItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return BaseMenuConfig.buildChoiceItems(SettingMenu.WDR)
    }

    fun buildSynPathItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return ExtendedSettingMenus.getAutoSyncWheelpathMenus(index, subIndex)
    }

    fun buildWifiItems(index: Int, subIndex: Int, escapingIndex: Long): MutableList<SettingMenuItem> {
        return ExtendedSettingMenus.getWifiMenus()
    }

    /**
     * Used by getMainMenusFiltered for the rotate-stream, wheelpath and log rows. It first sets
     * the enabled state from isWifi, then picks the static value display, and returns whatever
     * setStaticValueDisplay returns.
     */
    private fun applyEnableState(item: SettingMenuItem, isWifi: Boolean): SettingMenuItem {
        item.setEnabled(isWifi)
        // isEnableAndShowValue() runs after setEnabled, so it sees the state just set. When it
        // reports true, the static display is cleared by passing null.
        return if (item.isEnableAndShowValue()) {
            item.setStaticValueDisplay(null)
        } else {
            // Otherwise the text depends on isWifi. When isWifi is false, the row gets the
            // need_connenct_wifi string; for example, a disabled GET_LOG row shows that message.
            item.setStaticValueDisplay(if (isWifi) "" else getString2(R.string.need_connenct_wifi))
        }
    }

}
