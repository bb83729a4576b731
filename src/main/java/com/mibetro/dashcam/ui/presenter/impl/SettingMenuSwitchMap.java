/*
 * Builds, once when the class is initialized, an int table indexed by SettingMenu ordinal whose
 * entries are fixed numbers from 1 to 171, one for each constant listed below. A switch can then
 * branch on numbers that stay the same even if the enum's declaration order changes. The field
 * initializer allocates the array and the static block then fills it, each store guarded on its
 * own so that a constant absent at run time costs only its own entry. Entries never set stay 0 and
 * so match no assigned number. Readers need no locking, because the JVM completes class
 * initialization before any other thread can use the class.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.SettingMenu;

// Maps each SettingMenu ordinal to a case index for switch statements; missing constants are skipped.
class SettingMenuSwitchMap {
    /**
     * The length is read from SettingMenu.values() as loaded at run time, so every ordinal that
     * enum can return is a valid index and none of the stores below can go out of bounds, whatever
     * the enum's size. Calling values() also makes SettingMenu initialize before any store runs.
     * This line must stay ahead of the static block, because static initializers run in textual
     * order and every store needs the array to exist. Example: with 200 loaded constants the array
     * has 200 slots, at most 171 become non-zero, and the other 29 keep the default 0.
     */
    static final int[] menuOrdinalMap = new int[SettingMenu.values().length];

    static {
        // Each constant has its own try, so a NoSuchFieldError skips only that one store. The JVM
        // raises it when the SettingMenu loaded at run time lacks a constant this class was
        // compiled against. The empty catch leaves the slot at 0 and moves on to the next block.
        // Nothing else is caught: any other error thrown here, or by SettingMenu's own
        // initialization, fails initialization of this class, and later uses of the class then
        // fail too.
        try {
            // The slot receives the fixed number, never the ordinal. Whatever ordinal FRONT_CAMERA
            // has, say k, entry k becomes 1, so menuOrdinalMap[FRONT_CAMERA.ordinal()] returns 1
            // whether FRONT_CAMERA is declared first or last in the enum. Index 0 is an ordinary
            // slot for whichever constant has ordinal 0; a stored value of 0, not an index of 0,
            // marks a constant with no number.
            menuOrdinalMap[SettingMenu.FRONT_CAMERA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Numbers follow the order of these blocks, not the enum's order, and each value from
            // 1 to 171 is assigned exactly once. Distinct constants always have distinct ordinals,
            // so no slot is written twice and no two constants end up with the same number.
            menuOrdinalMap[SettingMenu.INNER_CAMERA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Edge case: if the loaded enum had no constants at all, the array would have length 0.
        // Every block here would then throw NoSuchFieldError and be skipped, and initialization
        // would still succeed with an empty table.
        try {
            menuOrdinalMap[SettingMenu.REAR_CAMERA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AR_NAVIGATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GET_LOG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PTZ.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Worked case: if the loaded enum has no PTZ_WATCH, reading that field throws before
            // the store happens, so the value 7 appears nowhere in the table. PTZ above still
            // holds 6, SYSTEMTIME below still gets 8, and a switch over the table can never reach
            // a branch labeled 7.
            menuOrdinalMap[SettingMenu.PTZ_WATCH.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYSTEMTIME.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        // None of these blocks runs until this class is first used, such as on the first read of
        // menuOrdinalMap. From then on the finished table is reused and the blocks never run again
        // in that class loader.
        try {
            menuOrdinalMap[SettingMenu.SD_FORMAT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.RESET.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SET_WIFI_PASSPORT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ABOUT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_CAMERA_LENS_CALIBRATION.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SET_WIFI_PASSPORT_REDESIGN is its own constant with its own ordinal, so it gets its
            // own number, 15, apart from SET_WIFI_PASSPORT's 12. The same holds for every suffixed
            // name here, such as GSENSOR, GSENSOR_N and GSENSOR_4 at 75, 76 and 77. A switch
            // treats each one separately unless it groups their labels.
            menuOrdinalMap[SettingMenu.SET_WIFI_PASSPORT_REDESIGN.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYNC_WHEELPATH_IMMEDIATELY.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_SETTING.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITORING_ROUTE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_ROUTE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_ALERT.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG_ROUTE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG_ALERT.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADVANCED_SETTING.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEED_WATERMARK_ROUTE.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_CODE_ROUTE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_ROUTE.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TIME_LAPSE_ROUTE.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WDR_ROUTE.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.HDR_ROUTE.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.P1N_ROUTE.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOICE_CONTROL_ROUTE.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AUDIO_ROUTE.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_ROUTE_REDESIGN.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_ALERT_REDESIGN.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Numbers say nothing about how names relate. SYSTEMTIME is 8, SYSTEMTIME_ROUTE is 40
            // and the SYSTEMTIME_BY_ entries are 127 to 130, with unrelated names between them, so
            // a range test over these numbers would not pick out a family of constants.
            menuOrdinalMap[SettingMenu.SYSTEMTIME_ROUTE.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WIFI_SETTING_ROUTE.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WHEELPATH_ENTRANCE.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLUME_ROUTE.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_PROTECTION_MODE_CHOICE.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE_ROUTE.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TURN_ON_OFF_ALERT_ROUTE.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVENT_DETECTION_ROUTE.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.MONITOR_LIGHT_ROUTE.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.DETECT_CRASH_ROUTE.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_RESOLUTION_AND_FPS.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PICTURE_MODE.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.IRLED_MODE.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SATELLITE_POS_STATUS_ROUTE.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLTAGE_PROTECT_ROUTE.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ROTATE_PLAY_STREAM_ROUTE.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PICTURE_QUALITY.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TOUCH_SCREEN_VOICE.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.MIRROR_MODE.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.REVERSE_ASSIST_LINE.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AUTO_BRIGHTNESS_ADJUST.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CAMERA_SURROUND_VIEW.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EMERGENCY_VIDEO_ALERT_SOUND.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.COllISION_PILOT_LAMP.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ACTIVITY_PILOT_LAMP.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Source can only name constants that exist in SettingMenu when this class is
            // compiled, so a constant removed from the enum source shows up as a compile error
            // here. The NoSuchFieldError catch matters only when the SettingMenu loaded at run
            // time differs from the one compiled against.
            menuOrdinalMap[SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SD_FORMAT_ALERT.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WIFI_SETTING.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.BOOT_MUSIC.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AUDIO.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AUDIO_N.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_POWER_DOWN_TIME.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_N.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_4.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLUME.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLUME_4.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TIME_LAPSE.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TIME_LAPSE_TOTAL_SWITCH.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITORING.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_DISPLAY.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_LIMBER_LAUNCH.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_LANE_DEPARTURE.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_LIMBER_CRASH.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_PEDESTRIAN_COLLISION.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ADAS_RIDER_COLLISION.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEED_LIMIT_LABELS_REMIND.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        // A constant renamed in the loaded enum behaves like a removed one. Its old name throws
        // here and is skipped, and the constant under its new name keeps 0 because no block refers
        // to that name.
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG_PHOTO.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CLOUD_ELECTRONIC_DOG_EYE.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.ELECTRONIC_DOG_RATELIMIT.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CLOUD_ELECTRONIC_DOG.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOICE_CONTROL_2.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.P1N.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.P1N_N.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.BACKSENSORREC.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.REARVIEW.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.RECORD_TIME.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_THRESHOLD.ordinal()] = 103;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_THRESHOLD_2.ordinal()] = 104;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_THRESHOLD_4.ordinal()] = 105;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_ENTERTIME.ordinal()] = 106;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_ENTERTIME_4.ordinal()] = 107;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A constant that exists in SettingMenu but has no block here keeps 0 in its slot. A
            // switch over this table then takes its default branch for that constant, or no branch
            // at all if it has none.
            menuOrdinalMap[SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF.ordinal()] = 108;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WDR.ordinal()] = 109;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.FATIGUE_DRIVING.ordinal()] = 110;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOICE_LANGUAGE.ordinal()] = 111;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.LANGUAGE_SELECT.ordinal()] = 112;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_BRIGHTLNESS.ordinal()] = 113;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_SAVER.ordinal()] = 114;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.LOGO_WATER_MARK.ordinal()] = 115;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.TIME_ZONE.ordinal()] = 116;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEED_WATERMARK.ordinal()] = 117;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.DATEFORMAT.ordinal()] = 118;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_CODE.ordinal()] = 119;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VIDEO_RESOLUTION.ordinal()] = 120;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEEDUNIT.ordinal()] = 121;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SOUNDENABLE.ordinal()] = 122;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A lookup goes through ordinal(), so it needs a non-null SettingMenu. A null value
            // throws NullPointerException before the table is read, and the table holds no entry
            // that could stand for null.
            menuOrdinalMap[SettingMenu.TURN_ON_OFF_ALERT.ordinal()] = 123;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY.ordinal()] = 124;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CRASH_RESPONSE_STRATEGY.ordinal()] = 125;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION.ordinal()] = 126;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYSTEMTIME_BY_GPS.ordinal()] = 127;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYSTEMTIME_BY_TIMEZONE.ordinal()] = 128;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS.ordinal()] = 129;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SYSTEMTIME_BY_INTERNET.ordinal()] = 130;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.AUTO_SYNC_WHEELPATH.ordinal()] = 131;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_TOTAL_SWITCH.ordinal()] = 132;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_COMMON_SENSITIVITY.ordinal()] = 133;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY.ordinal()] = 134;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Only the array reference is final; its entries can still be written after
            // initialization. Nothing here fills them again, so any such write would change which
            // number a constant maps to for as long as the class stays loaded.
            menuOrdinalMap[SettingMenu.VOLUME_SWITCH.ordinal()] = 135;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLUME_SENS.ordinal()] = 136;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLUME_SENS_NEW.ordinal()] = 137;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE.ordinal()] = 138;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE_2.ordinal()] = 139;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE_NEW.ordinal()] = 140;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE_3.ordinal()] = 141;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVENT_DETECTION.ordinal()] = 142;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.MONITOR_LIGHT.ordinal()] = 143;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_TOTAL_SWITCH.ordinal()] = 144;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_PRERECORD_SWITCH.ordinal()] = 145;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY.ordinal()] = 146;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX.ordinal()] = 147;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The blocks are independent of each other. Reordering them changes nothing as long as
            // each constant keeps its number, and a failure in one never touches the slot of
            // another.
            menuOrdinalMap[SettingMenu.BUTTON_VOICE.ordinal()] = 148;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVNET_DETECT_TOTAL_SWITCH.ordinal()] = 149;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY.ordinal()] = 150;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY.ordinal()] = 151;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY.ordinal()] = 152;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PHOTO_STYLE_CHOICE.ordinal()] = 153;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SCREEN_STANDBY_MODE2_CHOICE.ordinal()] = 154;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLTAGE_PROTECT.ordinal()] = 155;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.VOLTAGE_PROTECT_CLONED.ordinal()] = 156;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A lookup is a single array index, so its cost does not depend on how many constants
            // are mapped. The table's memory grows with the number of enum constants, one int
            // each, not with the number of blocks here.
            menuOrdinalMap[SettingMenu.VOLTAGE_PROTECT_NINE.ordinal()] = 157;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.DEMIST_CHOICE.ordinal()] = 158;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.FRONT_DEMIST_MODE.ordinal()] = 159;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.SPEED_MARK_CHOICE.ordinal()] = 160;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.LATITUDE_MARK_CHOICE.ordinal()] = 161;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_MONITOR_RECORD_TIME.ordinal()] = 162;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE.ordinal()] = 163;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.WIFI_BAND.ordinal()] = 164;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.INTERNAL_RECORD_SWITCH.ordinal()] = 165;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PICTURE_MODE_SWITCH.ordinal()] = 166;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PICTURE_MODE_DISPLAY.ordinal()] = 167;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.IRLED_MODE_SWITCH.ordinal()] = 168;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.REAR_TRANSPARENT_MODE.ordinal()] = 169;
        } catch (NoSuchFieldError e) {
        }
        try {
            menuOrdinalMap[SettingMenu.PARK_RECORD_MODE.ordinal()] = 170;
        } catch (NoSuchFieldError e) {
        }
        try {
            // 171, assigned here, is the highest number, so every non-zero entry lies between 1
            // and 171. A constant added to this list needs a number not used above; reusing one
            // would send two constants to the same branch of any switch over the table.
            menuOrdinalMap[SettingMenu.LAPSE_RECORD_MODE.ordinal()] = 171;
        } catch (NoSuchFieldError e) {
        }
    }
}
