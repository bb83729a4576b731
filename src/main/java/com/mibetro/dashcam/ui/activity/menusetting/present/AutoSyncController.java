/*
 * Chooses how the auto-sync switch is applied and keeps its displayed state in a SynPathModel. The
 * constructor picks the presenter. Without a device-reported autosync value, it uses the delayed
 * local-preference path and reads the stored preference. Otherwise it uses
 * CarBatteryCheckPresenter and reads the device value. toggleAutoSync then asks that presenter to
 * apply the opposite of the current switch state.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import android.text.TextUtils;

import com.mibetro.dashcam.model.SynPathModel;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.mibetro.dashcam.ui.activity.menusetting.contract.AutoSyncListener;
import callback.ActionCallback;

public class AutoSyncController {

    SynPathModel pathModel = new SynPathModel();
    BaseDeviceActivity activity;
    AutoSyncListener presenter;

    public AutoSyncController(BaseDeviceActivity activity, HisiMenu hisiMenu, ActionCallback delay, ActionCallback success, ActionCallback failed) {
        this.activity = activity;

        // A null menu or an empty autosync value selects the local fallback. The delay callback is
        // used only in this branch, and success and failed only in the other.
        if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getAutosync_enable())) {
            presenter = new AutoSyncDelayPresenter(delay);
            // Defaults to false when the preference has never been written. The key is the same
            // one AutoSyncDelayPresenter writes.
            boolean autoSynchronize = (Boolean) SharedPrefsUtil.getDefault(activity, "com.mibetro.dashcam.auto_synchronize", Boolean.FALSE);
            pathModel.setSwitchOpen(autoSynchronize);
        } else {
            presenter = new CarBatteryCheckPresenter(success, failed);
            pathModel.setSwitchOpen(DashCamUtils.isEnabledValue(hisiMenu.getAutosync_enable()));
        }
    }

    public void toggleAutoSync() {
        // This method never updates pathModel itself. For example, a switch that shows on sends
        // the off label.
        boolean on = !pathModel.isSwitchOpen();
        presenter.setAutoSync(activity, DashCamUtils.getOnOffLabel(on));
    }

    public SynPathModel getPathModel() {
        return pathModel;
    }
}
