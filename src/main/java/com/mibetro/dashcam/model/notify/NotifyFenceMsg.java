/*
 * Notification body for a fence alarm whose wording and click route depend on
 * DashCamUtils.isGeneralDeviceType. For general devices with a non-empty fence name, the title and
 * message are the fence-exit strings with the name filled in. For other devices, or when the name
 * is missing, the generic fence strings are used.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.StringFormatKt;

public class NotifyFenceMsg extends NotifyMsgBody {
    @Override
    public String getTitle(Context context) {
        String name = getFenceName();
        // Both conditions must hold. For example, a general device with a null or "" fence name
        // still gets the generic title, just as a non-general device does.
        if (DashCamUtils.isGeneralDeviceType() && !TextUtils.isEmpty(name)) {
            return StringFormatKt.formatAppString(R.string.dc_notify_fence_out, FenceOutTitleArgs.of("name", name));
        } else {
            return context.getString(R.string.dc_notify_fence);
        }

    }

    @Override
    public String getMessage(Context context) {
        String name = getFenceName();
        if (DashCamUtils.isGeneralDeviceType() && !TextUtils.isEmpty(name)) {
            return StringFormatKt.formatAppString(R.string.dc_notify_fence_out_des, FenceOutMessageArgs.of("name", name));
        } else {
            return context.getString(R.string.dc_notify_fence_des);
        }
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    @Override
    public void handleOnClick(final CustomActivity activity, View view) {
        handleOnClick(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        // General devices open the fence alarm details directly. Other devices go to
        // DeviceAlarmActivity through requestDeviceAlarmDetail, which does no Flutter ability
        // check.
        if (DashCamUtils.isGeneralDeviceType()) {
            DashCamUtils.openFenceAlarmDetails(null, getDeviceId(), getVedioId());
        } else {
            requestDeviceAlarmDetail(context);
        }
    }


    @Override
    public boolean canClick() {
        return true;
    }
}
