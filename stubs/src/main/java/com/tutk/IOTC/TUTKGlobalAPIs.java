package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's global settings (native, not served). The SDK's licence check stays in
 * force: no key can be had here, so every licence key is refused, and IOTC_Initialize2 refuses to
 * start without one.
 */
public class TUTKGlobalAPIs {

    public static final int TUTK_ER_NoERROR = 0;
    public static final int TUTK_ER_INVALID_ARG = -46;
    public static final int TUTK_ER_INVALID_LICENSE_KEY = -10000;

    private static volatile String regionCode;

    public static int TUTK_SDK_Set_License_Key(String key) {
        if (key == null || key.isEmpty()) {
            return TUTK_ER_INVALID_ARG;
        }
        return TUTK_ER_INVALID_LICENSE_KEY;
    }

    public static int TUTK_SDK_Set_Region_Code(String region) {
        regionCode = region;
        return TUTK_ER_NoERROR;
    }

    static boolean licensed() {
        // no licence key is ever accepted
        return false;
    }
}
