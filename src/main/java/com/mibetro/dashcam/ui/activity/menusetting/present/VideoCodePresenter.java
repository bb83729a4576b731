/*
 * Sets the video encoder through SetRetryingFlag and reports success or failure to
 * SettingVideoCodeActivity; clear drops the activity reference.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetRetryingFlag;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVideoCodeActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.VideoCodeSetter;

public class VideoCodePresenter implements VideoCodeSetter {
    private SettingVideoCodeActivity activity;

    public VideoCodePresenter(SettingVideoCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setVideoEncoder(final String value) {
        SetRetryingFlag setRetryingFlag = new SetRetryingFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onSetFailed();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onSetResult(aBoolean, value);
            }
        });
        setRetryingFlag.send(value);
    }

    /**
     * Releases the activity reference; setVideoEncoder reads the field both when building the
     * request and inside its callbacks, so it needs the field set.
     */
    @Override
    public void clear() {
        activity = null;
    }
}
