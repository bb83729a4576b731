/*
 * Wraps a plugin status check in an Observable that emits one Boolean and then completes. Each
 * subscription starts a new check through CardVerifyScheduler, passing whether the current plugin
 * is an Mstar model, and the callback's result becomes the emitted value.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.presenter.BooleanSupplierSource;
import com.mibetro.dashcam.utils.DashCamUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class DeviceFlagPresenter extends BaseActivityPresenter implements BooleanSupplierSource {

    public DeviceFlagPresenter(BaseDeviceActivity base) {
        super(base);
    }

    @Override
    public Observable<Boolean> getEnabledSupplier() {
        return Observable.create(emitter -> {
            CardVerifyScheduler.getInstance(activity.get()).checkPluginStatus(
                    normal -> emitResult(emitter, normal),
                    DashCamUtils.isMstarModel(activity.get().getPluginName()));
        });
    }

    /**
     * Completing right after the first value ends the stream, so any later callback from the
     * scheduler is dropped by the emitter and subscribers see one result per subscription.
     */
    private static void emitResult(ObservableEmitter<Boolean> emitter, Boolean normal) throws Exception {
        emitter.onNext(normal);
        emitter.onComplete();
    }
}
