/*
 * Exposes the device connection state as an Observable of Boolean. Each subscription runs one
 * heartbeat probe through ConnectionHeartbeatManager for the presenter's activity. The probe's
 * result is emitted once, and then the stream completes.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.presenter.BooleanSupplierSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class DevicePresenterImpl extends BaseActivityPresenter implements BooleanSupplierSource {

    public DevicePresenterImpl(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public Observable<Boolean> getEnabledSupplier() {
        // Observable.create defers requestData, so the probe runs only when a subscriber arrives,
        // once per subscription.
        return Observable.create(emitter ->
                requestData(emitter));
    }

    private void requestData(final ObservableEmitter<Boolean> emitter) throws Exception {
        ConnectionHeartbeatManager.getInstance(activity.get()).probe(aBoolean -> emitResult(emitter, aBoolean));
    }

    private static void emitResult(ObservableEmitter<Boolean> emitter, Boolean aBoolean) throws Exception {
        emitter.onNext(aBoolean);
        emitter.onComplete();
    }

}
