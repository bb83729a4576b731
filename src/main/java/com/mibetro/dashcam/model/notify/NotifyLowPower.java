/*
 * Low-power notice with fixed text from the dashcam resources and an acknowledgement label from
 * the base module's R, the imported R. Neither click handler does anything and canClick returns
 * false, so the notice has no follow-up screen.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyLowPower extends NotifyMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(com.mibetro.dashcam.R.string.dc_notify_low_power);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(com.mibetro.dashcam.R.string.dc_notify_low_power_des);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.know);
    }

    /**
     * Does nothing; canClick returns false for this type.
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
