/*
 * Converts a CarDVRecordStatus reply into the SingleEmitter<String> used by
 * CardvUrlInteractor.getRecordStatusWithRetry. It emits the status's mode string, which
 * resolveMode then tests for video mode.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import com.mibetro.dashcam.model.CarDVRecordStatus;

import io.reactivex.SingleEmitter;

class RecordStatusCallback implements callback.ResponseCallback2<CarDVRecordStatus> {

    final SingleEmitter<String> single;
    final CardvUrlInteractor interactor;

    RecordStatusCallback(CardvUrlInteractor interactor, SingleEmitter<String> single) {
        this.interactor = interactor;
        this.single = single;
    }

    @Override
    public void onFailure(int code, String desc) {
        single.onError(new Exception("ApiGetRecordStatus error"));
    }

    @Override
    public void onResponse(CarDVRecordStatus r) {
        if (r != null) {
            // Only the mode of the status is passed on.
            single.onSuccess(r.getMode());
        } else {
            // A null status becomes an error, so RetryFunction can repeat the request.
            single.onError(new Exception("ApiGetRecordStatus fail"));
        }
    }
}
