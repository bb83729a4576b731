/*
 * Supplies a fixed title and a text naming the card's last four digits for a traffic-used-up
 * notice. It offers a see-now action and sends both click overloads to the SIM traffic screen.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * Notice that a SIM's traffic is used up. Clicking it opens SIM traffic.
 */
public class NotifyOver extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        // getSimCardEnd4 comes from the parent class and fills the single format argument.
        return context.getString(R.string.notify_sim_traffic_over_body, getSimCardEnd4());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_traffic_over);
    }

    @Override
    public void handleOnClick(Context context) {
        gotoSimTraffic(context);
    }

    @Override
    public void handleOnClick(CustomActivity context, View view) {
        gotoSimTraffic(context);
    }

    @Override
    public boolean canClick() {
        // Always true, matching the non-null action name below.
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }
}
