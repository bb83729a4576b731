/*
 * Fetches the full DvrState through a DvrStateRequest and passes it to a ResultCallback. On
 * success it passes true and the parsed state; on error it passes false and a freshly constructed
 * DvrState. The context is held weakly, so a request is made only while the context is still
 * reachable.
 */
package com.mibetro.dashcam.present.impl;

import android.content.Context;

import com.mibetro.dashcam.interactor.hisicardvapi.DvrStateRequest;
import com.mibetro.dashcam.model.DvrState;

import java.lang.ref.WeakReference;

import callback.ResponseCallback2;
import callback.ResultCallback;
import app.dvr.callback.DvrStateCallbacks;

public class DvrStatePresenter implements DvrStateCallbacks {

    private WeakReference<Context> contextRef;

    public DvrStatePresenter(Context context) {
        contextRef = new WeakReference<>(context);
    }


    @Override
    public void registerStateListener( final ResultCallback<Boolean, DvrState> callback) {
        final Context context = contextRef.get();
        // With a collected context nothing is sent and the callback never fires.
        if (null != context) {
            new DvrStateRequest(context, new ResponseCallback2<DvrState>() {
                @Override
                public void onError(int error, String errorMsg) {
                    try {
                        // Errors still hand over a non-null state, so listeners need not
                        // null-check the second argument.
                        callback.onResult(false, new DvrState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(DvrState response) {
                    try {
                        callback.onResult(true, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).requestDvrState();
        }

    }
}
