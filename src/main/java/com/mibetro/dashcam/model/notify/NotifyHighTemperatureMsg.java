/*
 * High-temperature notice that only informs. The title and message come from the dashcam
 * resources, and the acknowledgement label from the base module's R, which is why the dashcam R is
 * fully qualified here. Both click handlers do nothing and canClick returns false.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyHighTemperatureMsg extends NotifyMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(com.mibetro.dashcam.R.string.dc_high_temperature);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(com.mibetro.dashcam.R.string.dc_high_temperature_tip);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.know);
    }

    /**
     * Intentionally empty; this notice has no detail page to open.
     */
    @Override
    public void handleOnClick(final CustomActivity activity, View view) {

    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public boolean canClick() {
        return false;
    }
}
