/*
 * Answers three dialog callbacks by sending one request each and turning its reply into calls on
 * the callback object the dialog passed in. Each method builds a fresh request on every call. The
 * presenter keeps no state besides the Context given to the constructor, and results are reported
 * only through the ResponseCallback2 handlers.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.interactor.cardvapi.KeyValueStringRequest;
import com.mibetro.dashcam.interactor.cardvapi.RetryStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ValueStringRequest;
import com.mibetro.dashcam.ui.presenter.ViewItemCallbacks;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.utils.DashCamUtils;

import callback.ResponseCallback2;

public class CardStatusPresenter implements ViewItemCallbacks {
    private Context context;

    public CardStatusPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onSelectItem(SdStatusDialog.OptimizeCallback callback) {
        // Only the exact strings "READY" and "ERROR" map to success and failure. Any other reply,
        // null included, reports pending.
        new ValueStringRequest(context, new ResponseCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailed();
            }

            @Override
            public void onResponse(String response) {
                if ("READY".equals(response)) {
                    callback.onSuccess();
                } else if ("ERROR".equals(response)) {
                    callback.onFailed();
                } else {
                    callback.onPending();
                }
            }
        }).fetchString();
    }

    @Override
    public void onSelectGroup(SdStatusDialog.FormatCallback callback) {
        // A true result from checkStatusWithRetry reports the operation as started. A false result
        // or a request error reports failure.
        new RetryStatusRequest(context, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    callback.onStarted();
                } else {
                    callback.onFailed();
                }
            }
        }).checkStatusWithRetry();
    }

    @Override
    public void onSelectHeader(SdStatusDialog.StatusCallback callback) {
        // Request errors report pending here rather than failure, and so does the reply
        // "Optimizing". Any other reply is parsed by DashCamUtils.parseSdStatus and passed to
        // onStatus.
        new KeyValueStringRequest(context, new ResponseCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onPending();
            }

            @Override
            public void onResponse(String response) {
                if (!"Optimizing".equals(response)) {
                    callback.onStatus(DashCamUtils.parseSdStatus(response));
                } else {
                    callback.onPending();
                }
            }
        }).fetchValue();
    }
}
