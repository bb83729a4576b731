/*
 * Controls mute and volume level from VolumeActivity using two Hisi requests: setMuteEnable sends
 * through SetGridFlag and setVolumeLevel through SetPlateFlag. Both share one callback shape, with
 * errors going to onModifyFail and responses hiding the progress dialog before the result call.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetGridFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPlateFlag;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.VolumeActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.VolumeSettingController;

public class VolumePresenter2 implements VolumeSettingController {
    private VolumeActivity activity;

    public VolumePresenter2(VolumeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setMuteEnable(final String value) {
        // Each call creates a new request object; the presenter keeps no state besides the
        // activity.
        SetGridFlag setRetryingFlag = new SetGridFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideProgressDialog();
                activity.onMuteResult(aBoolean, value);
            }
        });
        setRetryingFlag.send(value);
    }

    /**
     * The level is taken as a string and sent unchanged with no range check here, so any bounds
     * must be enforced by the caller or the device.
     */
    @Override
    public void setVolumeLevel(final String value) {
        SetPlateFlag setRetryingFlag = new SetPlateFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // Same order as setMuteEnable: hide the dialog, then report the device's boolean with
                // the value that was sent.
                activity.hideProgressDialog();
                activity.onVolumeLevelResult(aBoolean, value);
            }
        });
        setRetryingFlag.send(value);
    }
}
