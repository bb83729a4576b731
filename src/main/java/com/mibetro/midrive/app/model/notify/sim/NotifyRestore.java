/*
 * Builds a notification saying a SIM's network service is restored, with the last four digits in
 * the body and a fixed title. It cannot be clicked: both handlers are empty and there is no action
 * name.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyRestore extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        // Uses getSimCardEnd4, which returns an empty string when neither msisdn nor imsi is set.
        return context.getString(R.string.notify_sim_net_restore_body, getSimCardEnd4());
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_restore);
    }

    @Override
    public void handleOnClick(CustomActivity context, View view) {

    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }
}
