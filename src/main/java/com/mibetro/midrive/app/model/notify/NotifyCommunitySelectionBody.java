/*
 * Represents a system notification that a feed post was picked for the community selection. It
 * shows the received message under the system title with a view action. Only the activity click
 * handler acts, opening the post's detail screen through the router; the Context variant does
 * nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.RouterUtils;

public class NotifyCommunitySelectionBody extends NotifySystemMsgBody {

    public String feedId;
    public String message;

    @Override
    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notification_see);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) {
        Bundle data = new Bundle();
        data.putString("feed_id", feedId);
        // The detail screen opens with deletion allowed and playback from the start.
        data.putBoolean("can_delete", true);
        data.putLong("feed_video_play_pos", 0);
        RouterUtils.navigate("/app_second/feed/detail", activity, data);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public void handleOnClick(Context context) { }
}
