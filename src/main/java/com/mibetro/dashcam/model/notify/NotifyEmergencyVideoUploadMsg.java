/*
 * Notification body for an emergency video that is still uploading. Unlike most alarm bodies, both
 * click handlers skip the ability check and go straight to openFlutterAlarmDetail. That call opens
 * nothing when the device id or alarm id is empty.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyEmergencyVideoUploadMsg extends NotifyMsgBody {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_alarm_emergency_video_title_uploading);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_alarm_emergency_video_body_pending);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    /**
     * The activity and view are not used, because the Flutter route needs only the stored ids.
     */
    @Override
    public void handleOnClick(final CustomActivity activity, View view) {
        openFlutterAlarmDetail();
    }

    @Override
    public void handleOnClick(Context context) {
        openFlutterAlarmDetail();
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
