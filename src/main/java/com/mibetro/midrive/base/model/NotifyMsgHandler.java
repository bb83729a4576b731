/*
 * Defines how a notification message is shown and acted on. An implementation is given a
 * NotifyMsg, supplies title, action name and message text, and handles clicks.
 */
package com.mibetro.midrive.base.model;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;

public interface NotifyMsgHandler {
    void setNotifyMsg(NotifyMsg notifyMsg);

    String getTitle(Context context);

    String getActionName(Context context);

    String getMessage(Context context);

    boolean canClick();

    void handleOnClick(CustomActivity act, View view);

    void handleOnClick(Context context);

    /**
     * By default a handler can resolve and reports no device name, unless it overrides these.
     */
    default boolean canResolve() {
        return true;
    }

    default String getDeviceName() {
        return null;
    }
}
