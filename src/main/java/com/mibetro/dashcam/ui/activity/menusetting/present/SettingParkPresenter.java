/*
 * Sends parking and collision settings from ParkActivity to the camera through four request
 * classes. Each request gets a ResponseCallback2 whose onResponse hides the progress dialog and
 * passes the Boolean result, plus the value sent, to a matching activity callback. Errors from the
 * three setters go to onModifyFailed. enableCollisionDetection chains two calls: it first queries
 * the parking-wire status, and only a true answer goes on to setCollisionDetectionEnable("1"). The
 * activity is held by a strong reference for as long as the presenter lives.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.BoolModeFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestC;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestN;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.midrive.base.R;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ParkPresenterApi;

public class SettingParkPresenter implements ParkPresenterApi {
    private ParkActivity activity;

    public SettingParkPresenter(ParkActivity activity){
        this.activity=activity;
    }


    @Override
    public void setCollisionResponseStrategy(final String val) {
        BoolModeFlagRequest request = new BoolModeFlagRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean errorResult) {
                activity.hideProgressDialog();
                activity.onResponseResult(errorResult,val);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        });
        request.sendEnabledFlag(val);
    }

    @Override
    public void setCollisionDetectionEnable(final String val) {
        StringFlagRequestC request = new StringFlagRequestC(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean errorResult) {
                activity.hideProgressDialog();
                activity.onDetectionEnableResult(errorResult,val);
            }
        });
        request.sendStringFlag(val);
    }

    @Override
    public void setCollisionDetectionSens(final String val) {
        StringFlagRequestN request = new StringFlagRequestN(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean res) {
                activity.hideProgressDialog();
                activity.onSensitivityResult(res,val);

            }
        });
        request.sendStringFlag(val);
    }

    @Override
    public void enableCollisionDetection() {
        final ParkingWireStatusRequest parkingWireStatusRequest = new ParkingWireStatusRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean errorResult) {
                activity.hideProgressDialog();
                // A true status turns detection on by reusing setCollisionDetectionEnable with
                // "1", whose own callback then reports through onDetectionEnableResult. A false
                // status shows the fail dialog and sends nothing more.
                if (errorResult) {
                    setCollisionDetectionEnable("1");
                } else {
                    activity.showFailDialog();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Unlike the three setters, an error from this query hides the dialog itself and
                // shows the modify_fail string in a snackbar instead of calling onModifyFailed.
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        });
        parkingWireStatusRequest.sendQuery();
    }




}
