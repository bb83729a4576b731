/*
 * Connects the SD card status dialog's callbacks to device requests. onSelectGroup sends a flag
 * through RetryingFlagRequest and reports success only for a true response; false and errors both
 * report failure. onSelectHeader queries the SD state and reports either a definite status or
 * pending. onSelectItem does nothing with its callback.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiSdStateQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.RetryingFlagRequest;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.dashcam.ui.presenter.ViewItemCallbacks;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.utils.DashCamUtils;

import callback.ResponseCallback2;

public class SdCardStatusPresenter implements ViewItemCallbacks {

    private Context context;

    public SdCardStatusPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onSelectItem(SdStatusDialog.OptimizeCallback callback) {

    }

    @Override
    public void onSelectGroup(SdStatusDialog.FormatCallback callback) {
        RetryingFlagRequest retryingFlagRequest = new RetryingFlagRequest(context, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean bo) {
                if (bo) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailed();
            }
        });
        retryingFlagRequest.sendFlag();
    }

    @Override
    public void onSelectHeader(SdStatusDialog.StatusCallback statusCallback) {
        HisiSdStateQuery hisiSdStateQuery = new HisiSdStateQuery(context, new ResponseCallback2<HisiSDState>() {
            @Override
            public void onResponse(HisiSDState o) {
                if (null != o) {
                    SDSTATUS status = DashCamUtils.parseSdStatus(o.getSdstate());
                    // Checking and unknown states are reported as pending, as are null responses
                    // and errors. The dialog therefore only gets onStatus for a definite state and
                    // can query again later.
                    if (SDSTATUS.CHECKING.equals(status) || SDSTATUS.UNKNOW.equals(status)) {
                        statusCallback.onPending();
                    } else {
                        statusCallback.onStatus(status);
                    }
                } else {
                    statusCallback.onPending();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                statusCallback.onPending();
            }
        });
        hisiSdStateQuery.fetchSdState();
    }
}
