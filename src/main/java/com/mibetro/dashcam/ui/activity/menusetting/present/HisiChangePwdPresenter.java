/*
 * Handles the password screen for the Hisi path in two steps. prepare loads the current Wi-Fi key
 * with GetHisiWifiInfo so the activity can show it, and changePassword sends the new password with
 * SetBooleanCommandSeven. prepare brackets its request with showProgressDialog and
 * hideProgressDialog, hiding the dialog on both error and response.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandSeven;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;

import callback.ResponseCallback2;

/**
 * Password screen logic for the Hisi path; isReady reports false, unlike
 * CardChangePwdPresenter.
 */
public class HisiChangePwdPresenter extends ChangePwdPresenterBase {
    public HisiChangePwdPresenter(ChangePwdActivity activity) {
        super(activity);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void prepare() {
        // A null activity returns before the dialog is shown or any request is sent.
        ChangePwdActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.showProgressDialog();
        new GetHisiWifiInfo(activity, new ResponseCallback2<HisiWifiInfo>() {
            @Override
            public void onError(int i, String s) {
                activity.hideProgressDialog();
            }

            @Override
            public void onResponse(HisiWifiInfo hisiWifiInfo) {
                activity.hideProgressDialog();
                // A null info object or a null getWhichkey() leaves the screen as it is, with no
                // onPwdLoaded call.
                if (hisiWifiInfo == null || hisiWifiInfo.getWhichkey() == null) {
                    return;
                }
                activity.onPwdLoaded(true, hisiWifiInfo.getWifikey());
            }
        }).send();
    }

    @Override
    public void changePassword(final String password) {
        ChangePwdActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        SetBooleanCommandSeven shangeCommandSeven = new SetBooleanCommandSeven(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // The device's boolean goes straight to onPwdChanged, with no follow-up status
                // request as in CardChangePwdPresenter.
                activity.onPwdChanged(aBoolean, password);
            }
        });
        shangeCommandSeven.sendCommandSeven(password);
    }
}
