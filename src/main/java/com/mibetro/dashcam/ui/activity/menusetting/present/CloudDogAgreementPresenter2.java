/*
 * Passes the chosen agreement value to SetDataCollectAuth and reports the outcome to
 * SetCloudDogAgreementAct, which is held for the presenter's lifetime.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetDataCollectAuth;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.CloudDogPresenterInterface;

/**
 * Sends the cloud dog agreement choice through SetDataCollectAuth.
 */
public class CloudDogAgreementPresenter2 implements CloudDogPresenterInterface {

    private SetCloudDogAgreementAct activity;

    public CloudDogAgreementPresenter2(SetCloudDogAgreementAct activity) {
        this.activity = activity;
    }

    @Override
    public void setAgreement(final String value) {
        new SetDataCollectAuth(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                // A true result echoes the sent value to the activity. A false result only hides
                // the dialog, and unboxing a null Boolean here would throw. Errors call
                // onRequestFailed instead.
                if (result) {
                    activity.onAgreementResult(value);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onRequestFailed();
            }

        }).send(value);
    }
}
