/*
 * Notification body for entering an electronic fence. The title and message are formatted app
 * strings whose "name" placeholder is filled with the fence name through the FenceIn*Args
 * single-entry maps. A click on the view delegates to the Context overload, which opens the fence
 * alarm details by device id and alarm id without any ability check.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.StringFormatKt;

/**
 * 电子围栏报警-进入
 */
public class NotifyFenceInMsg extends NotifyMsgBody {
    @Override
    public String getTitle(Context context) {
        // If no fence name was set, null is what goes into the "name" argument.
        return StringFormatKt.formatAppString(R.string.dc_notify_fence_in, FenceInTitleArgs.of("name", getFenceName()));
    }

    @Override
    public String getMessage(Context context) {
        return StringFormatKt.formatAppString(R.string.dc_notify_fence_in_des, FenceInMessageArgs.of("name", getFenceName()));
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
        // The given context is not passed on; the call receives null followed by the stored device
        // and alarm ids.
        DashCamUtils.openFenceAlarmDetails(null, getDeviceId(), getVedioId());
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
