/*
 * Supplies an Observable that runs a CheckCardvStatusInteractor request and emits its result as
 * one Boolean through CheckResultCallback.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.interactor.cardvapi.CheckCardvStatusInteractor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RecordingCheckPresenter extends BaseContextPresenter {

    public RecordingCheckPresenter(Context context) {
        super(context);
    }

    @Override
    public Observable<Boolean> getEnabledSource() {
        // Observable.create defers the work, so each subscription sends a new request.
        return Observable.create(emitter -> emitCheckResult(emitter));
    }

    private void emitCheckResult(ObservableEmitter<Boolean> emitter) throws Exception {
        new CheckCardvStatusInteractor(context.get(), new CheckResultCallback(this, emitter)).request();
    }
}
