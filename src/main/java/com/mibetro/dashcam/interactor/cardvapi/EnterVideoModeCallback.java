/*
 * Converts the Boolean reply of the mode request into the SingleEmitter used by
 * CardvUrlInteractor.enterVideoModeWithRetry: true succeeds with "VIDEO", while false or a failed
 * request becomes an error, so the retry applies.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import io.reactivex.SingleEmitter;

class EnterVideoModeCallback implements callback.ResponseCallback2<Boolean> {

    final SingleEmitter<String> single;
    final CardvUrlInteractor interactor;

    EnterVideoModeCallback(CardvUrlInteractor interactor, SingleEmitter<String> single) {
        this.interactor = interactor;
        this.single = single;
    }

    @Override
    public void onFailure(int code, String desc) {
        single.onError(new Exception("ApiEnterVideoMode error"));
    }

    @Override
    public void onResponse(Boolean mode) {
        // The reply is unboxed, so it must be non-null.
        if (mode) {
            // storeMode later records this string as the current mode.
            single.onSuccess("VIDEO");
        } else {
            single.onError(new Exception("ApiEnterVideoMode fail"));
        }
    }
}
