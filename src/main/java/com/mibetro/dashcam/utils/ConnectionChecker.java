/*
 * Wraps one presenter, chosen by a numeric source code, and exposes its Boolean stream as the
 * connection state.
 */
package com.mibetro.dashcam.utils;

import android.content.Context;

import com.mibetro.dashcam.ui.presenter.BooleanSource;
import com.mibetro.dashcam.ui.presenter.impl.RecordingCheckPresenter;
import com.mibetro.dashcam.ui.presenter.impl.StatusPresenter;

import io.reactivex.Observable;

public class ConnectionChecker{

    BooleanSource presenter;

    public ConnectionChecker(int source, Context context){
        // Code 2 selects the recording-check presenter. Code 1 and any other value fall back to
        // the status presenter.
        switch (source){
            case 1:
                presenter = new StatusPresenter(context);
                break;
            case 2:
                presenter = new RecordingCheckPresenter(context);
                break;
            default:
                presenter = new StatusPresenter(context);
        }
    }

    public Observable<Boolean> checkConnected() {
        // With no presenter it emits a single false and does not call onComplete.
        if (presenter == null){
            return Observable.create((emitter) -> {
                emitter.onNext(false);
            });
        }
        return presenter.getEnabledSource();
    }
}
