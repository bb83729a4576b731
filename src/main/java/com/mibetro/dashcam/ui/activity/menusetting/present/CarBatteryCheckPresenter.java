/*
 * Applies an option value to the camera through HisiOptionSetterK and turns the response into one
 * of two actions the caller supplies. setAutoSync builds the setter with the given context and
 * calls applyOptionL. Its callback runs onSuccess on any response, whatever the Boolean's value,
 * and onFailure on any error.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import android.content.Context;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterK;

import callback.ActionCallback;
import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.AutoSyncListener;

public class CarBatteryCheckPresenter implements AutoSyncListener {

    ActionCallback onSuccess;
    ActionCallback onFailure;

    public CarBatteryCheckPresenter(ActionCallback onSuccess, ActionCallback onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void setAutoSync(Context mContext, String value) {
        new HisiOptionSetterK(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                // Exceptions thrown by the action are printed and swallowed so they never leave
                // the response callback. This includes the NullPointerException raised when the
                // action is null.
                try {
                    onSuccess.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                try {
                    onFailure.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).applyOptionL(value);
    }


}
