/*
 * Notification body for a person-detection recording that has finished uploading. The title,
 * message and action label are fixed resources. Either click handler calls openAlarmDetail, so
 * where the user lands depends on whether the device type and module report the Flutter
 * alarm-center ability.
 */
package com.mibetro.dashcam.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyDetectPeopleUploadMsg extends NotifyMsgBody {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_activity_detected_record_upload);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_alarm_notify_detect_people_uploaded_des);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    /**
     * The view is ignored; only the activity is needed, and it serves as the launch context.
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
