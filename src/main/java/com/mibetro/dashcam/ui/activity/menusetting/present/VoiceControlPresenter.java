/*
 * Sets the voice-control flag with SetVoiceFlag and reports the result to
 * SettingVoiceControlActivity. Errors call onSetFailed; responses call onSetResult with the
 * device's boolean and the sent value.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetVoiceFlag;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVoiceControlActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.VoiceControlSetter;

public class VoiceControlPresenter implements VoiceControlSetter {
    /**
     * This class has no clear method like VideoCodePresenter, so the activity reference stays for
     * as long as the presenter lives.
     */
    private SettingVoiceControlActivity activity;

    public VoiceControlPresenter(SettingVoiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setVoiceControl(final String value) {
        SetVoiceFlag setVoiceFlag = new SetVoiceFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onSetFailed();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onSetResult(aBoolean, value);
            }
        });

        setVoiceFlag.send(value);
    }
}
