package com.mibetro.dashcam.constants;

/**
 * Values the dash cam screens compare against: switch values as the devices send them, and the
 * connection types setting screens are opened with.
 */
public class DashCamConstants {

    public static final String VersionDefaultZero = "0";
    public static final String VersionDefaultOne = "1";
    public static final String VersionStateOn = "ON";
    public static final String VersionStateOff = "OFF";
    public static final String VersionStateYes = "YES";
    public static final String FLAG_VALUE = "0";
    public static final String FLAG_RESET_VALUE = "0";
    public static final String AUTOSYNC_ON = "1";
    public static final String ProtocolVersionOneString = "1";

    /** Video play model type. */
    public static final int VersionFlagOne = 1;

    /** Connection types: Wi-Fi with the hisi menu, BLE with the hisi menu, Wi-Fi with the cardv menu. */
    public static final int MODEL_A = 1;
    public static final int MODEL_B = 2;
    public static final int MODEL_C = 3;
    public static final int VersionFlagOneBis = MODEL_A;
    public static final int VersionFlagTwoBis = MODEL_B;
    public static final int ModeSettingThree = MODEL_C;

    /** Set while a device detail page is shown. */
    public static boolean DeviceFlagEnabled = false;
}
