/*
 * Notification body for a remotely requested video that has been uploaded. The text and "see"
 * label are fixed resources. Both click handlers go through openAlarmDetail, so a missing
 * NotifyMsg or device type sends the user straight to DeviceAlarmActivity.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyRemoteVideoUploadMsg extends NotifyMsgBody {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_remote_video_uploaded2);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_remote_video_uploaded_des);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    /**
     * The view is unused; the activity is the context the chosen page is opened from.
     */
    @Override
    public void handleOnClick(final CustomActivity activity, View view) {
        openAlarmDetail(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        openAlarmDetail(context);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
