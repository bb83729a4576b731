/*
 * Holds a parking-monitor notification for one of the user's cars and turns it into a title, a
 * message and a view action. triggerType 0, 1 or 2 chooses the wording: 0 and 2 share a title and
 * name the car when both its name and its license are known, while 1 has its own title and a fixed
 * message. Clicking opens ParkMonitorDetailActivity with the stored videoId.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorDetailActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 *  停车监控提示
 */
public class NotifyParkingMonitorMsgBody implements NotifyMsgHandler {

    /**
     * A primitive short, so an unset value reads as 0 and passes canResolve.
     */
    private short triggerType;

    private long timestamp;

    private String accountCarId;

    private String accountCarName;

    private String accountCarLicense;

    private String videoId;

    @Override
    public boolean canResolve() {
        return triggerType >= 0 && triggerType <= 2;
    }

    public String getAccountCarId() {
        return accountCarId;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }

    @Override
    public String getMessage(Context context) {
        if ((triggerType == 0 || triggerType == 2)) {
            // If either the name or the license is missing, both triggers fall back to the first
            // message with an empty car part.
            if (TextUtils.isEmpty(accountCarLicense) || TextUtils.isEmpty(accountCarName)) {
                return context.getString(R.string.notify_parking_monitor_msg_content1, "");
            }
            // Name and license fill one placeholder: name Car with license AB123 gives "(Car,
            // AB123)", and trigger 2 uses the third message string instead of the first.
            return context.getString(triggerType == 0 ? R.string.notify_parking_monitor_msg_content1 : R.string.notify_parking_monitor_msg_content3, "(" + accountCarName + ", " + accountCarLicense + ")");
        } else if (triggerType == 1) {
            return context.getString(R.string.notify_parking_monitor_msg_content2);
        }
        return "";
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getTitle(Context context) {
        if (triggerType == 0 || triggerType == 2) {
            return context.getString(R.string.notify_parking_monitor_msg_title_1);
        } else if (triggerType == 1) {
            return context.getString(R.string.notify_parking_monitor_msg_title_2);
        }

        // Null for triggers outside 0 to 2, which canResolve already rejects.
        return null;
    }

    public short getTriggerType() {
        return triggerType;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) {
        Intent intent = new Intent(activity, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        activity.startActivity(intent);
    }

    /**
     * The notify message is ignored; every field comes through the setters.
     */
    @Override
    public void setNotifyMsg(NotifyMsg msg) {
    }

    public void setAccountCarId(String accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTriggerType(short triggerType) {
        this.triggerType = triggerType;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void handleOnClick(Context context) {
        Intent intent = new Intent(context, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        // Needed because this Context may not be an activity, and Android requires the new-task
        // flag to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean canClick() {
        return true;
    }

}
