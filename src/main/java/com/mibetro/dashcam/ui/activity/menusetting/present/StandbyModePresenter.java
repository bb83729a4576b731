/*
 * Applies a screen standby mode by sending the chosen string through
 * SetStringFlagRequest.sendStringFlag and reporting back to ScreenStandbyModeActivity.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;
import com.mibetro.dashcam.interactor.hisicardvapi.SetStringFlagRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ScreenStandbyListener;

public class StandbyModePresenter implements ScreenStandbyListener {

    private ScreenStandbyModeActivity activity;

    public StandbyModePresenter(ScreenStandbyModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeSelected(final String standbySetting) {
        new SetStringFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request calls stopStandbyMode rather than a result method, so the
                // activity gets no value back on this path.
                activity.stopStandbyMode();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                // The response's Boolean and the requested string go back together, so the
                // activity sees the value it asked for in either outcome.
                activity.onStandbySettingResult(bSuccess, standbySetting);
            }
        }).sendStringFlag(standbySetting);
    }
}
