/*
 * Reads the camera clock. fetchTimestamp sends the timestamp URL with this object as handler, and
 * parse2 pulls the TIMESTAMP_KEY value out of the reply and converts it with CarDVTimestamp.parse.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.CarDVTimestamp;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Reads the camera clock ({@link ApiUrls#TIMESTAMP_KEY}, "yyyy-MM-dd-HH-mm-ss"). Null when the
 * reply has no usable time.
 */
public class TimestampRequest extends CardRequestBase<CarDVTimestamp> {

    public TimestampRequest(Context context, ResponseCallback2<CarDVTimestamp> callback) {
        super(context, callback);
    }

    @Override
    public CarDVTimestamp parse2(String response) {
        // The result of valueOf is not checked, so whatever it returns, null included, goes
        // straight to CarDVTimestamp.parse.
        return CarDVTimestamp.parse(ApiUrls.valueOf(response, ApiUrls.TIMESTAMP_KEY));
    }

    public void fetchTimestamp() {
        URL url = ApiUrls.timestampUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
