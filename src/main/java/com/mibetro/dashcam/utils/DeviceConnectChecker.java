/*
 * Chooses a presenter by device type and exposes its connection check as an Observable of Boolean.
 * The activity is held weakly so the checker does not keep it alive; observeConnection shows its
 * progress dialog before handing back the presenter's observable.
 */
package com.mibetro.dashcam.utils;

import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.presenter.BooleanSupplierSource;
import com.mibetro.dashcam.ui.presenter.impl.DeviceFlagPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DevicePresenterImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;

public class DeviceConnectChecker {
    WeakReference<BaseDeviceActivity> activityRef;
    BooleanSupplierSource presenter;

    public DeviceConnectChecker(int deviceType, BaseDeviceActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Type 2 uses DeviceFlagPresenter; every other value uses DevicePresenterImpl.
        if (deviceType == 2) {
            presenter = new DeviceFlagPresenter(activity);
        } else {
            presenter = new DevicePresenterImpl(activity);
        }
    }

    /**
     * Emits a single false without completing.
     */
    private static void emitFalse(ObservableEmitter emitter) throws Exception{
        emitter.onNext(false);
    }

    public Observable<Boolean> observeConnection() {
        if (presenter == null) {
            return Observable.create(emitter -> emitFalse(emitter));
        }
        // The dialog is shown when this method is called, not when the observable is subscribed.
        activityRef.get().showProgressDialog();
        return presenter.getEnabledSupplier();
    }
}
