/*
 * Supplies a title and a message for an old-format notice, with fallbacks for empty values. It
 * reports the notice as not clickable, with a null action name, and both click handlers do
 * nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * A system notice of the old format (no trigger type): a title and a text, not clickable.
 */
public class NotifySystemMsgOldBody extends NotifySystemMsgBody {

    public String title;

    public String message;

    @Override
    public String getMessage(Context context) {
        // An empty or null message gives an empty string, so the result is never null.
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getTitle(Context context) {
        // An empty or null title falls back to the generic system notice string.
        return TextUtils.isEmpty(title) ? context.getString(R.string.system_notify) : title;
    }

    @Override
    public String getActionName(Context context) {
        // Null means the notice has no action label.
        return null;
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
