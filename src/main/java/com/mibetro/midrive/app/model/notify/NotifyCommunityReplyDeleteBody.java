/*
 * Represents a system notification that a community reply was removed: the message arrives as
 * plain text and is shown under the generic system title, with no action name and click handlers
 * that do nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyCommunityReplyDeleteBody extends NotifySystemMsgBody {

    public String message;
    @Override
    public String getMessage(Context context) {
        // A null or empty message gives an empty string.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) { }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public void handleOnClick(Context context) {}

}
