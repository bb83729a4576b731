/*
 * Builds a lookup table that turns a SettingMenu constant into a small fixed integer, so that a
 * switch can branch on settingMenuOrdinals[menu.ordinal()]. The table is filled once, by the
 * static initializer, when the class is first initialized, and the code shown here only writes it
 * there. Each constant gets its own guarded assignment, so a constant absent from the loaded
 * SettingMenu is skipped without stopping the rest. Named constants receive the numbers 1 to 115
 * in listing order. Any constant not named keeps the array default of 0.
 */
package com.mibetro.dashcam.ui.presenter;

import com.mibetro.dashcam.model.SettingMenu;

/**
 * The class has no instances or methods, and it and its field have default access, so only code in
 * this package can reach the table. Sizing the array with values().length and indexing it by
 * ordinal ties it to the SettingMenu that is loaded at run time rather than to a fixed count.
 */
class SettingMenuSwitchMap {

    // Maps each SettingMenu ordinal to a case index used by switch statements; 0 means unmapped.
    static final int[] settingMenuOrdinals = new int[SettingMenu.values().length];
    
    static {
        // Every assignment sits in its own try, so a NoSuchFieldError from one constant cannot
        // skip the assignments after it. With a single try around all of them, a missing
        // FRONT_CAMERA would leave every slot at 0. Catching here also keeps the error from
        // escaping the static initializer, where it would fail class initialization with
        // ExceptionInInitializerError and make later uses of this class fail as well.
        try {
            // The slot index is the constant's ordinal, which is its position in the enum
            // declaration, and the stored value is the case number. For example, if FRONT_CAMERA
            // were declared third, with ordinal 2, this writes 1 into settingMenuOrdinals[2], and
            // a lookup for FRONT_CAMERA then yields 1. Because the array length equals
            // values().length, every ordinal is a valid index.
            settingMenuOrdinals[SettingMenu.FRONT_CAMERA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // The empty handler drops a missing constant silently, with nothing logged. The slot it
        // would have filled does not exist in the loaded enum, so no stale entry is left behind.
        try {
            settingMenuOrdinals[SettingMenu.INNER_CAMERA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.REAR_CAMERA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Numbers run in listing order with no gaps or repeats, so each named constant maps to
            // a distinct case. Reordering or inserting blocks renumbers every block after it, and
            // any switch keyed by these numbers would then have to change with them.
            settingMenuOrdinals[SettingMenu.SYSTEMTIME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SD_FORMAT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.RESET.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.ABOUT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Each block writes only its own slot and reads nothing written by another block, so
            // the blocks do not depend on one another. Only the literal numbers matter to readers
            // of the table.
            settingMenuOrdinals[SettingMenu.SET_WIFI_PASSPORT_REDESIGN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SPEED_WATERMARK_ROUTE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.P1N_ROUTE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VIDEO_CODE_ROUTE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.GSENSOR_ROUTE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.TIME_LAPSE_ROUTE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.HDR_ROUTE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.WDR_ROUTE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOICE_CONTROL_ROUTE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.AUDIO_ROUTE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Two constants cannot share a slot, because ordinals are unique within an enum, and
            // no two blocks use the same number. The mapping is therefore one-to-one among the
            // constants named here.
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SYSTEMTIME_ROUTE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.WIFI_SETTING_ROUTE.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLUME_ROUTE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE_ROUTE.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.TURN_ON_OFF_ALERT_ROUTE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVENT_DETECTION_ROUTE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.MONITOR_LIGHT_ROUTE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.DETECT_CRASH_ROUTE.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLTAGE_PROTECT_ROUTE.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SATELLITE_POS_STATUS_ROUTE.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Every value stays between 1 and 115, so the array default of 0 can never be mistaken
            // for a real case. A switch over these numbers can leave 0 to its default branch,
            // which is where every unnamed constant lands.
            settingMenuOrdinals[SettingMenu.PICTURE_MODE.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.IRLED_MODE.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VIDEO_RESOLUTION_AND_FPS_NEW.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PICTURE_QUALITY.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.COllISION_PILOT_LAMP.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.ACTIVITY_PILOT_LAMP.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CAMERA_SURROUND_VIEW.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.DATEFORMAT.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.WIFI_SETTING.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.AUDIO.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.AUDIO_N.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.TIME_LAPSE.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.TIME_LAPSE_TOTAL_SWITCH.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            // If a constant listed here is absent from the loaded SettingMenu, this handler
            // absorbs the resulting NoSuchFieldError. The other numbers stay as written, so that
            // case number simply goes unused and the rest do not shift.
            settingMenuOrdinals[SettingMenu.CLOUD_ELECTRONIC_DOG.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.ELECTRONIC_DOG_PHOTO.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CLOUD_ELECTRONIC_DOG_EYE.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.ELECTRONIC_DOG_RATELIMIT.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOICE_CONTROL_2.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.RECORD_TIME.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_ENTERTIME.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A caller reaches this table through menu.ordinal(). A null menu throws
            // NullPointerException before any slot is read, so the table itself has no null case
            // to handle.
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_ENTERTIME_4.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.WDR.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SPEED_WATERMARK.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SPEEDUNIT.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VIDEO_CODE.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VIDEO_RESOLUTION.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VIDEO_RESOLUTION_AND_FPS.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.TURN_ON_OFF_ALERT.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.CRASH_RESPONSE_STRATEGY.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SYSTEMTIME_BY_GPS.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SYSTEMTIME_BY_INTERNET.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.GSENSOR_TOTAL_SWITCH.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Because the mapping is computed once rather than on every call, a lookup costs one
            // array read no matter how many constants the enum has.
            settingMenuOrdinals[SettingMenu.GSENSOR_COMMON_SENSITIVITY.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLUME_SWITCH.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLUME_SENS.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLUME_SENS_NEW.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE_2.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE_NEW.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE_3.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVENT_DETECTION.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVNET_DETECT_TOTAL_SWITCH.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.MONITOR_LIGHT.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_TOTAL_SWITCH.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLTAGE_PROTECT.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A new SettingMenu constant without a block here does not fail; its slot stays at 0.
            // To give it a case, append a block numbered 116 at the end, so that the earlier
            // numbers keep their meaning.
            settingMenuOrdinals[SettingMenu.VOLTAGE_PROTECT_CLONED.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLTAGE_PROTECT_NINE.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.BUTTON_VOICE.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.LOGO_WATER_MARK.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.P1N_N.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOICE_LANGUAGE.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_POWER_DOWN_TIME.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.GSENSOR_COMMON_FIVE_SENSITIVITY.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PHOTO_STYLE_CHOICE.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SCREEN_STANDBY_MODE2_CHOICE.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.VOLUME_4.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.DEMIST_CHOICE.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Case numbers record only position in this list and are not ordinals. Comparing a
            // case number with menu.ordinal() therefore tells nothing, and the two agree only by
            // chance.
            settingMenuOrdinals[SettingMenu.FRONT_DEMIST_MODE.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SPEED_MARK_CHOICE.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.LATITUDE_MARK_CHOICE.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_MONITOR_RECORD_TIME.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE.ordinal()] = 103;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH.ordinal()] = 104;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.LANGUAGE_SELECT.ordinal()] = 105;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.WIFI_BAND.ordinal()] = 106;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.INTERNAL_RECORD_SWITCH.ordinal()] = 107;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PICTURE_MODE_SWITCH.ordinal()] = 108;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PICTURE_MODE_DISPLAY.ordinal()] = 109;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.IRLED_MODE_SWITCH.ordinal()] = 110;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SYSTEMTIME_BY_TIMEZONE.ordinal()] = 111;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.SYSTEMTIME_BY_SUMMER_HOURS.ordinal()] = 112;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.REAR_TRANSPARENT_MODE.ordinal()] = 113;
        } catch (NoSuchFieldError e) {
        }
        try {
            settingMenuOrdinals[SettingMenu.PARK_RECORD_MODE.ordinal()] = 114;
        } catch (NoSuchFieldError e) {
        }
        try {
            // LAPSE_RECORD_MODE gets 115, the highest case number, which equals the count of
            // guarded blocks. Class initialization finishes before any other thread can use the
            // class, so every thread that reads the table sees it fully filled.
            settingMenuOrdinals[SettingMenu.LAPSE_RECORD_MODE.ordinal()] = 115;
        } catch (NoSuchFieldError e) {
        }
    }
}
