/*
 * Runs a callback only when the device supports WDR for the given code; otherwise it shows a
 * snackbar saying HDR cannot be used.
 */
package com.mibetro.dashcam.utils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import callback.ActionCallback;

public class HdrFeatureGuard {
    public static void runIfHdrSupported(BaseDeviceActivity activity, String code, ActionCallback next) {
        boolean compatible = DashCamUtils.isWdrCompatible(activity.getDashCam(), activity.getPluginName(), code);
        if (!compatible) {
            activity.showSnack(activity.getString(R.string.hdr_no_use));
        } else {
            // Exceptions from the callback are printed and swallowed, so they never reach the
            // caller.
            try {
                next.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
