/*
 * Changes the device password for the card path in two chained requests. changePassword first
 * sends the new password with NonEmptyOkRequest, and only when that request answers does
 * verifyPassword run SimpleStatusRequest, whose boolean goes to onPwdChanged together with the
 * password. An error in either step ends in onModifyFailed, and if the first step fails the status
 * check is never sent.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.cardvapi.NonEmptyOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.SimpleStatusRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;

import callback.ResponseCallback2;

/**
 * Password change for the card path: two requests in sequence, and isReady reports true.
 */
public class CardChangePwdPresenter extends ChangePwdPresenterBase {
    public CardChangePwdPresenter(ChangePwdActivity activity) {
        super(activity);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void changePassword(final String password) {
        // A null activity ends the call before any request is built, so no callback fires.
        final ChangePwdActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        NonEmptyOkRequest changeBasicRequest = new NonEmptyOkRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // The boolean from the first request is not read; any response, true or false,
                // moves on to the status check.
                verifyPassword(password);
            }

            @Override
            public void onError(int i, String s) {
                activity.onModifyFailed();
            }
        });
        changeBasicRequest.requestNonEmptyOk(password);
    }

    private void verifyPassword(final String mPassword) {
        final ChangePwdActivity activity = activityRef.get();

        SimpleStatusRequest request = new SimpleStatusRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String message) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean isSuccess) {
                activity.onPwdChanged(isSuccess, mPassword);
            }
        });
        request.checkSimpleStatus();
    }

}
