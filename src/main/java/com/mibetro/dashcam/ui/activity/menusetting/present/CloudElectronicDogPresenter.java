/*
 * Drives the cloud electronic dog settings screen: each method starts one camera request and turns
 * its callback into a call on SettingCloudElectronicDogActivity. The data-collection authorization
 * is read with GetDataCollectAuth and written with SetDataCollectAuth. Four separate switches go
 * through FourStringFlagRequest, each on its own sendFlag method. A new request object is created
 * on every call, so calls share nothing but the activity reference.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.FourStringFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetDataCollectAuth;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDataCollectAuth;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ElectronicDogController;

public class CloudElectronicDogPresenter implements ElectronicDogController {

    private SettingCloudElectronicDogActivity activity;

    public CloudElectronicDogPresenter(SettingCloudElectronicDogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyEdogOff(String type) {
        // Queries the current authorization and forwards the returned string unchanged to
        // onAgreementResult. On error the progress dialog is only hidden.
        new GetDataCollectAuth(activity, new ResponseCallback2<String>() {
            @Override
            public void onResponse(String result) {
                activity.hideProgressDialog();
                activity.onAgreementResult(result);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideProgressDialog();
            }
        }).query();
    }

    @Override
    public void updateEdogAuth(final String enable) {
        new SetDataCollectAuth(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
                // Only a true result reports the requested value. A false result or an error just
                // hides the dialog, and the activity receives no value.
                if (result) {
                    activity.onAgreementResult(enable);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideProgressDialog();
            }
        }).send(enable);
    }

    @Override
    public void setRoadCondition(final String value) {
        // The four flag setters follow one pattern: road condition uses sendFlagFour, photo uses
        // sendFlagTwo, on/off uses sendFlagOne and rate limit uses sendFlagThree. Each setting
        // must keep its own sendFlag method. The Boolean result and the requested value both go to
        // the activity, which decides what success means; errors go to onModifyFailed.
        new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.onRoadConditionResult(result, value);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onModifyFailed();
            }
        }).sendFlagFour(value);
    }

    @Override
    public void setEdogPhoto(final String type) {
        new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.onEdogPhotoResult(result, type);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onModifyFailed();
            }
        }).sendFlagTwo(type);
    }

    @Override
    public void setEdogOn(final String value) {
        new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.onEdogOnResult(result, value);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onModifyFailed();
            }
        }).sendFlagOne(value);
    }

    @Override
    public void setEdogRateLimit(final String type) {
        new FourStringFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.onEdogRateLimitResult(result, type);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onModifyFailed();
            }
        }).sendFlagThree(type);
    }
}
