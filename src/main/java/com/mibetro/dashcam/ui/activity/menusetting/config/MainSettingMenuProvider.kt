/*
 * Builds the row lists for the dash camera's settings pages, plus the top-level page that links to
 * them. Each page hook inherited from BaseMenuConfig delegates to one builder here, and the
 * builder it calls, not the hook's name, decides the content: getRouteMenus, for example, yields
 * the MONITOR_LIGHT choice list. Builders chain SettingMenuItem calls so a child row's display and
 * enable state are tied to a master switch row in the same list. Several rows are added only if
 * isCommonFeatureEnabled() returns true while the builder runs, so a change to that flag shows
 * only in lists built afterwards.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config

import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.R
import com.mibetro.dashcam.model.SettingMenu
import com.mibetro.dashcam.model.SettingMenuItem

/**
 * The optional camera goes straight to BaseMenuConfig; nothing in this class reads it directly.
 */
internal class MainSettingMenuProvider(cam: DashCam?) : BaseMenuConfig(cam) {

    /**
     * Almost every builder ignores index, subIndex and time. The one exception is
     * loadCommonSynPathItems, which forwards index and subIndex to ExtendedSettingMenus and drops
     * time.
     */
    override fun getRouteMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildMonitorLightItems(index, subIndex, time)

    override fun getTimeLapseMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildParkMonitorItems(index, subIndex, time)

    override fun getP2pMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            loadCommonSynPathItems(index, subIndex, time)

    override fun getWatermarkMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildSpeedWatermarkItems(index, subIndex, time)

    override fun getNetworkMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            loadCommonVideoCodeItems(index, subIndex, time)

    /**
     * Unlike the other hooks, this one takes nullable arguments. It ignores them and returns the
     * choice list for SCREEN_STANDBY_MODE2_CHOICE.
     */
    override fun getTimeMenus(index: Int?, subIndex: Int?, time: Long?): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE)

    override fun getStorageMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildTurnOnOffAlertItems(index, subIndex, time)

    override fun getBatteryMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildGsensorItems(index, subIndex, time)

    override fun getGpsMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildSystemTimeItems(index, subIndex, time)

    override fun getLanguageMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildVoltageProtectItems(index, subIndex, time)

    override fun getVoiceMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            loadCommonTimeLapseItems(index, subIndex, time)

    override fun getLicenseMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildEventDetectionItems(index, subIndex, time)

    override fun getSystemMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            loadCommonWifiItems(index, subIndex, time)

    override fun getUpdateMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildCloudElectronicDogItems(index, subIndex, time)

    override fun getOtherMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildP1nItems(index, subIndex, time)

    override fun getDetectMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildParkMonitorEntertimeItems(index, subIndex, time)

    override fun getDisplayMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildWdrItems(index, subIndex, time)

    override fun getGsensorMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildAudioItems(index, subIndex, time)

    override fun getAdasMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildAdasLimberItems(index, subIndex, time)

    override fun getAdasAlertMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildAdasItems(index, subIndex, time)

    override fun getAlarmMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildVolumeItems(index, subIndex, time)

    override fun getParkingMenus(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildVoiceControl2Items(index, subIndex, time)

    /**
     * Each one-line build…Items builder ignores its arguments and returns the base class's choice
     * rows for a single SettingMenu key.
     */
    fun buildVoiceControl2Items(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.VOICE_CONTROL_2)

    fun buildAudioItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.AUDIO_N)

    fun buildEventDetectionItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.EVENT_DETECTION)

    fun buildWdrItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.WDR)

    fun buildSpeedWatermarkItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.SPEED_WATERMARK)

    fun buildMonitorLightItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.MONITOR_LIGHT)

    fun buildParkMonitorEntertimeItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.PARK_MONITOR_ENTERTIME_4)

    /**
     * The four loadCommon builders delegate to ExtendedSettingMenus, so their rows are defined
     * there and not in this class.
     */
    fun loadCommonTimeLapseItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            ExtendedSettingMenus.getTimeLapseMenus()

    fun loadCommonVideoCodeItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            ExtendedSettingMenus.getVideoCodeMenus()

    fun loadCommonSynPathItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            ExtendedSettingMenus.getAutoSyncWheelpathMenus(index, subIndex)

    fun loadCommonWifiItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            ExtendedSettingMenus.getWifiMenus()

    /**
     * Builds a master switch with one sensitivity row. The switch is marked with
     * setSwitchChanged(true) and registers the sensitivity key as an action dependence. The
     * sensitivity row's display is tied to the switch, and its enable state is tied to whether the
     * switch value matches the pattern below.
     */
    fun buildGsensorItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        val allSchemeId = SettingMenu.GSENSOR_TOTAL_SWITCH
        val allSwitchItem = SettingMenuItem(allSchemeId, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
        add(allSwitchItem.addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
        // "^(?!0|OFF)" is a negative lookahead anchored at the start, so it matches any value that
        // does not begin with "0" or "OFF". For example, "1" and "ON" match, while "0", "OFF" and
        // "05" do not.
        add(SettingMenuItem(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(allSchemeId)
                .showDivideLine(true)
                .dependOn4Enable(SettingMenu.GSENSOR_TOTAL_SWITCH, "^(?!0|OFF)"))
    }

    /**
     * Builds the time page. It has a standalone system-time row with its own explanation, then the
     * GPS time switch. Only when isCommonFeatureEnabled() is true does it add time-zone and
     * summer-hours rows, whose display is tied to that GPS switch.
     */
    fun buildSystemTimeItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = buildList {
        add(SettingMenuItem(SettingMenu.SYSTEMTIME, SettingMenuItem.Direction.ROUND)
                .rename(getString2(R.string.dc_setting_correct_system_time))
                .addIntroduce(getString2(R.string.dc_setting_correct_system_time_explain)))

        // The switch's setSwitchChanged flag mirrors isCommonFeatureEnabled(). When the feature is
        // off, the switch is built with false and no rows are added after it.
        val syctimeSwitch = SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, SettingMenuItem.Direction.ROUND)
                .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                .setSwitchChanged(isCommonFeatureEnabled())
        add(syctimeSwitch)
        if (isCommonFeatureEnabled()) {
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_TIMEZONE,
                    getString2(R.string.dc_select_your_time_zone),
                    SettingMenuItem.Direction.CENTER)
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS)
                    .showDivideLine(true))
            add(SettingMenuItem(SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS, true,
                    SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString2(R.string.dc_setting_get_gps_time_explain))
                    .dependOnSwtich4Display(SettingMenu.SYSTEMTIME_BY_GPS))
        }
    }

    fun buildP1nItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.P1N_N)

    /**
     * Builds the park monitoring page. The master switch registers both COMMON_SENSITIVITY and
     * CRASH_RESPONSE_STRATEGY as action dependences. Each of the three rows after it has its
     * display tied to the switch and is checked against "^(?!0|OFF)". A switch value beginning
     * with "0" or "OFF" therefore fails the enable check for all three rows at once.
     */
    fun buildParkMonitorItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        val allSchemeId = SettingMenu.PARK_MONITOR_TOTAL_SWITCH
        val allSwitchItem = SettingMenuItem(allSchemeId, true, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY)
                .setSwitchChanged(true)
        add(allSwitchItem.addDependence4ActionMenu(SettingMenu.CRASH_RESPONSE_STRATEGY))
        add(SettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOn4Enable(allSchemeId, "^(?!0|OFF)")
                .dependOnSwtich4Display(allSchemeId))
        add(SettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString2(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                SettingMenuItem.Direction.CENTER)
                .dependOn4Enable(allSchemeId, "^(?!0|OFF)")
                .dependOnSwtich4Display(allSchemeId)
        )
        add(SettingMenuItem(SettingMenu.COllISION_PILOT_LAMP, true,
                SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(allSchemeId)
                .dependOn4Enable(allSchemeId, "^(?!0|OFF)")
        )
    }

    /**
     * Builds three independent ADAS switches ordered TOP, CENTER, BOTTOM, with no master row and
     * no dependences. Only the lane-departure row carries an introduction.
     */
    fun buildAdasLimberItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        add(SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP))
        add(SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(getString2(R.string.dc_setting_lane_departure_explain), true))
        add(SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.BOTTOM))
    }

    /**
     * Builds the ADAS page. A renamed master switch takes two introduction texts, first from an
     * open-state resource and then from an off-state resource. It is followed by alert and
     * lens-calibration rows whose display is tied to it. Unlike the park and G-sensor pages, no
     * enable pattern is attached here.
     */
    fun buildAdasItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        val schemeId = SettingMenu.ADAS
        val switchItem = SettingMenuItem(schemeId, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString2(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString2(R.string.dc_setting_adas_switch_open_explain), getString2(R.string.dc_setting_adas_switch_off_explain))
        this.add(switchItem)
        this.add(
                SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                        .showDivideLine(true)
                        .dependOnSwtich4Display(schemeId)
        )
        this.add(
                SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                        .addIntroduce(getString2(R.string.dc_setting_adas_camera_lens_calibration_explain))
                        .dependOnSwtich4Display(schemeId)
        )
    }

    /**
     * Overrides the base volume builder. It adds a standalone switch that registers VOLUME_SENS as
     * its action dependence, then the VOLUME_SENS row itself.
     */
    override fun buildVolumeItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = buildList {
        val switchSchemeId = SettingMenu.VOLUME_SWITCH
        add(
            SettingMenuItem(
                switchSchemeId, true,
                    SettingMenuItem.Direction.ROUND
            ).addDependence4ActionMenu(SettingMenu.VOLUME_SENS)
        )
        // This pattern is reversed compared with the others in this class. "^(?!1|ON)" matches
        // values that do not begin with "1" or "ON", so "0" and "OFF" match while "1" and "ON" do
        // not.
        add(SettingMenuItem(SettingMenu.VOLUME_SENS, SettingMenuItem.Direction.ROUND)
                .dependOn4Enable(switchSchemeId, "^(?!1|ON)", true))
    }

    fun buildVoltageProtectItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> =
            buildChoiceItems(SettingMenu.VOLTAGE_PROTECT)

    /**
     * Overrides the base builder with a single standalone switch row for TURN_ON_OFF_ALERT. The
     * main page adds its own separate CENTER row for the same key.
     */
    override fun buildTurnOnOffAlertItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND))
    }

    /**
     * Builds the cloud electronic dog page: a renamed master switch with an introduction, then
     * four rows whose display is tied to it. This switch gets no setSwitchChanged call and no
     * action dependence, and none of its child rows has an enable pattern.
     */
    fun buildCloudElectronicDogItems(index: Int, subIndex: Int, time: Long): List<SettingMenuItem> = mutableListOf<SettingMenuItem>().apply {
        val schemeId = SettingMenu.CLOUD_ELECTRONIC_DOG
        val switchItem = SettingMenuItem(schemeId, true, SettingMenuItem.Direction.TOP)
                .rename(getString2(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_open_explain))
        add(switchItem)
        // GROUP_EDOG_BROADCAST is added as a CENTER row with the same display dependence as the
        // switches after it.
        add(SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(schemeId)
        )
        add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(schemeId)
        )
        add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER)
                .dependOnSwtich4Display(schemeId)
        )
        add(SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM)
                .dependOnSwtich4Display(schemeId)
                .addIntroduce(getString2(R.string.dc_setting_cloud_electronic_dog_broadcast_explain))
        )
    }


    /**
     * Builds the top-level page as sections, each opened by a GROUP_ header row and separated by
     * GROUP_DIVIDER rows. When isCommonFeatureEnabled() is true, the list holds 42 rows: 36
     * header, divider and content rows plus six BG_LINE rows. When it is false, the watermark,
     * language and date-format rows drop out, giving 39. This override never returns null, and
     * only the GET_LOG row depends on enabled.
     */
    override fun getMainMenusFiltered(index: Int?, subIndex: Int?, time: Long?, enabled: Boolean): List<SettingMenuItem>? =
            buildList {
                add(SettingMenuItem(SettingMenu.GROUP_VIDEO))
                // 行车录制（视频循环录制）
                add(SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)
                        .addDependence4ActionMenu(SettingMenu.VIDEO_CODE))
                // 编码分辨率
                add(SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER)
                )
                // 视频时长
                add(SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER)
                )
                // 水印设置
                if (isCommonFeatureEnabled()) {
                    add(SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER))
                }
                add(SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.BOTTOM)
                )

                // 分隔符
                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // In the park-guard section, the DETECT_CRASH_ROUTE row lists
                // PARK_MONITOR_TOTAL_SWITCH and PARK_MONITOR_COMMON_SENSITIVITY_MAX. These are the
                // same keys used for the switch and first row in buildParkMonitorItems.
                // TIME_LAPSE_ROUTE likewise lists TIME_LAPSE.
                add(SettingMenuItem(SettingMenu.GROUP_PARK_GUARD))
                // 停车录制时长（只创建，不加入列表）
                SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP)

                // 停车监控
                add(SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER)
                        .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                        .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX)
                )
                // 时间延时摄影
                add(SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                        .addDependence4ActionMenu(SettingMenu.TIME_LAPSE))

                // In the smart-drive section that follows, each route row is paired with the keys
                // its sub-page uses. GSENSOR_ROUTE lists the two keys of buildGsensorItems, and
                // VOICE_CONTROL_ROUTE lists VOICE_CONTROL_2 from buildVoiceControl2Items.
                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // 行车安全
                add(SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE))
                // 碰撞检测
                add(SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.ROUND)
                        .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                        .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY))
                // 语音控制
                add(SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM)
                        .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2))


                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // 声音与警告
                add(SettingMenuItem(SettingMenu.GROUP_SOUND))
                // 开关机提示音
                add(SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.CENTER))
                // Besides being a switch itself, this row registers VOLUME_4 as an action
                // dependence.
                add(SettingMenuItem(SettingMenu.EMERGENCY_VIDEO_ALERT_SOUND, true, SettingMenuItem.Direction.CENTER)
                        .addDependence4ActionMenu(SettingMenu.VOLUME_4)
                )
                add(SettingMenuItem(SettingMenu.BUTTON_VOICE, true, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.AUDIO_ROUTE, SettingMenuItem.Direction.BOTTOM)
                )

                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // 使用与通用
                add(SettingMenuItem(SettingMenu.GROUP_SYSTEM))
                // 语音语言
                if (isCommonFeatureEnabled()) {
                    // This row appears only when isCommonFeatureEnabled() is true. When it is
                    // false, the section starts at the standby row, which is built as a CENTER
                    // row.
                    add(SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP)
                            .rename(getString2(R.string.dc_system_language)))
                }
                // 屏幕待机时间
                add(SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, SettingMenuItem.Direction.CENTER)
                        .addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE_3))
                // This route lists PARK_MONITOR_ENTERTIME_4, the key whose choice list
                // buildParkMonitorEntertimeItems returns.
                add(SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                        .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4))
                add(SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER))
                add(SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER))
                // Like the language row, the date-format row exists only when
                // isCommonFeatureEnabled() is true; ABOUT still closes the section either way.
                if (isCommonFeatureEnabled()) {
                    add(SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER))
                }
                add(SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM))

                // 分隔符
                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // 数据
                add(SettingMenuItem(SettingMenu.GROUP_DATA))
                // 抓取日志
                add(applyEnableState(SettingMenuItem(SettingMenu.GET_LOG, SettingMenuItem.Direction.ROUND), enabled))

                add(SettingMenuItem(SettingMenu.GROUP_DIVIDER))

                // 重置设置选项
                add(SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE))
                add(SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP))
                add(SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM))

                // Six BG_LINE rows close the list after the reset section, with no direction or
                // dependences.
                for (i in 0 until 6) {
                    add(SettingMenuItem(SettingMenu.BG_LINE))
                }
            }

    /**
     * Sets the row's enabled flag, then picks its static value text. It uses null when
     * isEnableAndShowValue() reports true. Otherwise it uses an empty string when enabled, or the
     * need_connenct_wifi resource text when disabled. For GET_LOG with enabled false, the resource
     * text is used unless isEnableAndShowValue() returns true. The item returned by
     * setStaticValueDisplay is what goes into the list.
     */
    private fun applyEnableState(item: SettingMenuItem, enabled: Boolean): SettingMenuItem {
        item.setEnabled(enabled)
        return if (item.isEnableAndShowValue()) {
            item.setStaticValueDisplay(null)
        } else {
            item.setStaticValueDisplay(if (enabled) "" else getString2(R.string.need_connenct_wifi))
        }
    }
}
