/*
 * Asks the device for one parameter value and reports it to a ResultCallback as a DvrState in
 * which only the backcam field is set, to either VersionDefaultOne or VersionDefaultZero. The
 * context is held weakly. Each registerStateListener call starts one ParameterValueRequest, and
 * its error or response callback delivers the result.
 */
package com.mibetro.dashcam.present.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.cardvapi.ParameterValueRequest;
import com.mibetro.dashcam.model.DvrState;

import java.lang.ref.WeakReference;

import callback.ResponseCallback2;
import callback.ResultCallback;
import app.dvr.callback.DvrStateCallbacks;

public class BackcamStatePresenter implements DvrStateCallbacks {
    private WeakReference<Context> contextRef;

    public BackcamStatePresenter(Context context) {
        contextRef = new WeakReference<>(context);
    }


    @Override
    public void registerStateListener(final ResultCallback<Boolean, DvrState> callback) {
        final Context context = contextRef.get();
        // The state is created before the request so that both callbacks fill in and report the
        // same object.
        final DvrState state = new DvrState();
        // If the context has already been collected, no request is sent and the callback is never
        // called.
        if (null != context) {
            new ParameterValueRequest(context, new ResponseCallback2<String>() {
                @Override
                public void onError(int error, String errorMsg) {
                   state.setBackcam(DashCamConstants.VersionDefaultZero);
                    // Exceptions thrown by the listener are caught and printed so they do not
                    // propagate into the request's callback code.
                    try {
                        callback.onResult(false, state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onResponse(String response) {
                    // A null or empty response delivers no result, so the listener is never
                    // called. Otherwise only a response equal to VersionStateOn maps to
                    // VersionDefaultOne, and any other text maps to VersionDefaultZero.
                    if(!TextUtils.isEmpty(response)){
                        boolean on = DashCamConstants.VersionStateOn.equals(response);
                        String version = (on ? DashCamConstants.VersionDefaultOne : DashCamConstants.VersionDefaultZero);
                        state.setBackcam(version);
                        try {
                            callback.onResult(true, state);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).requestParameterValue();


        }
    }
}
