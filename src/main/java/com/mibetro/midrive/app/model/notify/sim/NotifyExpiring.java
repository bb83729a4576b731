/*
 * Builds the title and text of a SIM package notice from a day count and the card's last four
 * digits. A count of zero or less switches both the title and the text to the expired wording.
 * Both click overloads open the SIM traffic screen, and the action label is the see-now string.
 */
package com.mibetro.midrive.app.model.notify.sim;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * Notice that a SIM's traffic package is about to expire (days left), or has expired when no day
 * is left. Clicking it opens SIM traffic.
 */
public class NotifyExpiring extends NotifySIMMsgBody {

    public int days;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    @Override
    public String getMessage(Context context) {
        // For example, days 3 gives the expiring text with "3"; days 0 or -2 gives the expired
        // text, which takes no day count.
        if (days <= 0) {
            return context.getString(R.string.notify_sim_expired_body, getSimCardEnd4());
        }
        // The day count goes in as a string argument after the card digits.
        return context.getString(R.string.notify_sim_expiring_body, getSimCardEnd4(), String.valueOf(days));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(days <= 0 ? R.string.notify_sim_expired : R.string.notify_sim_expiring);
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
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }
}
