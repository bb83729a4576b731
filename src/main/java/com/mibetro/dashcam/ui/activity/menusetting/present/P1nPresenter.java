/*
 * Forwards one string value with SetBooleanCommandFive.sendCommandFive and reports to
 * SettingP1nActivity. A response goes to onModifyResult with its Boolean and the value; an error
 * goes to onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandFive;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingP1nActivity;

import com.mibetro.dashcam.ui.activity.menusetting.contract.P1nListener;

public class P1nPresenter implements P1nListener {
    private SettingP1nActivity activity;

    public P1nPresenter(SettingP1nActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setValue(final String value) {
        // The request is built with its callback before sendCommandFive is called, so results come
        // back only through that callback.
        SetBooleanCommandFive request = new SetBooleanCommandFive(activity, new callback.ResponseCallback2<Boolean>() {


            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onModifyResult(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }

        });
        request.sendCommandFive(value);
    }
}
