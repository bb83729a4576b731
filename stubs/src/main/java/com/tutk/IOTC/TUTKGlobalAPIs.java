package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's global settings (native, not served). Any non-empty license key is
 * accepted; without one, IOTC_Initialize2 refuses to start.
 */
public class TUTKGlobalAPIs {

    public static final int TUTK_ER_NoERROR = 0;
    public static final int TUTK_ER_INVALID_ARG = -46;

    private static volatile String licenseKey;
    private static volatile String regionCode;

    public static int TUTK_SDK_Set_License_Key(String key) {
        if (key == null || key.isEmpty()) {
            return TUTK_ER_INVALID_ARG;
        }
        licenseKey = key;
        return TUTK_ER_NoERROR;
    }

    public static int TUTK_SDK_Set_Region_Code(String region) {
        regionCode = region;
        return TUTK_ER_NoERROR;
    }

    static boolean licensed() {
        return licenseKey != null;
    }
}
