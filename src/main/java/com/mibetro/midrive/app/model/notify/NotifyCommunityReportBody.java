/*
 * Builds the text of a system notification about the outcome of reporting a feed post, using the
 * inherited triggerType to choose the success or failure wording. It offers no action and ignores
 * clicks.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyCommunityReportBody extends NotifySystemMsgBody {

    public String feedId;

    public String feedText;

    public String message;

    @Override
    public String getMessage(Context context) {
        if (!TextUtils.isEmpty(feedText)) {
            // The trimmed post text is cut to 12 characters plus an ellipsis: a 16-character text
            // becomes its first 12 characters followed by "...".
            final String shortText = feedText.trim().length() > 12
                    ? feedText.trim().substring(0, 12) + "..." : feedText.trim();
            if (triggerType == 5) {
                return context.getString(R.string.notify_community_report_success, shortText);
            } else if (triggerType == 6) {
                return context.getString(R.string.notify_community_report_fail, shortText);
            }
        } else {
            // Without post text, the plain message is used, and null becomes an empty string.
            return TextUtils.isEmpty(message) ? "" : message;
        }

        // Reached when post text exists but triggerType is neither 5 nor 6.
        return "";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public String getActionName(Context context) {
        return "";
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) { }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public void handleOnClick(Context context) { }
}
