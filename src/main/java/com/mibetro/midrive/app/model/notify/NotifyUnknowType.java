/*
 * Handles notifications of a type the app does not recognise. It shows a fixed title and message
 * with an update-app action, and both click handlers lead to the same confirmation dialog.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.SystemUtils;

public class NotifyUnknowType implements NotifyMsgHandler {

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_update_app);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View parent) {
        showUpdateDialog(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        showUpdateDialog(context);
    }

    /**
     * Nothing from the message is needed, since all of the text is fixed.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) { }

    /**
     * Builds a two-button dialog from base-module strings. Cancel gets no listener, while confirm
     * calls SystemUtils.openActivity to open UpgradeActivity from the same context.
     */
    private void showUpdateDialog(final Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(R.string.notify_update_app));
        dialog.setLeftButton(context.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(context.getString(com.mibetro.midrive.base.R.string.confirm), v -> SystemUtils.openActivity(context, UpgradeActivity.class, null));
        dialog.show();
    }
}
