/*
 * Notification body for a collision detected while parked. The title, message and "see" label are
 * fixed resources. Both click handlers call openAlarmDetail, which uses the Flutter alarm page
 * when the device reports that ability and DeviceAlarmActivity otherwise.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkVideoStartMsg extends NotifyMsgBody {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_detected_vehicle_collision);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_park_video_start_des);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    @Override
    public void handleOnClick(final CustomActivity activity, View view) {
        openAlarmDetail(activity);
    }

    /**
     * Same route as the view click, for callers that only hold a Context.
     */
    @Override
    public void handleOnClick(Context context) {
        openAlarmDetail(context);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
