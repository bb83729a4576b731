/*
 * Adapts one SD state query from the periodic poll into the Observable that startSdPolling's
 * flatMap subscribes to. A non-null state is emitted once and the emitter completes on every path,
 * so errors and null results give an empty tick instead of ending the poll.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;
import callback.ResponseCallback2;

class SdStateCallback implements ResponseCallback2<HisiSDState> {

    final HisiMainLoadSuperPresenter presenter;
    final ObservableEmitter<HisiSDState> emitter;

    SdStateCallback(HisiMainLoadSuperPresenter presenter, ObservableEmitter<HisiSDState> emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (HisiMainLoadSuperPresenter.isPageInvalid(this.presenter)) {
            this.emitter.onComplete();
            return;
        }
        // Errors are logged only while the page is still valid.
        AppLogger.errorTag(HisiMainLoadSuperPresenter.getTag(), "SD state check error: " + errorCode + ", " + msg);
        this.emitter.onComplete();
    }

    @Override
    public void onResponse(HisiSDState result) {
        if (HisiMainLoadSuperPresenter.isPageInvalid(this.presenter)) {
            this.emitter.onComplete();
            return;
        }
        if (result != null) {
            this.emitter.onNext(result);
        }
        this.emitter.onComplete();
    }
}
