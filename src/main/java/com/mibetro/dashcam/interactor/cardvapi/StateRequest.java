/*
 * Sends the state query, then turns the raw text reply into a Boolean: fetchState fires the
 * request with this object as handler, and parse2 reads the reply.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Asks whether the recorder is in its normal state.
 */
public class StateRequest extends CardRequestBase<Boolean> {

    public StateRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        // A null reply gives false, and the prefix includes the trailing newline, so a reply of
        // exactly "0\nOK" is false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void fetchState() {
        URL url = ApiUrls.stateUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
