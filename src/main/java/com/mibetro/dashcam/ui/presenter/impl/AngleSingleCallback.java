/*
 * Adapts a PTZHelper result callback to an RxJava SingleEmitter, so a callback-based angle request
 * can be wrapped in a Single, as PtzRotatePresenter does for calibration.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZHelper;

import io.reactivex.SingleEmitter;

class AngleSingleCallback implements PTZHelper.PTZResultCallback<PTZAngle> {
    private final SingleEmitter<PTZAngle> emitter;

    AngleSingleCallback(SingleEmitter<PTZAngle> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onError(String error) {
        // The disposed check drops results that arrive after the subscriber has gone.
        if (!emitter.isDisposed()) {
            emitter.onError(new RuntimeException(error));
        }
    }

    @Override
    public void onSuccess(PTZAngle data) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(data);
        }
    }
}
