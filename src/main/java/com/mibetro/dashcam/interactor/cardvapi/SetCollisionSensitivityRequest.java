package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the collision (G-sensor) sensitivity of event recording. Sent as cmd=set with property {@link ApiUrls#PROP_EMERGENCY_SENS}; true when the reply starts with the
 * "0\nOK" status.
 */
public class SetCollisionSensitivityRequest extends CardRequestBase<Boolean> {

    public SetCollisionSensitivityRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_EMERGENCY_SENS, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_EMERGENCY_SENS, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
