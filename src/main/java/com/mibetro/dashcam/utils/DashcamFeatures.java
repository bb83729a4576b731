package com.mibetro.dashcam.utils;

import com.mibetro.midrive.base.BaseApplication;

/**
 * Dash-cam features that the app config switches on (BaseApplication.isSupportedPlatform).
 */
public final class DashcamFeatures {

    private DashcamFeatures() {
    }

    /**
     * The out-power history is asked once per key index ("1.2", "1.3", "1.4") and merged.
     */
    public static boolean isMultiKeyOutPower() {
        return BaseApplication.fromContext(BaseApplication.getAppContext()).isSupportedPlatform("out-power-multi-key");
    }
}
