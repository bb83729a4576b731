/*
 * Sends two settings for GsensorActivity through separate request classes:
 * StringFlagRequestF.sendStringFlag for sensitivity and HisiOptionSetterL.applyOptionM for enable.
 * On a response, each hides the progress dialog and passes the Boolean and the requested value to
 * its own activity method. On an error, each calls onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterL;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestF;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.GsensorListener;

public class GsensorPresenter2 implements GsensorListener {
    private GsensorActivity activity;

    public GsensorPresenter2(GsensorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setEmergencyVideoSens(final String value) {
        // value is final so the anonymous callback can capture it and echo it to
        // onSensitivityResult with the result.
        StringFlagRequestF request = new StringFlagRequestF(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideProgressDialog();
                activity.onSensitivityResult(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        });
        request.sendStringFlag(value);
    }

    @Override
    public void setEmergencyVideoEnable(String value) {
        // value is effectively final, so the callback can still capture it for onEnableResult.
        HisiOptionSetterL parkingSetterRequest = new HisiOptionSetterL(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideProgressDialog();
                activity.onEnableResult(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        });
        parkingSetterRequest.applyOptionM(value);
    }
}
