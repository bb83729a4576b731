/*
 * Reports the parking wire status as an Observable of Boolean. Each subscription sends a
 * ParkingWireStatusRequest, and BooleanResponseRelay forwards its answer into the emitter as a
 * single value followed by completion, or as an error.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class StatusPresenter extends BaseContextPresenter {

    public StatusPresenter(Context context) {
        super(context);
    }

    @Override
    public Observable<Boolean> getEnabledSource() {
        return Observable.create(emitter ->
                requestStatus(emitter));
    }

    private void requestStatus(final ObservableEmitter<Boolean> emitter) throws Exception {
        new ParkingWireStatusRequest(context.get(), new BooleanResponseRelay(StatusPresenter.this, emitter)).sendQuery();
    }
}
