/*
 * Applies an auto-sync value locally after a fixed pause. It waits two seconds on the main looper,
 * stores in default shared preferences whether the value counts as enabled, and then runs the
 * callback supplied at construction.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import android.content.Context;
import android.os.Handler;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.dashcam.ui.activity.menusetting.contract.AutoSyncListener;
import callback.ActionCallback;

public class AutoSyncDelayPresenter implements AutoSyncListener {

    ActionCallback task;

    public AutoSyncDelayPresenter(ActionCallback task) {
        this.task = task;
    }

    @Override
    public void setAutoSync(Context context, final String value) {
        // Posting to the context's main looper runs the save and the task on the UI thread 2000 ms
        // later, whatever thread calls this.
        new Handler(context.getMainLooper()).postDelayed(() -> saveSwitchAndRun(context, value), 2000);
    }

    private void saveSwitchAndRun(Context context, String value) {
        SharedPrefsUtil.putDefault(context, "com.mibetro.dashcam.auto_synchronize", DashCamUtils.isEnabledValue(value));
        // An exception from the task is printed and swallowed, so it does not escape the Handler
        // callback. The preference is already saved by then.
        try {
            task.run();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
